/*
 * Holds the solver's constraint options: unity, lower-bound, upper-bound and water-saturation
 * checks, each with an enable flag, an automatic-tolerance flag and a tolerance, plus an
 * enhanced-accuracy switch. The constructor runs resetDefaults, so the field initializers are
 * always replaced before an instance is used. isEmpty reports whether every field still equals
 * what resetDefaults writes, and resetDefaults uses that to report whether it altered anything.
 * load overwrites the fields from child elements of a preset node, falling back to the same values
 * resetDefaults uses.
 */
package app.model;

import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

/**
 * Solver constraint settings loaded from presets.
 */
public final class SolverSettings
{
    public boolean enhancedAccuracy = false;

    public boolean unityEnsure = false;
    public boolean unityAutoTol = true;
    public double unityTolValue = 0.001;

    public boolean lowerEnsure = false;
    public boolean lowerAutoTol = true;
	public double lowerTolValue = 0.001;

    public boolean upperEnsure = false;
    public boolean upperAutoTol = true;
    public double upperTolValue = 0.001;

    /**
     * Unlike the other three groups, water saturation has a target value besides its tolerance.
     */
    public boolean waterSatEnsure = true;
    public double waterSatValue = 0.0001;
    public boolean waterSatAutoTol = false;
    public double waterSatTolValue = 0.00005;


    public SolverSettings()
    {
        this.resetDefaults();
    }

    /**
     * True only when each field matches the value resetDefaults assigns, with doubles compared
     * through doublesEqual, so empty here means unchanged from defaults rather than zeroed.
     */
    public final boolean isEmpty()
    {
        return (!this.enhancedAccuracy && this.unityEnsure && !this.unityAutoTol &&
            LasUtils.doublesEqual(0.01, this.unityTolValue) && this.lowerEnsure &&
            !this.lowerAutoTol && LasUtils.doublesEqual(0.01, this.lowerTolValue) &&
            !this.upperEnsure && !this.upperAutoTol &&
            LasUtils.doublesEqual(0.01, this.upperTolValue) && this.waterSatEnsure &&
            LasUtils.doublesEqual(0.0001, this.waterSatValue) &&
            !this.waterSatAutoTol &&
            LasUtils.doublesEqual(0.00005, this.waterSatTolValue));
    }

    public final boolean resetDefaults()
    {
        // Measured before anything is overwritten; for example, settings whose unityTolValue was
        // loaded as 0.02 make this return true, while settings already at defaults return false.
        boolean changed = !this.isEmpty();

        this.enhancedAccuracy = false;

        this.unityEnsure = true;
        this.unityAutoTol = false;
        this.unityTolValue = 0.01;

        this.lowerEnsure = true;
        this.lowerAutoTol = false;
        this.lowerTolValue = 0.01;

        this.upperEnsure = false;
        this.upperAutoTol = false;
        this.upperTolValue = 0.01;

        this.waterSatEnsure = true;
        this.waterSatValue = 0.0001;
        this.waterSatAutoTol = false;
        this.waterSatTolValue = 0.00005;

        return (changed);
    }

    public final void load(XmlNode node)
    {
        if (node != null)
        {
            // Each setting's fallback string is the value the matching resetDefaults assignment
            // uses, so a preset lacking a child ends with that field at its default; a null node
            // leaves every field as it was.
            this.enhancedAccuracy = IniFile.toBoolean(
                IniFile.valueOrDefault(node.getChildNamed("SLV_35_Enhanced_Accuracy"),
                    "false"));
            this.unityEnsure = IniFile.toBoolean(IniFile.valueOrDefault(
                node.getChildNamed("SLV_35_Unity_Ensure"), "true"));
            this.unityAutoTol = IniFile.toBoolean(IniFile.valueOrDefault(
                node.getChildNamed("SLV_35_Unity_Auto_Tol"), "false"));
            this.unityTolValue = IniFile.toDouble(IniFile.valueOrDefault(
                node.getChildNamed("SLV_35_Unity_Tol_Value"), "0.01"), 0.000);
            this.lowerEnsure = IniFile.toBoolean(IniFile.valueOrDefault(
                node.getChildNamed("SLV_35_Lower_Ensure"), "true"));
            this.lowerAutoTol = IniFile.toBoolean(IniFile.valueOrDefault(
                node.getChildNamed("SLV_35_Lower_Auto_Tol"), "false"));
            this.lowerTolValue = IniFile.toDouble(IniFile.valueOrDefault(
                node.getChildNamed("SLV_35_Lower_Tol_Value"), "0.01"), 0.000);
            this.upperEnsure = IniFile.toBoolean(IniFile.valueOrDefault(
                node.getChildNamed("SLV_35_Upper_Ensure"), "false"));
            this.upperAutoTol = IniFile.toBoolean(IniFile.valueOrDefault(
                node.getChildNamed("SLV_35_Upper_Auto_Tol"), "false"));
            this.upperTolValue = IniFile.toDouble(IniFile.valueOrDefault(
                node.getChildNamed("SLV_35_Upper_Tol_Value"), "0.01"), 0.000);
            this.waterSatEnsure = IniFile.toBoolean(IniFile.valueOrDefault(
                node.getChildNamed("SLV_35_WaterSat_Ensure"), "true"));
            this.waterSatValue = IniFile.toDouble(IniFile.valueOrDefault(
                node.getChildNamed("SLV_35_WaterSat_Value"), "0.0001"), 0.000);
            this.waterSatAutoTol = IniFile.toBoolean(IniFile.valueOrDefault(
                node.getChildNamed("SLV_35_WaterSat_Auto_Tol"), "false"));
            this.waterSatTolValue = IniFile.toDouble(IniFile.valueOrDefault(
                node.getChildNamed("SLV_35_WaterSat_Tol_Value"), "0.00005"), 0.000);
        }
    }
}
