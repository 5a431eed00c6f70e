package app.model;

/**
 * Simple dimension model with width and height.
 */
public class Size
{
    public int width = 0;
    public int height = 0;
}
