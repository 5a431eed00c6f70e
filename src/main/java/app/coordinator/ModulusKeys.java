/*
 * Defines the fourteen string keys of the modulus bounds and estimates, grouped as M, MU and K
 * entries, plus a numeric comparison tolerance.
 */
package app.coordinator;

public interface ModulusKeys {

	// keys of the modulus bounds and estimates
	String[] MODULUS_KEYS=new String[] {
		"M_REUSS_MIN",
		"M_ROCK_IM",
		"M_VOIGT_MAX",
		"M_SOLID",
		"MU_REUSS_MIN",
		"MU_HS_MIN",
		"MU_ROCK_IM",
		"MU_HS_MAX",
		"MU_VOIGT_MAX",
		"K_REUSS_MIN",
		"K_HS_MIN",
		"K_ROCK_IM",
		"K_HS_MAX",
		"K_VOIGT_MAX"
	};
	double ULP_TOLERANCE=createUlpTolerance();

	static double createUlpTolerance () {
		String[] solidPair={"M_ROCK_IM","M_SOLID"};
		String[] mRange={"M_REUSS_MIN","M_ROCK_IM","M_VOIGT_MAX"};
		String[] muRange={"MU_REUSS_MIN","MU_ROCK_IM","MU_VOIGT_MAX"};
		String[] kRange={"K_REUSS_MIN","K_ROCK_IM","K_VOIGT_MAX"};
		String[] KS_INT={"K_HS_MIN","K_ROCK_IM","K_HS_MAX"};
		String[] MUS_INT={"MU_HS_MIN","MU_ROCK_IM","MU_HS_MAX"};
		// Math.ulp(1000000.0) is the gap between adjacent doubles near one million, 2^-33 or about
		// 1.16e-10.
		return Math.ulp(1000000.0d);
	}
}
