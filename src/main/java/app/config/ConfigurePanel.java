/*
 * Builds a Swing panel for the solver and genetic-algorithm settings and keeps it in two-way sync
 * with the project's SolverSettings, GaParams and CboParams objects. pushConfigToFields copies the
 * configuration into the controls, both at construction and when a "107_Loaded_Configurations"
 * message arrives. readFieldsIntoConfig copies every control back, on checkbox and radio clicks,
 * on Apply and on "400_Apply_Configurations". syncFieldsToConfig copies back only the five text
 * fields, as they are typed. Each path that finds a difference marks the project changed and,
 * through publishUpdate, posts "401_Update_Configurations" and records the panel as applied.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

import app.coordinator.InfoCoordinator;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.cuda.TaskChain;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import app.memory.MathUtil;
import app.model.CboParams;
import app.model.GaParams;
import app.model.SolverSettings;

/**
 * Receives InfoCoordinator messages through accept, button and checkbox commands through
 * actionPerformed, and text-field document events through insertUpdate and removeUpdate.
 */
public final class ConfigurePanel extends BasePanel implements PairCallback, ActionListener {
   /**
    * Created lazily in parseNumber with the default locale, so decimal separators follow the
    * platform locale.
    */
   private NumberFormat numberParser;
   /**
    * Created lazily in setDoubleFieldIfChanged and capped at eight fraction digits, so a tolerance
    * like 1.0E-9 is shown as 0.
    */
   private NumberFormat numberFormatter;
   private final JCheckBox unityBox, lowerBox, enhancedBox, microBox, reintroduceBox;
   private final JRadioButton unityAutoRadio, unityManualRadio, lowerAutoRadio, lowerManualRadio, realRadio, binaryRadio,
      singleRadio, multiRadio, uniformRadio;
   private final JTextField unityField, lowerField, generationsField, populationField, seedField;
   private final JButton defaultsButton, applyButton;

   public ConfigurePanel() {
      super("g2_Grp_SetupAnalysis ... t232_Tab_Configure", 23);
      setLayout(new BorderLayout());
      // The four-column grid fills row by row, so each group of four entries in keys forms one
      // visual row.
      JPanel grid = new JPanel(new GridLayout(0, 4, 4, 4)), buttons = new JPanel();
      // A null entry makes a text field, an entry containing "_Lbl_" makes a label, an empty
      // string makes a blank spacer label, and any other entry makes a checkbox ("_Chk_") or a
      // radio button. The field assignments below rely on these exact positions.
      String[] keys = { "t232_Chk_UnityEnsure", "t232_Radio_UnityAuto", "t232_Radio_UnityManual", null,
         "t232_Chk_LowerEnsure", "t232_Radio_LowerAuto", "t232_Radio_LowerManual", null,
         "t232_Chk_EnhancedAccuracy", "t232_Chk_Micro", "t232_Chk_ReintroduceInitial", "",
         "t232_Lbl_Generations", null, "t232_Lbl_Population", null, "t232_Lbl_Seed", null, "t232_Radio_RealGenes",
         "t232_Radio_BinaryGenes", "t232_Radio_SinglePoint", "t232_Radio_MultiPoint", "t232_Radio_Uniform", "" };
      JComponent[] cells = new JComponent[keys.length];
      for (int i = 0; i < keys.length; i++) {
         if (keys[i] == null) {
            cells[i] = new JTextField(8);
            ((JTextField)cells[i]).getDocument().addDocumentListener(this);
         } else if (keys[i].contains("_Lbl_") || keys[i].isEmpty()) {
            cells[i] = keys[i].isEmpty() ? new JLabel() : styleLabel(new JLabel(), keys[i], null, null);
         } else {
            // All checkboxes and radio buttons share the "cfg_change" command, so any click
            // rereads every control through readFieldsIntoConfig.
            cells[i] = styleButton(keys[i].contains("_Chk_") ? new JCheckBox() : new JRadioButton(), keys[i], null, null);
            ((AbstractButton)cells[i]).setActionCommand("cfg_change");
            ((AbstractButton)cells[i]).addActionListener(this);
         }
         grid.add(cells[i]);
      }
      // The casts depend on the positions in keys. Inserting or reordering an entry shifts every
      // index after it and makes these casts fail at construction.
      unityBox = (JCheckBox)cells[0];
      unityAutoRadio = (JRadioButton)cells[1];
      unityManualRadio = (JRadioButton)cells[2];
      unityField = (JTextField)cells[3];
      lowerBox = (JCheckBox)cells[4];
      lowerAutoRadio = (JRadioButton)cells[5];
      lowerManualRadio = (JRadioButton)cells[6];
      lowerField = (JTextField)cells[7];
      enhancedBox = (JCheckBox)cells[8];
      microBox = (JCheckBox)cells[9];
      reintroduceBox = (JCheckBox)cells[10];
      // Cells 11, 12, 14, 16 and 23 are labels or spacers and are deliberately not kept.
      generationsField = (JTextField)cells[13];
      populationField = (JTextField)cells[15];
      seedField = (JTextField)cells[17];
      realRadio = (JRadioButton)cells[18];
      binaryRadio = (JRadioButton)cells[19];
      singleRadio = (JRadioButton)cells[20];
      multiRadio = (JRadioButton)cells[21];
      uniformRadio = (JRadioButton)cells[22];
      // Grouping keeps exactly one radio button selected per pair or triple once one is chosen, so
      // pushConfigToFields only ever needs to select the right button.
      ButtonGroup[] groups = { new ButtonGroup(), new ButtonGroup(), new ButtonGroup(), new ButtonGroup() };
      groups[0].add(unityAutoRadio);
      groups[0].add(unityManualRadio);
      groups[1].add(lowerAutoRadio);
      groups[1].add(lowerManualRadio);
      groups[2].add(realRadio);
      groups[2].add(binaryRadio);
      groups[3].add(singleRadio);
      groups[3].add(multiRadio);
      groups[3].add(uniformRadio);
      defaultsButton = createButton("t232_Btn_Defaults", "cfg_defaults", null);
      applyButton = createButton("t232_Btn_Apply", "cfg_apply", null);
      // Registers the Apply button as the base panel's action button.
      actionButton = applyButton;
      buttons.add(defaultsButton);
      buttons.add(applyButton);
      add(grid, BorderLayout.NORTH);
      add(buttons, BorderLayout.SOUTH);
      // Runs before registration, so the controls show the current configuration before any
      // message can arrive.
      pushConfigToFields();
      InfoCoordinator.register("107_Loaded_Configurations", this);
      InfoCoordinator.register("400_Apply_Configurations", this);
   }

   @Override
   protected final void onEditableChanged() {
      // Queued on the event thread with the current editable flag. It covers all 21 editable
      // controls and buttons but not the labels.
      SwingUtilities.invokeLater(new TaskChain(
         new MultiEnabledUpdateTask(isEditable(), unityBox, unityAutoRadio, unityManualRadio, unityField, lowerBox,
            lowerAutoRadio, lowerManualRadio, lowerField, enhancedBox, microBox, reintroduceBox, generationsField,
            populationField, seedField, realRadio, binaryRadio, singleRadio, multiRadio, uniformRadio, defaultsButton,
            applyButton)));
   }

   @Override
   protected final void setApplied(boolean applied) {
      // The argument is ignored, and the base class is always told the panel is applied.
      super.setApplied(true);
   }

   private void publishUpdate() {
      // A single space is the payload. The receivers of this key are expected to reread the
      // configuration objects themselves.
      InfoCoordinator.postWithPriority("401_Update_Configurations", " ", -1, false);
      ConfigurePanel self = this;
      super.setApplied(true);
   }

   /**
    * Writes every control into the three configuration objects and returns true if any stored
    * value differed. Every comparison is made before the matching assignment, because comparing
    * after writing would always report no change.
    */
   private boolean readFieldsIntoConfig() {
      boolean changed = false;
      SolverSettings solver = Project.getInstance().getSolverConfig();
      GaParams ga = Project.getInstance().getGaConfig();
      CboParams cbo = Project.getInstance().getG2Config();
      // These settings are not editable here and are always forced to fixed values.
      boolean defaultsAtDefaults = !solver.upperEnsure
         && ga.childCount == 2
         && ga.useElitism
         && !ga.useNiching
         && LasUtils.doublesEqual(ga.crossoverProbability, 0.5)
         && ga.useCreepMutations
         && LasUtils.doublesEqual(ga.creepProbability, 0.05)
         && ga.useJumpMutations
         && LasUtils.doublesEqual(ga.jumpProbability, 0.02)
         && cbo.avgCentrality == 1
         && cbo.keepMin == 2
         && cbo.combineMin == 8
         && LasUtils.doublesEqual(cbo.keepAvgProportion, 0.1)
         && LasUtils.doublesEqual(cbo.combineAvgProportion, 0.5)
         && LasUtils.doublesEqual(cbo.twoChildProb, 0.8)
         && LasUtils.doublesEqual(cbo.cboSingleAvgFirst, 0.5)
         && LasUtils.doublesEqual(cbo.cboMultiAvgCrossPts, 4.0)
         && LasUtils.doublesEqual(cbo.cboUniformAvgFirst, 0.5)
         && LasUtils.doublesEqual(cbo.cboUniformMixProb, 0.05)
         && LasUtils.doublesEqual(cbo.cboMixingWeight, 0.0)
         && LasUtils.doublesEqual(cbo.cboMixingAvgFirst, 0.5)
         && LasUtils.doublesEqual(cbo.cboAverageWeight, 0.0)
         && LasUtils.doublesEqual(cbo.cboAverageAvgFirst, 0.5)
         && LasUtils.doublesEqual(cbo.cboAverageRelDiffLim, 0.0)
         && LasUtils.doublesEqual(cbo.cboCommonRelDiffLim, 0.1)
         && LasUtils.doublesEqual(cbo.cboCopyWeight, 0.0)
         && LasUtils.doublesEqual(cbo.cboRandomizeWeight, 1.0);
      // A single mismatch in any forced value counts as a change, even when no control was
      // touched.
      changed |= !defaultsAtDefaults;
      solver.upperEnsure = false;
      ga.childCount = 2;
      ga.useElitism = true;
      ga.useNiching = false;
      ga.crossoverProbability = 0.5;
      ga.useCreepMutations = true;
      ga.creepProbability = 0.05;
      ga.useJumpMutations = true;
      ga.jumpProbability = 0.02;
      cbo.avgCentrality = 1;
      cbo.keepMin = 2;
      cbo.combineMin = 8;
      cbo.keepAvgProportion = 0.1;
      cbo.combineAvgProportion = 0.5;
      cbo.twoChildProb = 0.8;
      cbo.cboSingleAvgFirst = 0.5;
      cbo.cboMultiAvgCrossPts = 4.0;
      cbo.cboUniformAvgFirst = 0.5;
      cbo.cboUniformMixProb = 0.05;
      cbo.cboMixingWeight = 0.0;
      cbo.cboMixingAvgFirst = 0.5;
      cbo.cboAverageWeight = 0.0;
      cbo.cboAverageAvgFirst = 0.5;
      cbo.cboAverageRelDiffLim = 0.0;
      cbo.cboCommonRelDiffLim = 0.1;
      cbo.cboCopyWeight = 0.0;
      cbo.cboRandomizeWeight = 1.0;
      // Tolerance text that is empty or unparsable gives NaN, which fails the finite check and
      // keeps the stored tolerance.
      boolean unityEnsure = unityBox.isSelected();
      boolean unityAutomatic = unityAutoRadio.isSelected();
      double unityTol = parseNumber(unityField.getText());
      unityTol = LasUtils.isFiniteValue(unityTol) ? unityTol : solver.unityTolValue;
      boolean lowerEnsure = lowerBox.isSelected();
      boolean lowerAutomatic = lowerAutoRadio.isSelected();
      double lowerTol = parseNumber(lowerField.getText());
      lowerTol = LasUtils.isFiniteValue(lowerTol) ? lowerTol : solver.lowerTolValue;
      boolean enhanced = enhancedBox.isSelected();
      // Non-numeric text falls back to the given default of -1 for the counts or 0 for the seed.
      // Those values, and any count at or below zero, keep the stored value.
      int gens = IniFile.toInt(generationsField.getText(), -1);
      int pop = IniFile.toInt(populationField.getText(), -1);
      int seed = IniFile.toInt(seedField.getText(), 0);
      gens = gens > 0 ? gens : ga.generations;
      pop = pop > 0 ? pop : ga.populationSize;
      seed = seed != 0 ? seed : ga.randomSeed;
      boolean micro = microBox.isSelected();
      boolean reintroduce = reintroduceBox.isSelected();
      boolean realmode1 = singleRadio.isSelected();
      boolean realmode0 = multiRadio.isSelected();
      boolean realmode2 = uniformRadio.isSelected();
      boolean realModes = realRadio.isSelected();
      // Whichever crossover radio is selected gets weight 20 and the others get 0. For example,
      // choosing multi-point stores single 0, multi 20 and uniform 0, which pushConfigToFields
      // later reads back as multi-point.
      double weightSingle = realmode1 ? 20 : 0;
      double weightMulti = realmode0 ? 20 : 0;
      double weightUniform = realmode2 ? 20 : 0;
      // Water-saturation settings are forced here as well, so differing stored values also count
      // as a change.
      changed |= solver.unityEnsure != unityEnsure
         || solver.unityAutoTol != unityAutomatic
         || !LasUtils.doublesEqual(solver.unityTolValue, unityTol)
         || solver.lowerEnsure != lowerEnsure
         || solver.lowerAutoTol != lowerAutomatic
         || !LasUtils.doublesEqual(solver.lowerTolValue, lowerTol)
         || !solver.waterSatEnsure
         || !LasUtils.doublesEqual(solver.waterSatValue, 1.0E-4)
         || solver.waterSatAutoTol
         || !LasUtils.doublesEqual(solver.waterSatTolValue, 5.0E-5)
         || solver.enhancedAccuracy != enhanced
         || ga.generations != gens
         || ga.populationSize != pop
         || ga.randomSeed != seed
         || ga.useMicro != micro
         || ga.useUniformCrossover != !realmode1
         || ga.reintroduceInitial != reintroduce
         || cbo.useRealGenes != realModes
         || !LasUtils.doublesEqual(cbo.cboSingleWeight, weightSingle)
         || !LasUtils.doublesEqual(cbo.cboMultiWeight, weightMulti)
         || !LasUtils.doublesEqual(cbo.cboUniformWeight, weightUniform);
      solver.unityEnsure = unityEnsure;
      solver.unityAutoTol = unityAutomatic;
      solver.unityTolValue = unityTol;
      solver.lowerEnsure = lowerEnsure;
      solver.lowerAutoTol = lowerAutomatic;
      solver.lowerTolValue = lowerTol;
      solver.waterSatEnsure = true;
      solver.waterSatValue = 1.0E-4;
      solver.waterSatAutoTol = false;
      solver.waterSatTolValue = 5.0E-5;
      solver.enhancedAccuracy = enhanced;
      ga.generations = gens;
      ga.populationSize = pop;
      ga.randomSeed = seed;
      ga.useMicro = micro;
      // Uniform crossover is true for both the multi-point and the uniform radio. Only single
      // point clears it.
      ga.useUniformCrossover = !realmode1;
      ga.reintroduceInitial = reintroduce;
      cbo.useRealGenes = realModes;
      cbo.cboSingleWeight = weightSingle;
      cbo.cboMultiWeight = weightMulti;
      cbo.cboUniformWeight = weightUniform;
      // The project is marked changed only on a real difference, which leaves the unsaved state
      // untouched on no-op clicks.
      if (changed) {
         Project.getInstance().markChanged();
      }

      return changed;
   }

   /**
    * Returns true if any control was, or will be, updated. Text-field updates are queued on the
    * event thread, so the field text is still old when this returns.
    */
   private boolean pushConfigToFields() {
      boolean changed = false;
      SolverSettings solver = Project.getInstance().getSolverConfig();
      GaParams ga = Project.getInstance().getGaConfig();
      CboParams cbo = Project.getInstance().getG2Config();
      // setCheckBoxChecked and setRadioChecked are expected to report whether the control changed,
      // and that report is folded into the result.
      changed |= setCheckBoxChecked(unityBox, solver.unityEnsure);
      boolean unityAutomatic = solver.unityAutoTol;
      // Only the matching radio is selected, and the button group clears the other one.
      changed |= setRadioChecked(unityAutomatic ? unityAutoRadio : unityManualRadio, true);
      changed |= setDoubleFieldIfChanged(unityField, solver.unityTolValue);
      changed |= setCheckBoxChecked(lowerBox, solver.lowerEnsure);
      boolean lowerAutomatic = solver.lowerAutoTol;
      changed |= setRadioChecked(lowerAutomatic ? lowerAutoRadio : lowerManualRadio, true);
      changed |= setDoubleFieldIfChanged(lowerField, solver.lowerTolValue);
      changed |= setCheckBoxChecked(enhancedBox, solver.enhancedAccuracy);
      boolean realGenes = cbo.useRealGenes;
      changed |= setRadioChecked(realGenes ? realRadio : binaryRadio, true);
      changed |= setIntFieldIfChanged(generationsField, ga.generations);
      changed |= setIntFieldIfChanged(populationField, ga.populationSize);
      changed |= setIntFieldIfChanged(seedField, ga.randomSeed);
      changed |= setCheckBoxChecked(microBox, ga.useMicro);
      changed |= setCheckBoxChecked(reintroduceBox, ga.reintroduceInitial);
      boolean realModes = cbo.useRealGenes;
      boolean realmode1 = false;
      boolean realmode0 = false;
      boolean realmode2 = false;
      // With real genes, the crossover radio follows the strictly largest weight. With binary
      // genes, only the uniform-crossover flag decides between single point and uniform, so
      // multi-point is never shown.
      if (realModes) {
         realmode1 = cbo.cboSingleWeight > Math.max(cbo.cboMultiWeight, cbo.cboUniformWeight);
         realmode0 = cbo.cboMultiWeight > Math.max(cbo.cboSingleWeight, cbo.cboUniformWeight);
         realmode2 = cbo.cboUniformWeight > Math.max(cbo.cboSingleWeight, cbo.cboMultiWeight);
         int count = (realmode1 ? 1 : 0) + (realmode0 ? 1 : 0) + (realmode2 ? 1 : 0);
         // No strictly largest weight, as with all weights at 0 or single and multi both at 20,
         // falls back to single point.
         if (count == 0) {
            realmode1 = true;
         } else if (count > 1) {
            realmode0 = false;
            realmode2 = false;
         }
      } else {
         realmode1 = !ga.useUniformCrossover;
      }

      // With realmode1 and realmode0 both false, the uniform radio is selected.
      changed |= setRadioChecked(realmode1 ? singleRadio : realmode0 ? multiRadio : uniformRadio, true);
      return changed;
   }

   /**
    * Rewrites the field only when its parsed text differs from value. An empty field parses to NaN
    * and is compared against value through LasUtils.doublesEqual.
    */
   private boolean setDoubleFieldIfChanged(JTextField field, double value) {
      if (field != null) {
         double existing = parseNumber(field.getText());
         if (!LasUtils.doublesEqual(existing, value)) {
            if (this.numberFormatter == null) {
               this.numberFormatter = NumberFormat.getNumberInstance();
               this.numberFormatter.setMaximumFractionDigits(8);
            }

            String text = this.numberFormatter.format(value);
            // Deferred to the event thread, because this can run from message callbacks that are
            // not on it.
            SwingUtilities.invokeLater(new TextComponentTask(field, text, this));
            return true;
         }
      }

      return false;
   }

   private boolean setIntFieldIfChanged(JTextField field, int value) {
      if (field != null) {
         // Unparsable or empty text reads as -1. For example, an empty generations field with a
         // stored value of 50 compares -1 against 50 and schedules the text "50".
         int existing = IniFile.toInt(field.getText(), -1);
         if (existing != value) {
            String text = String.valueOf(value);
            SwingUtilities.invokeLater(new TextComponentTask(field, text, this));
            return true;
         }
      }

      return false;
   }

   /**
    * Returns NaN for empty text, for text that yields no numbers, and after any exception, which
    * callers treat as "keep the stored value".
    */
   private double parseNumber(String text) {
      Double value = Double.NaN;

      try {
         if (!MathUtil.isEmpty(text)) {
            if (this.numberParser == null) {
               this.numberParser = NumberFormat.getNumberInstance();
            }

            // Text can yield several numbers. Their mean is returned, so the field effectively
            // accepts more than one value.
            double[] doubles = MathUtil.parseDoubles(text, false, false, this.numberParser);
            if (doubles.length > 0) {
               value = MathUtil.mean(doubles);
            }
         }
      } catch (Exception ex) {
         AppLog.logException("WQ2e4U6i8V7J|Gl/f43~S8ybv<LVI=w#C5.'DH%", ex);
      }

      return value;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      try {
         // Commands are lowercased before matching, so the comparisons below use lowercase
         // literals.
         String cmd = e.getActionCommand().toLowerCase();
         // Sends an asynchronous context message naming the command before it is handled.
         MessageBuilder.of(
               "005_Context",
               new StringBuilder("M3_2_3_2_ConfigurePanel: ").append(cmd).toString()
            )
            .setRetries(-3)
            .setSync(false)
            .send();
         // Resets all three configuration objects and the wavelet. The wavelet reset runs even
         // when nothing else changed and does not count toward the change flag.
         if ("cfg_defaults".equals(cmd)) {
            boolean changed = false;
            SolverSettings solver = Project.getInstance().getSolverConfig();
            GaParams ga = Project.getInstance().getGaConfig();
            CboParams cbo = Project.getInstance().getG2Config();
            changed |= solver.resetDefaults();
            changed |= ga.resetDefaults();
            changed |= cbo.resetDefaults();
            Project.getInstance().getWavelet().reset();
            if (changed) {
               Project.getInstance().markChanged();
            }

            // The controls are refreshed and an update is posted only when a reset actually
            // altered something.
            if (changed) {
               this.pushConfigToFields();
               this.publishUpdate();
            }
         } else if ("cfg_change".equals(cmd)) {
            boolean changed = this.readFieldsIntoConfig();
            if (changed) {
               this.publishUpdate();
            }
         } else if ("cfg_apply".equals(cmd)) {
            this.readFieldsIntoConfig();
            this.publishUpdate();
         } else {
            System.out.println(new StringBuilder("Unknown cmd ").append(cmd).toString());
         }
      } catch (Exception ex) {
         AppLog.logException("TN/b1R3f5S4GyDi,c10{P5v_!]IRFY<?s/LvrEX\"", ex);
      }
   }

   /**
    * Both insert and remove events trigger the same sync, so deleting digits also updates the
    * configuration once the remaining text is valid.
    */
   @Override
   public final void insertUpdate(DocumentEvent e) {
      this.syncFieldsToConfig();
   }

   @Override
   public final void removeUpdate(DocumentEvent e) {
      this.syncFieldsToConfig();
   }

   /**
    * Copies only the two tolerances, the generation and population counts and the seed. Unlike
    * readFieldsIntoConfig, it leaves checkboxes, radios and forced values alone and writes nothing
    * for invalid text. A half-typed entry such as "0" for generations is simply ignored until it
    * becomes positive.
    */
   private void syncFieldsToConfig() {
      try {
         boolean changed = false;
         SolverSettings solver = Project.getInstance().getSolverConfig();
         GaParams ga = Project.getInstance().getGaConfig();
         double unity = this.parseNumber(unityField.getText());
         // Each value is written only when it is finite and differs from the stored one, so text
         // set by pushConfigToFields to the stored value produces no change.
         if (LasUtils.isFiniteValue(unity) && LasUtils.doublesDiffer(unity, solver.unityTolValue)) {
            solver.unityTolValue = unity;
            changed = true;
         }

         double lower = this.parseNumber(lowerField.getText());
         if (LasUtils.isFiniteValue(lower) && LasUtils.doublesDiffer(lower, solver.lowerTolValue)) {
            solver.lowerTolValue = lower;
            changed = true;
         }

         int gens = IniFile.toInt(generationsField.getText(), -1);
         if (gens > 0 && gens != ga.generations) {
            ga.generations = gens;
            changed = true;
         }

         int pop = IniFile.toInt(populationField.getText(), -1);
         if (pop > 0 && pop != ga.populationSize) {
            ga.populationSize = pop;
            changed = true;
         }

         // A seed of 0, or unparsable seed text, is treated as "no value" and never stored.
         int seed = IniFile.toInt(seedField.getText(), 0);
         if (seed != 0 && seed != ga.randomSeed) {
            ga.randomSeed = seed;
            changed = true;
         }

         // markChanged and publishUpdate run together here, after all five fields have been
         // checked, so several edited values produce a single update.
         if (changed) {
            Project.getInstance().markChanged();
            this.publishUpdate();
         }
      } catch (Exception ex) {
         AppLog.logException("YS4g6W8k:X9L~In1h65!U:{d=dNs*fR5.'^Z^Jq[>70MQs'", ex);
         return;
      }
   }

   /**
    * Handles the two keys registered in the constructor, after forwarding every message to the
    * base panel.
    */
   @Override
   public final void accept(Object key, Object value) {
      MessageBuilder.of("005_Context", new StringBuilder("M3_2_3_2_ConfigurePanel: ").append(key).toString())
         .setRetries(-3)
         .setSync(false)
         .send();
      super.accept(key, value);

      try {
         // A loaded configuration only refreshes the controls and is not published again, which
         // avoids echoing the load back as an update.
         if ("107_Loaded_Configurations".equals(key)) {
            this.pushConfigToFields();
         } else if ("400_Apply_Configurations".equals(key)) {
            boolean changed = this.readFieldsIntoConfig();
            if (changed) {
               this.publishUpdate();
            }
         }
      } catch (Exception ex) {
         AppLog.logException("mgH{JkL NlM`3]#E|JI5iN0xu\\](gmsAhZxxKh;", ex);
      }
   }
}
