package app.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JCheckBox;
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

public final class ConfigurePanel extends BasePanel implements PairCallback, ActionListener {
   private NumberFormat numberParser;
   private NumberFormat numberFormatter;

   @Override
   protected final void onEditableChanged() {
      SwingUtilities.invokeLater(new TaskChain(
         new MultiEnabledUpdateTask(isEditable2(), null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null)));
   }

   @Override
   protected final void setApplied(boolean applied) {
      super.setApplied(true);
   }

   private void publishUpdate() {
      InfoCoordinator.postWithPriority("401_Update_Configurations", " ", -1, false);
      ConfigurePanel self = this;
      super.setApplied(true);
   }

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
      boolean unityEnsure = ((JCheckBox)null).isSelected();
      boolean unityAutomatic = ((JRadioButton)null).isSelected();
      double unityTol = parseNumber(((JTextField)null).getText());
      boolean lowerEnsure = ((JCheckBox)null).isSelected();
      boolean lowerAutomatic = ((JRadioButton)null).isSelected();
      double lowerTol = parseNumber(((JTextField)null).getText());
      boolean enhanced = ((JCheckBox)null).isSelected();
      int gens = IniFile.toInt(((JTextField)null).getText(), ga.generations);
      int pop = IniFile.toInt(((JTextField)null).getText(), ga.populationSize);
      int seed = IniFile.toInt(((JTextField)null).getText(), ga.randomSeed);
      boolean micro = ((JCheckBox)null).isSelected();
      boolean reintroduce = ((JCheckBox)null).isSelected();
      boolean realmode1 = ((JRadioButton)null).isSelected();
      boolean realmode0 = ((JRadioButton)null).isSelected();
      boolean realmode2 = ((JRadioButton)null).isSelected();
      boolean realModes = ((JRadioButton)null).isSelected();
      double weightSingle = realmode1 ? 20 : 0;
      double weightMulti = realmode0 ? 20 : 0;
      double weightUniform = realmode2 ? 20 : 0;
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
      ga.useUniformCrossover = !realmode1;
      ga.reintroduceInitial = reintroduce;
      cbo.useRealGenes = realModes;
      cbo.cboSingleWeight = weightSingle;
      cbo.cboMultiWeight = weightMulti;
      cbo.cboUniformWeight = weightUniform;
      if (changed) {
         Project.getInstance().markChanged();
      }

      return changed;
   }

   private boolean pushConfigToFields() {
      boolean changed = false;
      SolverSettings solver = Project.getInstance().getSolverConfig();
      GaParams ga = Project.getInstance().getGaConfig();
      CboParams cbo = Project.getInstance().getG2Config();
      changed |= setCheckBoxChecked((JCheckBox)null, solver.unityEnsure);
      boolean unityAutomatic = solver.unityAutoTol;
      changed |= setRadioChecked((JRadioButton)null, true);
      changed |= setDoubleFieldIfChanged(null, solver.unityTolValue);
      changed |= setCheckBoxChecked(null, solver.lowerEnsure);
      boolean lowerAutomatic = solver.lowerAutoTol;
      changed |= setRadioChecked(null, true);
      changed |= setDoubleFieldIfChanged(null, solver.lowerTolValue);
      changed |= setCheckBoxChecked(null, solver.enhancedAccuracy);
      boolean realGenes = cbo.useRealGenes;
      changed |= setRadioChecked(null, true);
      changed |= setIntFieldIfChanged(null, ga.generations);
      changed |= setIntFieldIfChanged(null, ga.populationSize);
      changed |= setIntFieldIfChanged(null, ga.randomSeed);
      changed |= setCheckBoxChecked(null, ga.useMicro);
      changed |= setCheckBoxChecked(null, ga.reintroduceInitial);
      boolean realModes = cbo.useRealGenes;
      boolean realmode1 = false;
      boolean realmode0 = false;
      boolean realmode2 = false;
      if (realModes) {
         realmode1 = cbo.cboSingleWeight > Math.max(cbo.cboMultiWeight, cbo.cboUniformWeight);
         realmode0 = cbo.cboMultiWeight > Math.max(cbo.cboSingleWeight, cbo.cboUniformWeight);
         realmode2 = cbo.cboUniformWeight > Math.max(cbo.cboSingleWeight, cbo.cboMultiWeight);
         int count = (realmode1 ? 1 : 0) + (realmode0 ? 1 : 0) + (realmode2 ? 1 : 0);
         if (count == 0) {
            realmode1 = true;
         } else if (count > 1) {
            realmode0 = false;
            realmode2 = false;
         }
      } else {
         realmode1 = !ga.useUniformCrossover;
      }

      changed |= setRadioChecked((JRadioButton)null, true);
      return changed;
   }

   private boolean setDoubleFieldIfChanged(JTextField field, double value) {
      if (field != null) {
         double existing = parseNumber(field.getText());
         if (!LasUtils.doublesEqual(existing, value)) {
            if (this.numberFormatter == null) {
               this.numberFormatter = NumberFormat.getNumberInstance();
               this.numberFormatter.setMaximumFractionDigits(8);
            }

            String text = this.numberFormatter.format(value);
            SwingUtilities.invokeLater(new TextComponentTask(field, text, this));
            return true;
         }
      }

      return false;
   }

   private boolean setIntFieldIfChanged(JTextField field, int value) {
      if (field != null) {
         int existing = IniFile.toInt(field.getText(), -1);
         if (existing != value) {
            String text = String.valueOf(value);
            SwingUtilities.invokeLater(new TextComponentTask(field, text, this));
            return true;
         }
      }

      return false;
   }

   private double parseNumber(String text) {
      Double value = Double.NaN;

      try {
         if (!MathUtil.isEmpty(text)) {
            if (this.numberParser == null) {
               this.numberParser = NumberFormat.getNumberInstance();
            }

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
         String cmd = e.getActionCommand().toLowerCase();
         MessageBuilder.of(
               "005_Context",
               new StringBuilder("M3_2_3_2_ConfigurePanel: ").append(cmd).toString()
            )
            .setRetries(-3)
            .setSync(false)
            .send();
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

   @Override
   public final void insertUpdate(DocumentEvent e) {
      this.syncFieldsToConfig();
   }

   @Override
   public final void removeUpdate(DocumentEvent e) {
      this.syncFieldsToConfig();
   }

   private void syncFieldsToConfig() {
      try {
         boolean changed = false;
         SolverSettings solver = Project.getInstance().getSolverConfig();
         GaParams ga = Project.getInstance().getGaConfig();
         double unity = this.parseNumber(((JTextField)null).getText());
         if (LasUtils.isFiniteValue(unity) && LasUtils.doublesDiffer(unity, solver.unityTolValue)) {
            solver.unityTolValue = unity;
            changed = true;
         }

         double lower = this.parseNumber(((JTextField)null).getText());
         if (LasUtils.isFiniteValue(lower) && LasUtils.doublesDiffer(lower, solver.lowerTolValue)) {
            solver.lowerTolValue = lower;
            changed = true;
         }

         int gens = IniFile.toInt(((JTextField)null).getText(), -1);
         if (gens > 0 && gens != ga.generations) {
            ga.generations = gens;
            changed = true;
         }

         int pop = IniFile.toInt(((JTextField)null).getText(), -1);
         if (pop > 0 && pop != ga.populationSize) {
            ga.populationSize = pop;
            changed = true;
         }

         int seed = IniFile.toInt(((JTextField)null).getText(), 0);
         if (seed != 0 && seed != ga.randomSeed) {
            ga.randomSeed = seed;
            changed = true;
         }

         if (changed) {
            Project.getInstance().markChanged();
            this.publishUpdate();
         }
      } catch (Exception ex) {
         AppLog.logException("YS4g6W8k:X9L~In1h65!U:{d=dNs*fR5.'^Z^Jq[>70MQs'", ex);
         return;
      }
   }

   @Override
   public final void accept(Object key, Object value) {
      MessageBuilder.of("005_Context", new StringBuilder("M3_2_3_2_ConfigurePanel: ").append(key).toString())
         .setRetries(-3)
         .setSync(false)
         .send();
      super.accept(key, value);

      try {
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
