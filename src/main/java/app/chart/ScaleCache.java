/*
 * Mutable range pair and its labels, starting at 0 and 1.
 */
package app.chart;

class ScaleCache
{
	public final double[] range = new double[] { 0,1 };
	public final String[] labels = new String[] { "0","1" };

}
