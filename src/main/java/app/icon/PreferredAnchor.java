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
      if (anchor.getKind()==ValueKind.CONSTANT)
         extent = anchor.getConstant()==SizeType.ALL? available : preferred;
      else if (anchor.getKind()==ValueKind.FIXED)
         extent = anchor.getFixed();
      else if (anchor.getKind()==ValueKind.PROPORTIONAL)
         extent = anchor.proportionOf(available);
      return Math.min(Math.max(0, extent), available);
   }
}
