/*
 * Extends a size value with a clamped integer result and a parent bound. The clamped value stays
 * -1 until setClamped stores a value limited to a 31-bit signed range.
 */
package app.icon;

final class ExtentSpec extends SizeValue
{
   /**
    * -1 marks the value as unset, and toString leaves it out; setClamped(-1) cannot be told apart
    * from unset.
    */
   int clampedValue = -1;
   LowerBound parent = null;
     
   private ExtentSpec(int fixedValue)
   {
      super(fixedValue);
   }
   
   private ExtentSpec(double proportionalValue)
   {
      super(proportionalValue);
   }

   private ExtentSpec(SizeConstraint constraintValue)
   {
      super(constraintValue);
   }
   
   protected final void setClamped(int value) {
      // Limits the value to -1073741824 through 1073741823; for example, 2000000000 is stored as
      // 1073741823.
      clampedValue = Math.min(Math.max(-(1<<30), value), (1<<30)-1);
   }

   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder("TE:").append(super.toString());
      if (clampedValue!=-1)
      {
         sb.append(",c");
         sb.append(clampedValue);
      }
      return sb.toString();
   }

   ExtentSpec(int fixedValue, byte marker)
   {
      this(fixedValue);
   }

   ExtentSpec(double proportionalValue, byte marker)
   {
      this(proportionalValue);
   }

   ExtentSpec(SizeConstraint constraintValue, byte marker)
   {
      this(constraintValue);
   }

   /**
    * Returns the stored field as is, which is -1 if setClamped was never called.
    */
   static int clamped(ExtentSpec spec)
   {
      return spec.clampedValue;
   }
}
