/*
 * Holds four two-element int arrays for minimum, preferred, maximum and component sizes,
 * zero-filled at construction.
 */
package app.icon;

final class LayoutBounds
{
   final int[] minSize, prefSize, maxSize, compSize;

   private LayoutBounds()
   {
      super();

      minSize = new int[2];
      prefSize = new int[2];
      maxSize = new int[2];
      compSize = new int[2];
   }

   LayoutBounds(byte marker)
   {
      this();
   }
}
