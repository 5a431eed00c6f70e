/*
 * Base panel that tracks whether its edits are applied and whether editing is allowed, and shows
 * pending changes as overlays on the main frame. Document text inserts and removals, and
 * single-cell table updates, mark it unapplied, while the "999_Project_Ready" event it registers
 * for marks it applied again. Each setApplied call may post a ButtonItem to InfoCoordinator and
 * then calls notifyChange, which picks an overlay target from getComponent, clickPoint and
 * clipArea. setEditable swaps in a red titled border later on the Swing event thread. Static
 * helpers pass localization and styling to the main frame and convert JTable view selections to
 * model indices.
 */
package app.config;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MainFrame;
import app.coordinator.ModulusKeys;
import app.coordinator.PairCallback;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.icon.ComponentBounds;
import app.icon.ComponentSource;
import app.icon.LocalizedFrame;
import app.icon.PulsePainter;
import app.icon.ResourceSuffix;
import app.icon.ScaledImageIcon;
import app.icon.TableCell;
import app.icon.Tooltipped;
import app.memory.MathUtil;
import app.model.ButtonItem;

/** Base panel tracking unapplied changes, editing state and help text. */
public class BasePanel extends JPanel implements ModulusKeys, PairCallback, ComponentProvider, Tooltipped, ComponentSource, ComponentListener, DocumentListener, TableModelListener {
  /**
   * Used by notifyChange only when getComponent returns a JTable; the table and this point are
   * then wrapped in a TableCell so the overlay marks one cell.
   */
  protected Point clickPoint = null;
  /**
   * When non-empty, notifyChange narrows the overlay for a target that is neither the action
   * button nor a table to this area through ComponentBounds.
   */
  protected Rectangle clipArea = null;
  /**
   * titleKey is the raw key, which may hold a "..." separator; displayTitle is its translated
   * form; both stay null when no title is given.
   */
  private String titleKey = null, displayTitle = null;
  /**
   * Defaults to -1 from the shorter constructors and is only passed on inside the posted
   * ButtonItem.
   */
  private int index = 0;
  protected AbstractButton actionButton = null;
  /**
   * volatile so that setEditable's write, made on the caller's thread, is visible to the border
   * refresh that later runs on the event thread.
   */
  private volatile boolean applied = true, editable = true;
  /**
   * normalBorder is captured the first time editing is turned off, and disabledBorder is built
   * then and reused on later toggles.
   */
  private Border normalBorder = null, disabledBorder = null;
  private String helpText = null;

  public BasePanel() {
    this(null, -1);
  }

  public BasePanel(final String title) {
    this(title, -1);
  }

  public BasePanel(final String title, final int indexType) {
    super();
    titleKey = title;
    index = indexType;
    applied = true;
    editable = true;
    if (MathUtil.hasText(titleKey)) {
      final String sep = "...";
      String prefix = null, postfix = null;
      int marker;
      // Splits only when "..." occurs after position 0, so "a ... b" gives prefix "a" and postfix
      // "b", and displayTitle becomes "A ... B" using the translations; a key starting with "..."
      // is kept whole as prefix.
      if ((marker = titleKey.indexOf(sep)) > 0) {
        prefix = titleKey.substring(0, marker).trim();
        postfix = titleKey.substring(marker + sep.length()).trim();
      }
      else {
        prefix = titleKey.trim();
      }
      final String prefixText = MainApp.getInstance().getMainFrame().lookup(prefix, ResourceSuffix.TEXT);
      final String postfixText = MainApp.getInstance().getMainFrame().lookup(postfix, ResourceSuffix.TEXT);
      // translated parts fall back to their keys
      displayTitle = MathUtil.hasText(postfix) ? ((MathUtil.hasText(prefixText) ? prefixText : prefix) + " ... " + (MathUtil.hasText(postfixText) ? postfixText : postfix)) : (MathUtil.hasText(prefixText) ? prefixText : prefix);
    }
    // Listens to itself so componentShown can replay the change overlay each time the panel is
    // shown.
    addComponentListener(this);
    InfoCoordinator.register("999_Project_Ready", this);
  }

  /**
   * Returns null when applyToButton yields null; the panel is added as listener only if a subclass
   * implements ActionListener. When no disabled icon exists and the icon is a ScaledImageIcon, a
   * second copy is loaded and flagged disabled.
   */
  public final JButton createButton(final String baseName, final String command, final Dimension iconSize) {
    final JButton btn;
    if ((btn = (JButton) MainApp.getInstance().getMainFrame().applyToButton(new JButton(), baseName, iconSize, Color.white)) != null) {
      btn.setMargin(new Insets(1, 1, 1, 1));
      btn.setActionCommand(command);
      if (this instanceof ActionListener) {
        btn.addActionListener((ActionListener) this);
      }
      final Icon icn = btn.getIcon(), idd;
      final ScaledImageIcon sii;
      if ((idd = btn.getDisabledIcon()) == null && icn instanceof ScaledImageIcon) {
        if ((sii = MainApp.getInstance().getMainFrame().loadIcon(baseName, ResourceSuffix.ICON, iconSize, Color.white)) != null) {
          sii.setDisabled(true);
          btn.setDisabledIcon(sii);
        }
      }
    }
    return btn;
  }

  /**
   * Reads the state now but applies it later on the event thread, so true means a change was
   * queued; two calls before the task runs both return true.
   */
  protected static boolean setCheckBoxChecked(final JCheckBox chk, final boolean checked) {
    if (chk != null && checked != chk.isSelected()) {
      SwingUtilities.invokeLater(new CheckBoxSelectTask(chk, checked));
      return true;
    }
    return false;
  }

  protected static boolean setRadioChecked(final JRadioButton rad, final boolean checked) {
    // radio buttons are only ever selected here
    if (rad != null && !rad.isSelected()) {
      SwingUtilities.invokeLater(new RadioSelectTask(rad, true));
      return true;
    }
    return false;
  }

  /**
   * Maps the view row to the model row so sorting or filtering does not misaddress data; returns
   * -1 for a null table or an empty selection.
   */
  protected static int selectedModelRow(final JTable tbl) {
    int row;
    if (tbl != null) {
      return (row = tbl.getSelectedRow()) >= 0 && row < tbl.getRowCount() ? tbl.convertRowIndexToModel(row) : -1;
    }
    else {
      return -1;
    }
  }

  protected static int[] selectedModelRows(final JTable tbl) {
    int[] rows;
    if (tbl != null) {
      // Converts the returned selection array in place from view to model indices; a null table
      // gives an empty array.
      if ((rows = tbl.getSelectedRows()) != null && rows.length > 0) {
        for (int i = 0; i < rows.length; i++) {
          rows[i] = tbl.convertRowIndexToModel(rows[i]);
        }
      }
      return rows;
    }
    else {
      return new int[0];
    }
  }

  protected static String translateText(final String key) {
    return MainApp.getInstance().getMainFrame().findLocalizedResource(key).toString();
  }

  protected static String translateRaw(final String key) {
    return MainApp.getInstance().getMainFrame().getString(key);
  }

  protected static String translateSimple(final String key) {
    return ((MainFrame) MainApp.getInstance().getMainFrame()).getMultiLine(key);
  }

  protected static String formatMessage(final String key, final Object... items) {
    return MainApp.getInstance().getMainFrame().getMultiLine(key, items);
  }

  protected static String formatAlt(final String key, final Object... items) {
    return MainApp.getInstance().getMainFrame().getFormatted(key, items);
  }

  protected static JComponent styleComponent(final JComponent comp, final String base) {
    return MainApp.getInstance().getMainFrame().applyTooltip(comp, base);
  }

  protected static AbstractButton styleButton(final AbstractButton btn, final String base, final Dimension size, final Color match) {
    return MainApp.getInstance().getMainFrame().applyToButton(btn, base, size, match);
  }

  public static JLabel styleLabel(final JLabel lbl, final String base, final Dimension size, final Color match) {
    return MainApp.getInstance().getMainFrame().applyToLabel(lbl, base, size, match);
  }

  public static void addStyledTab(final JTabbedPane tabs, final Component comp, final String base, final Dimension size, final Color match) {
    final LocalizedFrame res;
    final String title, tip;
    res = MainApp.getInstance().getMainFrame();
    // Does nothing when the tab pane or component is null or the base key is empty; title and
    // tooltip come from the same key with different suffixes.
    if (tabs != null && comp != null && !MathUtil.isEmpty(base)) {
      title = res.lookup(base, ResourceSuffix.TEXT);
      tip = res.lookup(base, ResourceSuffix.TOOLTIP);
      // the tab icon is loaded without size or match color
      tabs.addTab(title, res.loadIcon(base, ResourceSuffix.ICON, (Dimension) null, (Color) null), comp, tip);
    }
  }

  public final boolean isApplied() {
    return applied;
  }

  /**
   * Walks from this panel up through every parent container, so a change in a nested panel also
   * marks each enclosing BasePanel unapplied.
   */
  protected final void markAncestorsUnapplied() {
    Container grp;
    grp = this;
    while (grp != null) {
      if (grp instanceof BasePanel) {
        ((BasePanel)grp).setApplied(false);
      }
      grp = grp.getParent();
    }
  }

  /**
   * Posts even when the value is unchanged; the field is set before notifyChange so getComponent
   * sees the new state.
   */
  protected void setApplied(final boolean value) {
    if (LasUtils.hasText(titleKey)) {
      InfoCoordinator.post("006_Unapplied_Undisplayed_Change", new ButtonItem(titleKey, displayTitle, index, value, actionButton));
    }
    applied = value;
    notifyChange();
  }

  @Override
  public final String getTooltip() {
    return helpText;
  }

  protected final void setHelpText(final String helpText) {
    this.helpText = helpText;
  }

  @Override
  public JComponent getComponent() {
    // Returns the action button only while changes are unapplied; subclasses may override to
    // return another target, such as a table, which notifyChange handles.
    if (actionButton != null && !applied) {
      return actionButton;
    }
    else {
      return null;
    }
  }

  protected final void notifyChange() {
    JComponent target;
    Object note;
    try {
      if ((target = getComponent()) != null) {
        note = target;
        // The action button gets the "Delta" pulse; other targets get the "Component" pulse with
        // either the plain target or a narrowed note.
        if (target == actionButton) {
          MainApp.getInstance().getMainFrame().addOverlayWith(this, PulsePainter.forComponent("Delta"), actionButton, actionButton);
        }
        else if (target instanceof JTable) {
          final Point point;
          if ((point = clickPoint) != null) {
            note = new TableCell((JTable) target, point);
          }
          MainApp.getInstance().getMainFrame().addOverlayWith(this, PulsePainter.forComponent("Component"), note, target);
        }
        else {
          if (clipArea != null && !clipArea.isEmpty()) {
            note = new ComponentBounds(target, clipArea);
          }
          MainApp.getInstance().getMainFrame().addOverlayWith(this, PulsePainter.forComponent("Component"), note, target);
        }
      }
      else {
        // No target, as when applied or without an action button, gives an overlay for the panel
        // itself.
        MainApp.getInstance().getMainFrame().addOverlay((Object) this);
      }
    }
    catch (Exception ex) {
      AppLog.logException("B<mY.rT=?.SBZ2WF-N7=1M.S}1D)F:o", ex);
    }
  }

  /**
   * The field changes at once, but the border refresh and the onEditableChanged hook run later on
   * the event thread; returns false without scheduling when the value is unchanged.
   */
  public boolean setEditable(final boolean value) {
    if (editable != value) {
      editable = value;
      SwingUtilities.invokeLater(() -> {
        refreshBorder();
        onEditableChanged();
      });
      return true;
    }
    return false;
  }

  public final boolean isEditable() {
    return editable;
  }

  protected boolean refreshBorder() {
    if (!editable && disabledBorder == null) {
      normalBorder = getBorder();
      disabledBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.red, 6), "  " + translateRaw("brdr_EditingDisabled") + "  ", TitledBorder.CENTER, TitledBorder.BOTTOM);
    }
    final Border desired;
    // Returns true only when the border actually changes; re-enabling restores the border captured
    // before the first disable.
    if ((desired = editable ? normalBorder : disabledBorder) != getBorder()) {
      setBorder(desired);
      revalidate();
      repaint();
      return true;
    }
    return false;
  }

  /**
   * Hook for subclasses, called on the event thread right after the border refresh.
   */
  protected void onEditableChanged() {
  }


  @Override
  public void componentHidden(final ComponentEvent e) {
  }

  @Override
  public void componentMoved(final ComponentEvent e) {
  }

  @Override
  public void componentResized(final ComponentEvent e) {
  }

  @Override
  public void componentShown(final ComponentEvent e) {
    try {
      notifyChange();
    }
    catch (Exception ex) {
      AppLog.logException("oi;'[@\"jgNs>QdIfZsvX(l=", ex);
    }
  }

  /**
   * Attribute changes are ignored; only text inserts and removals count as edits.
   */
  @Override
  public void changedUpdate(final DocumentEvent e) {
  }

  @Override
  public void insertUpdate(final DocumentEvent e) {
    setApplied(false);
  }

  @Override
  public void removeUpdate(final DocumentEvent e) {
    setApplied(false);
  }

  @Override
  public JComponent getComponent2() {
    return this;
  }

  @Override
  public void accept(final Object src, final Object info) {
    try {
      if ("999_Project_Ready".equals(src)) {
        setApplied(true);
      }
    }
    catch (Exception ex) {
      AppLog.logException("^X*uJ/pYV=>hHNT\"I;YY,I,", ex);
    }
  }

  @Override
  public void tableChanged(final TableModelEvent e) {
    try {
      // A column of -1 (all columns) or a first row of -1 (header row) marks a structural event,
      // so for example a cell edit on row 3, column 2 passes while a full-table change does not.
      if (e != null && e.getColumn() >= 0 && e.getFirstRow() >= 0 && e.getFirstRow() == e.getLastRow()) {
        // single-row, single-column updates only
        if (e.getType() == TableModelEvent.UPDATE) {
          setApplied(false);
        }
      }
    }
    catch (Exception ex) {
      AppLog.logException("B<mY.rT=%_NYyEEe:Z 3o", ex);
    }
  }
}
