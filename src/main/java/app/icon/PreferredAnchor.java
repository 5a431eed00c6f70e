package app.icon;

/**
 * Size value that determines the extent of content inside the available space, 
 * using the preferred size by default.
 */
final class PreferredAnchor extends SizeValue
{
   private PreferredAnchor()
   {
      super(SizeType.PREFERRED);
   }

   private PreferredAnchor(PreferredAnchor original)
   {
      super(original);
   }

   PreferredAnchor(byte marker)
   {
      this();
   }

   PreferredAnchor(PreferredAnchor original, byte marker)
   {
      this(original);
   }

   /**
    * Computes the extent of content inside the available space, limited to 
    * the range from 0 to the available space.
    */
   static int extent(PreferredAnchor anchor, int available, int preferred)
   {
      int extent = -1;
      if (anchor.getKind()==ValueKind.OBJECT_KIND)
         extent = anchor.getObject()==SizeType.ALL? available : preferred;
      else if (anchor.getKind()==ValueKind.INT_KIND)
         extent = anchor.getIntValue();
      else if (anchor.getKind()==ValueKind.FLOAT_KIND)
         extent = anchor.scale(available);
      return Math.min(Math.max(0, extent), available);
   }
}
