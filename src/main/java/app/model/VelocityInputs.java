/*
 * Names the log channels that feed velocity calculations and records, for five of them, whether a
 * static value replaces the channel. load fills the fields from a preset node, and isEmpty reports
 * whether nothing is set. There is no reset method; each call to load with a non-null node assigns
 * every field again, so values from an earlier preset do not carry over.
 */
package app.model;

import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

/**
 * Velocity input channel and static-value settings loaded from presets.
 */
public final class VelocityInputs
{
    public String sonic = null;
    public String bulkDensity = null;
    public String pressureWaveVelocity = null;
    public String shearWaveVelocity = null;
    public String averageVelocity = null;
    public String seismicAmplitude = null;
    public String seismicTime = null;
    public String shearSonic = null;

    /**
     * Only these five channels have a static-value switch; averageVelocity, seismicAmplitude and
     * seismicTime have none.
     */
    public boolean bulkDensityUseStatic = false;
    public boolean sonicUseStatic = false;
    public boolean pressureWaveVelocityUseStatic = false;
    public boolean shearSonicUseStatic = false;
    public boolean shearWaveVelocityUseStatic = false;


    /**
     * True only when all eight channel names are empty by LasUtils.isEmpty and all five static
     * flags are false; a single named channel or a single true flag makes it false.
     */
    public final boolean isEmpty()
    {
        return (LasUtils.isEmpty(this.sonic) && LasUtils.isEmpty(this.bulkDensity) &&
            LasUtils.isEmpty(this.pressureWaveVelocity) &&
            LasUtils.isEmpty(this.shearWaveVelocity) &&
            LasUtils.isEmpty(this.averageVelocity) &&
            LasUtils.isEmpty(this.seismicAmplitude) &&
            LasUtils.isEmpty(this.seismicTime) &&
            LasUtils.isEmpty(this.shearSonic) && !this.bulkDensityUseStatic &&
            !this.sonicUseStatic && !this.pressureWaveVelocityUseStatic &&
            !this.shearSonicUseStatic &&
            !this.shearWaveVelocityUseStatic);
    }

    public final void load(XmlNode node)
    {
        // A null node leaves the current values untouched.
        if (node != null)
        {
            this.sonic = LasUtils.childString(node, "Sonic");
            this.bulkDensity = LasUtils.childString(node, "Bulk_Density");
            this.pressureWaveVelocity = LasUtils.childString(node,
                "Pressure_Wave_Velocity");
            this.shearWaveVelocity = LasUtils.childString(node,
                "Shear_Wave_Velocity");
            this.averageVelocity = LasUtils.childString(node, "Average_Velocity");
            this.seismicAmplitude = LasUtils.childString(node,
                "Seismic_Amplitude");
            this.seismicTime = LasUtils.childString(node, "Seismic_Time");
            this.shearSonic = LasUtils.childString(node, "Shear_Sonic");

            // Each flag falls back to "false", matching its initializer, so a preset without these
            // children still satisfies the flag half of isEmpty.
            this.bulkDensityUseStatic = IniFile.toBoolean(IniFile.valueOrDefault(
                node.getChildNamed("Bulk_Density_UseStatic"), "false"));
            this.sonicUseStatic = IniFile.toBoolean(IniFile.valueOrDefault(
                node.getChildNamed("Sonic_UseStatic"), "false"));
            this.pressureWaveVelocityUseStatic = IniFile.toBoolean(
                IniFile.valueOrDefault(node.getChildNamed(
                "Pressure_Wave_Velocity_UseStatic"), "false"));
            this.shearSonicUseStatic = IniFile.toBoolean(IniFile.valueOrDefault(
                node.getChildNamed("Shear_Sonic_UseStatic"), "false"));
            this.shearWaveVelocityUseStatic = IniFile.toBoolean(IniFile.valueOrDefault(
                node.getChildNamed("Shear_Wave_Velocity_UseStatic"), "false"));
        }
    }
}
