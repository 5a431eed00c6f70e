package app.curve2;

import app.coordinator.ModulusKeys;
import java.util.Comparator;

/**
 * Class which performs value comparisons
 */
public final class ValueComparator implements ModulusKeys, Comparator
{
    public ValueComparator(int column)
    {
        this.column = Math.max(0, column);
    }

    /**
     * Compares two data rows
     * <P>
     * Compares two data rows by finite values for the constructor-specified
     * column index.  Two invalid values or equal values return 0.  Data
     * with valid values (e.g., not NaN) for the specified column is ordered
     * before invalid values.  Otherwise values are sorted in ascending order.
     *
     * @param o1                  first row of values to be compared
     * @param o2                  second row of values to be compared
     *
     * @return                    -1 if the first row comes first, 0 for
     *                            equal rows or no valid difference, or 1
     *                            if the second row comes first
     */
    @Override public final int compare(Object o1, Object o2)
    {
        double[] row1 = (double[]) o1;
        double[] row2 = (double[]) o2;
        boolean row1ValueValid = ((row1 != null) && (row1.length > column) && LasUtils.isFiniteValue(row1[column]));
        boolean row2ValueValid = ((row2 != null) && (row2.length > column) && LasUtils.isFiniteValue(row2[column]));
        int compareValue;

        if (row1ValueValid || row2ValueValid)
        {
            if (row1ValueValid && row2ValueValid)
            {
                if (Math.abs(row1[column] - row2[column]) < ULP_TOLERANCE)
                {
                    compareValue = 0;
                }
                else if (row1[column] < row2[column])
                {
                    compareValue = -1;
                }
                else
                {
                    compareValue = 1;
                }
            }
            else if (row1ValueValid)
            {
                compareValue = -1;
            }
            else
            {
                compareValue = 1;
            }
        }
        else
        {
            compareValue = 0;
        }
        return compareValue;
    }

    // ------------------------------------------------------------ //
    // ----------------------------------------------------- VALUES //
    // ------------------------------------------------------------ //

    private int column = -1;
}
