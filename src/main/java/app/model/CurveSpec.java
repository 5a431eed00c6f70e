/*
 * Stores a curve's name, alias array and axis settings: log scale, reversed direction and minimum
 * and maximum value.
 */
package app.model;

import app.ini.IniFile;

/**
 * Full description of a curve including aliases and scale settings.
 */
public final class CurveSpec
{
    public String name = null;
    private String[] aliases = null;

    public boolean logScale = false;
    public boolean reversed = false;
    public double minValue = 0.0;
    public double maxValue = 0.0;


    public CurveSpec(String name, String[] aliases, boolean logScale, boolean reversed, double minValue, double maxValue)
    {
        // The name passes through IniFile.trimOrDefault with an empty-string default. The aliases
        // array is stored as given, without a copy.
        this.name = IniFile.trimOrDefault(name, "");
        this.aliases = aliases;

        this.logScale = logScale;
        this.reversed = reversed;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
