/*
 * Edits a LabelStyle table cell through a panel holding an editable substance combo box, a colour
 * swatch button, a check box and a three-option state radio panel. getTableCellEditorComponent
 * copies the cell's value into the widgets and into workingValue. actionPerformed reacts to the
 * combo box by choosing a state from the lithology flags, to the swatch by opening a modal colour
 * chooser, and to the save button by calling stopCellEditing. getCellEditorValue then compares the
 * widgets with workingValue and writes them into the edited object, or into a new one, returning
 * null when nothing differs.
 */
package app.table.editor;

import app.model.LabelStyle;
import app.icon.RadioPanel;
import app.icon.ResourceSuffix;
import app.icon.ScaledImageIcon;
import app.icon.SwatchButton;
import app.coordinator.DisplayConstants;
import app.coordinator.MainApp;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.LithologyTable;
import app.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * <p>
 *   Table cell editor for a substance cell.</p>
 */
public final class SubstanceCellEditor
  extends AbstractCellEditor
  implements ActionListener, TableCellEditor
{

  // static methods:

  /**
   * <p>
   *   Translate a resource key.</p>
   **/
  private static String localize(final String s)
  {
    // Resolves the key through the main frame, so MainApp and its main frame must already exist
    // when the constructor runs.
    return MainApp.getInstance().getMainFrame().translate(s);
  }
  /**
   * Loads the named icon scaled to the given size, with no resource suffix and no tint colour.
   */
  private static ScaledImageIcon loadIcon(final String s, final Dimension size)
  {
    return MainApp.getInstance().getMainFrame().loadIcon(
      s, (ResourceSuffix)null, size, (Color)null);
  }

  // instance attributes:

  private LabelStyle editedValue = null,
    workingValue = null;
  /**
   * The translated state labels double as option keys: RadioPanel options are added, selected and
   * queried by these exact strings, so each must be the same instance of text everywhere.
   */
  private String oilText = null,
    solidText = null,
    waterText = null;
  private JPanel panel = null;
  private JComboBox substanceBox = null;
  private JButton colorButton = null;
  private JCheckBox checkBox = null;
  private RadioPanel stateIcons = null;

  // constructors:

  /**
   * <p>
   *   Prepare the substance cell editing component.</p>
   **/
  public SubstanceCellEditor()
  {
    super();

    TableLayout l;
    JButton saveButton;

    // editing panel:
    this.panel = new JPanel();
    l = new TableLayout(this.panel, new Insets(0, 0, 0, 0));
    l.addRow(0.5);  // TOP MARGIN
    l.addRow(24);
    l.addRow(24);
    l.addRow(22);
    l.addRow(0.5);  // BOTTOM MARGIN
    l.addColumn(22);
    l.addColumn(16);
    l.addColumn(48);
    l.addColumn(48);
    l.addColumn(1.0);
    l.addColumn(20);
    l.setGap(0, 2);

    // The combo box lists the predefined lithology names, but setting it editable later lets the
    // user type any text; unmatched text is still saved, it just does not change the state option.
    this.substanceBox = new JComboBox<>(LithologyTable.lithologyNames);
    this.colorButton = new SwatchButton(" ");
    this.checkBox = new JCheckBox();
    this.stateIcons = new RadioPanel();

    saveButton = (JButton)MainApp.getInstance().getMainFrame().
      applyToButton(new JButton(), "t20_Btn_Edtr_Save",
      DisplayConstants.ICON_SIZE, Color.white);
    saveButton.setMargin(new Insets(0, 0, 0, 0));

    l.addComponent(saveButton,
      5, 0,
      1, 2,
      -2, -2,
      -65536, -65538);
    l.addComponent(this.checkBox,         1, 1,  1, 1,  -2, -4);
    l.addComponent(this.substanceBox,     2, 1,  3, 1,  -2, -4);
    l.addComponent(this.colorButton,      2, 2,  2, 1,  -2, -4);
    l.addComponent(this.stateIcons,       1, 3,  5, 1,  -2, -4);

    this.panel.setBackground(DisplayConstants.PEACH);
    this.panel.setOpaque(true);
    // Action commands are lowercased before comparison in actionPerformed, so these literals must
    // stay lowercase to match.
    saveButton.setActionCommand("mcie_save_edit");
    saveButton.addActionListener(this);
    this.checkBox.setOpaque(false);

    this.substanceBox.setEditable(true);
    this.substanceBox.setActionCommand("mcie_select_substance");
    this.substanceBox.addActionListener(this);
    this.colorButton.setActionCommand("mcie_select_color");
    this.colorButton.addActionListener(this);
    this.colorButton.setOpaque(true);

    final Dimension iconSize = new Dimension(16, 16);

    this.oilText = localize("t20_Val_Edtr_Col_Oil");
    this.solidText = localize("t20_Val_Edtr_Col_Solid");
    this.waterText =
      localize("t20_Val_Edtr_Col_Water");
    // Options are added in the order solid, oil, water; visible maps to solid, bold to water, and
    // neither to oil.
    this.stateIcons
      .addOption(
        loadIcon("t20_Icon_Edtr_Col_Solid_Unsel", iconSize),
          loadIcon("t20_Icon_Edtr_Col_Solid_Sel", iconSize),
          this.solidText)
      .addOption(
        loadIcon("t20_Icon_Edtr_Col_Oil_Unsel", iconSize),
          loadIcon("t20_Icon_Edtr_Col_Oil_Sel", iconSize),
          this.oilText)
      .addOption(
        loadIcon("t20_Icon_Edtr_Col_Water_Unsel", iconSize),
          loadIcon("t20_Icon_Edtr_Col_Water_Sel", iconSize),
          this.waterText);

    // workingValue is one reusable snapshot of the original cell value, refilled on each edit
    // start and read in getCellEditorValue.
    this.editedValue = null;
    this.workingValue = new LabelStyle();
  }

  /**
   * <p>
   *   Handle the actions of the editor's buttons and combo box.</p>
   **/
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    try
    {
      String c;
      c = e.getActionCommand().toLowerCase();
      
      // edit a color:
      if ("mcie_select_color".equals(c))
      {
        // The chooser starts from the swatch's current background; the dialog is modal, so
        // setVisible below blocks until OK passes the chosen colour or Cancel passes null.
        JColorChooser clrChoose = new JColorChooser(this.colorButton.getBackground());
        JDialog d = JColorChooser.createDialog(this.colorButton,
          MainApp.getInstance().getMainFrame().translate("t20_Ttl_Edtr_Col_ColorSelect"), true, clrChoose,
          l -> this.applyChosenColor(clrChoose, clrChoose.getColor()),
          l -> this.applyChosenColor(clrChoose, null));
        // Fonts are scaled on the dialog before it is shown so it matches the main frame's text
        // size.
        MainApp.getInstance().getMainFrame().resizeFonts(d, 0, false);
        d.setVisible(true);
      }
      else if ("mcie_select_substance".equals(c))
      {
        // The flags are looked up by the currently selected or typed text; null means the text
        // matched no predefined substance and the state is left unchanged.
        boolean[] rockFlags = LithologyTable.getRockFlags(LasUtils.selectedStringOf(this.substanceBox));
        // did not match any predefined substance?
        if (rockFlags == null)
        {
          return;
        }

        // Flag 0 wins over flag 1; for example flags {false, true} select water and {false, false}
        // select oil.
        if (rockFlags[0])
        {
          this.stateIcons.selectOption(this.solidText);
        }
        else
        {
          if (!rockFlags[1])
          {
            this.stateIcons.selectOption(this.oilText);
            return;
          }
          this.stateIcons.selectOption(this.waterText);
        }
      }
      else if ("mcie_save_edit".equals(c))
      {
        // Stopping the edit makes the table ask getCellEditorValue for the result.
        this.stopCellEditing();
      }
    }
    catch (Exception x)
    {
      // Exceptions are logged rather than rethrown so a failure in one handler does not escape
      // into the event dispatch thread.
      AppLog.logException("OIALI*a??q/,9?84^TuR>G;N14h$Akg:M|", x);
    }
  }

  /**
   * <p>
   *   Apply the chosen color.</p>
   *
   * @param clrChoose
   *   The color chooser that forms the dialog.</p>
   * @param clr
   *   The new color, or null to cancel.</p>
   **/
  private void applyChosenColor(JColorChooser clrChoose, Color clr)
  {
    Container top;
    // Both OK and Cancel close the dialog by disposing the chooser's top-level window before the
    // colour is applied.
    top = clrChoose.getTopLevelAncestor();
    if (top instanceof Window)
    {
      ((Window)top).dispose();
    }

    // dialog was not canceled?
    if (clr != null)
    {
      // The background is the value getCellEditorValue reads; foreground is set to the same colour
      // so the button's blank label stays invisible against it.
      this.colorButton.setBackground(clr);
      this.colorButton.setForeground(clr);
      this.colorButton.revalidate();
      this.colorButton.repaint();
    }
  }

  /**
   * <p>
   *   Prepare the cell editing component.</p>
   *
   * @param table
   *   The table that is requesting the editor to be displayed.</p>
   * @param value
   *    The value of the cell to be edited.</p>
   * @param isSelected
   *   True if the cell is to be rendered with
   *   highlighting.</p>
   * @param row
   *   The row of the cell being edited.</p>
   * @param column
   *   The column of the cell being edited.</p>
   *
   * @return
   *   The component used to display the value of the cell.</p>
   **/
  @Override
  public final Component getTableCellEditorComponent(
    final JTable table,
    final Object value,
    final boolean isSelected,
    final int row,
    final int column)
  {
    // Any value that is not a LabelStyle, null included, resets the widgets to defaults and clears
    // editedValue.
    if (value instanceof LabelStyle)
    {
      this.editedValue = (LabelStyle)value;

      this.substanceBox.setSelectedItem(this.editedValue.text);
      this.colorButton.setBackground(this.editedValue.fill);
      this.checkBox.setSelected(this.editedValue.drawBorder);
      // visible is tested first, so a style with both visible and bold set shows as solid.
      if (this.editedValue.visible)
      {
        this.stateIcons.selectOption(this.solidText);
      }
      else if (this.editedValue.bold)
      {
        this.stateIcons.selectOption(this.waterText);
      }
      else
      {
        this.stateIcons.selectOption(this.oilText);
      }

      // The snapshot is taken after the widgets are filled, holding the original values for the
      // change check.
      this.workingValue.text = this.editedValue.text;
      this.workingValue.fill = this.editedValue.fill;
      this.workingValue.visible = this.editedValue.visible;
      this.workingValue.bold = this.editedValue.bold;
      this.workingValue.drawBorder = this.editedValue.drawBorder;
    }
    else
    {
      this.editedValue = null;

      this.substanceBox.setSelectedItem("");
      this.colorButton.setBackground(Color.white);
      this.checkBox.setSelected(false);
      this.stateIcons.selectOption(this.oilText);

      this.workingValue.text = "";
      // The working fill is red while the swatch shows white, so an untouched edit of an empty
      // cell still counts as changed and returns a new LabelStyle with a white fill.
      this.workingValue.fill = Color.red;
      this.workingValue.visible = false;
      this.workingValue.bold = false;
      this.workingValue.drawBorder = false;
    }

    return this.panel;
  }

  /**
   * <p>
   *   Finish editing the value of the cell.</p>
   *
   * @return
   *   The data structure that reflects the edited value, or null, if there
   *   was no change.</p>
   **/
  @Override
  public final Object getCellEditorValue()
  {
    // actual changes were made?
    boolean change = false;
    // When a LabelStyle was being edited, the same object is updated in place rather than copied.
    final LabelStyle value = (this.editedValue == null)
      ? new LabelStyle()
      : this.editedValue;

    // Restoring the snapshot first means a null result leaves the edited object holding its
    // original values.
    value.text = this.workingValue.text;
    value.fill = this.workingValue.fill;
    value.visible = this.workingValue.visible;
    value.bold = this.workingValue.bold;
    value.drawBorder = this.workingValue.drawBorder;

    // find out if actual changes were made:
    change |= value.drawBorder != this.checkBox.isSelected()
      || value.visible != this.stateIcons.isOptionSelected(this.solidText)
      || value.bold != this.stateIcons.isOptionSelected(this.waterText)
      || !LasUtils.valuesEqual(value.fill, this.colorButton.getBackground())
      || !LasUtils.valuesEqual(value.text, LasUtils.selectedStringOf(this.substanceBox));

    // anything changed?
    if (change)
    {
      value.text = LasUtils.selectedStringOf(this.substanceBox);
      value.fill = this.colorButton.getBackground();
      value.drawBorder = this.checkBox.isSelected();
      value.visible = this.stateIcons.isOptionSelected(this.solidText);
      value.bold = this.stateIcons.isOptionSelected(this.waterText);
      return value;
    }
    // Null tells the caller that no field differed from the value the edit started with.
    return null;
  }

}
