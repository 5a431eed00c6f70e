/*
 * Keeps a snapshot of a disk file's length and last-modified time, plus the parsed lines and the
 * well objects linked to it, and persists them in project XML. captureIfUnset and refreshSnapshot
 * record the snapshot, isModified compares it with the file's current state, and refreshSnapshot
 * tells the Project when a change is seen. fromRecord builds an instance and fills stats and lines
 * through readFrom; wells are resolved separately in isValid from the stored source record.
 * writeTo emits the same child nodes that readFrom and isValid consume.
 */
package app.curve;

import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;
import app.model.LasLine;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Disk file with snapshot of one actual disk file.
 */

public final class LasFile extends ProjectFile {

    /**
     * -1 means no snapshot; any value below 1 is treated as unset by the checks below.
     */
    private long parsedLength = -1;
    private long parsedModified = -1;

    private List lines = null;
    private List wells = null;

    public LasFile(File file) {
        super(file);
    }

    /**
     * Update snapshot stats for length and last update.
     */
    public final void captureIfUnset() {
        // Fills the snapshot only when either value is unset, so a recorded snapshot is never
        // overwritten here.
        if (this.parsedLength < 1 || this.parsedModified < 1) {
            this.parsedLength = this.length();
            this.parsedModified = this.lastModified();
        }
    }
    public final void refreshSnapshot() {
        // The change test must run before the stats are overwritten, or it would always compare
        // equal.
        boolean changed = this.isModified();
        this.parsedLength = this.length();
        this.parsedModified = this.lastModified();
        if (changed) {
            Project.getInstance().markChanged();
        }
    }
    /**
     * True if we have a known previous snapshot, and current state differs.
     */
    public final boolean isModified() {
        // Each comparison is guarded by a positive stored value, so a file with no snapshot never
        // reports as modified.
        boolean modified = (this.parsedLength > 0 && this.parsedLength != this.length())
                || (this.parsedModified > 0 && this.parsedModified != this.lastModified());
        return modified;
    }
    public final boolean clearSnapshot() {
        boolean result = false;
        // The result is true if any snapshot value, line or well was actually cleared.
        if (this.parsedLength > 0 || this.parsedModified > 0) {
            result = true;
            this.parsedLength = -1;
            this.parsedModified = -1;
        }
        if (this.lines != null && !this.lines.isEmpty()) {
            result = true;
            this.lines.clear();
        }
        if (this.wells != null && !this.wells.isEmpty()) {
            result = true;
            this.wells.clear();
        }
        return result;
    }
    /**
     * Add a parsed line.
     */
    public final void addLine(LasLine line) {
        if (line != null) {
            // The list is created lazily, and null lines are dropped.
            if (this.lines == null) {
                this.lines = Collections.synchronizedList(new ArrayList());
            }
            this.lines.add(line);
        }
    }
    /**
     * Retrieve to act on content.
     */
    public final List getLines() {
        // Returns null until the first line is added.
        return this.lines;
    }

    /**
     * Get the well count, or 0 if not available.
     */
    public final int getWellCount() {
        if (this.wells == null) {
            return 0;
        }
        return this.wells.size();
    }
    /**
     * Get the list of wells, or null if there is none.
     */
    public final List getWells() {
        return this.wells;
    }
    /**
     * Update membership.
     */
    public final boolean addWell(LasFileWell well) {
        // Created here so updateMembership always gets a list; removeWell passes the field as is,
        // which may still be null.
        if (this.wells == null) {
            this.wells = Collections.synchronizedList(new ArrayList());
        }
        return this.updateMembership(well, this.wells, true);
    }
    /**
     * Update membership.
     */
    public final boolean removeWell(LasFileWell well) {
        return this.updateMembership(well, this.wells, false);
    }

    /**
     * Project XML node name of this type.
     */
    @Override
    public final String getTypeName() {
        return "M3LasFile";
    }
    /**
     * Project XML node name at top of class hierarchy.
     */
    public static String staticTypeName() {
        return "M3LasFile";
    }

    /**
     * Create new instance, as required when loading from a previous save.
     */
    public static NamedObject fromRecord(XmlNode record) {
        File file = null;
        LasFile result = null;
        if ((file = locateFile(record)) != null && file.isFile()) {
            result = new LasFile(file);
            result.readFrom(record);
        } else {
            // The error message shows the path string stored in the record, because no usable file
            // was found.
            String altPath = LasUtils.childString(record, "M3_File_Path");
            AppLog.sendError(LasUtils.translateFormat("mP_Err_Load_MissingLAS", new Object[]{altPath}));
        }
        return result;
    }

    /**
     * Get logical properties.
     */
    @Override
    protected final void readFrom(XmlNode record) {
        super.readFrom(record);
        // A missing or unparseable value falls back to the -1 passed in, restoring the unset
        // snapshot state.
        this.parsedLength = IniFile.toLong(LasUtils.childString(record, "M3_LasFile_Parsed_Length"), -1L);
        this.parsedModified = IniFile.toLong(LasUtils.childString(record, "M3_LasFile_Parsed_Modified_Millis"), -1L);
        XmlNode nodeList = record.getChildNamed("M3_LasFile_List_LasLines");
        List linesXml = null;
        if (nodeList != null && (linesXml = nodeList.getChildren()) != null && !linesXml.isEmpty()) {
            for (int i = 0; i < linesXml.size(); i++) {
                // Each child node is parsed and added through addLine, which skips null results.
                LasLine line = LasUtils.parseLasLine((XmlNode) linesXml.get(i));
                this.addLine(line);
            }
        }
    }
    @Override
    protected final boolean isValid() {
        boolean valid = super.isValid();
        XmlNode listNode = null;
        // Well references come from the stored source record here, not from readFrom.
        if ((listNode = sourceRecord.getChildNamed("M3_LasFile_List_LasFileWells")) != null) {
            if (this.wells == null) {
                this.wells = Collections.synchronizedList(new ArrayList());
            }
            // The non-short-circuit & makes sure references are resolved even when the superclass
            // check already failed.
            valid = valid & LasUtils.resolveReferences(listNode, this.wells, false, this.getTypeName());
        }
        return valid;
    }

    @Override
    protected final void writeTo(XmlNode record) {
        if (record != null) {
            // superclass properties
            super.writeTo(record);
            // general instance properties
            record.addChild(new XmlNode("M3_LasFile_Parsed_Length", this.parsedLength + ""));
            // Both stats are written even when -1, so a reload keeps the unset state.
            record.addChild(new XmlNode("M3_LasFile_Parsed_Modified_Millis", this.parsedModified + ""));
            // track file content
            if (this.lines != null && !this.lines.isEmpty()) {
                XmlNode nodeList = new XmlNode("M3_LasFile_List_LasLines");
                for (int i = 0; i < this.lines.size(); i++) {
                    LasLine line = (LasLine) this.lines.get(i);
                    nodeList.addChild(line.toNode());
                }
                record.addChild(nodeList);
            }
            XmlNode listNode = null;
            // object references
            if (this.wells != null && !this.wells.isEmpty() && (listNode = LasUtils.toListNode(this.wells, "M3_LasFile_List_LasFileWells")) != null) {
                record.addChild(listNode);
            }
        }
    }
}
