/*
 * Holds boolean, integer and double settings (keep and combine counts and proportions, and a
 * weight plus its own parameters for each cbo variant), fills them from child elements of an
 * XmlNode, and can test for or restore one fixed set of defaults. The constructor calls
 * resetDefaults, so the zero field initializers never outlive construction. The same default
 * values are written three times: as the comparisons in isEmpty, as the assignments in
 * resetDefaults, and as the fallback strings in load, so changing one default means changing all
 * three for isEmpty to stay consistent.
 */
package app.model;

import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

public final class CboParams {
	
	/**
	 * Fields are public and mutable, and callers read and write them directly; the false and zero
	 * initializers are overwritten in the constructor.
	 */
	public boolean useRealGenes = false;
	public int avgCentrality = 0;
	public int keepMin = 0, combineMin = 0;
	public double keepAvgProportion = 0.0, combineAvgProportion = 0.0, twoChildProb = 0.0;
	/**
	 * Of the cbo weights only Single (20.0) and Randomize (1.0) default above zero.
	 * cboAverageRelDiffLim is not touched by isEmpty, resetDefaults or load, so it keeps its 0.0
	 * initializer unless a caller sets it.
	 */
	public double cboSingleWeight = 0.0, cboSingleAvgFirst = 0.0,
		cboMultiWeight = 0.0, cboMultiAvgCrossPts = 0.0,
		cboUniformWeight = 0.0, cboUniformAvgFirst = 0.0, cboUniformMixProb = 0.0,
		cboMixingWeight = 0.0, cboMixingAvgFirst = 0.0,
		cboAverageWeight = 0.0, cboAverageAvgFirst = 0.0, cboAverageRelDiffLim = 0.0,
		cboCommonWeight = 0.0, cboCommonRelDiffLim = 0.0,
		cboCopyWeight = 0.0, 
		cboRandomizeWeight = 0.0;
	
	
	/**
	 * The result of resetDefaults is ignored here; on a new object it is true, because
	 * useRealGenes starts false while its default is true.
	 */
	public CboParams() {
		resetDefaults();
	}
	
	
	/**
	 * True means every checked field equals the value resetDefaults assigns, not that fields are
	 * zero or unset. Doubles are compared through LasUtils.doublesEqual rather than ==.
	 */
	public final boolean isEmpty() {
		return (useRealGenes == true) &&
			   (avgCentrality == 1) &&
			   (keepMin == 2) &&
			   (combineMin == 8) &&
			   (LasUtils.doublesEqual(0.1, keepAvgProportion)) &&
			   (LasUtils.doublesEqual(0.5, combineAvgProportion)) &&
			   (LasUtils.doublesEqual(0.8, twoChildProb)) &&
			   (LasUtils.doublesEqual(20.0, cboSingleWeight)) &&
			   (LasUtils.doublesEqual(0.5, cboSingleAvgFirst)) &&
			   (LasUtils.doublesEqual(0.0, cboMultiWeight)) &&
			   (LasUtils.doublesEqual(4.0, cboMultiAvgCrossPts)) &&
			   (LasUtils.doublesEqual(0.0, cboUniformWeight)) &&
			   (LasUtils.doublesEqual(0.5, cboUniformAvgFirst)) &&
			   (LasUtils.doublesEqual(0.05, cboUniformMixProb)) &&
			   (LasUtils.doublesEqual(0.0, cboMixingWeight)) &&
			   (LasUtils.doublesEqual(0.5, cboMixingAvgFirst)) &&
			   (LasUtils.doublesEqual(0.0, cboAverageWeight)) &&
			   (LasUtils.doublesEqual(0.5, cboAverageAvgFirst)) &&
			   (LasUtils.doublesEqual(0.0, cboCommonWeight)) &&
			   (LasUtils.doublesEqual(0.1, cboCommonRelDiffLim)) &&
			   (LasUtils.doublesEqual(0.0, cboCopyWeight)) &&
			   (LasUtils.doublesEqual(1.0, cboRandomizeWeight));
	}
	
	
	/**
	 * The isEmpty snapshot is taken before any assignment, so the result tells whether anything
	 * differed from the defaults. For example, after keepMin is set to 5 this returns true and
	 * keepMin goes back to 2; a second call then returns false.
	 */
	public final boolean resetDefaults() {
		final boolean changed = (isEmpty() == false);
		useRealGenes = true;
		avgCentrality = 1;
		keepMin = 2;
		combineMin = 8;
		keepAvgProportion = 0.1;
		combineAvgProportion = 0.5;
		twoChildProb = 0.8;
		cboSingleWeight = 20.0;
		cboSingleAvgFirst = 0.5;
		cboMultiWeight = 0.0;
		cboMultiAvgCrossPts = 4.0;
		cboUniformWeight = 0.0;
		cboUniformAvgFirst = 0.5;
		cboUniformMixProb = 0.05;
		cboMixingWeight = 0.0;
		cboMixingAvgFirst = 0.5;
		cboAverageWeight = 0.0;
		cboAverageAvgFirst = 0.5;
		cboCommonWeight = 0.0;
		cboCommonRelDiffLim = 0.1;
		cboCopyWeight = 0.0;
		cboRandomizeWeight = 1.0;
		return changed;
	}
	
	
	public final void load(XmlNode node) {
		if (node != null) {
			String val;
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Use_Real_Genes"), "true");
			useRealGenes = IniFile.toBoolean(val);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Avgs_Centrality"), "1");
			avgCentrality = IniFile.toInt(val, 0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Keep_Min"), "2");
			keepMin = IniFile.toInt(val, 0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Combine_Min"), "8");
			combineMin = IniFile.toInt(val, 0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Keep_Avg_Proport"), "0.1");
			keepAvgProportion = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Combine_Avg_Proport"), "0.5");
			combineAvgProportion = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Two_Child_Prob"), "0.8");
			twoChildProb = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Single_Weight"), "20");
			cboSingleWeight = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Single_Avg_First"), "0.5");
			cboSingleAvgFirst = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Multi_Weight"), "0");
			cboMultiWeight = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Multi_Avg_Cross_Pts"), "4");
			cboMultiAvgCrossPts = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Uniform_Weight"), "0");
			cboUniformWeight = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Uniform_Avg_First"), "0.5");
			cboUniformAvgFirst = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Uniform_Mix_Prob"), "0.05");
			cboUniformMixProb = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Mixing_Weight"), "0");
			cboMixingWeight = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Mixing_Avg_First"), "0.5");
			cboMixingAvgFirst = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Average_Weight"), "0");
			cboAverageWeight = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Average_Avg_First"), "0.5");
			cboAverageAvgFirst = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Common_Weight"), "0");
			cboCommonWeight = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Common_Rel_Diff_Lim"), "0.1");
			cboCommonRelDiffLim = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Copy_Weight"), "0");
			cboCopyWeight = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("G2_Cbo_Randomize_Weight"), "1");
			cboRandomizeWeight = IniFile.toDouble(val, 0.0);
			
		}
		return;
	}
	
	
}
