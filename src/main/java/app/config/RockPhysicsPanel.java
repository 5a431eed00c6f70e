/*
 * Swing settings panel where the user picks a density curve and a P-wave curve from the project's
 * common curves, then turns on rock-physics penalties (a lower, an upper and a solids constraint),
 * an advanced mode and per-model static values. User actions arrive in actionPerformed, keyed by
 * action command, and project notifications arrive in accept. Both routes call the same small set
 * of sync methods, which copy combo and checkbox state into the project's VelocityInputs and
 * PenaltyConfig and call markChanged when something actually differs. Which sub-panels show
 * depends only on three flags: both curves selected, enforce checked and advanced checked. Most
 * widget changes are queued to the event thread through invokeLater or TaskRunner.runSafely, so
 * code that reads widget state right after a call may run before that change is applied.
 */
package app.config;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.curve.CoefficientModel;
import app.curve.CommonCurve;
import app.curve.CurveData;
import app.curve.M3Optimization;
import app.curve.Project;
import app.cuda.TaskChain;
import app.model.CurveHeader;
import app.model.PenaltyConfig;
import app.model.VelocityInputs;
import app.ui.table.CoefficientTableModel;
import app.ui.table.ConfigTableModel;
import app.table.editor.CellRenderer;
import app.table.editor.ComboCellRenderer;
import app.curve2.AppLog;
import app.curve2.Exporter;
import app.curve2.LasUtils;
import app.curve2.ScaleType;
import app.curve2.TaskRunner;
import app.memory.MathUtil;
import app.icon.DeferredEditTable;
import app.icon.MarkupListCellRenderer;
import app.icon.SizeConstraint;
import app.icon.CellLayout;

/**
 * Acts as its own listener for several sources: combo, checkbox and button actions (told apart by
 * action command), row selection in the static-values table, column changes in that table, and
 * coordinator notifications through PairCallback.accept.
 */
public final class RockPhysicsPanel extends BasePanel
implements PairCallback, ActionListener, ListSelectionListener, TableColumnModelListener {

   /**
    * Holds the title and the two curve combos; updateVisibility shows it whatever the state.
    */
   private JPanel curvesPanel;

   /**
    * Shown once both curve combos have a real selection.
    */
   private JPanel enforcePanel;

   /**
    * Shown only when both curves are selected and enforcement is checked.
    */
   private JPanel advancedPanel;

   /**
    * Shown only when both curves are selected and both enforcement and advanced mode are checked.
    */
   private JPanel intervalsPanel;

   private JPanel staticValuesPanel;

   /**
    * Shown when both curves are selected and enforcement is on. In advanced mode each constraint
    * row shows its checkbox; otherwise it shows the matching read-only value label.
    */
   private JPanel constraintsPanel;

   /**
    * Lists density-family curve names after a leading blank entry, and that blank entry means no
    * selection; loadCurves fills it from the RHOB family.
    */
   private JComboBox densityCombo;

   /**
    * Same layout as densityCombo, filled from the DT family.
    */
   private JComboBox pwaveCombo;

   private JCheckBox enforceCheckBox;

   private JCheckBox advancedCheckBox;

   /**
    * Keyed by the selected density and P-wave names through setKeys; every change to it makes the
    * static-values model reload (see the constructor).
    */
   private ConfigTableModel intervalsModel;

   private DeferredEditTable intervalsTable;

   /**
    * Enabled only while the panel is editable and the selected static-values row belongs to a
    * model that has at least one coefficient matrix and lists the row's curve name; valueChanged
    * keeps this up to date.
    */
   private JButton valuesFromCoeffsButton;

   /**
    * Its first item is the filter's catch-all entry, followed by each coefficient model of the
    * project.
    */
   private JComboBox modelCombo;

   /**
    * Sorts and filters staticValuesTable, so view row indexes must be converted to model indexes
    * before use.
    */
   private TableRowSorter rowSorter;

   /**
    * Row filter that limits the static-values rows to the model chosen in modelCombo.
    */
   private AnyItemRowFilter modelFilter;

   /**
    * Also receives the two curve combos' action events (registered at the end of the constructor)
    * as well as refresh calls through actionPerformed(null).
    */
   private CoefficientTableModel staticValuesModel;

   private DeferredEditTable staticValuesTable;

   private JScrollPane staticValuesScroll;

   /**
    * The three constraint checkboxes map in this order to reussMViolation, voigtMViolation and
    * solidsViolation in PenaltyConfig; the order matters for readButtonStates and
    * applyButtonStates.
    */
   private JCheckBox lowerCheckBox;

   private JCheckBox upperCheckBox;

   private JCheckBox solidsCheckBox;

   /**
    * The three value labels show the same header text as their checkboxes and are visible exactly
    * when the checkboxes are hidden, that is outside enforced advanced mode.
    */
   private JLabel lowerValueLabel;

   private JLabel upperValueLabel;

   private JLabel solidsValueLabel;

   private JButton applyButton;


  /**
   * Queues one chained task on the event thread. It first stops any open cell editor in both
   * tables, then switches both table models and every listed control to the new editable state.
   * Only when the panel becomes editable does it re-derive checkbox state and visibility, because
   * both depend on the current curve selection.
   */
  @Override
  protected final void onEditableChanged() {

    SwingUtilities.invokeLater(new TaskChain(

        new TablesStopEditingTask(intervalsTable, staticValuesTable),
        new MultiToggleUpdateTask(isEditable(),
                         intervalsModel, staticValuesModel),
        new MultiEnabledUpdateTask(isEditable(),
                          lowerCheckBox, upperCheckBox, solidsCheckBox,
                          densityCombo, pwaveCombo, modelCombo,
                          enforceCheckBox, advancedCheckBox,
                          valuesFromCoeffsButton, applyButton),


        () -> { if (isEditable()) {

            // Runs after the bulk enable step, so the constraint checkboxes are narrowed back to
            // what the curve selection allows; without it, a checkbox could stay enabled while
            // either curve is blank.
            syncCheckBoxStates();
            updateVisibility();
            
        }}
    ));
  }




  /**
   * Reads the three flags on the calling thread and applies visibility later on the event thread.
   * Example: both curves selected, enforce on, advanced off. Then the enforce, advanced and
   * constraints panels show, static values and intervals stay hidden, and the constraints panel
   * shows the value labels instead of the checkboxes.
   */
  private void updateVisibility() {
    // A curve counts as selected only when hasSelection accepts it, so the blank placeholder entry
    // counts as no selection only if LasUtils.hasText rejects it.
    final boolean selected = RockPhysicsPanel.hasSelection(densityCombo) && RockPhysicsPanel.hasSelection(pwaveCombo);
    final boolean enforced = enforceCheckBox.isSelected();
    final boolean advanced = advancedCheckBox.isSelected();
    
    SwingUtilities.invokeLater(()->{
        curvesPanel.setVisible(true);
        enforcePanel.setVisible(selected);
        advancedPanel.setVisible(selected && enforced);
        staticValuesPanel.setVisible(selected && enforced && advanced);
        intervalsPanel.setVisible(selected && enforced && advanced);
        constraintsPanel.setVisible(selected && enforced);
        
        // Checkbox and label visibility are exact opposites, so each constraint row shows one of
        // the two. The curve selection is not checked here because the whole constraints panel is
        // already hidden without it.
        lowerCheckBox.setVisible(enforced && advanced);
        upperCheckBox.setVisible(enforced && advanced);
        solidsCheckBox.setVisible(enforced && advanced);
        lowerValueLabel.setVisible(!(enforced && advanced));
        upperValueLabel.setVisible(!(enforced && advanced));
        solidsValueLabel.setVisible(!(enforced && advanced));
    });
  }

  /**
   * Reports the panel to the base class as applied for any argument value.
   */
  @Override
  protected final void setApplied(final boolean applied) {
    super.setApplied(true);

  }

  /**
   * Returns the control that still needs user input, in priority order. First comes the density
   * combo if it offers choices but has none selected, then the P-wave combo on the same test, then
   * the constraints panel when enforce and advanced are both on but none of the three constraints
   * is ticked. Returns null when nothing is pending, or when the panel is not showing, not
   * editable, or the main frame is not unlocked.
   */
  @Override
  public final JComponent getComponent() {
    if (isShowing() && isEditable() && MainApp.getInstance().getMainFrame().isUnlocked()) {
      if (hasChoices(densityCombo)) return densityCombo; else
        if (hasChoices(pwaveCombo)) return pwaveCombo; else
      if (enforceCheckBox.isSelected() && advancedCheckBox.isSelected()
          && !lowerCheckBox.isSelected() && !upperCheckBox.isSelected() && !solidsCheckBox.isSelected())
        return constraintsPanel;
      else return null;
    }
    else return null;
  }


  /**
   * Refills both combos from the common curves, writes the resulting selection into the project's
   * special curves through applyCurveSelection, and then rekeys the intervals model with the two
   * selected names.
   */
  private void loadCurves() {

    // Only curves that pass LasUtils.filterCurvesWithInputs are offered in either combo.
    final List  curves = LasUtils.filterCurvesWithInputs(Project.getInstance().getCommonCurves());

    // Each combo is limited to the input curves related to one named family curve: RHOB for
    // density and DT for P-wave.
    fillCurveCombo(densityCombo, curves, "RHOB");
    fillCurveCombo(pwaveCombo, curves, "DT");
    applyCurveSelection();

    // getItemAt returns null when the selected index is -1, so the intervals model may receive
    // null keys when a combo has no selection.
    intervalsModel.setKeys((String)densityCombo.getItemAt(densityCombo.getSelectedIndex()),
                           (String)pwaveCombo.getItemAt(pwaveCombo.getSelectedIndex()));
  }


  /**
   * Clears the combo when there are no curves or fewer than two names. Because filterCurveNames
   * prepends a blank whenever it returns a list, fewer than two means no real candidate. Otherwise
   * it keeps the current selection, or picks a default through chooseCurveName when the selection
   * is empty, and then replaces the items and reselects that name.
   */
  private void fillCurveCombo(JComboBox cb, final List curves,
                              final String...  allowedNames) {

    if (cb == null) return;
    if (curves == null || curves.isEmpty()) {
      clearCurveCombo(cb);
      return;
    }

    final List names = filterCurveNames(curves, allowedNames);
    if (names == null || names.size() < 2) {
      clearCurveCombo(cb);
      return;
    }

    // The current selection is read before the items are replaced, so a name the user already
    // chose survives the refill.
    String selected = (String)cb.getItemAt(cb.getSelectedIndex());
    final boolean empty = MathUtil.isEmpty(selected);
    if (empty) selected = chooseCurveName(names, allowedNames);

    final String finalName = selected;

    // The item swap and reselection go through TaskRunner.runSafely, under the label given as its
    // second argument, rather than touching the combo directly.
    TaskRunner.runSafely(() -> {
      
        LasUtils.updateComboItems(cb, names, finalName);
        new ComboSelectionTask(cb, finalName).skipListenerRestore(false).run();
        
    }, "231updateCurveCombo", true, true);
    
  }


  /**
   * Resets the combo to a single blank entry only when it has more than one item, so a combo
   * already holding just the placeholder is left alone.
   */
  private void clearCurveCombo(final JComboBox cb) {
     if (cb != null && cb.getItemCount() > 1)
    TaskRunner.runSafely(() -> {
        // This panel's listener is detached during the reset. JComboBox fires action events when
        // items are removed and the selection changes, and those events would otherwise run the
        // curve_select handling on a half-cleared combo.
        cb.removeActionListener(this);
        new ComboSelectionTask(cb, null).skipListenerRestore(false).run();
        cb.removeAllItems();
        cb.addItem(" ");
        cb.addActionListener(this);
        
     }, "231clearCurveCombo", true, true);
  }


  /**
   * Returns false for a null combo. With no selection, getSelectedIndex is -1 and getItemAt
   * returns null, and the result then depends on how LasUtils.hasText treats that value.
   */
  private static boolean hasSelection(final JComboBox cb) {
    if (cb != null)
      return LasUtils.hasText((String)cb.getItemAt(cb.getSelectedIndex()));
    else return false;
  }

  /**
   * A combo needs a choice when it offers more than the one placeholder item but has no real
   * selection.
   */
  private boolean hasChoices(final JComboBox cb) {
    return (cb != null && cb.getItemCount() > 1 && !RockPhysicsPanel.hasSelection(cb)
            && true);
  }


  /**
   * Copies each combo selection into the project's VelocityInputs only where sameCurve reports a
   * difference, and returns whether either one changed so callers can skip dependent refreshes.
   * The other three velocity fields are reset to a blank on every call, but only a density or
   * P-wave change marks the project as changed.
   */
  private boolean applyCurveSelection() {

    final VelocityInputs vi = Project.getInstance().getSpecialCurves();
    boolean changed = false;

    if (!sameCurve(vi.bulkDensity, densityCombo)) {
      vi.bulkDensity = (String)densityCombo.getItemAt(densityCombo.getSelectedIndex());
      changed = true;
    }
    if (!sameCurve(vi.sonic, pwaveCombo)) {
      vi.sonic = (String)pwaveCombo.getItemAt(pwaveCombo.getSelectedIndex());
      changed = true;
    }

    vi.pressureWaveVelocity = vi.shearWaveVelocity = vi.shearSonic = " ";

    if (changed) Project.getInstance().markChanged();
    return changed;
  }


  /**
   * Picks a default curve name for a combo. For each allowed family name known to the project, it
   * takes every coefficient model from last to first and collects the curves of that model's
   * included rows with relation 0 for which the family curve's isDescendantOf holds. It then
   * intersects these sets across models, and the first family with a non-empty intersection ends
   * the search. Example: model A yields {X, Y} and model B yields {Y}, so the result is Y; a model
   * that yields no rows is skipped rather than emptying the set.
   */
  private static String chooseCurveName(final List  items,
                                        final String...  allowed) {
    if (items == null || items.isEmpty() || allowed == null || allowed.length < 1)
      return " ";

    final List models = Project.getInstance().getCoeffModels();
    CommonCurve found = null;
    String selected = null;
    Set resultSet = new HashSet();
    
    for (final String name: allowed) {
      
      // Family names unknown to the project are skipped, and the first known one is kept as the
      // fallback answer.
      if ((found = Project.getInstance().getCommonCurve(name, false)) == null) continue;
      if (MathUtil.isEmpty(selected)) selected = name;
      boolean init = true;

      for (int m = models.size() - 1; m >= 0; --m) {
        final CoefficientModel model = (CoefficientModel)models.get(m);
        Set<CommonCurve> curves = null;

        for (int r = model.getRowCount() - 1; r >= 0; --r)
          if (model.isRowIncluded(r) && model.getRowRelation(r) == 0) {

            final String rowName = model.getRowCurveName(r);
            final CommonCurve rowCurve;
            if (MathUtil.isNotEmpty(rowName)
                && (rowCurve = Project.getInstance().getCommonCurve(rowName, false)) != null
                && found.isDescendantOf(rowCurve)) {

              if (curves == null) curves = new HashSet<CommonCurve>();
              curves.add(rowCurve);
            }
          }

        if (curves != null && !curves.isEmpty()) {
          // The first model with matches seeds the set; each later model with matches narrows it
          // through retainAll.
          if (init) {
            init = false;
            resultSet = new HashSet<CommonCurve>();
            resultSet.addAll(curves);
          }
          else resultSet.retainAll(curves);
        }
      }
      
      // Stops at the first family whose models agree on at least one curve, so later allowed names
      // are only tried when earlier ones give nothing.
      if (!resultSet.isEmpty()) break;
    }

    String result = null;
    // result is still null at this point, so this takes one element of the set; with more than one
    // element, HashSet iteration order decides which.
    if (MathUtil.isEmpty(result) && !resultSet.isEmpty()) {
      final CommonCurve curve = (CommonCurve)resultSet.stream().findFirst().orElse(null);
      result = (curve == null) ? null : curve.getName();
    }

    if (MathUtil.isEmpty(result) && MathUtil.isNotEmpty(selected))
      result = selected;

    // Returns a blank rather than null or an empty string, the same text as the combos'
    // placeholder item.
    return (MathUtil.isEmpty(result)) ? " " : result;
  }


  /**
   * Rebuilds the model filter combo with the catch-all item first, followed by the project's
   * models. The current model is read on the calling thread, and on the event thread the chain
   * updates the items before reselecting, so the reselection sees the new list.
   */
  private void updateModelCombo() {
    final List models = Project.getInstance().getCoeffModels();
    final List items = new ArrayList();

    if (models != null && !models.isEmpty())
      items.addAll(models);

    items.add(0, modelFilter.getAnyItem());

    final CoefficientModel current = (CoefficientModel)modelCombo.getItemAt(modelCombo.getSelectedIndex());

    SwingUtilities.invokeLater(new TaskChain(

        new ComboUpdater(modelCombo, items, current),
        new ComboSelectionTask(modelCombo, current)
    ));
  }

  /**
   * Stops any open cell editor before the static-values model reloads through
   * actionPerformed(null), so the reload does not run while an editor is active.
   */
  private void refreshStaticModel() {
    
    TaskRunner.runSafely(()->{
        staticValuesTable.stopEditingSafely();
        staticValuesModel.actionPerformed(null);
        
     }, "231updateStaticsModel", true, true);

  }


  /**
   * Writes the three checkboxes into PenaltyConfig. A constraint is on only when its checkbox is
   * both enabled and selected, and the shear, bulk and Hashin-Shtrikman flags are forced off.
   * Every flag is saved first; the method returns true and marks the project changed if any of the
   * eleven flags differ afterwards.
   */
  private boolean syncConstraintsToModel() {

    final PenaltyConfig config = Project.getInstance().getOptConfig();

    final boolean lowerBefore = config.reussMViolation.use;
    final boolean lowmuBefore = config.reussMuViolation.use;
    final boolean lowkBefore = config.reussKViolation.use;

    final boolean upperBefore = config.voigtMViolation.use;
    final boolean upmuBefore = config.voigtMuViolation.use;
    final boolean upkBefore = config.voigtKViolation.use;

    final boolean muLowerbefore = config.hashinShtrikmanMuLower.use;
    final boolean muUpperbefore = config.hashinShtrikmanMuUpper.use;
    final boolean kLowerbefore = config.hashinShtrikmanKLower.use;
    final boolean kUpperbefore = config.hashinShtrikmanKUpper.use;

    final boolean solidsbefore = config.solidsViolation.use;

    // Example: a ticked but disabled lower checkbox (for instance while a curve is blank) still
    // clears reussMViolation.
    config.reussMViolation.use      = lowerCheckBox.isEnabled()  && lowerCheckBox.isSelected();
    config.reussMuViolation.use     = false;
    config.reussKViolation.use      = false;
    config.voigtMViolation.use      = upperCheckBox.isEnabled()  && upperCheckBox.isSelected();
    config.voigtMuViolation.use     = false;
    config.voigtKViolation.use      = false;
    config.hashinShtrikmanMuLower.use = false;
    config.hashinShtrikmanMuUpper.use = false;
    config.hashinShtrikmanKLower.use  = false;
    config.hashinShtrikmanKUpper.use  = false;
    config.solidsViolation.use      = solidsCheckBox.isEnabled() && solidsCheckBox.isSelected();

    final boolean offBefore = lowerBefore != config.reussMViolation.use
        || lowmuBefore != config.reussMuViolation.use
        || lowkBefore != config.reussKViolation.use
        || upperBefore != config.voigtMViolation.use
        || upmuBefore != config.voigtMuViolation.use
        || upkBefore != config.voigtKViolation.use
        || muLowerbefore != config.hashinShtrikmanMuLower.use
        || muUpperbefore != config.hashinShtrikmanMuUpper.use
        || kLowerbefore != config.hashinShtrikmanKLower.use
        || kUpperbefore != config.hashinShtrikmanKUpper.use
        || solidsbefore != config.solidsViolation.use;

    if (offBefore) Project.getInstance().markChanged();
    return offBefore;
  }


  /**
   * Applies the curve rule to the stored flags. While both curves are selected, the M-modulus and
   * solids flags keep their stored values; otherwise they are cleared. It can therefore only turn
   * these three constraints off, never on, while the other eight are forced off as in
   * syncConstraintsToModel. It returns whether anything changed and marks the project changed if
   * so.
   */
  private boolean syncConstraintsWithCurves() {

    final PenaltyConfig config = Project.getInstance().getOptConfig();

    final boolean lowerBefore = config.reussMViolation.use;
    final boolean lowmuBefore = config.reussMuViolation.use;
    final boolean lowkBefore = config.reussKViolation.use;

    final boolean upperBefore = config.voigtMViolation.use;
    final boolean upmuBefore = config.voigtMuViolation.use;
    final boolean upkBefore = config.voigtKViolation.use;

    final boolean muLowerbefore = config.hashinShtrikmanMuLower.use;
    final boolean muUpperbefore = config.hashinShtrikmanMuUpper.use;
    final boolean kLowerbefore = config.hashinShtrikmanKLower.use;
    final boolean kUpperbefore = config.hashinShtrikmanKUpper.use;

    final boolean solidsbefore = config.solidsViolation.use;

    final boolean hasDensity = RockPhysicsPanel.hasSelection(densityCombo);

    final boolean hasPwaveCurve = RockPhysicsPanel.hasSelection(pwaveCombo);

    // The &= keeps a flag that is already set only while both curves are present; a false flag
    // stays false either way.
    config.reussMViolation.use      &= hasDensity && hasPwaveCurve;
    config.reussMuViolation.use     = false;
    config.reussKViolation.use      = false;
    config.voigtMViolation.use      &= hasDensity && hasPwaveCurve;
    config.voigtMuViolation.use     = false;
    config.voigtKViolation.use      = false;
    config.hashinShtrikmanMuLower.use = false;
    config.hashinShtrikmanMuUpper.use = false;
    config.hashinShtrikmanKLower.use  = false;
    config.hashinShtrikmanKUpper.use  = false;
    config.solidsViolation.use      &= hasDensity && hasPwaveCurve;

    final boolean offBefore = lowerBefore != config.reussMViolation.use
        || lowmuBefore != config.reussMuViolation.use
        || lowkBefore != config.reussKViolation.use
        || upperBefore != config.voigtMViolation.use
        || upmuBefore != config.voigtMuViolation.use
        || upkBefore != config.voigtKViolation.use
        || muLowerbefore != config.hashinShtrikmanMuLower.use
        || muUpperbefore != config.hashinShtrikmanMuUpper.use
        || kLowerbefore != config.hashinShtrikmanKLower.use
        || kUpperbefore != config.hashinShtrikmanKUpper.use
            || solidsbefore != config.solidsViolation.use;

    if (offBefore) Project.getInstance().markChanged();
    return offBefore;
  }


  /**
   * Enables the three constraint checkboxes exactly when both curves are selected and unticks any
   * checkbox that ends up disabled, so a ticked checkbox is also enabled. Selection is applied
   * before enablement, and only a change in selection marks the project changed.
   */
  private boolean syncCheckBoxStates() {

    final JToggleButton[] cbs = {lowerCheckBox, upperCheckBox, solidsCheckBox};
    // Code 0 reads the selected state and code 1 reads the enabled state.
    final boolean[] selectedStates = RockPhysicsPanel.readButtonStates(0, cbs);
    final boolean[] enabledStates  = RockPhysicsPanel.readButtonStates(1, cbs);

    final boolean hasDensity = RockPhysicsPanel.hasSelection(densityCombo);
    final boolean hasPwave = RockPhysicsPanel.hasSelection(pwaveCombo);
    final boolean density = hasDensity && hasPwave;

    final boolean[] enabledNew = new boolean[3];
    enabledNew[0] = density;
    enabledNew[1] = density;
    enabledNew[2] = density;

    final boolean[] selectedNew = new boolean[3];
    // Example: lower is ticked and enabled, then the P-wave curve is cleared. enabledNew becomes
    // all false, so selectedNew[0] becomes false and the box ends up both unticked and disabled.
    for (int i = 0; i < 3; ++i)
      selectedNew[i] = selectedStates[i] && enabledNew[i];

    final boolean result = RockPhysicsPanel.applyButtonStates(0, selectedNew, cbs);

    // only a change of the selection marks the project as changed
    if (result) Project.getInstance().markChanged();
    // The non-short-circuit | makes the enabled update run even when the selection update already
    // reported a change.
    return result | RockPhysicsPanel.applyButtonStates(1, enabledNew, cbs);
  }


  /**
   * Reads exactly three buttons: code 0 reads isSelected and any other code reads isEnabled; a
   * null entry reads as false.
   */
  private static boolean[] readButtonStates(final int code, final JToggleButton... cbs) {
    final boolean[] values = new boolean[3];
    for (int i = 0; i < 3; ++i) {
      if (cbs[i] != null) values[i] = (code == 0) ? cbs[i].isSelected() : cbs[i].isEnabled();
    }
    return values;
  }


  /**
   * First compares the wanted values with the buttons' current state without touching any widget,
   * and stops at the first difference. The widget changes are queued through TaskRunner.runSafely
   * only when something differs, so the return value describes the state found at call time.
   */
  private static boolean applyButtonStates(final int code, final boolean[] values, final JToggleButton... cbs) {
    boolean changed = false;
    for (int i = 0; i < 3 && !changed; ++i)
      if (cbs[i] != null && 3 > i && values[i] != ((code == 0) ? cbs[i].isSelected() : cbs[i].isEnabled())) changed = true;

    if (changed) TaskRunner.runSafely(() -> {
        for (int i = 0; i < cbs.length; ++i) {
          // Only buttons whose state differs are changed. setSelected on a Swing button does not
          // fire an ActionEvent, so these updates do not loop back into the check_constraint
          // handling.
          if (cbs[i] != null && values.length > i && values[i] != ((code == 0) ? cbs[i].isSelected() : cbs[i].isEnabled()))
            if (code == 0) cbs[i].setSelected(values[i]);
            else cbs[i].setEnabled(values[i]);
        }
    }, "231updateStates", true, true);
    return changed;
  }


    /**
     * For each family name known to the project, collects the input curves c for which the family
     * curve's isDescendantOf(c) holds. It then reduces them to distinct upper-cased names, sorts
     * them and prepends a blank entry as the no-selection item. It returns null when nothing
     * matches, which fillCurveCombo treats as no choices.
     */
    private static List filterCurveNames(final List curves,
                                         final String...  names) {
    if (curves == null || curves.isEmpty()) return null;

    List selected = null;

    for (final String name: names) {
      final List items;
      final CommonCurve curve = (MathUtil.isEmpty(name)) ? null
          : Project.getInstance().getCommonCurve(name, false);

      if (curve == null ||
          (items = (List)curves.stream().filter(
              c -> curve.isDescendantOf((CommonCurve)c)
          ).collect(Collectors.toList())) == null
          || items.isEmpty()) continue;

      if (selected == null) selected = new ArrayList();
      selected.addAll(items);
    }

    if (selected == null || selected.isEmpty()) return null;

    // Upper-casing before adding to the set merges names that differ only in case; for example
    // rhob_a and RHOB_A become the single entry RHOB_A.
    final HashSet set = new HashSet(selected.size() + 4);
    selected.stream().forEach(curve -> set.add(((CommonCurve)curve).getName().toUpperCase()));

    // Natural String order, so the names are sorted lexicographically by character code.
    Collections.sort(selected = new ArrayList(set));
    selected.add(0, " ");
    return selected;
  }


  /**
   * Two blank values count as the same curve. Otherwise the names are compared case-insensitively
   * after MathUtil.normalize, which lets the upper-cased combo items match stored names in any
   * case.
   */
  private static boolean sameCurve(final String curve, final JComboBox cb) {
    final String curve2 = (cb == null) ? null : (String)cb.getItemAt(cb.getSelectedIndex());

    if ((LasUtils.isEmpty(curve) && LasUtils.isEmpty(curve2))
        || MathUtil.normalize(curve).equalsIgnoreCase(MathUtil.normalize(curve2))) return true;
    else return false;
  }


  /**
   * Dispatches on the lower-cased action command. Every path ends in notifyChange, including
   * commands with no handler, and any exception is logged instead of reaching Swing.
   */
  @Override
  public final void actionPerformed(final ActionEvent event) {

    try {
      final String code = event.getActionCommand().toLowerCase();

      // The context message is sent without waiting (setSync(false)) before any handling.
      MessageBuilder.of("005_Context", "M3_2_3_1_RockPhysicsPanel: " + code).setRetries(-3).setSync(false).send();

      if ("curve_select_dens".equals(code) || "curve_select_pwave".equals(code)
          || "curve_select_shear".equals(code)) {

      // Only a real change of the project's special curves triggers the rekey, the reload and the
      // constraint syncs; visibility is refreshed either way.
      if (applyCurveSelection()) {
        intervalsModel.setKeys((String)densityCombo.getItemAt(densityCombo.getSelectedIndex()),
                (String)pwaveCombo.getItemAt(pwaveCombo.getSelectedIndex()));
        refreshStaticModel();
        // The order matters: checkbox state is first written into the config, the curve rule then
        // clears flags that cannot apply, and finally the checkboxes are disabled or unticked to
        // match.
        syncConstraintsToModel();
        syncConstraintsWithCurves();
        syncCheckBoxStates();
        updateVisibility();
      }
        updateVisibility();

      }
      else if ("vals_show_model".equals(code)) {
        final CoefficientModel model = (CoefficientModel)modelCombo.getItemAt(modelCombo.getSelectedIndex());
        // Re-sorts only when the filter's chosen model actually changed and there are rows; sort()
        // also applies the row filter again.
        if (modelFilter.setSelectedItem(model) && staticValuesModel.getRowCount() > 0) rowSorter.sort();

      }
      else if ("constraint_do".equals(code) || "constraint_rv".equals(code) || "constraint_hs".equals(code)
          || "constraint_up".equals(code) || "constraint_lo".equals(code) || "constraint_m".equals(code)
          || "constraint_mu".equals(code) || "constraint_k".equals(code)  || "constraint_sld".equals(code)
          || "check_constraint".equals(code)) {

        // Uses the same three-step order as the curve handling above, so config and checkboxes end
        // up consistent.
        syncConstraintsToModel();
        syncConstraintsWithCurves();
        syncCheckBoxStates();
      }
      else if ("opt_apply".equals(code)) {

        // Apply writes the curves and constraint flags into the project but does not change the
        // checkboxes or visibility.
        applyCurveSelection();
        syncConstraintsToModel();
        syncConstraintsWithCurves();
      }
      else if ("toggle_enforce".equals(code)) {
        final boolean enabled = enforceCheckBox.isSelected();
        // Turning enforcement off does not clear the constraint flags, because
        // syncConstraintsToModel copies the checkboxes whatever the enforce flag is.
        Project.getInstance().getOptConfig().enforceRockPhysics = enabled;
        syncConstraintsToModel();

        updateVisibility();
      }
      else if ("toggle_advanced".equals(code)) {
        final boolean enabled = advancedCheckBox.isSelected();
        // The advanced flag only affects the stored config and which panels and rows are visible.
        Project.getInstance().getOptConfig().advancedRockPhysics = enabled;
        updateVisibility();
      }
      else if ("vals_from_matrix".equals(code)) {
        importValuesFromCoeffs();
      }

      notifyChange();
    }
    catch (final Exception exc) {
      AppLog.error("tnO#QrS9UYBZcWjpN:nS5}?{gpdwZ]2Mj51cvB", exc);
    }
  }


  /**
   * Fills the selected static-values row from its coefficient model. The user picks either an
   * enabled coefficient matrix by label or the {Midpoints} entry, all offered in natural order.
   * Values are written from table column 2 onward, because column 1 holds the curve name.
   */
  private void importValuesFromCoeffs() {

    if (staticValuesTable.getSelectedRow() < 0) return;

    // The table is sorted and filtered, so the view row must be converted to a model row before it
    // is used with the model.
    final int row        = staticValuesTable.convertRowIndexToModel(staticValuesTable.getSelectedRow());
    final CoefficientModel model  = staticValuesModel.getCurve(row);
    final String entityName = staticValuesModel.getValueAt(row, 1) + "";
    // The position of the row's curve name in the model's curve list; it serves as the row index
    // into the model's minimum, maximum and matrix values.
    final int entityPos     = model.getCurveNameList().indexOf(entityName);

    if (model == null || model.getCoefficientMatrixCount() < 1
        || entityPos < 0) return;

    final List items = (List)model.getCoefficientMatrices()
          .stream().filter(d -> ((CurveData)d).isEnabled())
          .map(d -> ((CurveData)d).getLabel()).collect(Collectors.toList());

    items.add("{Midpoints}");
    items.sort(Comparator.naturalOrder());
    // After sorting, values[0] is whichever label sorts first, and the dialog preselects it.
    final String[] values = (String[])items.toArray(new String[items.size()]);

    final String choice = "" + JOptionPane.showInputDialog(this,
        translateRaw("t231_Msg_ValuesFromCoeffs"), translateRaw("t231_Ttl_ValuesFromCoeffs"),
        JOptionPane.PLAIN_MESSAGE,
        MainApp.getInstance().getMainFrame().loadIcon("t231_Icon_ValuesFromCoeffs", null, new Dimension(32, 32), Color.BLUE),
        values, values[0]);

    if (!MathUtil.isNotEmpty(choice)) return;

    if ("{Midpoints}".equals(choice)) {
      // The first two table columns do not hold values, hence the -2 and the p + 2 offset.
      // Example: a model with 3 columns and a table with 6 columns give min(3, 4) = 3 values,
      // written to columns 2 to 4.
      final int valuesLength = Math.min(model.getColumnCount(), staticValuesModel.getColumnCount() - 2);

      for (int p = 0; p < valuesLength; ++p) {
        final double upper = model.getMaximum(entityPos, p);
        final double lower = model.getMinimum(entityPos, p);

        // Each midpoint is LasUtils.meanOf applied to the model's maximum and minimum for this
        // curve and column.
        staticValuesModel.setValueAt(LasUtils.meanOf(new double[] {upper, lower}),
                                     row, p + 2);
      }
    }
    else {
        // The matrix is looked up by label; when no matrix matches, nothing is written.
        final CurveData found = model.findCoefficientMatrix(choice);

        if (found != null) {
        // The number of values copied is capped the same way as for midpoints, but using the
        // chosen matrix's column count.
        final int valuesLength = Math.min(found.getColumnCount(), staticValuesModel.getColumnCount() - 2);
        for (int p = 0; p < valuesLength; ++p)

          staticValuesModel.setValueAt(found.getValue(entityPos, p), row, p + 2);
      }
    }
  }


  /**
   * Re-checks on each selection change the conditions importValuesFromCoeffs needs and sets the
   * button's enabled state to match. With no selected row, the button is left as it was.
   */
  @Override
  public final void valueChanged(final ListSelectionEvent event) {

    if (staticValuesTable.getSelectedRow() < 0) return;

    final int row       = staticValuesTable.convertRowIndexToModel(staticValuesTable.getSelectedRow());
    final CoefficientModel model = staticValuesModel.getCurve(row);
    final String name      = staticValuesModel.getValueAt(row, 1) + "";
    final int entityPos    = (model == null) ? -1 : model.getCurveNameList().indexOf(name);

    final boolean enable = isEditable() && model != null &&
        model.getCoefficientMatrixCount() > 0 && entityPos >= 0;

    // setEnabled is called only when the state actually changes.
    if (valuesFromCoeffsButton.isEnabled() != enable)
      valuesFromCoeffsButton.setEnabled(enable);
  }


  /**
   * Handles the coordinator topics registered in the constructor, and the base class sees each one
   * first. Common-curve and project-ready work is deferred to the event thread, while
   * coefficient-model changes are handled on the calling thread.
   */
  @Override
  public final void accept(final Object newItem, final Object value) {

    MessageBuilder.of("005_Context", "M3_2_3_1_RockPhysicsPanel: " + newItem).setRetries(-3).setSync(false).send();
    super.accept(newItem, value);

    try {
      if ("304_Data_Common_Curves".equals(newItem)) {
         SwingUtilities.invokeLater(()->{
        // After new common curves arrive, the combos are reloaded first, and the constraint syncs
        // then run against whatever selection that leaves.
        loadCurves();
        applyCurveSelection();
        refreshStaticModel();
        updateVisibility();
        syncConstraintsToModel();
        syncConstraintsWithCurves();
        syncCheckBoxStates();
         });
      }
      else if ("309_Data_Coefficient_Models".equals(newItem)
          || "310_Data_Coefficient_Versions".equals(newItem)) {
        updateModelCombo();
        refreshStaticModel();
      }
      else if ("999_Project_Ready".equals(newItem)) {
        SwingUtilities.invokeLater(()->{
          // On project load, the combos are filled first. Where the project's stored density or
          // sonic name differs from what a combo shows, the combo is then set to the stored name.
          loadCurves();

          final VelocityInputs specialCurves = Project.getInstance().getSpecialCurves();
          final boolean densChanged = !RockPhysicsPanel.sameCurve(specialCurves.bulkDensity, densityCombo);
          final boolean pwaveChanged = !RockPhysicsPanel.sameCurve(specialCurves.sonic, pwaveCombo);

          if (densChanged || pwaveChanged)
           TaskRunner.runSafely(()->{
            if (densChanged)
              new ComboSelectionTask(densityCombo, specialCurves.bulkDensity)
                      .skipListenerRestore(false).run();
              if (pwaveChanged)
                new ComboSelectionTask(pwaveCombo, specialCurves.sonic)
                        .skipListenerRestore(false).run();
           }, "231displayCurves", true, true);

          final boolean curvesSelected = RockPhysicsPanel.hasSelection(densityCombo)
              && RockPhysicsPanel.hasSelection(pwaveCombo);

          final PenaltyConfig config = Project.getInstance().getOptConfig();
          ((List<M3Optimization>) Project.getInstance().getLayout().getOptimizations()).stream().anyMatch(t1 -> {
                                             if (!t1.isUseRhob() && t1.isUseDt())
                                                return false;
                                             else
                                                return true;
                            });

          // Checkboxes are loaded from the saved config before the visibility and sync steps, so
          // those steps start from the project's values.
          enforceCheckBox.setSelected(config.enforceRockPhysics);
          advancedCheckBox.setSelected(config.advancedRockPhysics);
          lowerCheckBox.setSelected(config.reussMViolation.use);
          upperCheckBox.setSelected(config.voigtMViolation.use);
          solidsCheckBox.setSelected(config.solidsViolation.use);

          updateModelCombo();
          refreshStaticModel();

          updateVisibility();
          // Clears any saved M-modulus or solids flag that cannot apply because a curve is
          // missing.
          syncConstraintsWithCurves();
          
          final JToggleButton[] cbs = {lowerCheckBox, upperCheckBox, solidsCheckBox};
          final PenaltyConfig current = Project.getInstance().getOptConfig();
          // Only the three M-modulus and solids constraints are editable here, so the other eight
          // flags are cleared on load; this is done by direct assignment and does not mark the
          // project changed.
          current.hashinShtrikmanMuLower.use = false;
          current.hashinShtrikmanMuUpper.use = false;
          current.hashinShtrikmanKLower.use = false;
          current.hashinShtrikmanKUpper.use = false;
          current.reussMuViolation.use = false;
          current.reussKViolation.use = false;
          current.voigtMuViolation.use = false;
          current.voigtKViolation.use = false;

          // Mirrors the three config flags into the checkboxes, in the same lower, upper, solids
          // order as cbs.
          applyButtonStates(0, new boolean[] {current.reussMViolation.use, current.voigtMViolation.use, current.solidsViolation.use}, cbs);

          // Enables the checkboxes to match the curves, then writes the resulting checkbox state
          // back into the config.
          syncCheckBoxStates();
          syncConstraintsToModel();

        });
      }

      notifyChange();
    }
    catch (final Exception exc) {
      AppLog.error("xrS'UvW=Y]F^g[ntR>rW9\"~ef1pv|Jqc\"\"TqF", exc);
    }
  }


  /**
   * Only added and moved columns matter; the other column-model events are ignored.
   */
  @Override
  public final void columnMarginChanged(final ChangeEvent event) {}

  @Override
  public final void columnSelectionChanged(final ListSelectionEvent event) {}

  @Override
  public final void columnRemoved(final TableColumnModelEvent event) {}

  @Override
  public final void columnAdded(final TableColumnModelEvent event) {
    RockPhysicsPanel.enforceColumnWidths(event);
  }

  @Override
  public final void columnMoved(final TableColumnModelEvent event) {
    RockPhysicsPanel.enforceColumnWidths(event);
  }

  /**
   * Every column from index 2 onward gets a minimum width of 200, and columns 0 and 1 are left as
   * they are. Example: a column with min 15 and max 75 ends with min 200 and max 300, while one
   * with min 15 and max 1000 keeps its max of 1000.
   */
  private static void enforceColumnWidths(final TableColumnModelEvent event) {
    if (event == null) return;

    try {
      // The type check guards the cast; this listener is registered only on the static-values
      // table's column model.
      if (!(event.getSource() instanceof TableColumnModel)) return;
      final TableColumnModel columns = (TableColumnModel)event.getSource();

      for (int pos = columns.getColumnCount() - 1; pos >= 2; --pos) {
        final TableColumn column = columns.getColumn(pos);

        if (column != null && column.getMinWidth() < 200) {
          // The maximum is raised before the minimum is set, so the maximum is never below the new
          // minimum of 200.
          if (column.getMaxWidth() < 200) column.setMaxWidth(300);
          column.setMinWidth(200);
        }
      }
    }
    catch (final Exception exc) {
      exc.printStackTrace();
    }
  }


  /**
   * Builds the panel in a fixed order: the outer layout and sub-panels, the widgets with their
   * action commands, the static-values table with its sorter, filter and renderers, the intervals
   * table, the constraint rows, then the initial visibility and the coordinator registrations. The
   * combos and tables are not filled here; accept fills them later.
   */
  public RockPhysicsPanel() {

    super("g2_Grp_SetupAnalysis ... t231_Tab_Options", 23);

    clickPoint = new Point(-1, -1);

    // The outer grid has five columns and seven rows; the sub-panels are placed into it further
    // down using cell strings.
    RockPhysicsPanel.this.setLayout(new CellLayout().setMargin(4, 4)
                                       .setPadding(4, 4).addColumn(500).addColumnFraction(0.01).addColumn(16).addColumn(400).addColumnFraction(0.99)
                                       .addRow(94).addRow(32).addRow(32).addRow(92).addRow(216).addRowFraction(1.0).addRow(32));

    CellLayout tLayout = new CellLayout();
    curvesPanel = new JPanel();
    curvesPanel.setLayout(tLayout);
    tLayout.setPadding(8,2).addColumn(32).addColumn(56).addColumn(200).addColumnFraction(1.0).addRow(42).addRow(22).addRow(28).addRow(22).addRow(28);

    JLabel t231_Lbl_Curves = styleLabel(new JLabel(),"t231_Lbl_Curves",null,null);
    JLabel t231_Lbl_CrvCapDensity = styleLabel(new JLabel(), "t231_Lbl_CrvCapDensity", null, null);
    JLabel t231_Lbl_CrvDensity = styleLabel(new JLabel(), "t231_Lbl_CrvDensity", null, null);
    JLabel t231_Lbl_CrvsPwave = styleLabel(new JLabel(), "t231_Lbl_CrvsPwave", null, null);
    JLabel t231_Lbl_CrvSonic = styleLabel(new JLabel(), "t231_Lbl_CrvSonic", null, null);
    densityCombo  = new JComboBox();
    pwaveCombo    = new JComboBox();

    curvesPanel.add(t231_Lbl_Curves,"0,0,4,1,xf=all,yf=all");
    curvesPanel.add(t231_Lbl_CrvCapDensity,"0,1,4,1,xf=all,yf=all");
    curvesPanel.add(t231_Lbl_CrvDensity,"1,2,1,1,xf=all,yf=all");
    curvesPanel.add(densityCombo, "2,2,2,1,xf=all,yf=all");
    curvesPanel.add(t231_Lbl_CrvsPwave,"0,3,4,1,xf=all,yf=all");
    curvesPanel.add(t231_Lbl_CrvSonic,"1,4,1,1,xf=all,yf=all");
    curvesPanel.add(pwaveCombo, "2,4,2,1,xf=all,yf=all");
    t231_Lbl_Curves.setHorizontalAlignment(SwingConstants.LEADING);
    t231_Lbl_CrvCapDensity.setVerticalAlignment(SwingConstants.BOTTOM);
    t231_Lbl_CrvsPwave.setVerticalAlignment(SwingConstants.BOTTOM);
    t231_Lbl_CrvDensity.setHorizontalAlignment(SwingConstants.RIGHT);
    t231_Lbl_CrvSonic.setHorizontalAlignment(SwingConstants.RIGHT);

    // Shows each curve name formatted by LasUtils.formatCurveName for a log scale; a null item
    // shows as empty text.
    final MarkupListCellRenderer mlcr = new MarkupListCellRenderer(name -> (name == null) ? "" :
        LasUtils.formatCurveName(name + "", ScaleType.LOG_SCALE));

    densityCombo.setRenderer(mlcr);
    pwaveCombo.setRenderer(mlcr);
    densityCombo.setEditable(false);
    // Action commands must match the lower-case strings tested in actionPerformed.
    densityCombo.setActionCommand("curve_select_dens");
    densityCombo.addActionListener(this);
    pwaveCombo.setEditable(false);
    pwaveCombo.setActionCommand("curve_select_pwave");
    pwaveCombo.addActionListener(this);


    enforcePanel = new JPanel();
    enforcePanel.setLayout( new FlowLayout(FlowLayout.LEADING));
    enforceCheckBox = (JCheckBox)styleButton(new JCheckBox(),"t231_Chk_Apply_Cnst",null,null);

    enforcePanel.add(enforceCheckBox);
    enforceCheckBox.setVerticalTextPosition(SwingConstants.TOP);
    enforceCheckBox.setActionCommand("toggle_enforce");
    enforceCheckBox.addActionListener(this);


    advancedPanel = new JPanel();
    advancedPanel.setLayout( new FlowLayout(FlowLayout.LEADING));
    advancedCheckBox = (JCheckBox)styleButton(new JCheckBox(),"t231_Chk_Advanced",null,null);

    advancedPanel.add(advancedCheckBox);
    advancedCheckBox.setVerticalTextPosition(SwingConstants.TOP);
    advancedCheckBox.setActionCommand("toggle_advanced");
    advancedCheckBox.addActionListener(this);


    staticValuesPanel = new JPanel();
    staticValuesPanel.setLayout(tLayout = new CellLayout());
    tLayout.setPadding(4,2).addColumn(96).addColumn(400).addColumn(80).addColumn(280)
         .addColumnFraction(1.0).addRow(16).addRow(24).addRow(2).addRow(8).addRow(24).addRowFraction(1.0);

    final JLabel staticValuesLabel = styleLabel(new JLabel(), "t231_Lbl_StaticVals", null, null);
    final JLabel showModelsLabel  = styleLabel(new JLabel(), "t231_Lbl_ShowModels", null, null);
    modelCombo = new JComboBox();
    valuesFromCoeffsButton = (JButton)styleButton(new JButton(), "t231_Btn_ValuesFromCoeffs", null, null);

    staticValuesModel = new CoefficientTableModel();
    staticValuesTable = new WrappedTableModel(staticValuesModel);
    staticValuesScroll = new JScrollPane(staticValuesTable);

    staticValuesPanel.add(staticValuesLabel, "0,0,5,3,xf=all,yf=all");
    staticValuesPanel.add(valuesFromCoeffsButton,"3,2,2,3,xf=pref,yf=pref,xa=lead,ya=trail,m=64");
    staticValuesPanel.add(showModelsLabel, "0,4,1,1,xf=all,yf=all");
    staticValuesPanel.add(modelCombo, "1,4,2,1,xf=all,yf=all");
    staticValuesPanel.add(staticValuesScroll, "0,5,5,1,xf=all,yf=all");
    showModelsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    modelCombo.setRenderer(new ComboCellRenderer());
    modelCombo.setEditable(false);
    modelCombo.setActionCommand("vals_show_model");
    modelCombo.addActionListener(this);

    staticValuesTable.setRowHeight(40);

    staticValuesTable.setRowSelectionAllowed(false);
    staticValuesTable.setColumnSelectionAllowed(false);
    staticValuesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    staticValuesTable.setShowGrid(true);

    // The row filter is set right after the sorter is created, so the table never shows unfiltered
    // rows through this sorter.
    rowSorter = new TableRowSorter(staticValuesModel);
    modelFilter = new AnyItemRowFilter(translateRaw("t231_Val_ModelAll"));
    staticValuesTable.setRowSorter(rowSorter);
    rowSorter.setRowFilter(modelFilter);

    MainApp.getSettings().registerTable(staticValuesTable, "Table", "Static_Values");
    final GridCellRenderer valueRenderer = new GridCellRenderer();
    staticValuesTable.setDefaultRenderer(String.class, valueRenderer);
    staticValuesTable.setDefaultRenderer(Double.class, valueRenderer);
    staticValuesTable.setDefaultEditor(Double.class, new TooltipCellEditor());
    // The column listener enforces column widths, and the selection listener keeps the
    // values-from-coefficients button in step with the selected row.
    staticValuesTable.getColumnModel().addColumnModelListener(this);
    staticValuesTable.getSelectionModel().addListSelectionListener(this);
    // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so at most one row can be selected at a time.
    staticValuesTable.getSelectionModel().setSelectionMode(0);
    // Every change to the static-values model notifies the panel's listeners.
    staticValuesModel.addTableModelListener(e -> notifyChange());

    valuesFromCoeffsButton.setEnabled(false);
    valuesFromCoeffsButton.setActionCommand("vals_from_matrix");
    valuesFromCoeffsButton.addActionListener(this);


    intervalsPanel = new JPanel();
    intervalsPanel.setLayout(tLayout = new CellLayout());
    tLayout.setPadding(4,2).setMargin(8,4,8,16).addColumn(96).addColumnFraction(1.0).addRowSize(SizeConstraint.PREFERRED).addRowFraction(1.0).addRowSize(SizeConstraint.PREFERRED);

    final JLabel useStaticValuesLabel = styleLabel(new JLabel(), "t231_Lbl_UseStaticVals", null, null);
    final JLabel nonModeledCurvesLabel = styleLabel(new JLabel(), "t231_Lbl_NonModeledCrvs", null, null);

    intervalsModel = new ConfigTableModel();
    intervalsTable = new WrappedTableModel(intervalsModel);
    final JScrollPane intervalsScroll = new JScrollPane(intervalsTable);

    intervalsPanel.add(useStaticValuesLabel, "0,0,2,1,xf=all,yf=all");
    intervalsPanel.add(intervalsScroll, "0,1,2,1,xf=all,yf=all");
    intervalsPanel.add(nonModeledCurvesLabel, "0,2,2,1,xf=all,yf=all");

    MainApp.getSettings().registerTable(intervalsTable, "Table", "Static_Intervals");
    final CellRenderer renderer = new CellRenderer();
    intervalsTable.setDefaultRenderer(M3Optimization.class, renderer);
    intervalsTable.setDefaultRenderer(CoefficientModel.class, renderer);

    // Any edit in the intervals table makes the static-values model reload.
    intervalsModel.addTableModelListener(event -> staticValuesModel.actionPerformed(null));


        constraintsPanel = new JPanel();

        constraintsPanel.setLayout(new CellLayout().setMargin(8, 8, 8, 2).setPadding(4, 2).addColumn(1).addColumn(90).addColumn(90).addColumnFraction(0.1).addColumn(21).addColumn(100).addColumn(100)
                .addColumnFraction(0.9).addRow(56).addRow(8).addRow(28).addRow(26).addRow(28).addRow(28).addRow(26).addRow(8).addRow(28).addRow(26).addRow(28));
        final JLabel t231_Lbl_Constraints =  styleLabel(new JLabel(), "t231_Lbl_Constraints", null, null);
        final JLabel t231_Lbl_Cnst_ReussVoigt  =  styleLabel(new JLabel(), "t231_Lbl_Cnst_ReussVoigt", null, null);
        final JLabel t231_Lbl_Cnst_Notation_1  =  styleLabel(new JLabel(), "t231_Lbl_Cnst_Notation_1", null, null);
        final JLabel t231_Lbl_Cnst_RV_Modulus  =  styleLabel(new JLabel(), "t231_Lbl_Cnst_RV_Modulus", null, null);
        final JLabel t231_Lbl_Cnst_RV_M_Formula =  styleLabel(new JLabel(), "t231_Lbl_Cnst_RV_M_Formula", null, null);
        final JLabel t231_Lbl_Cnst_RV_Lower =  styleLabel(new JLabel(), "t231_Lbl_Cnst_RV_Lower", null, null);
        final JLabel t231_Lbl_Cnst_RV_Upper =  styleLabel(new JLabel(), "t231_Lbl_Cnst_RV_Upper", null, null);
        final JLabel t231_Lbl_Cnst_Solids =  styleLabel(new JLabel(), "t231_Lbl_Cnst_Solids", null, null);
        final JLabel t231_Lbl_Cnst_Notation_2 =  styleLabel(new JLabel(), "t231_Lbl_Cnst_Notation_2", null, null);
        final JLabel t231_Lbl_Cnst_Solids_M_Name =  styleLabel(new JLabel(), "t231_Lbl_Cnst_Solids_M_Name", null, null);

        // Each checkbox and its value label get the same HTML header text from Exporter, so the
        // read-only label shows what the checkbox would.
        lowerCheckBox = new JCheckBox(formatHeader(Exporter.lowerLabel(0)));
        upperCheckBox = new JCheckBox(formatHeader(Exporter.upperLabel(0)));
        solidsCheckBox = new JCheckBox(formatHeader(Exporter.solidsLabel(0)));
        lowerValueLabel = new JLabel(formatHeader(Exporter.lowerLabel(0)));
        upperValueLabel = new JLabel(formatHeader(Exporter.upperLabel(0)));
        solidsValueLabel = new JLabel(formatHeader(Exporter.solidsLabel(0)));

        constraintsPanel.add(t231_Lbl_Constraints,   "1,  0, 7, 1, xf=all,yf=pref");
        constraintsPanel.add(t231_Lbl_Cnst_ReussVoigt, "0,  2, 8, 1, xf=all,yf=pref");
        constraintsPanel.add(t231_Lbl_Cnst_Notation_1, "0,  3, 8, 1, xf=all,yf=pref");
        constraintsPanel.add(t231_Lbl_Cnst_RV_Modulus, "1,  4, 3, 1, xf=all,yf=pref");
        constraintsPanel.add(t231_Lbl_Cnst_RV_M_Formula, "5,  4, 3, 1, xf=all,yf=pref");
        constraintsPanel.add(t231_Lbl_Cnst_RV_Lower, "1,  5, 3, 1, xf=all,yf=pref");
        constraintsPanel.add(lowerCheckBox, "4,  5, 4, 1, xf=all,yf=pref");
        constraintsPanel.add(lowerValueLabel, "5,  5, 3, 1, xf=all,yf=pref");
        constraintsPanel.add(t231_Lbl_Cnst_RV_Upper, "1,  6, 3, 1, xf=all,yf=pref");
        constraintsPanel.add(upperCheckBox, "4,  6, 4, 1, xf=all,yf=pref");
        constraintsPanel.add(upperValueLabel, "5,  6, 3, 1, xf=all,yf=pref");
        constraintsPanel.add(t231_Lbl_Cnst_Solids, "0,  8, 8, 1, xf=all,yf=pref");
        constraintsPanel.add(t231_Lbl_Cnst_Notation_2, "0,  9, 8, 1, xf=all,yf=pref");
        constraintsPanel.add(t231_Lbl_Cnst_Solids_M_Name, "1, 10, 3, 1, xf=all,yf=pref");
        constraintsPanel.add(solidsCheckBox, "4, 10, 4, 1, xf=all,yf=pref");
        constraintsPanel.add(solidsValueLabel, "5, 10, 3, 1, xf=all,yf=pref");

        t231_Lbl_Constraints.setHorizontalAlignment(SwingConstants.LEADING);
        t231_Lbl_Cnst_ReussVoigt.setHorizontalAlignment(SwingConstants.CENTER);
        t231_Lbl_Cnst_Notation_1.setHorizontalAlignment(SwingConstants.CENTER);
        t231_Lbl_Cnst_RV_Modulus.setHorizontalAlignment(SwingConstants.CENTER);
        t231_Lbl_Cnst_RV_Lower.setHorizontalAlignment(SwingConstants.CENTER);
        t231_Lbl_Cnst_RV_Upper.setHorizontalAlignment(SwingConstants.CENTER);
        t231_Lbl_Cnst_Solids.setHorizontalAlignment(SwingConstants.CENTER);
        t231_Lbl_Cnst_Notation_2.setHorizontalAlignment(SwingConstants.CENTER);
        t231_Lbl_Cnst_Solids_M_Name.setHorizontalAlignment(SwingConstants.CENTER);

        lowerCheckBox.setActionCommand("check_constraint");
        upperCheckBox.setActionCommand("check_constraint");
        solidsCheckBox.setActionCommand("check_constraint");

        lowerCheckBox.addActionListener(this);
        upperCheckBox.addActionListener(this);
        solidsCheckBox.addActionListener(this);
        t231_Lbl_Cnst_RV_M_Formula.setHorizontalAlignment(SwingConstants.LEADING);
        lowerValueLabel.setHorizontalAlignment(SwingConstants.LEADING);
        upperValueLabel.setHorizontalAlignment(SwingConstants.LEADING);
        solidsValueLabel.setHorizontalAlignment(SwingConstants.LEADING);

        // The value labels start hidden; updateVisibility decides later which of label and
        // checkbox is shown.
        lowerValueLabel.setVisible(false);
        upperValueLabel.setVisible(false);
        solidsValueLabel.setVisible(false);

      applyButton = (JButton)styleButton(new JButton(),"t231_Btn_Apply_text",null,null);

    curvesPanel.setBorder( BorderFactory.createLineBorder(SystemColor.controlShadow, 1));
    enforcePanel.setBorder(BorderFactory.createLineBorder(SystemColor.controlShadow, 1));
    advancedPanel.setBorder(BorderFactory.createLineBorder(SystemColor.controlShadow, 1));
    staticValuesPanel.setBorder(BorderFactory.createLineBorder(SystemColor.controlShadow, 1));
    intervalsPanel.setBorder(BorderFactory.createLineBorder(SystemColor.controlShadow, 1));
    constraintsPanel.setBorder(BorderFactory.createLineBorder(SystemColor.controlShadow, 1));

    RockPhysicsPanel.this.add(curvesPanel, "0,0,2,3,xf=all,yf=all");
    RockPhysicsPanel.this.add(enforcePanel, "3,0,2,1,xf=all,yf=all");
    RockPhysicsPanel.this.add(advancedPanel, "0,3,2,1,xf=all,yf=all");
    RockPhysicsPanel.this.add(intervalsPanel, "0,4,2,1,xf=all,yf=all");
    RockPhysicsPanel.this.add(constraintsPanel, "3,2,2,3,xf=all,yf=all");
    RockPhysicsPanel.this.add(staticValuesPanel, "0,5,5,1,xf=all,yf=all");
    RockPhysicsPanel.this.add(applyButton, "0,6,5,1,xf=pref,yf=pref,xa=center,ya=trail");



    // This initial state matches what updateVisibility gives when no curves are selected.
    curvesPanel.setVisible(true);
    enforcePanel.setVisible(false);
    advancedPanel.setVisible(false);
    staticValuesPanel.setVisible(false);
    intervalsPanel.setVisible(false);
    constraintsPanel.setVisible(false);

    applyButton.setActionCommand("opt_apply");
    applyButton.addActionListener(this);

    setHelpText(translateSimple("t231_MiniHelp"));

    // Registers this panel for each topic that accept handles.
    InfoCoordinator.register("304_Data_Common_Curves", this);
    InfoCoordinator.register("309_Data_Coefficient_Models", this);
    InfoCoordinator.register("310_Data_Coefficient_Versions", this);
    InfoCoordinator.register("999_Project_Ready",         this);

    // The static-values model also listens to both curve combos, so it reloads on every curve
    // selection event, not only when applyCurveSelection reports a change.
    densityCombo.addActionListener(staticValuesModel);
    pwaveCombo.addActionListener(staticValuesModel);
  }

  /**
   * Builds HTML so that Swing renders the text as markup, with non-breaking spaces between unit,
   * family and description; the fields are joined as they are, without escaping.
   */
  private static String formatHeader(final CurveHeader data) {
    return "<html><body>" +
        " &nbsp; " + data.unit + " &nbsp; " + data.family + " &nbsp; " + data.description +
        "</body></html>";
  }


}
