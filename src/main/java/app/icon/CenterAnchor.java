package app.icon;

/**
 * Size value that places content of a given size inside the available space, 
 * centered by default.
 */
final class CenterAnchor extends SizeValue
{
   private CenterAnchor()
   {
      super(Alignment.CENTER);
   }

   private CenterAnchor(CenterAnchor original)
   {
      super(original);
   }

   CenterAnchor(byte marker)
   {
      this();
   }

   CenterAnchor(CenterAnchor original, byte marker)
   {
      this(original);
   }

   /**
    * Computes the offset of content of the given size inside the available space.
    * Returns -1 if the value kind is not recognized.
    */
   static int offset(CenterAnchor anchor, int available, int size)
   {
      int space = Math.max(0, available);
      int extent = Math.max(0, size);
      int offset = -1;
      if (anchor.getKind()==ValueKind.OBJECT_KIND)
      {
         switch ((Alignment)anchor.getObject())
         {
            case LEADING:
               offset = 0;
               break;
            case CENTER:
               offset = Math.max(0, space-extent)/2;
               break;
            case TRAILING:
               offset = Math.max(0, space-extent);
               break;
            default:
               break;
         }
      }
      else if (anchor.getKind()==ValueKind.INT_KIND)
         offset = Math.min(Math.max(0, anchor.getIntValue()), space-extent);
      else if (anchor.getKind()==ValueKind.FLOAT_KIND)
         offset = anchor.scale(Math.max(0, space-extent));
      return offset;
   }
}
