/*
 * Represents one curve column of a LAS file as a curve version, with an optional rename shown in
 * place of the column's original curve name. It reaches its file through the LasFileWell it holds,
 * which may be null. The composed names are cached in fullName and shortNameCache, and applyRename
 * clears them together with curvePlusVersion. Loading goes through fromRecord, which builds a
 * blank instance and calls readFrom for the name, column and rename. The well itself is set only
 * later, when isValid resolves the reference stored in sourceRecord. writeTo writes the same child
 * names that readFrom reads, plus that well reference.
 */
package app.curve;

import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;
import java.util.Objects;

/**
 * Curve version from a LAS file.
 */

public final class LasCurve extends CurveVersion {

    /**
     * Null means no source well; the constructor, setWell and isValid set it, and detachWell
     * clears it.
     */
    private LasFileWell well = null;

    private String curveName = null;
    private String shortNameCache = null;
    /**
     * -1 marks an unknown column; readFrom also passes -1 as the fallback when the stored text is
     * converted.
     */
    private int dataColumn = -1;
    /**
     * Null when there is no rename; applyRename stores it only when it differs from curveName.
     */
    private String reName = null;

    public LasCurve(WellCurve curve, String name, LasFileWell well, String curveName, int dataColumn) {
        super(curve, name);
        this.well = well;
        this.curveName = curveName;
        this.dataColumn = dataColumn;
    }

    public final boolean hasExistingFile() {
        return (this.well != null && this.well.getLasFile() != null && this.well.getLasFile().exists());
    }

    public final LasFile getLasFile() {
        return (this.well == null ? null : this.well.getLasFile());
    }
    public final LasFileWell getWell2() {
        return this.well;
    }
    /**
     * Fills only an empty slot: a held well is never replaced here, and a null argument changes
     * nothing.
     */
    protected final boolean setWell(LasFileWell well) {
        if (this.well == null && well != null) {
            this.well = well;
            return true;
        }
        return false;
    }

    public final boolean applyRename(String newName) {
        // Example with curveName "GR": applyRename("GR2") stores "GR2" and returns true, a repeat
        // returns false, and applyRename("GR") then clears reName and returns true.
        boolean changed = false;
        if (this.curveName.equals(newName)) {
            changed = LasUtils.hasText(this.reName);
            this.reName = null;
        } else {
            changed = !Objects.equals(newName, this.reName);
            this.reName = newName;
        }
        // Cached names are dropped only on a real change, so the next getFullName or
        // getDisplayName rebuilds them with the new name.
        if (changed) {
            this.fullName = null;
            this.shortNameCache = null;
            this.curvePlusVersion = null;
        }
        return changed;
    }
    /**
     * Use re-name, if any, else original curve name.
     */
    public final String getDisplayName2() {
        return (LasUtils.hasText(this.reName) ? this.reName : this.curveName);
    }
    public final String getCurveName() {
        return this.curveName;
    }

    public final int getDataColumn() {
        return this.dataColumn;
    }

    /**
     * True while the depth sampling of the source well is unknown (no usable STRT/STOP/STEP).
     */
    public final boolean needsSampling() {
        return this.well == null || this.well.stepCount() <= 0;
    }

    public final void setSampleCount(int count) {
        reserve(count);
    }

    /**
     * True if "that" represents same file and data column.
     */
    public final boolean isSameCurve(LasCurve that) {
        // Two curves that both lack a file never match, not even a curve compared with itself.
        boolean same = (that != null && this.getLasFile() != null && this.getLasFile().equals(that.getLasFile())
                && this.dataColumn == that.dataColumn);
        return same;
    }

    /**
     * Release the well reference.
     */
    @Override
    public final void detachWell() {
        // Once cleared, getFullName stops using its cache and builds the name without the file
        // part.
        this.well = null;
        super.detachWell();
    }

    @Override
    public final String getFullName() {
        if (this.well == null) {
            // Without a well nothing is cached: display name "GR" and versionName "v1" give "GR
            // (v1)".
            return this.getDisplayName2() + " (" + this.versionName + ")";
        }
        if (LasUtils.isEmpty(this.fullName)) {
            // Built once while the cache is empty, e.g. "a.las: GR (v1)".
            this.fullName = this.well.getFileDisplayName() + ": " + this.getDisplayName2() +
                    " (" + this.versionName + ")";
        }
        return this.fullName;
    }

    @Override
    public final String getDisplayName() {
        // The file prefix appears only when the well has been merged into a well with a single
        // sample; otherwise the plain display name is returned.
        if (this.well != null && this.well.getMergedIntoWell() != null
                && this.well.getMergedIntoWell().hasSingleSample()) {
            // With fewer than two children the short "file: name" form is enough; otherwise the
            // version is added via getFullName.
            if (getWellCurve().countChildrenCount() < 2) {
                if (LasUtils.isEmpty(this.shortNameCache)) {
                    this.shortNameCache = this.well.getFileDisplayName() + ": " + this.getDisplayName2();
                }
                return this.shortNameCache;
            }
            return this.getFullName();
        }
        return this.getDisplayName2();
    }

    /**
     * Project XML node name of this type.
     */
    @Override
    public final String getTypeName() {
        return "M3LasCurveVersion";
    }
    /**
     * Project XML node name at top of class hierarchy.
     */
    public static String getTypeName2() {
        return "M3LasCurveVersion";
    }

    /**
     * Create new instance and read from node.
     */
    public static NamedObject fromRecord(XmlNode node) {
        // These placeholder arguments are overwritten by readFrom, except the well, which isValid
        // sets.
        LasCurve lasCurve = new LasCurve(null, null, null, null, 0);
        lasCurve.readFrom(node);
        return lasCurve;
    }
    /**
     * Read object content from a logical record.
     */
    @Override
    protected final void readFrom(XmlNode node) {
        super.readFrom(node);

        // specific properties
        this.curveName = LasUtils.childString(node, "M3_LasCurveVersion_LasCurveName");
        this.dataColumn = IniFile.toInt((Object) LasUtils.childString(node, "M3_LasCurveVersion_LasDataColumn"), -1);
        this.reName = LasUtils.childString(node, "M3_LasCurveVersion_LasCurveReName");
    }

    /**
     * True if object state is sane.
     */
    @Override
    protected final boolean isValid() {
        boolean valid = super.isValid();

        // diverse validation
        XmlNode wellNode = this.sourceRecord.selectPath("M3_LasCurveVersion_LasSourceWell/M3_List_Reference");
        // getTypeName2 is passed as the expected type; any result that is not a LasFileWell marks
        // the object invalid and leaves the well as it was.
        NamedObject wellHandle = LasUtils.fromReferenceNode(wellNode, getTypeName2());
        if (wellHandle instanceof LasFileWell) {
            this.well = (LasFileWell) wellHandle;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * Add own properties to a logical project record.
     */
    @Override
    protected final void writeTo(XmlNode node) {
        if (node != null) {
            // superclass properties
            super.writeTo(node);
            // general instance properties
            node.addChild(new XmlNode("M3_LasCurveVersion_LasCurveName", this.curveName));
            // Written as decimal text, which readFrom converts back with -1 as the fallback.
            node.addChild(new XmlNode("M3_LasCurveVersion_LasDataColumn", this.dataColumn + ""));
            node.addChild(new XmlNode("M3_LasCurveVersion_LasCurveReName", this.reName));
            // related well
            XmlNode wellRef = LasUtils.toReferenceNode(this.well);
            // When no reference node is produced, the whole source-well element is left out of the
            // record.
            if (wellRef != null) {
                XmlNode xdNode = new XmlNode("M3_LasCurveVersion_LasSourceWell");
                xdNode.addChild(wellRef);
                node.addChild(xdNode);
            }
        }
    }
}
