/*
 * Holds run settings (generation count, population and child sizes, crossover and mutation
 * switches with their probabilities, and a random seed), fills them from GA_ children of an
 * XmlNode, and can test for or restore one fixed default set. The constructor calls resetDefaults,
 * and each default appears in isEmpty, in resetDefaults and as a fallback string in load, which
 * have to be kept in step.
 */
package app.model;

import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

public final class GaParams {
	
	public int generations = 0;
	public int populationSize = 0, childCount = 0;
	public boolean useMicro = false;
	public boolean useElitism = false, useNiching = false, useUniformCrossover = false;
	public double crossoverProbability = 0.0;
	public boolean useCreepMutations = false;
	public double creepProbability = 0.0;
	public boolean useJumpMutations = false;
	public double jumpProbability = 0.0;
	public boolean reintroduceInitial = false;
	/**
	 * randomSeed is the only field whose initializer already equals its default; every other
	 * initializer is replaced when the constructor calls resetDefaults.
	 */
	public int randomSeed = -16791;
	
	
	/**
	 * The result is discarded; on a new object it is true, because fields such as generations
	 * start at 0 rather than 100.
	 */
	public GaParams() {
		resetDefaults();
	}
	
	
	/**
	 * True only when all fourteen fields hold the reset values; booleans must match exactly,
	 * including useNiching, useUniformCrossover and reintroduceInitial being false. The
	 * probabilities go through LasUtils.doublesEqual.
	 */
	public final boolean isEmpty() {
		return (generations == 100) &&
			   (populationSize == 20) &&
			   (childCount == 2) &&
			   (useMicro == true) &&
			   (useElitism == true) &&
			   (useNiching == false) &&
			   (useUniformCrossover == false) &&
			   (LasUtils.doublesEqual(0.5, crossoverProbability)) &&
			   (useCreepMutations == true) &&
			   (LasUtils.doublesEqual(0.05, creepProbability)) &&
			   (useJumpMutations == true) &&
			   (LasUtils.doublesEqual(0.02, jumpProbability)) &&
			   (reintroduceInitial == false) &&
			   (randomSeed == -16791);
	}
	
	
	/**
	 * Checks for differences first, then assigns. With populationSize at 30, this returns true and
	 * sets it to 20; calling it again returns false.
	 */
	public final boolean resetDefaults() {
		final boolean changed = (isEmpty() == false);
		generations = 100;
		populationSize = 20;
		childCount = 2;
		useMicro = true;
		useElitism = true;useNiching = false; useUniformCrossover = false;
		crossoverProbability = 0.5;
		useCreepMutations = true;
		creepProbability = 0.05;
		useJumpMutations = true;
		jumpProbability = 0.02;
		reintroduceInitial = false;
		randomSeed = -16791;
		return changed;
	}
	
	
	/**
	 * With a null node nothing changes. Otherwise every field is replaced from its GA_ child, with
	 * the reset default as the fallback text passed to valueOrDefault.
	 */
	public final void load(XmlNode node) {
		if (node != null) {
			String val;
			
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Generations"), "100");
			generations = IniFile.toInt(val, 0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Population_Size"), "20");
			populationSize = IniFile.toInt(val, 0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Child_Count"), "2");
			childCount = IniFile.toInt(val, 0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Use_Micro"), "true");
			useMicro = IniFile.toBoolean(val);
			
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Use_Elitism"), "true");
			useElitism = IniFile.toBoolean(val);
			
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Use_Niching"), "false");
			useNiching = IniFile.toBoolean(val);
			
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Use_Uniform_Crossover"), "false");
			useUniformCrossover = IniFile.toBoolean(val);
			
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Crossover_Probability"), "0.5");
			crossoverProbability = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Use_Creep_Mutations"), "true");
			useCreepMutations = IniFile.toBoolean(val);
			
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Creep_Probability"), "0.05");
			creepProbability = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Use_Jump_Mutations"), "true");
			useJumpMutations = IniFile.toBoolean(val);
			
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Jump_Probability"), "0.02");
			jumpProbability = IniFile.toDouble(val, 0.0);
			
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Reintroduce_Initial"), "false");
			reintroduceInitial = IniFile.toBoolean(val);
			
			// The second argument given to toInt here is 0, not the -16791 used as the fallback
			// text and as the reset default.
			val = IniFile.valueOrDefault(node.getChildNamed("GA_Random_Seed"), "-16791");
			randomSeed = IniFile.toInt(val, 0);
			
		}
		return;
	}
	
	
}
