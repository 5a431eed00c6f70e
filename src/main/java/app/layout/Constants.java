package app.layout;

public final class Constants {
  // Product names
  private static final String[] names = { 
      "Gondolin", "WrmClient",  "WrexClient",   "TallShips",
      "GCPrtClient", "IrStandardServer"
    };

  // Numeric ids matching the names above
  private static final long[] ids = {
      954181615351L, 954181462315L, 954788637534L, 959359646108L,
      971815320877L, 994949359213L     
  };

  /** Permutation of the indices 0 to 31. */
  private static final int[] order = { 
                27, 20, 5, 10, 16,      2, 30, 18, 17,     26, 11, 21,  0,     7, 8, 12,  1,
                15, 22, 6, 14,      9, 25, 13,  3,     28, 23, 19,  4,    24, 29, 31 };
}
