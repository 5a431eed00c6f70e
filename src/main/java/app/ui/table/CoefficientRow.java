/*
 * Pairs a coefficient model with an input curve name and derives a standard mnemonic for that
 * name. The key is the trimmed, upper-cased name and, together with the model, alone decides
 * equality and hash, so two rows built for the same model and name are interchangeable whatever
 * mnemonic each derived.
 */
package app.ui.table;

import app.curve.CoefficientModel;
import app.curve.Project;
import app.model.VelocityInputs;
import java.util.Objects;

final class CoefficientRow {

    public final CoefficientModel curve;
    public final String mnemonic;
    public final String key;

    public CoefficientRow(CoefficientModel source, String mnemonic) {
        super();
        this.curve = source;
        // A null name gives an empty key; " dt " gives "DT".
        this.key = (mnemonic == null) ? "" : mnemonic.trim().toUpperCase();
        
        VelocityInputs inputs = Project.getInstance().getSpecialCurves();

        // The key is checked case-insensitively against the project's special curve names in this
        // order and the first match wins, so if bulk density and sonic share a name the mnemonic
        // is RHOB; a key matching none keeps itself as mnemonic.
        if (key.length() > 0) {
            if (key.equalsIgnoreCase(inputs.bulkDensity)) {
                this.mnemonic = "RHOB";
            } else if (key.equalsIgnoreCase(inputs.sonic)) {
                this.mnemonic = "DT";
            } else if (key.equalsIgnoreCase(inputs.pressureWaveVelocity)) {
                this.mnemonic = "VP";
            } else if (key.equalsIgnoreCase(inputs.shearWaveVelocity)) {
                this.mnemonic = "VS";
            } else if (key.equalsIgnoreCase(inputs.shearSonic)) {
                this.mnemonic = "DTS";
            } else {
                this.mnemonic = key;
            }
        } else {
            this.mnemonic = key;
        }
    }
    
    @Override
    public final int hashCode() { return Objects.hash(curve, key); }
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        
        if (!(o instanceof CoefficientRow)) {
            return false;
        }
        
        CoefficientRow r = (CoefficientRow) o;
        
        if (!Objects.equals(key, r.key) || !Objects.equals(this.curve, r.curve)) {
            return false;
        }
        
        return true;
    }
    
}
