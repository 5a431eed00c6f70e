/*
 * Copies the first nine values of a varargs list of column indices into nine named fields, in
 * order.
 */
package app.model;

/**
 * Holds up to nine column indices, in the order given.
 */
public class ColumnMap
{
    /**
     * A field keeps -1 when no column index was given for its position.
     */
    public int first = -1;
    public int second = -1;
    public int third = -1;
    public int fourth = -1;
    public int fifth = -1;
    public int sixth = -1;
    public int seventh = -1;
    public int eighth = -1;
    public int ninth = -1;


    public ColumnMap(int... columns)
    {
        int max = 9;
        // Arguments beyond the ninth are ignored. For example, three arguments set first to third
        // and leave fourth to ninth at -1.
        int count = Math.min(columns.length, max);

        if (count > 0)
        {
            this.first = columns[0];
        }

        if (count >= 2)
        {
            this.second = columns[1];
        }

        if (count >= 3)
        {
            this.third = columns[2];
        }

        if (count >= 4)
        {
            this.fourth = columns[3];
        }

        if (count >= 5)
        {
            this.fifth = columns[4];
        }

        if (count >= 6)
        {
            this.sixth = columns[5];
        }

        if (count >= 7)
        {
            this.seventh = columns[6];
        }

        if (count >= 8)
        {
            this.eighth = columns[7];
        }

        if (count >= 9)
        {
            this.ninth = columns[8];
        }
    }
}
