/*
 * Mutable holder of track style values: three indices defaulting to -1, a color, a NaN threshold,
 * and two-element index and weight arrays.
 */
package app.model;

import java.awt.Color;

/**
 * Style properties for a track.
 */
public class TrackStyle
{
    public int firstIndex = -1;
    public int secondIndex = -1;
    public int thirdIndex = -1;

    public Color color = null;

    public double threshold = Double.NaN;
    public int[] indices = new int[2];
    public double[] weights = new double[2];
}
