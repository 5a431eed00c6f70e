/*
 * Defines public constants SECOND and THIRD, which VALUES lists after 1.
 */
package app.icon;

final class ValueTable
{
   private static int initial = 1;

   public static final int
      SECOND = 2,
      THIRD = 3;
      
   private static final int[] VALUES = {
      1, SECOND, THIRD
   };
}
