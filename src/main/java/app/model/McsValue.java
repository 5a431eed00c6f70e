/*
 * Groups a minimum, maximum and nominal value with a validity flag and an index. The field
 * defaults are NaN and -1, but the constructor always sets every field.
 */
package app.model;

/**
 * MCS value: min, max, nominal values and validity flag.
 */
public final class McsValue
{
    public double minValue = Double.NaN;
    public double maxValue = Double.NaN;
    public double nominal = Double.NaN;
    private boolean valid = false;
    public int index = -1;


    public McsValue(double minValue, double maxValue, double nominal, boolean valid, int index)
    {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.nominal = nominal;
        this.valid = valid;
        this.index = index;
    }

    @Override
    public final String toString()
    {
        // Only min and max appear in the text. For example, 1.0 and 2.5 give "MCS:1.0:2.5";
        // nominal, validity and index are omitted.
        return ("MCS:" + this.minValue + ":" + this.maxValue);
    }
}
