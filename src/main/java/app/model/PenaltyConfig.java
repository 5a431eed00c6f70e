/*
 * Builds a fixed set of named Penalty objects with default settings, along with scoring
 * coefficients and rock-physics options, and groups the penalties into a sample list and a model
 * list. The constructor creates each Penalty exactly once. clear and fromRecord then change those
 * same objects through Penalty.update and Penalty.fromRecord, so the two lists keep pointing at
 * the current settings and never need rebuilding. The default numbers appear twice, in the
 * constructor and in clear, and must be kept in step. fromRecord reads each penalty from its own
 * child node, with a separate tag for each mild and severe variant.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import app.ini.IniFile;
import markup.parse.XmlNode;

/**
 * This is a class that holds methods for correctly initializing and creating 
 * the entire suite of potential Penalty instances that can be used,
 * including links to all the predefined penalties. This class also keeps
 * internal lists of all the sample & model penalties.
 *
 */
public final class PenaltyConfig {

	/**
	 * The field initializers are overwritten by the constructor. useCloseBonus, for example,
	 * starts false here but is set to true in the constructor, in clear and as the string default
	 * in fromRecord.
	 */
	public boolean enforceRockPhysics = false;
	public boolean advancedRockPhysics = false;
	public boolean useCloseBonus = false;
	public double coeffBaseError = 1.0;
	public double coeffBaseTimesPenalty = 10.0;
	public double coeffPenalty = 10.0;
	public double coeffFlagPenalty = 1.0;
	public double coeffFlagNoPenalty = 0.0;

	/**
	 * Every Penalty field is non-null once the constructor finishes. clear and fromRecord call
	 * methods on them without checking, so setting one to null would throw a NullPointerException
	 * there.
	 */
	public Penalty fractionViolation = null;
	public Penalty severeFractionViolation = null;
	public Penalty liquidViolation = null;
	public Penalty severeLiquidViolation = null;
	public Penalty solidsViolation = null;

	public Penalty reussMViolation = null;
	public Penalty voigtMViolation = null;
	public Penalty reussMuViolation = null;
	public Penalty voigtMuViolation = null;
	public Penalty reussKViolation = null;
	public Penalty voigtKViolation = null;

	/**
	 * The Hashin-Shtrikman penalties come as lower and upper pairs for Mu and for K, alongside the
	 * Reuss and Voigt pairs above.
	 */
	public Penalty hashinShtrikmanMuLower = null;
	public Penalty hashinShtrikmanMuUpper = null;
	public Penalty hashinShtrikmanKLower = null;
	public Penalty hashinShtrikmanKUpper = null;

	public Penalty seismicCorrViolation = null;
	public Penalty severeSeismicCorrViolation = null;

	public Penalty modelInequalityViolation = null;
	public Penalty severeModelInequalityViolation = null;

	public Penalty coefficientViolation = null;
	public Penalty severeCoefficientViolation = null;

	public Penalty matrixViolation = null;
	public Penalty severeMatrixViolation = null;

	/**
	 * Raw lists holding the same Penalty objects as the fields, not copies. After construction the
	 * sample list has 19 entries and the model list has 4.
	 */
	private List samplePenalties = null;
	private List modelPenalties = null;

	public PenaltyConfig() {

		// These option values must match clear and the string defaults in fromRecord, so a reset
		// and a load from a record lacking these children give the same settings.
		this.enforceRockPhysics = false;
		this.advancedRockPhysics = false;
		this.useCloseBonus = true;
		this.coeffBaseError = 1.0;
		this.coeffBaseTimesPenalty = 10.0;
		this.coeffPenalty = 10.0;
		this.coeffFlagNoPenalty = 0.0;
		this.coeffFlagPenalty = 1.0;

		// The Penalty arguments are name, description, use, value, hasThreshold, threshold,
		// hasQuality and quality, in that order.
		this.fractionViolation = new Penalty("Fraction Violation",
											 "Predicted fraction is more negative than a small threshold",
											  true, 1.0,
											  true, -0.01,
											  true, 0.0);

		// Each mild and severe pair here differs in value, threshold and quality. For fractions,
		// mild is 1.0 with threshold -0.01 and quality 0.0, and severe is 9.0 with threshold -0.1
		// and quality 1.0.
		this.severeFractionViolation = new Penalty("Severe Fraction Violation",
												"Predicted fraction is more negative than a large threshold",
												true, 9.0,
												true, -0.1,
												true, 1.0);

		this.liquidViolation = new Penalty("Liquid Violation",
										   "Predicted total liquid exceeds a small threshold",
										   true, 1.0,
										   true, 0.45,
										   true, 0.0);

		// The liquid pair follows the same pattern, with thresholds of 0.45 for mild and 0.55 for
		// severe.
		this.severeLiquidViolation = new Penalty("Severe Liquid Violation",
											"Predicted total liquid exceeds a large threshold",
											true, 9.0,
											true, 0.55,
											true, 1.0);

		// The solids penalty and the Reuss, Voigt and Hashin-Shtrikman bound penalties all start
		// unused, with value 90.0, no threshold and quality 1.0. Some descriptions are HTML markup
		// strings, and toRecord writes them out as they are.
		this.solidsViolation = new Penalty("Solids Violation",
										"<html><body>Sample violates M<sub>solid</sub> &ge; M<sub>rock</sub></body></html>",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.reussMViolation = new Penalty("Reuss M Violation",
										"Sample violates Reuss lower bound for p-wave modulus M",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.voigtMViolation = new Penalty("Voigt M Violation",
										"Sample violates Voigt upper bound for p-wave modulus M",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.reussMuViolation = new Penalty("Reuss Mu Violation",
										"Sample violates Reuss lower bound for shear modulus Mu",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.voigtMuViolation = new Penalty("Voigt Mu Violation",
										"Sample violates Voigt upper bound for shear modulus Mu",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.reussKViolation = new Penalty("Reuss K Violation",
										"Sample violates Reuss lower bound for bulk modulus K",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.voigtKViolation = new Penalty("Voigt K Violation",
										"Sample violates Voigt upper bound for bulk modulus K",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.hashinShtrikmanMuLower = new Penalty("Hashin-Shtrikman Mu Lower Bound",
											   "Sample violates Hashin-Shtrikman lower bound for shear modulus Mu",
												false, 90.0,
												false, 0.0,
												true, 1.0);

		this.hashinShtrikmanMuUpper = new Penalty("Hashin-Shtrikman Mu Upper Bound",
											"Sample violates Hashin-Shtrikman upper bound for shear modulus Mu",
											false, 90.0,
											false, 0.0,
											true, 1.0);

		this.hashinShtrikmanKLower = new Penalty("Hashin-Shtrikman K Lower Bound",
											"Sample violates Hashin-Shtrikman lower bound for bulk modulus K",
											false, 90.0,
											false, 0.0,
											true, 1.0);

		this.hashinShtrikmanKUpper = new Penalty("Hashin-Shtrikman K Upper Bound",
											"Sample violates Hashin-Shtrikman upper bound for bulk modulus K",
											false, 90.0,
											false, 0.0,
											true, 1.0);

		// The mild seismic penalty starts unused even though it carries a threshold. Its threshold
		// of 0.6 is higher than the severe one's 0.45.
		this.seismicCorrViolation = new Penalty("Seismic Corr. Violation",
											 "Correlation between raw and computed seismic below large threshold",
											 false, 1.0,
											 true, 0.6,
											 true, 0.0);

		this.severeSeismicCorrViolation = new Penalty("Severe Seismic Corr. Violation",
												"Correlation between raw and computed seismic below small threshold",
												false, 90.0,
												true, 0.45,
												true, 1.0);

		// The model-inequality pair starts in use, with mild 10.0 at threshold 0.1 and severe 90.0
		// at threshold 1.0.
		this.modelInequalityViolation = new Penalty("Model Inequality Violation",
											"Sample violates a model inequality by a small tolerance factor",
											true, 10.0,
											true, 0.1,
											true, 0.0);

		this.severeModelInequalityViolation = new Penalty("Severe Model Inequality Violation",
											"Sample violates a model inequality by a large tolerance factor",
											true, 90.0,
											true, 1.0,
											true, 1.0);

		// The four model penalties have quality switched off (hasQuality false), and their values
		// are 1.01 for mild and 1.05 for severe.
		this.coefficientViolation = new Penalty("Coefficient Violation",
												"Coefficient value within large threshld percent of extreme",
												true, 1.01,
												true, 5.0,
												false, 0.0);

		this.severeCoefficientViolation = new Penalty("Severe Coefficient Violation",
												"Coefficient value within small threshld percent of extreme",
												true, 1.05,
												true, 1.0,
												false, 0.0);

		this.matrixViolation = new Penalty("Matrix Violation",
										"<html><body>Log<sub>10</sub> of matrix condition number exceeds small threshold</body></html>",
										true, 1.01,
										true, 6.0,
										false, 0.0);

		this.severeMatrixViolation = new Penalty("Severe Matrix Violation",
										"<html><body>Log<sub>10</sub> of matrix condition number exceeds large threshold</body></html>",
										true, 1.05,
										true, 10.0,
										false, 0.0);

		// The list order differs from the field order: the model-inequality pair follows the
		// liquid pair, ahead of solids and the bound penalties.
		this.samplePenalties = new ArrayList();
		this.samplePenalties.add(this.fractionViolation);
		this.samplePenalties.add(this.severeFractionViolation);
		this.samplePenalties.add(this.liquidViolation);
		this.samplePenalties.add(this.severeLiquidViolation);
		this.samplePenalties.add(this.modelInequalityViolation);
		this.samplePenalties.add(this.severeModelInequalityViolation);
		this.samplePenalties.add(this.solidsViolation);
		this.samplePenalties.add(this.reussMViolation);
		this.samplePenalties.add(this.voigtMViolation);
		this.samplePenalties.add(this.reussMuViolation);
		this.samplePenalties.add(this.voigtMuViolation);
		this.samplePenalties.add(this.reussKViolation);
		this.samplePenalties.add(this.voigtKViolation);
		this.samplePenalties.add(this.hashinShtrikmanMuLower);
		this.samplePenalties.add(this.hashinShtrikmanMuUpper);
		this.samplePenalties.add(this.hashinShtrikmanKLower);
		this.samplePenalties.add(this.hashinShtrikmanKUpper);
		this.samplePenalties.add(this.seismicCorrViolation);
		this.samplePenalties.add(this.severeSeismicCorrViolation);

		// The model list holds the coefficient and matrix pairs, mild before severe, matching the
		// PNLTY_Model tags read in fromRecord.
		this.modelPenalties = new ArrayList();
		this.modelPenalties.add(this.coefficientViolation);
		this.modelPenalties.add(this.severeCoefficientViolation);
		this.modelPenalties.add(this.matrixViolation);
		this.modelPenalties.add(this.severeMatrixViolation);
	}
	
	/**
	 * Restores every option and penalty to its default by calling update on the existing objects.
	 * This keeps samplePenalties, modelPenalties and any outside reference to a penalty valid,
	 * which assigning new Penalty objects would not.
	 */
	public final void clear() {

		this.enforceRockPhysics = false;
		this.advancedRockPhysics = false;
		this.useCloseBonus = true;
		this.coeffBaseError = 1.0;
		this.coeffBaseTimesPenalty = 10.0;
		this.coeffPenalty = 10.0;
		this.coeffFlagNoPenalty = 0.0;
		this.coeffFlagPenalty = 1.0;

		// Each update repeats the constructor's arguments for the same field, so a change to one
		// default must be made in both places.
		this.fractionViolation.update("Fraction Violation",
										"Predicted fraction is more negative than a small threshold",
										true, 1.0,
										true, -0.01,
										true, 0.0);

		this.severeFractionViolation.update("Severe Fraction Violation",
												"Predicted fraction is more negative than a large threshold",
												true, 9.0,
												true, -0.1,
												true, 1.0);

		this.liquidViolation.update("Liquid Violation",
										"Predicted total liquid exceeds a small threshold",
										true, 1.0,
										true, 0.45,
										true, 0.0);

		this.severeLiquidViolation.update("Severe Liquid Violation",
											"Predicted total liquid exceeds a large threshold",
											true, 9.0,
											true, 0.55,
											true, 1.0);

		this.solidsViolation.update("Solids Violation",
										"<html><body>Sample violates M<sub>solid</sub> &ge; M<sub>rock</sub></body></html>",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.reussMViolation.update("Reuss M Violation",
										"Sample violates Reuss lower bound for p-wave modulus M",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.voigtMViolation.update("Voigt M Violation",
										"Sample violates Voigt upper bound for p-wave modulus M",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.reussMuViolation.update("Reuss Mu Violation",
										"Sample violates Reuss lower bound for shear modulus Mu",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.voigtMuViolation.update("Voigt Mu Violation",
										"Sample violates Voigt upper bound for shear modulus Mu",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.reussKViolation.update("Reuss K Violation",
										"Sample violates Reuss lower bound for bulk modulus K",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.voigtKViolation.update("Voigt K Violation",
										"Sample violates Voigt upper bound for bulk modulus K",
										false, 90.0,
										false, 0.0,
										true, 1.0);

		this.hashinShtrikmanMuLower.update("Hashin-Shtrikman Mu Lower Bound",
											   "Sample violates Hashin-Shtrikman lower bound for shear modulus Mu",
												false, 90.0,
												false, 0.0,
												true, 1.0);

		this.hashinShtrikmanMuUpper.update("Hashin-Shtrikman Mu Upper Bound",
											"Sample violates Hashin-Shtrikman upper bound for shear modulus Mu",
											false, 90.0,
											false, 0.0,
											true, 1.0);

		this.hashinShtrikmanKLower.update("Hashin-Shtrikman K Lower Bound",
											"Sample violates Hashin-Shtrikman lower bound for bulk modulus K",
											false, 90.0,
											false, 0.0,
											true, 1.0);

		this.hashinShtrikmanKUpper.update("Hashin-Shtrikman K Upper Bound",
											"Sample violates Hashin-Shtrikman upper bound for bulk modulus K",
											false, 90.0,
											false, 0.0,
											true, 1.0);

		this.seismicCorrViolation.update("Seismic Corr. Violation",
											 "Correlation between raw and computed seismic below large threshold",
											 false, 1.0,
											 true, 0.6,
											 true, 0.0);

		this.severeSeismicCorrViolation.update("Severe Seismic Corr. Violation",
												"Correlation between raw and computed seismic below small threshold",
												false, 90.0,
												true, 0.45,
												true, 1.0);

		this.modelInequalityViolation.update("Model Inequality Violation",
											"Sample violates a model inequality by a small tolerance factor",
											true, 10.0,
											true, 0.1,
											true, 0.0);

		this.severeModelInequalityViolation.update("Severe Model Inequality Violation",
											"Sample violates a model inequality by a large tolerance factor",
											true, 90.0,
											true, 1.0,
											true, 1.0);

		// Only the name, description and numbers reset here. Flags and values for every penalty
		// come from the literals below, not from any saved state.
		this.coefficientViolation.update("Coefficient Violation",
												"Coefficient value within large threshold percent of extreme",
												true, 1.01,
												true, 5.0,
												false, 0.0);

		this.severeCoefficientViolation.update("Severe Coefficient Violation",
												"Coefficient value within small threshold percent of extreme",
												true, 1.05,
												true, 1.0,
												false, 0.0);

		this.matrixViolation.update("Matrix Violation",
										"<html><body>Log<sub>10</sub> of matrix condition number exceeds small threshold</body></html>",
										true, 1.01,
										true, 6.0,
										false, 0.0);

		this.severeMatrixViolation.update("Severe Matrix Violation",
										"<html><body>Log<sub>10</sub> of matrix condition number exceeds large threshold</body></html>",
										true, 1.05,
										true, 10.0,
										false, 0.0);
	}

	// copies from XML to fields
	public final void fromRecord(final XmlNode parent) {
		
		if (parent != null) {
			this.enforceRockPhysics = IniFile.toBoolean(IniFile.valueOrDefault(parent.getChildNamed("OPT_Enforce_RockPhysics"), "false"));
			this.advancedRockPhysics = IniFile.toBoolean(IniFile.valueOrDefault(parent.getChildNamed(
																 "OPT_Advanced_RockPhysics"),
																 "false"));
			this.useCloseBonus = IniFile.toBoolean(IniFile.valueOrDefault(parent.getChildNamed(
															"OPT_Use_Close_Bonus"),
															"true"));
			this.coeffBaseError = IniFile.toDouble(IniFile.valueOrDefault(parent.getChildNamed("Coeff_Base_Error"), "1"), 0.0);
			this.coeffBaseTimesPenalty = IniFile.toDouble(IniFile.valueOrDefault(parent.getChildNamed(
																  "Coeff_Base_Times_Penalty"),
																  "10"),
																  0.0);
			this.coeffPenalty = IniFile.toDouble(IniFile.valueOrDefault(parent.getChildNamed("Coeff_Penalty"), "10"), 0.0);
			this.coeffFlagPenalty = IniFile.toDouble(IniFile.valueOrDefault(parent.getChildNamed("Coeff_Flag_Penalty"), "1"), 0.0);
			this.coeffFlagNoPenalty = IniFile.toDouble(IniFile.valueOrDefault(parent.getChildNamed("Coeff_Flag_No_Penalty"), "0"), 0.0);

			// get the fraction, liquid and solids sample tests
			this.fractionViolation.fromRecord(parent.getChildNamed("PNLTY_Sample_Fraction_Mild"));
			// Each penalty reads from its own child tag. When Penalty.fromRecord is given null it
			// returns without changing that penalty, so a missing child keeps the current values.
			this.severeFractionViolation.fromRecord(parent.getChildNamed(
												  "PNLTY_Sample_Fraction_Severe"));
			this.liquidViolation.fromRecord(parent.getChildNamed("PNLTY_Sample_Liquid_Mild"));
			this.severeLiquidViolation.fromRecord(parent.getChildNamed("PNLTY_Sample_Liquid_Severe"));
			this.solidsViolation.fromRecord(parent.getChildNamed("PNLTY_Sample_Solids"));

			// now get the others, these all have the exact same format so call the same method
			this.reussMViolation.fromRecord(parent.getChildNamed("PNLTY_Sample_Reuss_M"));
			this.voigtMViolation.fromRecord(parent.getChildNamed("PNLTY_Sample_Voigt_M"));
			this.reussMuViolation.fromRecord(parent.getChildNamed("PNLTY_Sample_Reuss_Mu"));
			this.voigtMuViolation.fromRecord(parent.getChildNamed("PNLTY_Sample_Voigt_Mu"));
			this.reussKViolation.fromRecord(parent.getChildNamed("PNLTY_Sample_Reuss_K"));
			this.voigtKViolation.fromRecord(parent.getChildNamed("PNLTY_Sample_Voigt_K"));
			this.hashinShtrikmanMuLower.fromRecord(parent.getChildNamed("PNLTY_Sample_HashinShtrikman_Lower_Mu"));
			this.hashinShtrikmanMuUpper.fromRecord(parent.getChildNamed("PNLTY_Sample_HashinShtrikman_Upper_Mu"));
			this.hashinShtrikmanKLower.fromRecord(parent.getChildNamed("PNLTY_Sample_HashinShtrikman_Lower_K"));
			this.hashinShtrikmanKUpper.fromRecord(parent.getChildNamed("PNLTY_Sample_HashinShtrikman_Upper_K"));

			// Mild and severe variants of a penalty are always read from distinct tags ending in
			// _Mild and _Severe, never from one shared node.
			this.seismicCorrViolation.fromRecord(parent.getChildNamed(
												"PNLTY_Sample_Seismic_Correlation_Mild"));
			this.severeSeismicCorrViolation.fromRecord(parent.getChildNamed(
													"PNLTY_Sample_Seismic_Correlation_Severe"));

			// The model-inequality tags use the PNLTY_Sample prefix, matching their place in
			// samplePenalties rather than modelPenalties.
			this.modelInequalityViolation.fromRecord(parent.getChildNamed("PNLTY_Sample_Model_Inequality_Mild"));
			this.severeModelInequalityViolation.fromRecord(parent.getChildNamed(
													  "PNLTY_Sample_Model_Inequality_Severe"));

			// The PNLTY_Model tags fill the four penalties held in modelPenalties, in list order.
			this.coefficientViolation.fromRecord(parent.getChildNamed("PNLTY_Model_Coefficient_Mild"));
			this.severeCoefficientViolation.fromRecord(parent.getChildNamed("PNLTY_Model_Coefficient_Severe"));
			this.matrixViolation.fromRecord(parent.getChildNamed("PNLTY_Model_Matrix_Mild"));
			this.severeMatrixViolation.fromRecord(parent.getChildNamed("PNLTY_Model_Matrix_Severe"));
		}
	}
}
