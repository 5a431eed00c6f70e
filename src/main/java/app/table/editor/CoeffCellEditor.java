package app.table.editor;

import app.model.ScaleSettings;
import app.config.ComboUpdater;
import app.layout.TableLayout;
import app.coordinator.MainApp;
import app.coordinator.DisplayConstants;
import app.coordinator.ModulusKeys;
import app.curve2.LasUtils;
import app.curve2.AppLog;
import app.memory.MathUtil;
import app.ini.IniFile;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;

/**
 *
 * Edits a coeff parameter
 *
 */
public final class CoeffCellEditor extends AbstractCellEditor implements ModulusKeys, ActionListener, TableCellEditor {
    
    //<editor-fold defaultstate="collapsed" desc="staticConstants">
    
    /**
     * Card name / index constant values
     */
    private final static String QUICK_CARD = "Quick";
    private final static String FULL_CARD = "Full";
    private final static String LINK_CARD = "Link";
    private final static int QUICK_INDEX = 0;
    private final static int FULL_INDEX = 1;
    private final static int LINK_INDEX = 2;
    
    /**
     * Action command key
     */
    private final static String ACTION_EDIT = "mmcep_save_edit".toLowerCase();
    
    /**
     * Lowest step count kept as selected; lower counts fall back to 1024
     */
    private final static int MIN_COEFFS = 2;
    
    /**
     * Step count choices
     */
    private final static String[] COEFF_VALUES = {"1024", "512", "256", "128", "64", "32", "16", "8", "4", "2", "1"};
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="attributes">
    
    /**
     * Number formatter to parse edited value
     */
    private NumberFormat parseFormat = null;
    
    /**
     * Number formatter to display range values
     */
    private NumberFormat displayFormat = null;
    
    /**
     * Coeff based parameter variant name if coefficient or harmonic is expected
     */
    private String coeffMode = null;
    
    /**
     * Proto-type holder for the cell edit values
     */
    private ScaleSettings editValues = null;
    
    /**
     * Table cell value being edited
     */
    private ScaleSettings current = null;
    
    /**
     * Root cell editor panel
     */
    private JPanel rootPanel = null;
    
    /**
     * Current card shown in the cell editor panel
     */
    private int cardIndex = -1;
    
    /**
     * Card arrangement object
     */
    private CardLayout cardLayout = null;
    
    /**
     * Card arrangement panel
     */
    private JPanel cardPanel = null;
    
    /**
     * Save edit button
     */
    private JButton saveButton = null;
    
    /**
     * Quick label text without coefficient row
     */
    private String coeffLabelText = null;
    
    /**
     * Quick label text with coefficient row
     */
    private String coeffLabelTextCff = null;
    
    /**
     * Label row label
     */
    private JLabel quickLabel = null;
    
    /**
     * Quick view edit area
     */
    private JTextArea quickArea = null;
    
    /**
     * Advanced edit layout
     */
    private TableLayout fullLayout = null;
    
    /**
     * Maximum values advanced edit area
     */
    private JTextField maxField = null;
    
    /**
     * Coefficient label
     */
    private JLabel coeffLabel = null;
    
    /**
     * Coefficient value advanced edit area
     */
    private JTextField minField = null;
    
    /**
     * Minimum value advanced edit area
     */
    private JTextField thirdField = null;
    
    /**
     * Steps combo box
     */
    private JComboBox coeffCombo = null;
    
    /**
     * Link factor check box
     */
    private JCheckBox factorBox = null;
    
    /**
     * Link factor text field
     */
    private JTextField factorField = null;
    
    /**
     * Linked log combo box
     */
    private JComboBox logCombo = null;
    
    /**
     * Linked constituent combo box
     */
    private JComboBox constituentCombo = null;

    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="constructor">
    /**
     * Main constructor
     */
    public CoeffCellEditor() {
        super();
        
        CoeffCellEditor local = this;
        CoeffCellEditor quickRef = this;
        CoeffCellEditor fullRef = this;
        CoeffCellEditor linkRef = this;
        
        // set up number formatters
        this.parseFormat = NumberFormat.getNumberInstance();
        this.parseFormat.setParseIntegerOnly(false);
        this.displayFormat = new DecimalFormat("#########0.0#########");
        
        // set up cell content view
        // root layout has a fixed row and a growing row; save button and card panel both span the two rows
        this.rootPanel = new JPanel();
        TableLayout editLayout = new TableLayout(local.rootPanel, new Insets(1, 1, 1, 1));
        editLayout.addRow(18);
        editLayout.addRow(1.0);
        editLayout.addColumn(1.0);
        editLayout.setGap(0, 0);
        
        // set up card panel
        local.cardLayout = new CardLayout();
        local.cardPanel = new JPanel();
        local.cardPanel.setLayout(local.cardLayout);
        
        // set up save button
        local.saveButton = (JButton) MainApp.getInstance().getMainFrame().applyToButton(new JButton(), "t20_Btn_Edtr_Save", DisplayConstants.ICON_SIZE, Color.white);
        local.saveButton.setMargin(new Insets(0, 0, 0, 0));
        // add save button and card layout
        editLayout.addComponent(local.saveButton, 0, 0, 1, 2, -2, -2, -65536, -65538);
        editLayout.addComponent(local.cardPanel, 0, 0, 1, 2, -4, -4);
        
        // wrap quick panel into scrollable component
        JPanel quickPanel = new JPanel();
        quickPanel.setLayout(new BorderLayout());
        quickPanel.setBorder(new EmptyBorder(2, 2, 2, 14));
        quickRef.coeffLabelText = MainApp.getInstance().getMainFrame().translate("t20_Lbl_Edtr_Coeff_MaxMin");
        quickRef.coeffLabelTextCff = MainApp.getInstance().getMainFrame().translate("t20_Lbl_Edtr_Coeff_MaxCffMin");
        quickRef.quickLabel = new JLabel(" ");
        quickRef.quickArea = new JTextArea("");
        quickPanel.add(BorderLayout.WEST, quickRef.quickLabel);
        quickPanel.add(BorderLayout.CENTER, new JScrollPane(quickRef.quickArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
        quickRef.quickLabel.setVerticalAlignment(SwingConstants.TOP);
        // restrict font size to 11
        Font useFont;
        if ((useFont = quickRef.quickArea.getFont()) != null && useFont.getSize() > 11) {
            quickRef.quickArea.setFont(new Font("SansSerif", Font.PLAIN, 11));
        }
        local.cardPanel.add(quickPanel, QUICK_CARD);
        
        // make full panel
        JPanel fullPanel = new JPanel();
        local.cardPanel.add(fullPanel, FULL_CARD);
        
        fullRef.fullLayout = new TableLayout(fullPanel, new Insets(0, 0, 0, 2));
        fullRef.fullLayout.addRow(8);
        fullRef.fullLayout.addRow(18);
        fullRef.fullLayout.addRow(1);
        fullRef.fullLayout.addRow(18);
        fullRef.fullLayout.addColumn(1);
        fullRef.fullLayout.addColumn(36);
        fullRef.fullLayout.addColumn(80);
        fullRef.fullLayout.addColumn(1.0);
        fullRef.fullLayout.addColumn(22);
        fullRef.fullLayout.setGap(0, 2);
        fullRef.maxField = new JTextField("");
        fullRef.coeffLabel = new JLabel("Coeff");
        fullRef.minField = new JTextField("");
        fullRef.thirdField = new JTextField("");
        fullRef.coeffCombo = new JComboBox<String>(COEFF_VALUES);
        JLabel maxLabel = new JLabel("Max");
        JLabel minLabel = new JLabel("Min");
        JLabel stepLabel = new JLabel("Steps");
        // add parameter texts to card layout
        fullRef.fullLayout.addComponent(maxLabel, 1, 1, 1, 1, -2, -4);
        fullRef.fullLayout.addComponent(fullRef.maxField, 2, 1, 2, 1, -2, -4);
        fullRef.fullLayout.addComponent(fullRef.coeffLabel, 1, 2, 1, 1, -2, -4);
        fullRef.fullLayout.addComponent(fullRef.minField, 2, 2, 3, 1, -2, -4);
        fullRef.fullLayout.addComponent(minLabel, 1, 3, 1, 1, -2, -4);
        fullRef.fullLayout.addComponent(fullRef.thirdField, 2, 3, 3, 1, -2, -4);
        // text properties
        maxLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        fullRef.coeffLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        minLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        stepLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        
        // make link panel
        JPanel linkPanel = new JPanel();
        local.cardPanel.add(linkPanel, LINK_CARD);
        linkRef.factorBox = new JCheckBox("Factor:");
        linkRef.logCombo = new JComboBox(new DefaultComboBoxModel());
        linkRef.constituentCombo = new JComboBox(new DefaultComboBoxModel());
        linkRef.factorField = new JTextField("1.0");
        
        TableLayout linkLayout = new TableLayout(linkPanel, new Insets(0, 0, 0, 0));
        linkLayout.addRow(1);
        linkLayout.addRow(22);
        linkLayout.addRow(22);
        linkLayout.addRow(22);
        linkLayout.addColumn(2);
        linkLayout.addColumn(50);
        linkLayout.addColumn(30);
        linkLayout.addColumn(60);
        linkLayout.addColumn(1.0);
        linkLayout.addColumn(20);
        linkLayout.addColumn(2);
        linkLayout.setGap(0, 2);
        JLabel factorLabel = new JLabel("Log");
        JLabel constituentLabel = new JLabel("Constituent");
        linkLayout.addComponent(linkRef.factorBox, 0, 1, 3, 1, -2, -2, -65537, -65538);
        linkLayout.addComponent(linkRef.factorField, 3, 1, 2, 1, -2, -4);
        linkLayout.addComponent(factorLabel, 1, 2, 1, 1, -2, -4);
        linkLayout.addComponent(linkRef.logCombo, 2, 2, 4, 1, -2, -4);
        linkLayout.addComponent(constituentLabel, 1, 3, 1, 1, -2, -4);
        linkLayout.addComponent(linkRef.constituentCombo, 2, 3, 4, 1, -2, -4);
        linkRef.factorBox.setHorizontalAlignment(SwingConstants.TRAILING);
        factorLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        constituentLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        
        // initialise buttons
        local.saveButton.setMargin(new Insets(1, 1, 1, 1));
        local.saveButton.setActionCommand(ACTION_EDIT);
        local.saveButton.addActionListener(local);
        
        // show quick card by default
        local = this;
        local.showQuick();
        
        // edit values holder
        local.editValues = new ScaleSettings();
        
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="card layout methods">
    
    /**
     * Swaps the editor panel card with the quick panel
     */
    public final void showQuick() {
        this.showCard(QUICK_CARD, QUICK_INDEX);
    }
    
    /**
     * Swaps the editor panel card with the advanced panel
     */
    public final void showFull() {
        this.showCard(FULL_CARD, FULL_INDEX);
    }
    
    /**
     * Swaps the editor panel card to the linking panel
     */
    public final void showLink() {
        this.showCard(LINK_CARD, LINK_INDEX);
    }
    
    /**
     * Swaps the editor panel card to the target card
     *
     * @param target other built-in card.
     *
     * @param index index of the target card
     */
    private void showCard(String target, int index) {
        if (index != this.cardIndex) {
            this.cardLayout.show(this.cardPanel, target);
            this.cardIndex = index;
        }
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="cell editor property methods">
    
    /**
     * Sets coeff parameter variant name at render time to ajust component
     *
     * @param value new coefficient parameter variant name if expected. Can be
     * null
     */
    public final void setCoeffMode(String value) {
        this.coeffMode = value;
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="cell editor interaction methods">
    
    /**
     * Loads table value to the editor
     *
     * @param figures table value. can be null.
     */
    private void loadValues(ScaleSettings figures) {
        // sets current values holder
        this.current = figures;
        
        // swap layout elements base on on scale values
        if (LasUtils.hasText(this.coeffMode) && this.current != null && this.current.autoScale) {
            this.quickLabel.setText(this.coeffLabelTextCff);
            this.fullLayout.setRowValue(2, 18);
            this.coeffLabel.setVisible(true);
            this.minField.setVisible(true);
        } else {
            this.quickLabel.setText(this.coeffLabelText);
            this.fullLayout.setRowValue(2, 1);
            this.coeffLabel.setVisible(false);
            this.minField.setVisible(false);
        }
        
        if (this.current != null) {
            
            // reset edit values
            this.editValues.minScale = this.current.minScale;
            this.editValues.maxScale = this.current.maxScale;
            this.editValues.step = this.current.step;
            this.editValues.precision = this.current.precision;
            this.editValues.autoScale = this.current.autoScale;
            this.editValues.logarithmic = this.current.logarithmic;
            this.editValues.unitLabel = this.current.unitLabel;
            this.editValues.titleText = this.current.titleText;
            this.editValues.offset = this.current.offset;
            // adjust quick panel values
            StringBuilder builder = new StringBuilder(48);
            builder.append(LasUtils.isFiniteValue(this.current.minScale) ? this.displayFormat.format(this.current.minScale) : "").append(System.lineSeparator());
            if (LasUtils.hasText(this.coeffMode) && this.current.autoScale) {
                builder.append(LasUtils.isFiniteValue(this.current.maxScale) ? this.displayFormat.format(this.current.maxScale) : "").append(System.lineSeparator());
            }
            builder.append(LasUtils.isFiniteValue(this.current.step) ? this.displayFormat.format(this.current.step) : "").append(System.lineSeparator());
            this.quickArea.setText(builder.toString());
            // adjust advanced panel values
            this.maxField.setText(LasUtils.isFiniteValue(this.current.minScale) ? this.displayFormat.format(this.current.minScale) : "");
            this.minField.setText(LasUtils.isFiniteValue(this.current.maxScale) ? this.displayFormat.format(this.current.maxScale) : "");
            this.thirdField.setText(LasUtils.isFiniteValue(this.current.step) ? this.displayFormat.format(this.current.step) : "");
            this.coeffCombo.setSelectedItem(this.current.precision + "");
            // adjust advanced panel log values
            this.factorBox.setSelected(this.current.logarithmic);
            selectItem(this.logCombo, this.current.unitLabel);
            selectItem(this.constituentCombo, this.current.titleText);
            this.factorField.setText(LasUtils.isFiniteValue(this.current.offset) ? (this.current.offset + "") : "");
        } else {
            // reset edit values
            this.editValues.minScale = Double.NaN;
            this.editValues.maxScale = Double.NaN;
            this.editValues.step = Double.NaN;
            this.editValues.precision = 0;
            this.editValues.logarithmic = false;
            this.editValues.unitLabel = null;
            this.editValues.titleText = null;
            this.editValues.offset = 0;
            // reset component values
            this.quickArea.setText("");
            this.maxField.setText("");
            this.minField.setText("");
            this.thirdField.setText("");
            this.coeffCombo.setSelectedItem(null);
            this.factorBox.setSelected(false);
            this.logCombo.setSelectedItem(null);
            this.constituentCombo.setSelectedItem(null);
            this.factorField.setText("");
        }
        
    }
    
    /**
     * Updates the choices of the log combo box
     *
     * @param values new log choices
     */
    public final void setLogChoices(List values) {
        try {
            ComboUpdater task = new ComboUpdater(this.logCombo, values);
            SwingUtilities.invokeLater(task);
        } catch (Exception e) {
            AppLog.logException("qkcnkB$%bb5RO\\b[W\"wqQa-^.=nyh?", e);
        }
    }
    
    /**
     * Updates the choices of the constituent combo box
     *
     * @param values new constituent choices
     */
    public final void setConstituentChoices(List values) {
        try {
            ComboUpdater task = new ComboUpdater(this.constituentCombo, values);
            SwingUtilities.invokeLater(task);
        } catch (Exception e) {
            AppLog.logException("%~v\"~U78uuHebounj5+%dt1qIf9(S%0~R", e);
        }
    }
    
    /**
     * Sets seleted item in combo box
     *
     * @param target target combo box, item destination. can be null.
     *
     * @param selected selected value
     */
    private static void selectItem(JComboBox target, Object selected) {
        if (target != null) {
            if (selected == null) {
                target.setSelectedItem(selected);
            } else if (!selected.equals(target.getSelectedItem())) {
                target.setSelectedItem(selected);
                if (!selected.equals(target.getSelectedItem())) {
                    target.setSelectedItem(null);
                }
            }
        }
    }
    
    /**
     * Parses values from given text; the flags are not used
     *
     * @param known text source
     *
     * @return parsed values, null on failure
     */
    private static double[] parseValues(String known, boolean shrinkToFit, boolean unbounded, NumberFormat formatter) {
        double[] result = null;
        try {
            result = MathUtil.parseValues(known, false, false, formatter);
        } catch (Exception e) {
            AppLog.logException("WQITQ(ijHHz85BHA=g]. kZ:P<cM%", e);
        }
        return result;
    }
    
    /**
     * Returns the edited value, or null when nothing changed
     */
    @Override
    public final Object getCellEditorValue() {
        // get current table cell value
        ScaleSettings result = (this.current == null ? new ScaleSettings() : this.current);
        // update with latest edit changes
        result.minScale = this.editValues.minScale;
        result.maxScale = this.editValues.maxScale;
        result.step = this.editValues.step;
        result.precision = this.editValues.precision;
        result.autoScale = this.editValues.autoScale;
        result.logarithmic = this.editValues.logarithmic;
        result.unitLabel = this.editValues.unitLabel;
        result.titleText = this.editValues.titleText;
        result.offset = this.editValues.offset;
        
        // get induced edit value
        double requestMax = Double.NaN;
        double requestMin = Double.NaN;
        double requestStep = Double.NaN;
        double[] valueSet;
        int finiteCount = 0;
        int lengthHelper, valIdx;
        double chkValue, trackMin, trackMax;
        if (this.cardIndex == QUICK_INDEX) {
            // fetch edit setup data
            double[] areaData = parseValues(this.quickArea.getText(), false, false, this.parseFormat);
            // count finite values
            valueSet = areaData;
            if (valueSet != null) {
                if ((lengthHelper = valueSet.length) > 0) {
                    for (valIdx = 0; valIdx < lengthHelper; valIdx++) {
                        chkValue = valueSet[valIdx];
                        if (LasUtils.isFiniteValue(chkValue)) {
                            finiteCount++;
                        }
                    }
                }
            }
            if (areaData != null && areaData.length > 0 && finiteCount > 0) {
                // get max value
                requestMax = LasUtils.maxOf(areaData);
                // get min value
                requestMin = LasUtils.minOf(areaData);
                // compute coeff value last
                if (LasUtils.hasText(this.coeffMode)) {
                    if (finiteCount > 2) {
                        // mean of the values between max and min
                        chkValue = 0;
                        valueSet = areaData;
                        if (valueSet != null) {
                            if ((lengthHelper = valueSet.length) > 0) {
                                for (valIdx = 0; valIdx < lengthHelper; valIdx++) {
                                    trackMax = valueSet[valIdx];
                                    if (LasUtils.isFiniteValue(trackMax)) {
                                        chkValue += trackMax;
                                    }
                                }
                            }
                        }
                        chkValue = (chkValue - (requestMax + requestMin));
                        requestStep = chkValue / (finiteCount - 2);
                    } else if (finiteCount > 0) {
                        requestStep = (requestMax + requestMin) / 2;
                    }
                }
            }
        } else {
            requestMax = LasUtils.maxOf(parseValues(this.maxField.getText(), false, false, this.parseFormat));
            if (LasUtils.hasText(this.coeffMode)) {
                requestStep = LasUtils.meanOf(parseValues(this.minField.getText(), false, false, this.parseFormat));
            }
            requestMin = LasUtils.minOf(parseValues(this.thirdField.getText(), false, false, this.parseFormat));
        }
        
        // without auto scale the stored coefficient is kept (below) and takes no part in the bounds
        if (this.editValues.autoScale == false) {
            requestStep = Double.NaN;
        }
        
        // if all values are Double.NaN then reverts to current values
        valueSet = new double[]{requestMax, requestStep, requestMin};
        chkValue = Double.NaN;
        for (valIdx = 0, lengthHelper = valueSet.length; valIdx < lengthHelper; valIdx++) {
            if (LasUtils.isFiniteValue((chkValue = valueSet[valIdx]))) {
                // stop at first finite value
                break;
            }
        }
        
        // fall back to current values when none could be parsed
        if (!LasUtils.isFiniteValue(chkValue)) {
            requestMax = result.minScale;
            if (LasUtils.hasText(this.coeffMode) && this.editValues.autoScale) {
                requestStep = result.maxScale;
            } else {
                requestStep = Double.NaN;
            }
            requestMin = result.step;
        }
        trackMax = LasUtils.maxOf(requestMax, requestStep, requestMin);
        
        if (this.editValues.autoScale) {
            chkValue = requestStep;
        } else {
            chkValue = this.editValues.maxScale;
        }
        trackMin = LasUtils.minOf(new double[]{requestMax, requestStep, requestMin});
        lengthHelper = IniFile.toInt(this.coeffCombo.getSelectedItem(), 2);
        if (LasUtils.isFiniteValue(trackMax) && LasUtils.hasText(this.coeffMode) && this.editValues.autoScale) {
            // derive coefficient from the mean of the three values
            chkValue = (3 * LasUtils.meanOf(requestMax, requestStep, requestMin)) - (trackMax + trackMin);
        }
        if (LasUtils.doublesDiffer(trackMax, trackMin)) {
            if (lengthHelper < MIN_COEFFS) {
                lengthHelper = 1024;
            }
        } else {
            // constant range uses a single step
            lengthHelper = 1;
        }
        
        boolean logValue = this.factorBox.isSelected();
        String unitValue = LasUtils.selectedStringOf(this.logCombo);
        String titleValue = LasUtils.selectedStringOf(this.constituentCombo);
        double offsetValue = IniFile.toDouble(this.factorField.getText(), 0);
        
        boolean changeMin = (!LasUtils.isFiniteValue(trackMax) || !LasUtils.isFiniteValue(result.minScale) || LasUtils.doublesDiffer(trackMax, result.minScale));
        boolean changeMax = (!LasUtils.isFiniteValue(trackMin) || !LasUtils.isFiniteValue(result.step) || LasUtils.doublesDiffer(trackMin, result.step));
        boolean changePrecision = (lengthHelper >= 0 && lengthHelper != result.precision);
        boolean changeScale = (LasUtils.hasText(this.coeffMode) && this.editValues.autoScale && (!LasUtils.isFiniteValue(chkValue) || !LasUtils.isFiniteValue(result.maxScale) || LasUtils.doublesDiffer(chkValue, result.maxScale)));
        boolean changeLogFactor = (logValue != result.logarithmic);
        boolean changeUnit = (logValue && !LasUtils.valuesEqual(unitValue, result.unitLabel));
        boolean changeConstituent = (logValue && !LasUtils.valuesEqual(titleValue, result.titleText));
        boolean changeOffset = (logValue && (!LasUtils.isFiniteValue(offsetValue) || !LasUtils.isFiniteValue(result.offset) || LasUtils.doublesDiffer(offsetValue, result.offset)));
        boolean result_changed = (changeMin || changeMax || changePrecision || changeScale || changeLogFactor || changeUnit || changeConstituent || changeOffset);
        
        if (result_changed) {
            result.minScale = trackMax;
            result.maxScale = chkValue;
            result.step = trackMin;
            result.precision = lengthHelper;
            result.logarithmic = logValue;
            result.unitLabel = unitValue;
            result.titleText = titleValue;
            result.offset = offsetValue;
        } else {
            result = null;
        }
        
        return result;
        
    }
    
    /**
     * Cancel is reported to listeners as a stop so edits are kept
     */
    @Override
    protected final void fireEditingCanceled() {
        super.fireEditingStopped();
    }
    
    /**
     * Repaint view
     */
    public final void repaint() {
        if (this.rootPanel != null) {
            this.rootPanel.repaint();
        }
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="action listener interface method">
    
    /**
     * Reacts to user actions
     *
     * @param e action event
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            String command = e.getActionCommand().toLowerCase();
            if (ACTION_EDIT.equals(command)) {
                this.stopCellEditing();
            }
        } catch (Exception ex) {
            AppLog.logException("ZTLWT+lmKK};8EKD@j`\"^JSGZ=@t0MwsFY(", ex);
        }
        
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Table Cell Editor Interface Support">
    
    /**
     * Provider of table cell component
     *
     * @param table target graph table
     *
     * @param value value of the cell to edit
     *
     * @param isSelected true if the cell is to be rendered with highlighting
     *
     * @param row cell addressing row position
     *
     * @param column cell addressing column position
     *
     * @return used by the <code>CellEditor</code>
     */
    @Override
    public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        try {
            if(value instanceof ScaleSettings){
                this.loadValues((ScaleSettings)value);
            }else{
                this.loadValues(null);
            }
        } catch (Exception e) {
            AppLog.logException("f`Xc`7xyWW*GDQWPLvl!FV]2!,LwN01Wdjc_*\"b(Rex]zn4", e);
        }
        
        return this.rootPanel;
    }
    
    //</editor-fold>
    
}
