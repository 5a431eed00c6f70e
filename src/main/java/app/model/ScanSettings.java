/*
 * Plain holder of scan parameters and state flags with public, unsynchronized fields and no
 * methods. Callers read and write the fields directly, so any relation between fields is kept by
 * the code that uses them, not here.
 */
package app.model;

import java.util.Set;

import app.curve.CommonCurve;

/**
 * Mutable holder of scan settings and state.
 */
public final class ScanSettings
{
   
   public int minFrame      = 0 ;
   public int maxFrame      = 0 ;
   public int frameStep      = 0 ;
   public int bufferSize       = 0 ;
   
   public int readIndex      = 0 ;
   public int writeIndex      = 0 ;
   public int lineCount      = 0 ;
   public int[] offsets    = null ;
   
   public int channelCount   = 0 ;
   
   public boolean enabled    = false ;
   public double[][] matrix = null   ;
   public double[] vector = null   ;
   
   
   public boolean verbose      = false ;
   public boolean strict     = false ;
   
   public boolean active      = false ;
   public boolean paused     = false ;
   public boolean ready      = false ;
   public boolean dirty     = false ;
   public boolean closed      = false ;
   
   public int pageIndex      = 0 ;
   public int pageSize       = 0 ;
   public int pageCount      = 0 ;
   
   public boolean locked       = false ;
   public boolean hidden      = false ;
   public boolean visible      = false ;
   public boolean selected      = false ;
   
   public int depth      = 0  ;
   public int width         = 0  ;
   public int height         = 0  ;
   public int scale       = 0  ;
   
   public int[] indexMap         = null  ;
   public int[] lookup         = null  ;
   
   public CommonCurve[] cells      = null ;
   
   /**
    * The marks start at -1, unlike the other integer fields, which start at 0.
    */
   public int startMark   = -1  ;
   public int endMark      = -1  ;
   public int offset      = 0  ;
   
   public Set tags      = null  ;
   
   /**
    * Each instance gets its own array of nine zeroed slots.
    */
   public int[] counts   = new int [] {0,0,0,0,0,0,0,0,0} ;
   
   private double[][] cache = null ;
   private double[] cacheRow = null ;
   
   
   public String label      = null  ;
   
   /**
    * Both times start at -1.
    */
   public long startTime   = -1 ;
   public long endTime     = -1 ;
   
   public double[] weights    = null ;
   
   public double[] bias    = null ;
   
   public int mode    = 0 ;
   
   public String caption      = null  ;
   
   public String description      = null  ;
   
   
}
