package app.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableRowSorter;

import app.model.GraphMarker;
import app.model.InequalityConstraint;
import app.model.ScanSettings;
import app.chart.AxisPanel;
import app.chart.ChartPanel;
import app.chart.ColorCodedSeries;
import app.chart.CurveTrackPanel;
import app.chart.ThresholdCrossingSeries;
import app.chart.RangeBarPainter;
import app.memory.MathUtil;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.cache.loader.LasCache;
import app.layout.TableLayout;
import app.curve.CoefficientModel;
import app.curve.CommonCurve;
import app.curve.CurveVersion;
import app.curve.FaciesRule;
import app.curve.M3Optimization;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.RunResults;
import app.curve.Well;
import app.curve.WellCurve;
import app.table.editor.ColorCellRenderer;
import app.table.editor.ComboCellRenderer;
import app.icon.ColorCellEditor;
import app.icon.DeferredEditTable;
import app.icon.MarkupListCellRenderer;
import app.icon.MarkupTableCellRenderer;
import app.icon.ResourceSuffix;
import app.icon.ScaledImageIcon;
import app.ui.table.CalibrationTableModel;
import app.ui.table.CurveColorTableModel;
import app.ui.table.CurvesTableModel;
import app.ui.table.IneqsTableModel;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.ScaleType;
import app.curve2.TaskRunner;

/**
 * Curve profile display panel with well selector, choke button,
 * zoom sliders, and tabbed setup for curve/inequality selection.
 */
public final class CurveComparePanel
        extends FormatEditorDialog
        implements ActionListener,
                ChangeListener {

    //--------------------------------------------------------------------------
    // MEMBER VARIABLES
    //--------------------------------------------------------------------------

    /** The results for profile display. */
    private volatile RunResults resultSet = null;

    /** Current well being displayed. */
    private volatile MergedWell selectedWell = null;

    /** The bounds of the composition curves. */
    private double[] boundsSelected = null;

    /** The bounds of the input data. */
    private double[] boundsWell = null;

    /** The bounds of the comparison data. */
    private double[] boundsLimits = null;

    /** The bounds of the result data. */
    private double[] boundsGraph = null;

    /** The current overall bounds. */
    private double[] boundsAll = null;

    /** Saved bounds for the display of each well. */
    @SuppressWarnings("rawtypes")
    private Map boundsCache = null;

    /** The last bounds read from {@link #legendPanel}. */
    private double[] savedBounds = null;

    /** All of the available curves. */
    private volatile List allCurves = null;

    /** The list of derived curves in display order. */
    private volatile List sortedCurves = null;

    /** The filter and rule curves. */
    private volatile List filteredCurves = null;

    /** The curves of the scan settings. */
    private volatile List inequalityCurves = null;

    /** The result and bound curves. */
    private volatile List baseCurves = null;

    /** The reference curves plotted in the composition view. */
    private volatile List curvesWithData = null;

    /** The currently selected curves. */
    private volatile List selectedCurves = null;

    /** The curves offered for formatting. */
    private volatile List curveOrder = null;

    /** Run keys available for comparison. */
    private volatile List displayNames = null;

    /** The input key shown in the value label. */
    String inputKey = null;

    /** The comparative run key. */
    String compareWell = null;

    /** The result key shown in the value label. */
    String resultKey = null;

    /** All curve versions with data in the display. */
    private volatile List graphData = null;

    /** The result versions for the composition view. */
    private volatile List selectedGraphData = null;

    /** The comparison versions for the composition view. */
    private volatile List compareGraphData = null;

    /** Well display status. */
    private JLabel statusLabel = null;

    /** Well display combo box. */
    private JComboBox wellCombo = null;

    /** Sample spinner. */
    private JSpinner rangeSpinner = null;

    /** Data source legend. */
    JLabel valueLabel = null;

    /** Bounds legend. */
    JLabel boundsLabel = null;

    /** Sample selection button. */
    private JToggleButton chokeButton = null;

    /** Well profile panel. */
    private JPanel curvesPanel = null;

    /** The {@link #curvesPanel} layout manager. */
    private TableLayout curveLayout = null;

    /** The composition chart. */
    private ChartPanel curveView = null;

    /** The curve axis panel. */
    private AxisPanel legendPanel = null;

    /** Curve composition zoom slider. */
    private JSlider compositionSlider = null;

    /** The curve track width slider. */
    private JSlider curveWidthSlider = null;

    /** The last requested scroll bar height. */
    private int lastScrollHeight = -1;

    /** Curve track and inequality bar panels. */
    private ClonablePanel displayPanel = null;

    /** The {@link #displayPanel} geometry layout manager. */
    private TableLayout displayLayout = null;

    /** Scroll pane for the display panel. */
    private JScrollPane scrollPane2 = null;

    /** A track panel for each displayed curve. */
    List curveRows = null;

    /** A range bar for each displayed inequality. */
    List inequalityRows = null;

    /** Display setup panel. */
    private JPanel setupPanel = null;

    /** The setup label. */
    private JLabel setupLabel = null;

    /** Select composition checkbox. */
    private JCheckBox compositionBox = null;

    /** Select comparative run checkbox. */
    private JCheckBox compareBox = null;

    /** The comparative run combo box. */
    private JComboBox compareCombo = null;

    /** Curve color display table label. */
    private JLabel colorsLabel = null;

    /** The curve color display table model. */
    private CurveColorTableModel colorModel = null;

    /** Curve color display table. */
    private DeferredEditTable colorTable = null;

    /** Curve color display table scroller. */
    private JScrollPane colorScroll = null;

    /** The tab selection panel. */
    private JTabbedPane setupTabs = null;

    /** The curve table model. */
    private CurvesTableModel curveTableModel = null;

    /** The curve selection table. */
    private DeferredEditTable curveTable = null;

    /** The curve selection table scroller. */
    private JScrollPane curveScroll = null;

    /** The inequality table model. */
    private IneqsTableModel inequalityModel = null;

    /** The inequality table. */
    private DeferredEditTable inequalityTable = null;

    /** The inequality table scroller. */
    private JScrollPane inequalityScroll = null;

    /** The calibration table model. */
    private CalibrationTableModel calibrateModel = null;

    /** The calibration table. */
    private DeferredEditTable calibrateTable = null;

    /** The calibration table scroller. */
    private JScrollPane calibrateScroll = null;

    /** The calibration curve combo box. */
    private JComboBox applyCombo = null;

    /** The setup application button. */
    private JButton applyButton3 = null;

    //--------------------------------------------------------------------------
    // CONSTRUCTOR
    //--------------------------------------------------------------------------

    /**
     * Simple public constructor
     */
    public CurveComparePanel() {

        //--- initialize the super class

        super("g5_Grp_Results ... t51_Tab_Curves");

        //--- assign the layout manager and border

        CurveComparePanel self = this;
        setLayout(new BorderLayout());
        self.setBorder(new EmptyBorder(2, 2, 2, 2));

        //***
        //***  Construct the control panel
        //***

        //--- create the components

        Dimension buttonSize = new Dimension(20, 20);
        JPanel controlPanel = new JPanel();
        self.statusLabel = new JLabel(" ");
        JLabel wellLabel = styleLabel(new JLabel(), "t51_Lbl_SelectWell", null, null);
        self.wellCombo = new JComboBox(new DefaultComboBoxModel());

        //--- sample bounds controls

        self.rangeSpinner = new JSpinner();
        self.valueLabel = new JLabel(" ");
        self.boundsLabel = styleLabel(new JLabel(), "t51_Lbl_Bounds", null, null);

        JButton formatButton = self.createButton("t51_Btn_FormatCurves",
                "format_curves", buttonSize);

        JButton setupButton = self.createButton("t51_Btn_SelectCurves",
                "select_display", buttonSize);

        //--- create the zoom sliders

        self.compositionSlider = new JSlider(25, 105, 40);
        self.curveWidthSlider = new JSlider(20, 80, 40);

        //--- create the toggle button

        ScaledImageIcon chokeIcon = MainApp.getInstance().getMainFrame().loadIcon("t51_Btn_ChokeSamples",
                ResourceSuffix.ICON, buttonSize, Color.white);

        ScaledImageIcon chokeSelectedIcon = MainApp.getInstance().getMainFrame().loadIcon("t51_Btn_ChokeSamples",
                ResourceSuffix.ICON, buttonSize, Color.white);

        chokeIcon.setDisabled(true);
        self.chokeButton = new JToggleButton(chokeIcon);
        self.chokeButton.setMargin(new Insets(1, 1, 1, 1));
        MainApp.getInstance().getMainFrame().registerButton(self.chokeButton, "t51_Btn_ChokeSamples");
        self.chokeButton.setSelectedIcon(chokeSelectedIcon);
        self.chokeButton.setActionCommand("choke_samples");
        self.chokeButton.addActionListener(self);

        //--- assemble the controls on the panel

        controlPanel.add(self.statusLabel);
        controlPanel.add(new JLabel("        "));
        controlPanel.add(wellLabel);
        controlPanel.add(self.wellCombo);
        controlPanel.add(new JLabel("        "));
        controlPanel.add(self.valueLabel);
        controlPanel.add(new JLabel("        "));
        controlPanel.add(self.boundsLabel);
        controlPanel.add(new JLabel("                    "));
        controlPanel.add(self.chokeButton);
        controlPanel.add(new JLabel("    "));
        controlPanel.add(formatButton);
        controlPanel.add(new JLabel("    "));
        controlPanel.add(setupButton);
        controlPanel.add(new JLabel("        "));
        controlPanel.add(self.compositionSlider);
        controlPanel.add(new JLabel("    "));
        controlPanel.add(self.curveWidthSlider);

        //***
        //***  Construct the well curve profile panel
        //***

        //--- create the layout pane

        self.curvesPanel = new JPanel();
        self.curveLayout = new TableLayout(self.curvesPanel, new Insets(2, 2, 2, 2));
        self.curveLayout.addRow(2);
        self.curveLayout.addRow(1.0);
        self.curveLayout.addRow(16);
        self.curveLayout.addColumn(200);
        self.curveLayout.addColumn(160);
        self.curveLayout.addColumn(1.0);
        self.curveLayout.setGap(0, 2);

        //--- create the composition chart and axis panels

        self.curveView = new ChartPanel(1.0);
        self.legendPanel = new AxisPanel();

        //--- create the panel and layout for the curve tracks

        self.displayPanel = new ClonablePanel((byte) 0);
        self.displayLayout = new TableLayout(self.displayPanel, new Insets(0, 0, 0, 0));
        self.scrollPane2 = new JScrollPane(self.displayPanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        self.displayLayout.addRow(1.0);
        self.displayLayout.setGap(0, 2);

        //--- add the chart and axis panels

        self.curveLayout.addComponent(self.curveView, 0, 1, 1, 1, -4, -4);
        self.curveLayout.addComponent(self.legendPanel, 1, 1, 1, 1, -4, -4);
        self.curveLayout.addComponent(self.scrollPane2, 2, 1, 1, 2, -4, -4);

        //--- populate sub panels

        self.add(BorderLayout.NORTH, controlPanel);
        self.add(BorderLayout.CENTER, self.curvesPanel);

        //--- set miscellaneous display properties

        wellLabel.setHorizontalAlignment(JLabel.TRAILING);
        self.valueLabel.addMouseMotionListener(new PrimaryMotionForwarder(self));
        self.boundsLabel.addMouseMotionListener(new SecondaryMotionForwarder(self));
        self.wellCombo.setRenderer(new ComboCellRenderer());
        self.wellCombo.setActionCommand("display_well");
        self.wellCombo.addActionListener(self);
        self.compositionSlider.addChangeListener(self);
        self.compositionSlider.setPreferredSize(new Dimension(96, 20));
        styleComponent(self.compositionSlider, "t51_Sld_CompoWid");
        self.curveWidthSlider.addChangeListener(self);
        self.curveWidthSlider.setPreferredSize(new Dimension(76, 20));
        styleComponent(self.curveWidthSlider, "t51_Sld_CurveWid");
        self.legendPanel.setRangeListener(self.curveView);

        //--- the curve track panel scrolling properties

        self.scrollPane2.setBorder(null);
        self.scrollPane2.setWheelScrollingEnabled(false);
        self.curveView.addMouseWheelListener(self.legendPanel.getZoomSlider());
        self.scrollPane2.addMouseWheelListener(self.legendPanel.getZoomSlider());

        //--- set the mini help message

        String helpImage = MainApp.getInstance().getMainFrame().findResource("checklist.gif").toString();
        setHelpText(formatMessage("t51_MiniHelp", helpImage, "VIOL"));

        //*****************************
        //  End of the panel setup
        //*****************************

        //--- create the empty models

        curveTableModel = new CurvesTableModel();
        selectedCurves = curveTableModel.getDisplayed();
        boundsSelected = new double[2];
        boundsWell = new double[2];
        boundsLimits = new double[2];
        boundsGraph = new double[2];
        boundsAll = new double[2];
        boundsCache = new ConcurrentHashMap();

        //--- listen for data loading

        InfoCoordinator.register("329_Data_Run_Finished", this);
        InfoCoordinator.register("999_Project_Ready", this);

    }

    private void rebuildWellCombo() {

        //--- copy or boot the well list

        List wellList;
        if ((wellList = (resultSet == null ? null : resultSet.getWells())) == null
                || wellList.isEmpty()) {
            wellList = new ArrayList();
        } else {
            wellList = new ArrayList(wellList);
        }

        //--- remove the excluded wells

        Set excluded = resultSet == null ? null : resultSet.getWellSet();
        if (excluded != null && !excluded.isEmpty()) {
            wellList.removeAll(excluded);
        }

        //--- sort
        Collections.sort(wellList);

        //--- make sure selection is still good
        if (selectedWell == null || !wellList.contains(selectedWell)) {
            if (wellList.size() > 0) {
                selectedWell = (MergedWell) wellList.get(0);
            }
        }

        //--- rebuild the combo box

        LasUtils.updateComboItems(wellCombo, wellList, selectedWell);
    }

    private void rebuildCurveLists() {

        allCurves = prepareList(allCurves, true);
        sortedCurves = prepareList(sortedCurves, true);
        inequalityCurves = prepareList(inequalityCurves, true);
        filteredCurves = prepareList(filteredCurves, true);
        baseCurves = prepareList(baseCurves, true);
        curvesWithData = prepareList(curvesWithData, true);
        selectedCurves = prepareList(selectedCurves, false);

        //--- find the available wells and optimizations

        List wellList = resultSet == null ? null : resultSet.getWells();
        List optList = resultSet == null ? null : resultSet.getOptimizations();
        if (wellList == null || wellList.isEmpty()
                || optList == null || optList.isEmpty()) {
            if (selectedCurves != null && !selectedCurves.isEmpty()) {
                selectedCurves.clear();
            }
            return;
        }

        //*********************************
        //  Begin the list construction
        //*********************************

        //--- add the sample filter curve to the display list

        if (Project.getInstance().getSampleFilter().isInclude()) {
            addCurveIfVisible(Project.getInstance().getSampleFilter().getCurve(), allCurves);
            addCurveIfVisible(Project.getInstance().getSampleFilter().getCurve(), filteredCurves);
        }

        //--- add facies rules

        List rules;
        if ((rules = (resultSet.getRun() == null ? null : resultSet.getRun().getFacies())) != null
                && !rules.isEmpty()) {
            for (int ruleIndex = rules.size() - 1; ruleIndex >= 0; ruleIndex--) {
                final FaciesRule rule;
                if (ruleIndex < rules.size()
                        && (rule = (FaciesRule) rules.get(ruleIndex)) != null
                        && !rule.isEmpty() && rule.isInclude()) {
                    addCurveIfVisible(rule.getCurve(), allCurves);
                    addCurveIfVisible(rule.getCurve(), filteredCurves);
                }
            }
        }

        //--- loop through the optimizations

        for (int optIndex = optList.size() - 1; optIndex >= 0; optIndex--) {

            //--- find the scan and coefficients

            final M3Optimization optimization;
            if (optIndex < optList.size()) {
                optimization = (M3Optimization) optList.get(optIndex);
            } else {
                optimization = null;
            }

            ScanSettings scanSettings;
            if ((scanSettings = (optimization == null ? null : resultSet.getOptimizationInfo(optimization))) != null) {
                addAllCurves(scanSettings.cells, allCurves);
                addAllCurves(scanSettings.cells, inequalityCurves);
            }

            CoefficientModel coeffModel;
            if ((coeffModel = (optimization == null ? null : optimization.getCoefficientModel())) == null) {
                continue;
            }

            //--- add the derived curves

            String[] derivedCurves = coeffModel.collectCurveNames(
                    true, false, false, null);
            addCurves(derivedCurves, allCurves);
            addCurves(derivedCurves, sortedCurves);

            //--- add the marked curves

            for (int markerIndex = 0; markerIndex < coeffModel.getRowCount(); markerIndex++) {
                final GraphMarker marker;
                if ((marker = coeffModel.getRow(markerIndex)) != null
                        && !marker.selected && marker.visible
                        && marker.order == 0) {
                    addCurve(marker.label, selectedCurves);
                }
            }

            //--- add reference curves

            derivedCurves = coeffModel.getIncludedColumnNames();
            addCurves(derivedCurves, allCurves);
            addCurves(derivedCurves, curvesWithData);
        }

        //--- add the additional display columns

        String inputKey = "{Input}";
        String resultKey = resultSet == null ? "" : resultSet.getRunName();
        addCurve("VIOL", allCurves, resultKey);
        addCurve("INTVL", allCurves, resultKey);
        addCurve("COMPLETE", allCurves, resultKey);
        addCurve("M_REUSS_MIN", allCurves, resultKey);
        addCurve("M_ROCK_IM", allCurves, inputKey);
        addCurve("M_VOIGT_MAX", allCurves, resultKey);
        addCurve("M_SOLID", allCurves, resultKey);
        addCurve("K_REUSS_MIN", allCurves, resultKey);
        addCurve("K_HS_MIN", allCurves, resultKey);
        addCurve("K_ROCK_IM", allCurves, inputKey);
        addCurve("K_HS_MAX", allCurves, resultKey);
        addCurve("K_VOIGT_MAX", allCurves, resultKey);
        addCurve("MU_REUSS_MIN", allCurves, resultKey);
        addCurve("MU_HS_MIN", allCurves, resultKey);
        addCurve("MU_ROCK_IM", allCurves, inputKey);
        addCurve("MU_HS_MAX", allCurves, resultKey);
        addCurve("MU_VOIGT_MAX", allCurves, resultKey);

        addCurve("VIOL", baseCurves, resultKey);
        addCurve("INTVL", baseCurves, resultKey);
        addCurve("COMPLETE", baseCurves, resultKey);
        addCurve("M_REUSS_MIN", baseCurves, resultKey);
        addCurve("M_ROCK_IM", baseCurves, inputKey);
        addCurve("M_VOIGT_MAX", baseCurves, resultKey);
        addCurve("M_SOLID", baseCurves, resultKey);
        addCurve("K_REUSS_MIN", baseCurves, resultKey);
        addCurve("K_HS_MIN", baseCurves, resultKey);
        addCurve("K_ROCK_IM", baseCurves, inputKey);
        addCurve("K_HS_MAX", baseCurves, resultKey);
        addCurve("K_VOIGT_MAX", baseCurves, resultKey);
        addCurve("MU_REUSS_MIN", baseCurves, resultKey);
        addCurve("MU_HS_MIN", baseCurves, resultKey);
        addCurve("MU_ROCK_IM", baseCurves, inputKey);
        addCurve("MU_HS_MAX", baseCurves, resultKey);
        addCurve("MU_VOIGT_MAX", baseCurves, resultKey);

        //--- add the property curves

        addCurve("PORO_IM", allCurves);
        addCurve("SW_IM", allCurves);
        addCurve("GRDEN_IM", allCurves);

        addCurve("PORO_IM", baseCurves);
        addCurve("SW_IM", baseCurves);
        addCurve("GRDEN_IM", baseCurves);

        //--- add the default display curves to the selection

        if (allCurves.size() > 1) {
            for (int curveIndex = allCurves.size() - 1; curveIndex >= 0; curveIndex--) {
                final CommonCurve curve;
                if (curveIndex < allCurves.size()
                        && (curve = (CommonCurve) allCurves.get(curveIndex)) != null
                        && curve.isDisplayed()) {
                    addCurveIfVisible(curve, selectedCurves, resultKey);
                }
            }
        }

        //--- sort the main list now

        if (allCurves.size() > 1) {
            synchronized (allCurves) {
                Collections.sort(allCurves);
            }
        }

        //--- sort the derived curve list by the optimization curve orders

        if (sortedCurves.size() > 1) {
            List curveList = sortedCurves;
            if (resultSet != null) {
                List curveOrders = new ArrayList();
                List optimizations;
                if ((optimizations = resultSet.getOptimizations()) != null && !optimizations.isEmpty()) {
                    for (int optIndex = optimizations.size() - 1; optIndex >= 0; optIndex--) {
                        final M3Optimization optimization;
                        if (optIndex < optimizations.size()) {
                            optimization = (M3Optimization) optimizations.get(optIndex);
                        } else {
                            optimization = null;
                        }
                        if (optimization != null && optimization.getCoefficientModel() != null) {
                            curveOrders.add(0, optimization.getCoefficientModel().getCurveNameList());
                        }
                    }
                }
                sortByDisplayOrder(curveList, curveOrders);
            }
        }

        //--- sort the scan curve list now

        if (inequalityCurves.size() > 1) {
            synchronized (inequalityCurves) {
                Collections.sort(inequalityCurves);
            }
        }

        //--- sort the filtered curve list now

        if (filteredCurves.size() > 1) {
            synchronized (filteredCurves) {
                Collections.sort(filteredCurves);
            }
        }

        //--- sort the base curve list now

        if (baseCurves.size() > 1) {
            synchronized (baseCurves) {
                Collections.sort(baseCurves);
            }
        }

        //--- sort the reference curves now

        if (curvesWithData.size() > 1) {
            sortCurvesByWell(curvesWithData);
        }

        //--- sort the selected curve list now

        if (selectedCurves.size() > 1) {
            synchronized (selectedCurves) {
                Collections.sort(selectedCurves);
            }
        }

        //--- drop selected curves that are no longer available

        if (!selectedCurves.isEmpty()) {
            synchronized (selectedCurves) {
                for (int curveIndex = selectedCurves.size() - 1; curveIndex >= 0; curveIndex--) {
                    if (!allCurves.contains(selectedCurves.get(curveIndex))) {
                        selectedCurves.remove(curveIndex);
                    }
                }
            }
        }
        refreshSelection();

    }

    @SuppressWarnings("unchecked")
    private void rebuildDisplayNames() {

        //--- copy or boot the display names

        if (displayNames == null) {
            displayNames = Collections.synchronizedList(new ArrayList());
        } else if (!displayNames.isEmpty()) {
            displayNames.clear();
        }

        //--- check for wells and curves

        List wellList = resultSet == null ? null : resultSet.getWells();
        if (allCurves == null || allCurves.isEmpty()
                || wellList == null || wellList.isEmpty()) {
            return;
        }

        //--- loop through the wells and curves

        for (int wi = wellList.size() - 1; wi >= 0; wi--) {

            //--- get the well reference

            final MergedWell well;
            if (wi < wellList.size()) {
                well = (MergedWell) wellList.get(wi);
            } else {
                well = null;
            }
            if (well == null) {
                continue;
            }

            //--- loop through the curves

            for (int ci = allCurves.size() - 1; ci >= 0; ci--) {

                //--- get the curve reference

                final CommonCurve curve;
                if (ci < allCurves.size()) {
                    curve = (CommonCurve) allCurves.get(ci);
                } else {
                    curve = null;
                }
                if (curve == null) {
                    continue;
                }

                //--- get the well curve now

                WellCurve wellCurve = well.getCurveByName(curve.getName());

                //--- there must be some traces in the merged curve

                List traces;
                if ((traces = (wellCurve == null ? null : wellCurve.getCurves())) == null
                        || traces.isEmpty()) {
                    continue;
                }

                //--- loop through the traces for their names

                for (int ti = traces.size() - 1; ti >= 0; ti--) {

                    //--- get the trace reference

                    final CurveVersion trace;
                    if (ti < traces.size()) {
                        trace = (CurveVersion) traces.get(ti);
                    } else {
                        trace = null;
                    }

                    //--- grab the run key in the trace

                    String rk;
                    if (LasUtils.hasText(rk = (trace == null ? null : trace.getVersionName()))
                            && LasUtils.indexOfString(displayNames, rk) < 0) {

                        //--- add the run key to the display list

                        displayNames.add(rk);
                    }
                }
            }
        }

        //--- sort the list now

        if (displayNames != null && displayNames.size() > 1) {
            synchronized (displayNames) {
                Collections.sort(displayNames);
            }
        }

    }

    private void refreshSelection() {

        //--- look for the selected curves

        if (selectedCurves != null && !selectedCurves.isEmpty()) {
            List selection = new ArrayList(selectedCurves.size());
            CurveComparePanel.copyMatchingCurves(sortedCurves, selectedCurves, selection);
            CurveComparePanel.copyMatchingCurves(baseCurves, selectedCurves, selection);
            CurveComparePanel.copyMatchingCurves(inequalityCurves, selectedCurves, selection);
            CurveComparePanel.copyMatchingCurves(filteredCurves, selectedCurves, selection);
            CurveComparePanel.copyMatchingCurves(curvesWithData, selectedCurves, selection);

            //--- reorder the list of curves

            if (selection.size() == selectedCurves.size()) {
                for (int i4 = 0; i4 < selection.size(); i4++) {
                    selectedCurves.set(i4, selection.get(i4));
                }
            }
        }

    }

    private static void copyMatchingCurves(List fromList, List target, List target2) {
        if (fromList == null || fromList.isEmpty()) {
            return;
        }
        synchronized (fromList) {
            for (int curveIndex = 0; curveIndex < fromList.size(); curveIndex++) {

                //--- get the curve reference

                final CommonCurve curve;
                if (curveIndex < fromList.size()) {
                    curve = (CommonCurve) fromList.get(curveIndex);
                } else {
                    curve = null;
                }
                if (curve == null) {
                    continue;
                }

                //--- determine if the curve is selected and missing

                if (target.contains(curve) && !target2.contains(curve)) {
                    target2.add(curve);
                }
            }
        }

    }

    private void sortCurvesByWell(List curves) {

        //--- verify the caller

        if (curves == null || curves.size() <= 1 || resultSet == null) {
            return;
        }

        //--- get the available optimizations and their reference curve orders

        List optList = resultSet.getOptimizations();
        List rulesWells = new ArrayList();
        if (optList != null && !optList.isEmpty()) {
            for (int optIndex = optList.size() - 1; optIndex >= 0; optIndex--) {

                //--- find the optimization

                final M3Optimization optimization;
                if (optIndex < optList.size()) {
                    optimization = (M3Optimization) optList.get(optIndex);
                } else {
                    optimization = null;
                }
                if (optimization == null || optimization.getCoefficientModel() == null) {
                    continue;
                }

                //--- add the reference curve order

                rulesWells.add(0, optimization.getCoefficientModel().getSubstanceNameList());
            }
        }
        sortByDisplayOrder(curves, rulesWells);
    }

    private void sortByDisplayOrder(List list, List wellGroups) {

        //--- check for nothing to do

        try {
            if (list == null || list.size() <= 1 || wellGroups.size() <= 0) {
                return;
            }

            //--- create a temporary list

            List sortedList = new ArrayList(list.size());

            //---  loop through the original curve list

            for (int i5 = 0; i5 < list.size(); i5++) {

                //--- get the curve reference

                CommonCurve curve;
                if (i5 < list.size()) {
                    try {
                        curve = (CommonCurve) list.get(i5);
                    } catch (IndexOutOfBoundsException ix) {
                        curve = null;
                    }
                } else {
                    curve = null;
                }
                if (curve == null) {
                    continue;
                }

                //--- borrow the curve name

                String curveName = curve.getName();

                //--- add in order

                int position = 0;
                for (int j3 = 0; j3 < sortedList.size(); j3++) {
                    final CommonCurve referenceCurve;
                    if (j3 < sortedList.size()
                            && isBefore(curveName, (referenceCurve = (CommonCurve) sortedList.get(j3)).getName(), wellGroups)) {
                        position = j3 + 1;
                    }
                }
                if (position >= sortedList.size()) {
                    sortedList.add(curve);
                } else {
                    sortedList.add(position, curve);
                }
            }

            //--- copy the sorted list into the original now

            synchronized (list) {
                int j4 = Math.min(list.size(), sortedList.size());
                for (int i6 = 0; i6 < j4; i6++) {
                    if (i6 < sortedList.size()) {
                        list.set(i6, sortedList.get(i6));
                    }
                }
            }

        } catch (Exception ex) {
            //--- IGNORE
        }

    }

    /**
     * Returns {@code true} if the first curve name follows the second in
     * one of the curve orders and precedes it in none of those searched.
     *
     * @param val0       the first curve name.
     * @param val1       the second curve name.
     * @param wellGroups a list of ordered curve name lists.
     *
     * @return {@code true} if the first name belongs after the second.
     */
    private static boolean isBefore(String val0, String val1,
            List wellGroups) {

        try {
            if (LasUtils.isEmpty(val0)
                    || LasUtils.isEmpty(val1)
                    || wellGroups == null
                    || wellGroups.isEmpty()) {
                return false;
            }

            //--- initialize the flags to false

            boolean before = false;
            boolean after = false;

            //--- loop through the optimizations

            for (int optIndex = 0; optIndex < wellGroups.size() && !before; optIndex++) {

                //--- get the list of curve names

                final List curveNames;
                if (optIndex < wellGroups.size()
                        && (curveNames = (List) wellGroups.get(optIndex)) != null
                        && !curveNames.isEmpty()) {

                    //--- declare the default search indexes

                    int posAfter = -1, posBefore = -1;

                    //--- loop through the names to find the indexes

                    for (int nameIndex = 0; nameIndex < curveNames.size()
                            && (posAfter < 0 || posBefore < 0); nameIndex++) {

                        //--- test the indexes

                        if (nameIndex < curveNames.size()) {
                            final String curveName = (String) curveNames.get(nameIndex);
                            if (val0.equalsIgnoreCase(curveName)) {
                                posAfter = nameIndex;
                            }
                            if (val1.equalsIgnoreCase(curveName)) {
                                posBefore = nameIndex;
                            }
                        }
                    }

                    //--- compare the positions when both names are present

                    if (posAfter >= 0 && posBefore >= 0) {
                        if (posAfter < posBefore) {
                            before = true;
                        } else if (posAfter > posBefore) {
                            after = true;
                        }
                    }
                }
            }

            return after && !before;

        } catch (Exception ex) {
            return false;
        }

    }

    @SuppressWarnings("unchecked")
    private void refreshDisplay() {

        //*************************************************
        //
        //  Prepare the displays for the current well
        //
        //*************************************************

        //--- get the current height of the horizontal scroll bar

        int scrollHeight = scrollPane2.getHorizontalScrollBar().getHeight();
        if (scrollHeight > 0 && scrollHeight != lastScrollHeight) {
            curveLayout.setRowValue(2, scrollHeight);
            lastScrollHeight = scrollHeight;
        }

        //--- show or hide the composition view

        boolean showComposition = compositionBox == null || compositionBox.isSelected();
        curveView.setVisible(showComposition);
        compositionSlider.setEnabled(showComposition);
        legendPanel.setMarkerVisible(showComposition);
        curveLayout.setColumnValue(
                0, showComposition ? 5 * compositionSlider.getValue() : 4);

        //--- assign the filter keys

        String[] filterKeys = null;

        String inputKeyCopy = resultSet == null ? "" : "{Input}";
        String compareWellCopy = compareWell;
        String resultKeyCopy = resultSet == null ? "" : resultSet.getRunName();

        int fl = 0;
        if (MathUtil.hasText(inputKeyCopy)) {
            fl += 1;
        }
        if (MathUtil.hasText(compareWellCopy)) {
            fl += 1;
        }
        if (MathUtil.hasText(resultKeyCopy)) {
            fl += 1;
        }
        if (fl > 0) {
            filterKeys = new String[fl];
            int k3 = -1;
            if (MathUtil.hasText(inputKeyCopy)) {
                k3 += 1;
                filterKeys[0] = inputKeyCopy;
            }
            if (MathUtil.hasText(compareWellCopy)) {
                k3 += 1;
                filterKeys[k3] = compareWellCopy;
            }
            if (MathUtil.hasText(resultKeyCopy)) {
                k3 += 1;
                filterKeys[k3] = resultKeyCopy;
            }
        }

        //--- determine the number of displayable columns

        int columnCount = 0;
        if (selectedCurves != null && !selectedCurves.isEmpty()) {
            synchronized (selectedCurves) {
                for (int columnIndex = selectedCurves.size() - 1; columnIndex >= 0; columnIndex--) {

                    //--- grab the curve reference

                    final CommonCurve curve;
                    if (columnIndex < selectedCurves.size()) {
                        curve = (CommonCurve) selectedCurves.get(columnIndex);
                    } else {
                        curve = null;
                    }

                    //--- count the curve

                    if (curve != null
                            && curve.hasAnyData(selectedWell, filterKeys)) {
                        columnCount += 1;
                    }
                }
            }
        }

        //--- count the inequality bars

        Set<String> rockCurves = new HashSet<>();
        Collections.addAll(rockCurves, "M_ROCK_IM", "K_ROCK_IM", "MU_ROCK_IM");
        int inequalityCount = 0;

        //--- get the current inequalities

        Collection constraints = resultSet == null ? null : resultSet.getInequalities();
        String icKey = resultSet == null ? "" : "{Input}";
        String rcKey = resultSet == null ? "" : resultSet.getRunName();
        if (constraints != null && !constraints.isEmpty()) {
            for (InequalityConstraint constraint : (Collection<InequalityConstraint>) constraints) {

                //--- predict the key

                String key = rockCurves.contains(constraint.middleName) ? icKey : rcKey;

                //--- count the selected inequality

                if (!constraint.selected || !matchesSelection(constraint.middleName, selectedWell, key)) {
                    continue;
                }

                //--- numeric limits always count, otherwise a bound curve is required

                if (MathUtil.isFiniteValue(constraint.lowerValue)
                        || MathUtil.isFiniteValue(constraint.upperValue)) {
                    inequalityCount += 1;
                    continue;
                }
                if (MathUtil.hasText(constraint.lowerName)) {
                    String key3 = constraint.lowerName.equalsIgnoreCase(constraint.middleName) ? icKey : rcKey;
                    if (matchesSelection(constraint.lowerName, selectedWell, key3)) {
                        inequalityCount += 1;
                        continue;
                    }
                }
                if (MathUtil.hasText(constraint.upperName)) {
                    String key3 = constraint.upperName.equalsIgnoreCase(constraint.middleName) ? icKey : rcKey;
                    if (matchesSelection(constraint.upperName, selectedWell, key3)) {
                        inequalityCount += 1;
                    }
                }
            }
        }

        //--- assign the new bounds caption

        String rgb1 = MathUtil.toHex(ThresholdCrossingSeries.palette[1]);
        String rgb2 = MathUtil.toHex(ThresholdCrossingSeries.palette[2]);
        boundsLabel.setText(formatAlt("t51_Lbl_Bounds_text", rgb1, rgb2));
        boundsLabel.setVisible(inequalityCount > 0);

        //***
        //***  Remove the panels from the display
        //***

        displayPanel.removeAll();
        displayLayout.clearColumns();

        //--- reset the curve version lists

        if (graphData != null && !graphData.isEmpty()) {
            graphData.clear();
        }
        if (selectedGraphData != null && !selectedGraphData.isEmpty()) {
            selectedGraphData.clear();
        }
        if (compareGraphData != null && !compareGraphData.isEmpty()) {
            compareGraphData.clear();
        }

        //--- reset the boundary arrays

        boundsSelected[0] = Double.NEGATIVE_INFINITY;
        boundsSelected[1] = Double.POSITIVE_INFINITY;

        this.boundsWell[0] = Double.NEGATIVE_INFINITY;
        this.boundsWell[1] = Double.POSITIVE_INFINITY;

        boundsLimits[0] = Double.NEGATIVE_INFINITY;
        boundsLimits[1] = Double.POSITIVE_INFINITY;

        boundsGraph[0] = Double.NEGATIVE_INFINITY;
        boundsGraph[1] = Double.POSITIVE_INFINITY;

        boundsAll[0] = Double.NEGATIVE_INFINITY;
        boundsAll[1] = Double.POSITIVE_INFINITY;

        //--- size the curve tracks and inequality bars

        resizeRows(columnCount, inequalityCount);

        //--- connect the tracks and bars to the axis panel

        legendPanel.setValueListeners(curveRows);
        legendPanel.setBoundsListeners(inequalityRows);

        //*****************************************************
        //
        //  Rebuild the display panels for the current well
        //
        //*****************************************************

        if (columnCount + inequalityCount <= 0 || selectedWell == null) {
            curveView.setCompareCurves(compareGraphData);
            curveView.onCurvesChanged(selectedGraphData);
            curveView.revalidate();
            curveView.repaint();
            legendPanel.onCurvesChanged(graphData);
            legendPanel.revalidate();
            legendPanel.repaint();
            displayPanel.revalidate();
            displayPanel.repaint();
            curvesPanel.revalidate();
            curvesPanel.repaint();
            revalidate();
            repaint();
            return;
        }

        //--- add the curve tracks to the display

        if (curveRows != null) {
            synchronized (curveRows) {
                for (int curveIndex = 0; curveIndex < curveRows.size(); curveIndex++) {
                    displayLayout.addColumn(4 * curveWidthSlider.getValue());
                    displayLayout.addComponent((Component) curveRows.get(curveIndex), curveIndex, 0, 1, 1, -4, -4);
                }
            }
        }

        //--- add the inequality bars to the display

        if (inequalityRows != null) {
            synchronized (inequalityRows) {
                for (int curveIndex = 0; curveIndex < inequalityRows.size(); curveIndex++) {
                    displayLayout.addColumn(4 * curveWidthSlider.getValue());
                    displayLayout.addComponent((Component) inequalityRows.get(curveIndex), columnCount + curveIndex,
                            0, 1, 1, -4, -4);
                }
            }
        }

        //*******************************************************
        //  Populate the curve tracks
        //*******************************************************

        List calibSeries = null;
        Set calibFlaggedSeries = null;

        //--- assign the data source keys and the label

        String wellKey1 = resultSet == null ? "" : "{Input}";
        String wellKey2 = compareWell;
        String wellKey3 = resultSet == null ? "" : resultSet.getRunName();

        this.inputKey = wellKey1;
        this.resultKey = wellKey3;

        updateLabel(wellKey1, wellKey2, wellKey3, -1);

        //--- construct the displays in order

        int lastIndex = -1;
        for (int i7 = 0; i7 < selectedCurves.size() && i7 < selectedCurves.size(); i7++) {

            //--- should the curve be shown now

            CommonCurve curve = (CommonCurve) selectedCurves.get(i7);
            if (!matchesCurve(curve, selectedWell, wellKey1, wellKey2, wellKey3)) {
                continue;
            }

            //--- increment the display index

            int displayIndex = lastIndex + 1;

            //--- get the calibration data of the reference curve

            CurveVersion calibrationData = null;
            CommonCurve referenceCurve;
            if ((referenceCurve = curve.getCalibration()) != null) {

                //--- remember unloaded calibration data for a later repaint

                if ((calibrationData = referenceCurve.getSeries(selectedWell, wellKey1)) != null
                        && calibrationData.getPointCount() <= 0) {
                    if (calibSeries == null) {
                        calibSeries = new ArrayList(selectedCurves.size());
                    }
                    if (!calibSeries.contains(calibrationData)) {
                        calibSeries.add(calibrationData);
                    }
                    if (calibFlaggedSeries == null) {
                        calibFlaggedSeries = new HashSet(4 * selectedCurves.size() / 3);
                    }
                    calibFlaggedSeries.add(curveRows.get(displayIndex));
                }
                if (calibrationData == null) {
                    calibrationData = referenceCurve.getSeries(selectedWell, wellKey3);
                }
                if (calibrationData == null) {
                    calibrationData = referenceCurve.getSeries(selectedWell, wellKey2);
                }
                trackGraphData(calibrationData);
            }

            //--- get the data now

            CurveVersion data1 = curve.getSeries(selectedWell, wellKey1);
            CurveVersion data2 = curve.getSeries(selectedWell, wellKey2);
            CurveVersion data3 = curve.getSeries(selectedWell, wellKey3);

            //--- grab the graph data

            trackGraphData(data1);
            trackGraphData(data2);
            trackGraphData(data3);

            //--- assign the source data

            ((CurveTrackPanel) curveRows.get(displayIndex)).setSeries(
                    data3, data1, data2, calibrationData);

            lastIndex = displayIndex;

            //--- contribute to the display bounds

            expandBounds(this.boundsWell, data1);
            expandBounds(boundsLimits, data2);
            expandBounds(boundsGraph, data3);

            //--- choose the reference version

            CurveVersion reference;
            if (data3 != null && data3.isPrimary()) {
                reference = data3;
            } else if (data1 != null && data1.isPrimary() || data2 == null || !data2.isPrimary()) {
                reference = data1;
            } else {
                reference = data2;
            }

            //--- assign the reference to the versions

            if (reference != null) {
                if (data1 != null) {
                    data1.setReference(reference);
                }
                if (data2 != null) {
                    data2.setReference(reference);
                }
                if (data3 != null) {
                    data3.setReference(reference);
                }
            }

        }

        //*********************************
        //  Finish the range bar display
        //*********************************
        if (constraints != null && !constraints.isEmpty()) {

            //--- collect the displayable inequalities

            List insideConstraints = null;
            for (InequalityConstraint constraint : (Collection<InequalityConstraint>) constraints) {

                //--- predict the key

                String key = rockCurves.contains(constraint.middleName)
                        ? wellKey1 : wellKey3;

                //--- add the selected inequality

                if (constraint.selected && matchesSelection(constraint.middleName, selectedWell, key)) {
                    String lowerKey = null;
                    String upperKey = null;
                    if (MathUtil.hasText(constraint.lowerName)) {
                        String boundKey = constraint.lowerName.equalsIgnoreCase(constraint.middleName) ? wellKey1 : wellKey3;
                        if (matchesSelection(constraint.lowerName, selectedWell, boundKey)) {
                            lowerKey = boundKey;
                        }
                    }
                    if (MathUtil.hasText(constraint.upperName)) {
                        String boundKey = constraint.upperName.equalsIgnoreCase(constraint.middleName) ? wellKey1 : wellKey3;
                        if (matchesSelection(constraint.upperName, selectedWell, boundKey)) {
                            upperKey = boundKey;
                        }
                    }

                    //--- skip inequalities without numeric limits or bound curves

                    if (!MathUtil.isFiniteValue(constraint.lowerValue) && !MathUtil.isFiniteValue(constraint.upperValue)
                            && !MathUtil.hasText(lowerKey) && !MathUtil.hasText(upperKey)) {
                        continue;
                    }
                    if (insideConstraints == null) {
                        insideConstraints = new ArrayList();
                    }
                    insideConstraints.add(constraint);
                }
            }

            //--- now sort the selected inequalities

            if (insideConstraints != null && !insideConstraints.isEmpty()) {
                Collections.sort(insideConstraints);
                for (int barIndex = 0; barIndex < insideConstraints.size(); barIndex++) {

                    //--- get the constraint reference

                    if (barIndex < insideConstraints.size()) {
                        InequalityConstraint inequality = (InequalityConstraint) insideConstraints.get(barIndex);

                        //--- get the bound curve keys

                        String datakey1 = null;
                        String datakey2 = null;

                        if (MathUtil.hasText(inequality.lowerName)) {
                            String key = inequality.lowerName.equalsIgnoreCase(inequality.middleName) ? wellKey1 : wellKey3;
                            if (matchesSelection(inequality.lowerName, selectedWell, key)) {
                                datakey1 = key;
                            }
                        }
                        if (MathUtil.hasText(inequality.upperName)) {
                            String key = inequality.upperName.equalsIgnoreCase(inequality.middleName) ? wellKey1 : wellKey3;
                            if (matchesSelection(inequality.upperName, selectedWell, key)) {
                                datakey2 = key;
                            }
                        }

                        //--- get the key of the inequality curve

                        String datakey3 = rockCurves.contains(inequality.middleName) ? wellKey1 : wellKey3;

                        //--- get the actual curves now

                        CurveVersion data1 = getCurveData(inequality.lowerName, selectedWell, datakey1);
                        CurveVersion data2 = getCurveData(inequality.upperName, selectedWell, datakey2);
                        CurveVersion data3 = getCurveData(inequality.middleName, selectedWell, datakey3);
                        CurveVersion compareData = getCurveData(inequality.middleName, selectedWell, wellKey2);

                        //--- grab the graph data

                        trackGraphData(data1);
                        trackGraphData(data2);
                        trackGraphData(data3);
                        trackGraphData(compareData);

                        //--- assign the data and comparison traces to the bar

                        if (barIndex < inequalityRows.size()) {
                            ((RangeBarPainter) inequalityRows.get(barIndex)).updateData(inequality);
                            ((RangeBarPainter) inequalityRows.get(barIndex)).setSeries(
                                    data3, data1, data2, compareData);
                            if (!"M_ROCK_IM".equalsIgnoreCase(inequality.middleName)
                                    && !"K_ROCK_IM".equalsIgnoreCase(inequality.middleName)
                                    && !"MU_ROCK_IM".equalsIgnoreCase(inequality.middleName)) {
                                ((RangeBarPainter) inequalityRows.get(barIndex)).setBarColor(
                                        ColorCodedSeries.palette[1]);
                            } else {
                                //--- the rock curves use the input color
                                ((RangeBarPainter) inequalityRows.get(barIndex)).setBarColor(
                                        ColorCodedSeries.palette[0]);
                            }
                            ((RangeBarPainter) inequalityRows.get(barIndex)).refreshRanges(inequality.toString());
                        }

                        //--- save bounds for the displayed well

                        expandBounds(this.boundsWell, data1);
                        expandBounds(this.boundsWell, data2);
                        expandBounds(boundsLimits, compareData);
                        expandBounds(boundsGraph, data3);
                    }
                }
            }
        }

        //--- assign the overall bounds

        mergeBounds(boundsAll, this.boundsWell);
        mergeBounds(boundsAll, boundsLimits);
        mergeBounds(boundsAll, boundsGraph);

        //***
        //***  Collect the composition curves
        //***

        if (showComposition && curvesWithData != null && !curvesWithData.isEmpty()) {

            //--- only add lists if they are needed

            if (LasUtils.hasText(wellKey3) && selectedGraphData == null) {
                selectedGraphData = Collections.synchronizedList(new ArrayList(curvesWithData.size()));
            }
            if (LasUtils.hasText(wellKey2) && compareGraphData == null) {
                compareGraphData = Collections.synchronizedList(new ArrayList(curvesWithData.size()));
            }

            //--- cycle the reference curves

            for (int i10 = 0; i10 < curvesWithData.size(); i10++) {

                //--- get the next curve

                final CommonCurve dataCurve;
                if (i10 < curvesWithData.size()) {
                    dataCurve = (CommonCurve) curvesWithData.get(i10);
                } else {
                    dataCurve = null;
                }

                //--- get hold of the name

                String name;
                if (LasUtils.isEmpty(name = (dataCurve == null ? null : dataCurve.getName()))) {
                    continue;
                }

                //--- add the result and comparison versions

                CurveVersion resultVersion;
                if ((resultVersion = dataCurve.getSeries(selectedWell, wellKey3)) != null
                        && !selectedGraphData.contains(resultVersion)) {
                    selectedGraphData.add(resultVersion);
                }
                CurveVersion compareVersion;
                if ((compareVersion = dataCurve.getSeries(selectedWell, wellKey2)) != null
                        && !compareGraphData.contains(compareVersion)) {
                    compareGraphData.add(compareVersion);
                }

                //--- get the bounds of the curves

                expandBounds(boundsLimits, compareVersion);
                expandBounds(boundsGraph, resultVersion);
                expandBounds(boundsSelected, compareVersion);
                expandBounds(boundsSelected, resultVersion);

            }
        }

        //--- recalculate the collective range for the displayed well

        mergeBounds(boundsAll, boundsSelected);

        //--- assign the well bounds for future choking

        if (selectedWell != null && !boundsCache.containsKey(selectedWell)) {
            if (isValidRange(boundsSelected)) {
                boundsCache.put(selectedWell, boundsSelected);
            } else if (isValidRange(boundsGraph)) {
                boundsCache.put(selectedWell, boundsGraph);
            } else if (isValidRange(this.boundsWell)) {
                boundsCache.put(selectedWell, this.boundsWell);
            }
        }

        //--- add the new curve data and repaint

        curveView.setCompareCurves(compareGraphData);
        curveView.onCurvesChanged(selectedGraphData);
        curveView.revalidate();
        curveView.repaint();

        //--- refresh the axis panel

        legendPanel.onCurvesChanged(graphData);
        legendPanel.revalidate();
        legendPanel.repaint();

        //--- repaint the individual curve displays

        synchronized (curveRows) {
            for (int curveIndex = 0; curveIndex < curveRows.size(); curveIndex++) {
                ((CurveTrackPanel) curveRows.get(curveIndex)).revalidate();
                ((CurveTrackPanel) curveRows.get(curveIndex)).repaint();
            }
        }

        //--- repaint the individual inequality displays

        synchronized (inequalityRows) {
            for (int barIndex = 0; barIndex < inequalityRows.size(); barIndex++) {
                ((RangeBarPainter) inequalityRows.get(barIndex)).revalidate();
                ((RangeBarPainter) inequalityRows.get(barIndex)).repaint();
            }
        }

        //*** Finish the chart display process

        displayPanel.revalidate();
        displayPanel.repaint();
        curvesPanel.revalidate();
        curvesPanel.repaint();
        revalidate();
        repaint();

        //--- assign the display range for the selected well

        if (selectedWell != null) {
            double[] graphBounds = (chokeButton.isSelected() ? boundsSelected : boundsAll);
            double[] targetRange = (double[]) boundsCache.get(selectedWell);
            if (isValidRange(graphBounds) || isValidRange(targetRange)) {
                legendPanel.setRanges(graphBounds, targetRange);
            }
        }

        //--- load the calibration data and repaint its tracks

        if (calibSeries != null) {
            List sList = Collections.unmodifiableList(calibSeries);
            Set pSet = Collections.unmodifiableSet(calibFlaggedSeries);
            TaskRunner.executeTracked(() -> {
                LasCache.displayCurves(
                        sList, false, null);
                pSet.stream().forEach(component -> ((Component) component).repaint());
            });
        }

    }

    private void resizeRows(int numberCurves, int numberIqs) {

        //***  Cover the case of no items

        if (numberCurves <= 0 && curveRows != null && !curveRows.isEmpty()) {
            curveRows.clear();
        }
        if (numberIqs <= 0 && inequalityRows != null && !inequalityRows.isEmpty()) {
            inequalityRows.clear();
        }
        if (numberCurves + numberIqs <= 0) {
            return;
        }

        //***  Ensure that the containers are available

        if (curveRows == null) {
            curveRows = Collections.synchronizedList(new ArrayList(numberCurves));
        } else if (curveRows instanceof ArrayList) {
            ((ArrayList) curveRows).ensureCapacity(numberCurves);
        }
        if (inequalityRows == null) {
            inequalityRows = Collections.synchronizedList(new ArrayList(numberIqs));
        } else if (inequalityRows instanceof ArrayList) {
            ((ArrayList) inequalityRows).ensureCapacity(numberIqs);
        }

        int i7;

        //***
        //***  Resize the curve tracks
        //***

        //--- clear the existing curves

        i7 = curveRows.size();
        if (i7 > 0) {
            int limit = Math.min(i7, numberCurves);
            for (int trackIndex = 0; trackIndex < limit; trackIndex++) {
                if (trackIndex < curveRows.size()) {
                    ((CurveTrackPanel) curveRows.get(trackIndex)).clearSeries();
                }
            }
        }

        //--- grow to fit or cut to fit

        if (i7 < numberCurves) {
            for (int j4 = i7; j4 < numberCurves; j4++) {
                curveRows.add(new CurveTrackPanel());
            }
        } else if (i7 > numberCurves) {
            for (int trackIndex = i7 - 1; trackIndex >= numberCurves; trackIndex--) {
                curveRows.remove(trackIndex);
            }
        }

        //***
        //***  Resize the inequality bars
        //***

        //--- clear the existing bars

        i7 = inequalityRows.size();
        if (i7 > 0) {
            int limit = Math.min(i7, numberIqs);
            for (int barIndex = 0; barIndex < limit; barIndex++) {
                if (barIndex < inequalityRows.size()) {
                    ((RangeBarPainter) inequalityRows.get(barIndex)).clearSeries();
                }
            }
        }

        //--- grow to fit or cut to fit

        if (i7 < numberIqs) {
            for (int j5 = i7; j5 < numberIqs; j5++) {
                inequalityRows.add(new RangeBarPainter(null));
            }
        } else if (i7 > numberIqs) {
            for (int trackIndex = i7 - 1; trackIndex >= numberIqs; trackIndex--) {
                inequalityRows.remove(trackIndex);
            }
        }

    }

    private void updateLabel(String group1, String group2, String group3, int highlight) {

        //--- wrap each source in its color

        String s1 = new StringBuilder("<font color=#").append(MathUtil.toHex(ColorCodedSeries.palette[0]))
                .append(">").append(group1).append("</font>").toString();

        String s2 = new StringBuilder("<font color=#").append(MathUtil.toHex(ColorCodedSeries.palette[2]))
                .append(">").append(group2).append("</font>").toString();

        String s3 = new StringBuilder("<font color=#").append(MathUtil.toHex(ColorCodedSeries.palette[1]))
                .append(">").append(group3).append("</font>").toString();

        //--- switch the label based on the existence of the comparative run

        boolean hasGroup2 = MathUtil.hasText(compareWell);
        String[] rs = {hasGroup2 ? s1 : translateRaw("t51_Val_Versions"), hasGroup2 ? s2 : s1, s3};

        //--- build one line per source

        StringBuilder label = new StringBuilder(
                "<html><body><center>");
        for (int ti = 0; ti < 3; ti++) {
            if (ti == highlight) {
                label.append("<span bgcolor=#fffff8>");
            }
            label.append("&nbsp;").append(rs[ti]).append("&nbsp;");
            if (ti == highlight) {
                label.append("</span>");
            }
            if (ti < 2) {
                label.append("<br>");
            }
        }
        label.append("</center></body></html>");

        //--- assign the HTML text to the label

        valueLabel.setText(label.toString());

    }

    private boolean isValidRange(double[] rs) {
        if (rs == null || rs.length < 2
                || !LasUtils.allFinite(rs)) {
            return false;
        }
        double step = selectedWell == null ? 0.01 : selectedWell.getDepthStep();
        return rs[1] - rs[0] >= step * 3.0;
    }

    /**
     * Expands the given range to include the extents of a curve version,
     * provided the version has data.
     *
     * @param range   the range to expand.
     * @param version the curve version whose extents are merged in.
     */
    private void expandBounds(double[] range, CurveVersion version) {
        if (range == null || range.length < 2
                || version == null || !version.hasData()) {
            return;
        }
        mergeBounds(range, version.getXRange());
    }

    private static void mergeBounds(double[] trackRange, double[] graphRange) {
        if (trackRange == null || trackRange.length < 2
                || graphRange == null || graphRange.length < 2) {
            return;
        }
        if (LasUtils.isFiniteValue(trackRange[0])
                && LasUtils.isFiniteValue(graphRange[0])) {
            trackRange[0] = Math.min(trackRange[0], graphRange[0]);
        } else if (LasUtils.isFiniteValue(graphRange[0])) {
            trackRange[0] = graphRange[0];
        }
        if (LasUtils.isFiniteValue(trackRange[1])
                && LasUtils.isFiniteValue(graphRange[1])) {
            trackRange[1] = Math.max(trackRange[1], graphRange[1]);
        } else if (LasUtils.isFiniteValue(graphRange[1])) {
            trackRange[1] = graphRange[1];
        }

    }

    private boolean matchesSelection(String name,
            Well well, String... filterKeys) {
        if (MathUtil.isEmpty(name)
                || well == null) {
            return false;
        }
        return matchesCurve(findCurve(name), well, filterKeys);
    }

    private static boolean matchesCurve(CommonCurve curve, Well well,
            String... filterKeys) {
        if (curve == null) {
            return false;
        }
        return curve.hasAnyData(well, filterKeys);
    }

    private CurveVersion getCurveData(String name, Well well,
            String key) {
        if (MathUtil.isEmpty(name) || well == null
                || MathUtil.isEmpty(key)) {
            return null;
        }
        CommonCurve curve;
        if ((curve = findCurve(name)) == null) {
            return null;
        }
        return curve.getSeries(well, key);
    }

    private static List prepareList(List list, boolean clearIfPresent) {
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList());
        }
        if (clearIfPresent && !list.isEmpty()) {
            list.clear();
        }
        return list;
    }

    private static CommonCurve findCurve(String name) {
        if (LasUtils.isEmpty(name)) {
            return null;
        }
        return Project.getInstance().getCommonCurve(name, false);
    }

    private void addCurve(String name, List target,
            String... filterKeys) {
        addCurveIfVisible(findCurve(name), target, filterKeys);
    }

    private void addCurveIfVisible(CommonCurve curve,
            List target, String... filterKeys) {
        if (curve == null || target == null
                || target.contains(curve)) {
            return;
        }
        if (filterKeys == null || filterKeys.length <= 0) {
            String s1 = resultSet == null ? "" : "{Input}";
            String s2 = resultSet == null ? "" : resultSet.getRunName();
            filterKeys = new String[]{s1, s2};
        }
        List wellList;
        if ((wellList = (resultSet == null ? null : resultSet.getWells())) == null
                || wellList.isEmpty()) {
            target.add(curve);
        } else {
            boolean visible = false;
            for (int wi = wellList.size() - 1; wi >= 0; wi--) {
                final MergedWell well;
                if (wi < wellList.size()
                        && (well = (MergedWell) wellList.get(wi)) != null
                        && curve.hasAnyData(well, filterKeys)) {
                    visible = true;
                    break;
                }
            }
            if (visible) {
                target.add(curve);
            }
        }

    }

    private void addCurves(String[] names, List target) {
        if (names == null || names.length <= 0 || target == null) {
            return;
        }
        for (int i3 = 0; i3 < names.length; i3++) {
            addCurve(names[i3], target);
        }
    }

    private void addAllCurves(CommonCurve[] curves, List target) {
        if (curves == null || curves.length <= 0 || target == null) {
            return;
        }
        for (int i3 = 0; i3 < curves.length; i3++) {
            addCurveIfVisible(curves[i3], target);
        }
    }

    private void trackGraphData(CurveVersion version) {
        if (version == null || !version.hasData()) {
            return;
        }
        if (graphData == null) {
            graphData = Collections.synchronizedList(new ArrayList());
        }
        if (!graphData.contains(version)) {
            graphData.add(version);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final JComponent getComponent2() {

        //--- the profile panel suffices when the tracks fit the scroll pane

        if (displayPanel.getWidth() < scrollPane2.getWidth()) {
            return curvesPanel;
        }

        //--- create a panel to hold copies of the chart, axis and tracks

        JPanel jPanel = new JPanel();
        TableLayout tableLayout
                = new TableLayout(
                        jPanel, new Insets(2, 2, 2, 2));

        //--- assign the preferred panel size

        Dimension size = new Dimension(
                368 + displayPanel.getWidth(),
                4 + displayPanel.getHeight());

        //--- assign the panel size and column widths

        jPanel.setPreferredSize(size);
        jPanel.setSize(size);
        tableLayout.addRow(1.0);
        tableLayout.addColumn(200);
        tableLayout.addColumn(160);
        tableLayout.addColumn(1.0);
        tableLayout.setGap(0, 2);

        //--- add the copies

        try {
            tableLayout.addComponent(curveView.copy(), 0, 0, 1, 1, -4, -4);
            tableLayout.addComponent(legendPanel.copyView(), 1, 0, 1, 1, -4, -4);
            JPanel newDisplay = displayPanel.cloneSelf();
            tableLayout.addComponent(newDisplay, 2, 0, 1, 1, -4, -4);
            newDisplay.setLocation(366, 2);
        } catch (CloneNotSupportedException ex) {
            AppLog.logException("GA\"~$i&DwOg}I*OykW%$oD)jSg-=L^ym3^?d/BU:WKt", ex);
        }

        return jPanel;
    }

    /**
     * Opens the curve format editor for the curves sorted by name.
     */
    @SuppressWarnings("unchecked")
    private void formatCurves() {

        try {
            //--- verify the curve list

            if (allCurves == null || allCurves.isEmpty()) {
                return;
            }

            //--- ensure a place for the curve list

            if (curveOrder == null) {
                curveOrder = new ArrayList(allCurves.size());
            } else {
                curveOrder.clear();
            }

            //--- add the curves from the main list

            for (int i4 = allCurves.size() - 1; i4 >= 0; i4--) {
                try {
                    CommonCurve curve = (CommonCurve) allCurves.get(i4);
                    curveOrder.add(0, curve);
                } catch (IndexOutOfBoundsException ix) {
                    //--- IGNORE
                }
            }

            //--- sort the list

            if (curveOrder.size() > 1) {
                Collections.sort(curveOrder, Comparator.comparing((CommonCurve curve) -> curve.getName()));
            }

            //--- edit the formats and repaint on changes

            showDialog(curveOrder, event -> repaintAll());
            repaintAll();

        } catch (Exception ex) {
            AppLog.logException("ysTQV<XvJ\":P{\\\"L>*WVBv[=&Li40Kr/b:Rh+G", ex);
        }

    }

    /**
     * Completes the panel layout and repaints the panel.
     */
    private void repaintAll() {

        //--- revalidate the layout

        this.revalidate();

        //***  Repaint the whole panel

        int dx0 = 0;
        int dy0 = 0;
        int dx1 = this.getWidth();
        int dy1 = this.getHeight();
        this.repaint(dx0, dy0, dx1, dy1);

        //***  Repaint after the layout manager completes

        repaint(250L);
    }

    /**
     * Accepts the selection in the setup panel and updates the display panel.
     */
    private void applySelection() {

        //--- set the comparative run key

        compareWell = compareBox.isSelected()
                ? LasUtils.selectedStringOf(compareCombo) : null;

        //--- reorder the selected curves

        refreshSelection();

        //--- refresh the display

        refreshDisplay();

    }

    /** {@inheritDoc} */
    @Override
    public final void actionPerformed(ActionEvent ev) {

        try {

            //--- get hold of the action command in lower case for comparison

            String command = ev.getActionCommand().toLowerCase();

            MessageBuilder.of("005_Context", new StringBuilder("M3_5_1_CurveComparePanel: ").append(command).toString())
                    .setRetries(-3).setSync(false).send();

            //--- are we displaying new data

            if ("display_well".equals(command)) {

                //--- get the impending well value

                Object selectable;
                if ((selectable = wellCombo.getSelectedItem()) instanceof MergedWell) {

                    //--- save the zoom of the current well

                    if (selectedWell != null) {
                        savedBounds = legendPanel.getViewRange(savedBounds);
                        if (isValidRange(savedBounds)) {
                            boundsCache.put(selectedWell, legendPanel.getViewRange(null));
                        }
                    }

                    //--- reset the current well and refresh the display

                    selectedWell = (MergedWell) selectable;
                    refreshDisplay();
                }

                //--- are we choking the samples

            } else if ("choke_samples".equals(command)) {

                double[] targetRange = (chokeButton.isSelected() ? boundsSelected : boundsAll);
                if (isValidRange(targetRange)) {
                    legendPanel.setSelectedRange(targetRange[0], targetRange[1]);
                }

                //***
                //***  Curve format setup
                //***

            } else if ("format_curves".equals(command)) {

                formatCurves();

                //***
                //***  Curve display setup
                //***

            } else if ("select_display".equals(command)) {
                try {

                    //--- verify the models

                    if (allCurves == null || allCurves.isEmpty()) {
                        if (selectedCurves != null) {
                            selectedCurves.clear();
                        }
                        return;
                    }

                    //--- create the panel if necessary

                    if (curveTable == null) {

                        setupPanel = new JPanel();
                        setupLabel = styleLabel(new JLabel(),
                                "t51_Lbl_EditDisplaySetup", null, null);
                        compositionBox = (JCheckBox) styleButton(new JCheckBox(),
                                "t51_Chk_Composition", null, null);
                        compareBox = (JCheckBox) styleButton(new JCheckBox(),
                                "t51_Chk_SelectCompare", null, null);
                        compareCombo = new JComboBox(new DefaultComboBoxModel());
                        colorsLabel = styleLabel(new JLabel(),
                                "t51_Lbl_CurveColors", null, null);
                        colorModel = new CurveColorTableModel();
                        colorTable = new SecondaryCurveTable(this, colorModel);
                        colorScroll = new JScrollPane(colorTable);
                        setupTabs = new JTabbedPane();

                        //--- create the selection tables

                        curveTable = new SecondaryCurveTable(this, curveTableModel);
                        curveScroll = new JScrollPane(curveTable);
                        inequalityModel = new IneqsTableModel();
                        inequalityTable = new SecondaryCurveTable(this, inequalityModel);
                        inequalityScroll = new JScrollPane(inequalityTable);
                        calibrateModel = new CalibrationTableModel();
                        calibrateTable = new SecondaryCurveTable(this, calibrateModel);
                        calibrateScroll = new JScrollPane(calibrateTable);
                        applyCombo = new JComboBox();
                        applyButton3 = (JButton) styleButton(new JButton(),
                                "t51_Btn_SelectApply_text", null, null);

                        setupTabs.addTab(translateRaw("t51_Tab_SelectCurves"), curveScroll);
                        setupTabs.addTab(translateRaw("t51_Tab_SelectIneqs"), inequalityScroll);
                        setupTabs.addTab(translateRaw("t51_Tab_SetCalibrate"), calibrateScroll);

                        //--- add the components to the panel

                        TableLayout layout
                                = new TableLayout(setupPanel, new Insets(2, 2, 2, 2));
                        layout.addRow(24);
                        layout.addRow(24);
                        layout.addRow(28);
                        layout.addRow(24);
                        layout.addRow(48);
                        layout.addRow(16);
                        layout.addRow(48);
                        layout.addRow(1.0);
                        layout.addRow(28);
                        layout.addColumn(96);
                        layout.addColumn(1.0);
                        layout.setGap(2, 4);
                        layout.addComponent(setupLabel, 0, 0, 2, 1, -2, -4);
                        layout.addComponent(compositionBox, 0, 1, 2, 1, -2, -4);
                        layout.addComponent(compareBox, 0, 2, 1, 1, -2, -4);
                        layout.addComponent(compareCombo, 1, 2, 2, 1, -2, -4);
                        layout.addComponent(colorsLabel, 0, 3, 2, 1, -2, -4, -65538, -65537);
                        layout.addComponent(colorScroll, 0, 4, 2, 1, -2, -4);
                        layout.addComponent(setupTabs, 0, 6, 2, 2, -4, -4);
                        layout.addComponent(applyButton3, 0, 8, 2, 1, -2, -2);

                        setupLabel.setHorizontalAlignment(JLabel.CENTER);
                        compositionBox.setSelected(true);
                        compareBox.setSelected(false);

                        //--- refine the color table

                        colorTable.setDefaultRenderer(Color.class,
                                new ColorCellRenderer());
                        colorTable.setDefaultEditor(Color.class,
                                new ColorCellEditor(translateRaw("t51_Ttl_CrvClrs")));
                        colorScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                        //--- replace the default curve name renderer and register the table

                        curveTable.setDefaultRenderer(CommonCurve.class,
                                new MarkupTableCellRenderer(value -> LasUtils.formatCurveHtml((CommonCurve) value, ScaleType.LOG_SCALE)));
                        curveTable.setRowSorter(new TableRowSorter(curveTableModel));

                        MainApp.getSettings().registerTable(curveTable, "Table", "ResultCurves_Setup_Display");

                        //--- ditto the inequality table

                        inequalityTable.setRowSorter(new TableRowSorter(inequalityModel));

                        MainApp.getSettings().registerTable(inequalityTable, "Table", "ResultIneqs_Setup_Display");

                        //--- add the curve combo renderer to the table

                        applyCombo.setRenderer(new MarkupListCellRenderer(value -> LasUtils.formatCurveHtml((CommonCurve) value, ScaleType.LOG_SCALE)));
                        calibrateTable.setRowHeight(24);
                        calibrateTable.setDefaultEditor(CommonCurve.class, new DefaultCellEditor(applyCombo));
                        calibrateTable.setDefaultRenderer(CommonCurve.class, new MarkupTableCellRenderer(value -> LasUtils.formatCurveHtml((CommonCurve) value, ScaleType.LOG_SCALE)));
                        calibrateTable.setRowSorter(new TableRowSorter(calibrateModel));

                        MainApp.getSettings().registerTable(calibrateTable, "Table", "ResultCurves_Set_Calibrate");

                        //--- finish the edits and apply the selection

                        applyButton3.addActionListener(v -> {
                            curveTable.stopEditingSafely();
                            inequalityTable.stopEditingSafely();
                            calibrateTable.stopEditingSafely();
                            applySelection();
                        });
                    }

                    //--- assign the selectable curve items

                    curveTableModel.setCurves(allCurves, false);
                    curveTableModel.fireTableDataChanged();

                    //--- assign the selection of a comparative run

                    LasUtils.updateComboItems(compareCombo, displayNames, compareWell);
                    compareCombo.setSelectedItem(compareWell);

                    //--- assign the selectable inequalities

                    inequalityModel.setIneqs(resultSet == null ? null : resultSet.getInequalities());
                    setupTabs.setEnabledAt(1, inequalityModel.getRowCount() > 0);
                    colorModel.setExtendedColumns(inequalityModel.getRowCount() > 0);

                    //--- assign the calibration curves

                    calibrateModel.setCalibrations(allCurves);
                    calibrateModel.fireTableDataChanged();

                    //--- assign the calibration choices

                    List items = LasUtils.filterCurvesWithWells(
                            Project.getInstance().getCommonCurves());
                    items.add(0, new CommonCurve(""));

                    applyCombo.removeAllItems();
                    LasUtils.updateComboItems(applyCombo, items, null);

                    //--- display the dialog now

                    JDialog dlg = MainApp.getInstance().getMainFrame().showContentDialog(
                            "ResultCurves_Setup_Display", translateRaw("t51_Ttl_SetupDisplay"),
                            setupPanel, true, true);
                    dlg.dispose();

                    //--- use the results of the dialog now

                    applySelection();

                } catch (Exception ex0) {
                    AppLog.logException("VP1.3x5S'^v-X9^)zf43~S8yb\\<L;7XXc;%.Z$", ex0);
                }
            }

        } catch (Exception ex) {
            AppLog.logException("wqROT:VtH 8NyZ J<(UT@tY;$E\"mvj}`c8Sp;7i|E", ex);
        }

    }

    /** {@inheritDoc} */
    @Override
    public final void stateChanged(ChangeEvent ev) {

        try {

            //--- adjust the composition column width

            if (compositionSlider.equals(ev.getSource())) {
                int i = Math.min(Math.max(100, 5 * compositionSlider.getValue()), 500);
                curveLayout.setColumnValue(0, i);
                curvesPanel.revalidate();
                curvesPanel.repaint();

                //--- adjust the individual curve widths

            } else if (curveWidthSlider.equals(ev.getSource())) {
                int i = Math.min(Math.max(80, 4 * curveWidthSlider.getValue()), 320);
                int cc = displayLayout.getColumnCount();
                for (int i2 = 0; i2 < cc; i2++) {
                    displayLayout.setColumnValue(i2, i);
                }
                displayPanel.revalidate();
                displayPanel.repaint();
            }

            //--- now handle the display

            revalidate();
            repaint();

        } catch (Exception ex) {
            AppLog.logException("& `]bHd#V.F\\(h.XJ6cbN#gI2,zU|n::Z/Ot(S", ex);
        }

    }

    //--------------------------------------------------------------------------
    // INSTANCE METHODS
    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     *
     * Reloads the display when a run finishes or a project is ready.
     */
    @Override
    public final void accept(Object identifier, Object info) {

        MessageBuilder.of("005_Context", new StringBuilder("M3_5_1_CurveComparePanel: ").append(identifier).toString())
                .setRetries(-3).setSync(false).send();

        //--- handle the identifier

        super.accept(identifier, info);

        try {

            //--- refresh the view

            if ("329_Data_Run_Finished".equals(identifier)) {

                //--- ignore any report that is not a results set

                if (info != null && !(info instanceof RunResults)) {
                    return;
                }

                //--- get the results set

                RunResults rs = (RunResults) info;
                if (!Objects.equals(rs, resultSet)) {

                    //--- switch the information source

                    resultSet = rs;

                    //--- reset the current well and choked parameters

                    selectedWell = null;
                    boundsCache.clear();

                    //--- resynchronize the curve and display name lists

                    rebuildCurveLists();
                    rebuildDisplayNames();

                    //--- update the well combo

                    TaskRunner.runSafely(() -> {
                        rebuildWellCombo();

                        //--- clear the curve and inequality panels if there is no data set

                        if (info == null) {
                            resizeRows(0, 0);
                        }

                        //--- refresh the display selection

                        refreshDisplay();
                        (new ComboSelectionTask(wellCombo, selectedWell)).run();

                    }, "51.coordinateInfo.0", true, true);

                }

                //--- update the status data

                String texte = resultSet == null ? " " : formatAlt("t51_Val_Results", resultSet.getRunName());
                TaskRunner.runSafely(new LabelTextTask(
                        statusLabel, texte), "51.coordinateInfo", false, true);

            } else if ("999_Project_Ready".equals(identifier)) {

                //--- reset the run results

                resultSet = null;

                //--- reset the current well and comparison parameters

                selectedWell = null;
                compareWell = null;
                boundsCache.clear();

                //--- resynchronize the curve and display name lists

                rebuildCurveLists();
                rebuildDisplayNames();

                //--- update the well combo

                TaskRunner.runSafely(() -> {
                    rebuildWellCombo();
                    resizeRows(0, 0);
                    (new ComboSelectionTask(wellCombo, selectedWell)).run();
                    refreshDisplay();
                    (new LabelTextTask(statusLabel, " ")).run();
                    (new LabelTextTask(valueLabel, " ")).run();
                }, "51.coordinateInfo.0", true, true);

            }

        } catch (Exception ex) {
            AppLog.logExceptionWithContext("0*jglRn-`8Pf2r8bT@mlX-qS<9 !K+17d,}<<n,]", ex, identifier);
        }

    }

    /**
     * Highlights the data source under the mouse in the value label
     * and in the curve tracks.
     *
     * @param event the mouse motion event on the value label.
     */
    @SuppressWarnings("unchecked")
    void highlightVersion(MouseEvent event) {
        try {
            if (event != null) {
                int height = valueLabel.getHeight();
                int y = event.getY();
                boolean hasCompare = MathUtil.hasText(compareWell);
                int line = 3 * y / height;
                if (!hasCompare && line <= 0) {
                    line = -1;
                }
                updateLabel(inputKey, compareWell, resultKey, line);

                //--- map the label line to the track source

                int source = -1;
                if (line > 1) {
                    source = 2;
                } else if (hasCompare && line == 1) {
                    source = 1;
                } else if (line >= 0) {
                    source = 0;
                }
                for (CurveTrackPanel track : (List<CurveTrackPanel>) curveRows) {
                    track.setHighlight(source);
                    track.repaint();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Highlights the bound under the mouse in the bounds label
     * and in the inequality bars.
     *
     * @param event the mouse motion event on the bounds label.
     */
    @SuppressWarnings("unchecked")
    void highlightBound(MouseEvent event) {
        try {
            if (event != null) {
                int height = valueLabel.getHeight();
                int line = 3 * event.getY() / height;
                String key = "t51_Lbl_Bounds_text";
                if (line == 1) {
                    key = "t51_Lbl_Bounds_Upper_text";
                } else if (line == 2) {
                    key = "t51_Lbl_Bounds_Lower_text";
                }
                String rgb1 = MathUtil.toHex(ThresholdCrossingSeries.palette[1]);
                String rgb2 = MathUtil.toHex(ThresholdCrossingSeries.palette[2]);
                boundsLabel.setText(formatAlt(key, rgb1, rgb2));

                //--- map the label line to the bar bound

                int bound;
                if (line == 1) {
                    bound = 0;
                } else if (line == 2) {
                    bound = 2;
                } else {
                    bound = 1;
                }
                for (RangeBarPainter bar : (List<RangeBarPainter>) inequalityRows) {
                    bar.setPadding(bound);
                    bar.repaint();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
