/*
 * Mutable record of a named parameter: a string value, a numeric minimum and maximum, an index and
 * three time stamps. Each volatile field is read and written visibly across threads, but a group
 * of fields is not updated together atomically.
 */
package app.model;

/**
 * Named value with a range, an index and time stamps.
 */
public final class ParamEntry
{
   
   public final String name      ;
   public volatile String value     = null    ;
   
   public volatile double minimum = 0.0 ;
   public volatile double maximum ;
   public volatile int index     = -1 ;
   
   /**
    * All three stamps start at -1; the constructor resets start and end to -1 and leaves stamp at
    * its initial -1.
    */
   public volatile long stamp    = -1 ;
   public volatile long startStamp    = -1 ;
   public volatile long endStamp    = -1 ;
   
   
   
   public ParamEntry(
      String key,
      String value,
      double minimum,
      double maximum,
      int index
   )
   {
      this.name      = key         ;
      this.value     = value        ;
      this.minimum   = minimum      ;
      this.maximum   = maximum      ;
      this.index     = index        ;
      
      this.startStamp   = -1 ;
      this.endStamp     = -1 ;
   }
}
