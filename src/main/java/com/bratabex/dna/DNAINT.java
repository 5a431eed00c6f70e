/*
 * Binds static native functions from the dna64 library, which is loaded once at class
 * initialization; most of them return int codes.
 */
package com.bratabex.dna;

/**
 * If dna64 cannot be loaded, initializing this class throws, so no method here can be called.
 */
public class DNAINT {

	static { System.loadLibrary("dna64"); }
	
	public static native int DNAActivate(String mode, String user, String key, String pwd);
		
	public static native int DNADeactivate(String user, String pwd);
		
	public static native int DNAValidate(String mode);
		
	public static native int DNASetCDMPathName(String mode);
		
	public static native String DNAError(int status);
		
	public static native int DNAEvaluateNow(String mode);
		
	public static native String DNAParam(String param);

	public static native int DNASendPassword(String user, String key);
	
}
