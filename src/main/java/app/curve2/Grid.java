/*
 * Holds a mutable set of public grid arrays and indices that start out empty. The package-visible
 * constructor takes a byte it does not use and delegates to the private one, which sets both
 * indices to -1, every array to null and dirty to false.
 */
package app.curve2;

/**
 * Holder for grid values and index arrays
 */
final class Grid
{
    public int rowIndex;
    public int colIndex;
    public int[] rowOrder;
    public int[] colOrder;
    public double[][] samples;
    public double[][] minima;
    public double[][] maxima;
    public double[] weights;
    public int[][] indexA;
    public int[][] indexB;
    public int[][] indexC;
    public double[][] extents;
    public int[] xOrder;
    public int[] yOrder;
    public int[] zOrder;
    public boolean dirty;

    private Grid()
    {
        rowIndex = -1;
        colIndex = -1;
        rowOrder = null;
        colOrder = null;
        samples = null;
        minima = null;
        maxima = null;
        weights = null;
        indexA = null;
        indexB = null;
        indexC = null;
        extents = null;
        xOrder = null;
        yOrder = null;
        zOrder = null;
        dirty = false;
    }

    Grid(byte tag)
    {
        this();
    }
}
