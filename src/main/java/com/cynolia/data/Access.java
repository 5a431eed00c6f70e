package com.cynolia.data;

/**
 * Declare mutative and non-mutative access types.
 */
public final class Access {
    public static final int READ = 1;
    public static final int WRITE = 2;
    
    private static final int[] codes = new int[] { READ, WRITE };
}
