/*
 * Wraps one file on disk for the project, using its canonical path as identity, and saves and
 * restores it through XML records. The constructor splits the file name at its last dot into base
 * name and extension. On load, fromRecord calls locateFile. That method gathers the saved current
 * path, the original path, the project's default directory and the stored old paths, and
 * findExistingFile tries each directly. If none resolves, it searches every combination of
 * file-system root, prefix of the default directory and variant of the known paths. writeTo saves
 * the current path, the original path and a de-duplicated list of every known path, which readFrom
 * and collectOldPaths load again later.
 */
package app.curve;

import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Project representation of one file on disk.
 * Superclass for .las and other project files.
 */

public class ProjectFile extends NamedObject {

    private File file = null;
    private String path = null;
    private String parentPath = null;
    private String baseName = null;
    private String extension = null;
    /**
     * The first location recorded; writeTo sets it from path only when empty, so it survives later
     * moves of the file.
     */
    private String originalPath = null;
    /**
     * Raw list of path strings without duplicates, merged from the record's old paths and the
     * current and original paths.
     */
    private List allPaths = null;

    public ProjectFile(File file) {
        super();
        if (file == null) {
            throw new IllegalArgumentException("Null file not allowed");
        }
        this.file = file;
        // Canonical form, so different spellings of one location give the same path, and with it
        // the same equals and hashCode result.
        this.path = LasUtils.canonicalPathOf(this.file);
        this.parentPath = LasUtils.canonicalPathOf(this.file.getParentFile());
        setName(this.file.getName());
        // Requiring ix > 0 keeps a leading-dot name such as ".las" whole as baseName with an empty
        // extension. "well.v2.las" gives baseName "well.v2" and extension ".las", dot included.
        int ix = this.name.lastIndexOf('.');
        if (ix > 0) {
            this.baseName = this.name.substring(0, ix);
            this.extension = this.name.substring(ix);
        } else {
            this.baseName = this.name;
            this.extension = "";
        }
    }

    public final boolean exists() {
        return LasUtils.isNonEmptyFile(this.file);
    }

    public final File getFile() {
        return this.file;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getBaseName() {
        return this.baseName;
    }

    public final long length() {
        return this.file.length();
    }

    public final long lastModified() {
        return this.file.lastModified();
    }

    @Override
    public int hashCode() {
        // Matches equals, which also compares path, so equal objects share a hash code.
        return this.path.hashCode();
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof ProjectFile)) {
            return false;
        }
        // Class names must match too, so a subclass instance and a plain ProjectFile with the same
        // path are not equal even though their hash codes are.
        boolean same = this.path.equals(((ProjectFile) that).path)
                && this.getClass().getName().equals(that.getClass().getName());
        return same;
    }

    /**
     * Project XML node name of this type.
     */
    @Override
    public String getTypeName() {
        return "M3File";
    }
    /**
     * Project XML node name: base class for all project file types.
     */
    public static String staticTypeName() {
        return "M3File";
    }

    /**
     * Collect the root directories of the file system that have storage.
     */
    private static List collectRoots(FileSystem fs, List roots) {
        // Skips a closed file system and any root whose store reports no total space or throws
        // IOException. The returned list is null if none qualify and null was passed in.
        if (fs != null && fs.isOpen()) {
            Path fsRoot = null;
            FileStore fstore = null;

            for (Iterator<Path> iter = fs.getRootDirectories().iterator(); iter.hasNext();) {
                fsRoot = iter.next();
                try {
                    fstore = Files.getFileStore(fsRoot);
                    if (fstore != null && fstore.getTotalSpace() > 0) {
                        if (roots == null) {
                            roots = new ArrayList();
                        }
                        if (!roots.contains(fsRoot)) {
                            roots.add(fsRoot);
                        }
                    }
                } catch (IOException ex) {
                    // Don't care!
                }
            }
        }
        return roots;
    }
    /**
     * Add the leading and trailing parts of a path as prefixes, sorted by ascending name count.
     */
    private static List addPathPrefixes(Path filePath, List prefixes) {
        // The prefixes list must already exist, because unlike addPathVariants this method does
        // not create it.
        if (filePath != null && filePath.getNameCount() > 0) {
            boolean newone = false;
            int prefixCount = filePath.getNameCount();
            // add immediate system prefix, if any
            if (filePath.getFileSystem() != null) {
                // The empty path is added first; combinePaths ignores blank texts, so this prefix
                // lets a root be joined directly with a variant.
                Path fsPath = filePath.getFileSystem().getPath("");
                if (fsPath.getNameCount() > 0) {
                    fsPath = fsPath.subpath(0, fsPath.getNameCount());
                }
                if (!prefixes.contains(fsPath)) {
                    prefixes.add(fsPath);
                    newone = true;
                }
            }
            // add more shallow hierarchy
            for (int i = prefixCount; i > 0; i--) {
                Path pref = filePath.subpath(0, i);
                if (!prefixes.contains(pref)) {
                    prefixes.add(pref);
                    newone = true;
                }
            }
            // add more deep hierarchy
            for (int i = 0; i < prefixCount; i++) {
                Path pref = filePath.subpath(i, prefixCount);
                if (!prefixes.contains(pref)) {
                    prefixes.add(pref);
                    newone = true;
                }
            }
            if (newone) {
                // Ascending name count, so shorter prefixes are tried first; the sort is stable,
                // so ties keep their insertion order.
                Collections.sort(prefixes, (Path handle1, Path handle2) -> (handle1.getNameCount() - handle2.getNameCount()));
            }
        }
        return prefixes;
    }
    /**
     * Add the sub-paths of a path as variants, sorted by descending name count.
     */
    private static List addPathVariants(Path filePath, List variants) {
        // For a/b/c.las this yields a/b/c.las, a/b and a, then the single names a, b and c.las,
        // then b/c.las and c.las. Directories are included too; the caller keeps only regular
        // files.
        if (filePath != null && filePath.getNameCount() > 0) {
            boolean newone = false;
            int fromCount = filePath.getNameCount();
            if (variants == null) {
                // Three entries per name is the most that the three loops below can add for this
                // path.
                variants = new ArrayList(3 * fromCount);
            }
            // try more shallow hierarchy
            for (int i = fromCount; i > 0; i--) {
                Path varx = filePath.subpath(0, i);
                if (!variants.contains(varx)) {
                    variants.add(varx);
                    newone = true;
                }
            }
            // try name of anywhere in whole path
            for (int i = 0; i < fromCount; i++) {
                Path varx = filePath.subpath(i, i + 1);
                if (!variants.contains(varx)) {
                    variants.add(varx);
                    newone = true;
                }
            }
            // try more deep hierarchy
            for (int i = 0; i < fromCount; i++) {
                Path varx = filePath.subpath(i, fromCount);
                if (!variants.contains(varx)) {
                    variants.add(varx);
                    newone = true;
                }
            }
            if (newone) {
                // Descending name count, so the most specific variant is tried first within each
                // prefix.
                Collections.sort(variants, (Path handle1, Path handle2) -> (handle2.getNameCount() - handle1.getNameCount()));
            }
        }
        return variants;
    }
    /**
     * Join the non-empty path texts into one path of the first path's file system.
     */
    private static Path combinePaths(Path... paths) {
        // The first non-blank text becomes the first argument of getPath and the rest become its
        // further parts. For example, "/", "data/proj" and "las/a.las" give /data/proj/las/a.las.
        Path result = null;
        // collect the text of each path
        FileSystem fs = null;
        String root = null;
        List bits = null;
        for (Path path: paths) {
            if (path != null) {
                if (fs == null) {
                    // The file system comes from the first non-null path, even when that path's
                    // text is blank.
                    fs = path.getFileSystem();
                }
                String text = path.toString();
                if (LasUtils.hasText(text)) {
                    if (LasUtils.isEmpty(root)) {
                        root = text;
                        continue;
                    }
                    if (bits == null) {
                        bits = new ArrayList(3);
                    }
                    bits.add(text);
                }
            }
        }
        if (fs != null && LasUtils.hasText(root)) {
            try {
                String[] more = (String[]) bits.toArray(new String[0]);
                result = fs.getPath(root, more);
            } catch (InvalidPathException ex) {
                // invalid relative construction; don't care!
                result = null;
            }
        }
        return result;
    }
    /** The path for the text, or null when it is not a valid path on this system. */
    private static Path toPath(FileSystem fs, String path) {
        try {
            return fs.getPath(path);
        } catch (InvalidPathException ex) {
            // path not valid on this system; don't care!
            return null;
        }
    }
    private static Path resolveRegularFile(FileSystem fs, String path) {
        Path result = null;
        if (fs != null && LasUtils.hasText(path)) {
            result = toPath(fs, path);
            // Directories and missing paths also give null, so a non-null result is always a
            // regular file.
            if (result == null || !Files.isRegularFile(result)) {
                result = null;
            }
        }
        return result;
    }
    /**
     * Find an existing regular file from the given paths, searching other roots if needed.
     */
    private static File findExistingFile(String altPath, String origPath,
            String closePath, List oldPaths) {
        Path result = null;
        FileSystem fs = null;
        fs = FileSystems.getDefault();
        // 1. absolute alternate file
        result = resolveRegularFile(fs, altPath);
        if (result == null || !Files.isRegularFile(result)) {
            // 2. absolute original file
            result = resolveRegularFile(fs, origPath);
        }
        if (result == null || !Files.isRegularFile(result)) {
            // 3. path of the default directory
            result = resolveRegularFile(fs, closePath);
        }
        if ((result == null || !Files.isRegularFile(result))
                && oldPaths != null && !oldPaths.isEmpty()) {
            // 4. any previously known path
            for (Iterator it = oldPaths.iterator(); it.hasNext(); ) {
                String old = (String) it.next();
                result = resolveRegularFile(fs, old);
                if (result != null && Files.isRegularFile(result)) {
                    break;
                }
            }
        }
        if (result == null || !Files.isRegularFile(result)) {
            // 5. combinations of roots, prefixes and variants
            // 5.0 collect all root directories
            List roots = null;
            roots = collectRoots(fs, roots);
            // 5.1 create path prefixes from closePath
            List prefixes = new ArrayList();
            // A closePath naming a file is replaced by its parent, and only an existing directory
            // yields prefixes.
            if (LasUtils.hasText(closePath)) {
                File file = new File(closePath);
                if (file.isFile()) {
                    file = file.getParentFile();
                }
                if (file.isDirectory()) {
                    Path filePath = file.toPath();
                    prefixes = addPathPrefixes(filePath, prefixes);
                }
            }
            // 5.2 create path variants from altPath, origPath, closePath and oldPaths
            List variants = new ArrayList();
            if (LasUtils.hasText(altPath)) {
                Path filePath = toPath(fs, altPath);
                variants = addPathVariants(filePath, variants);
            }
            if (LasUtils.hasText(origPath)) {
                Path filePath = toPath(fs, origPath);
                variants = addPathVariants(filePath, variants);
            }
            if (LasUtils.hasText(closePath)) {
                Path filePath = toPath(fs, closePath);
                variants = addPathVariants(filePath, variants);
            }
            if (oldPaths != null && !oldPaths.isEmpty()) {
                for (Iterator it = oldPaths.iterator(); it.hasNext(); ) {
                    String old = (String) it.next();
                    if (LasUtils.hasText(old)) {
                        Path filePath = toPath(fs, old);
                        variants = addPathVariants(filePath, variants);
                    }
                }
            }
            // 5.3 combine root, variant and prefix
            Path closePath1 = null;
            // Tries root × prefix × variant in the sorted orders, and the first regular file ends
            // all three loops. The cost grows with the product of the three list sizes.
            for (Iterator it1 = roots.iterator(); it1.hasNext(); ) {
                Path root = (Path) it1.next();
                for (Iterator it2 = prefixes.iterator(); it2.hasNext(); ) {
                    Path prefix = (Path) it2.next();
                    for (Iterator it3 = variants.iterator(); it3.hasNext(); ) {
                        Path variant = (Path) it3.next();
                        closePath1 = combinePaths(root, prefix, variant);
                        if (closePath1 != null && Files.isRegularFile(closePath1)) {
                            result = closePath1;
                            break;
                        }
                    }
                    if (result != null && Files.isRegularFile(result)) {
                        break;
                    }
                }
                if (result != null && Files.isRegularFile(result)) {
                    break;
                }
            }
        }
        // Null when every strategy failed.
        return (result != null ? result.toFile() : null);
    }
    /**
     * Locate the file of a saved record on disk.
     */
    public static File locateFile(XmlNode record) {
        File file = null;
        String altPath = LasUtils.childString(record, "M3_File_Path");
        String origPath = LasUtils.childString(record, "M3_File_Original_Path");
        // resolve file location
        file = Project.getInstance().getDefaultDir();
        List oldPaths = collectOldPaths(record, null);
        file = findExistingFile(altPath, origPath, LasUtils.canonicalPathOf(file), oldPaths);
        return file;
    }
    /**
     * Return list of all known (including original) file paths.
     */
    private static List collectOldPaths(XmlNode record, List allPaths) {
        // Old_Path texts are trimmed, and blank or duplicate texts are dropped. The list is
        // created only when a first path is kept, so null can come back.
        XmlNode allNodes = record.getChildNamed("M3_File_All_Paths");
        if (allNodes != null) {
            List oldNodes = allNodes.getChildrenNamed("Old_Path");
            if (oldNodes != null && !oldNodes.isEmpty()) {
                for (Iterator i = oldNodes.iterator(); i.hasNext(); ) {
                    Object j = i.next();
                    if (j instanceof XmlNode) {
                        String path = LasUtils.stringValueOf((XmlNode) j);
                        path = IniFile.trimOrDefault(path, "");
                        if (LasUtils.hasText(path)) {
                            if (allPaths == null) {
                                // Sized with room for two more entries, matching the current and
                                // original paths that readFrom appends.
                                allPaths = new ArrayList(oldNodes.size() + 2);
                            }
                            if (!allPaths.contains(path)) {
                                allPaths.add(path);
                            }
                        }
                    }
                }
            }
        }
        return allPaths;
    }
    /**
     * Create new instance, as required when loading from a previous save.
     */
    public static NamedObject fromRecord(XmlNode record) {
        File file = null;
        ProjectFile result = null;
        // When no file is found nothing is built and null is returned, so the record's other
        // content is not read.
        if ((file = locateFile(record)) != null) {
            result = new ProjectFile(file);
            result.readFrom(record);
        }
        return result;
    }

    /**
     * Read own properties from a logical project record.
     */
    @Override
    protected void readFrom(XmlNode record) {
        super.readFrom(record);
        // All file records
        this.originalPath = LasUtils.childString(record, "M3_File_Original_Path");
        if (this.allPaths != null && !this.allPaths.isEmpty()) {
            // Any previous list is emptied before a new one is built from the record.
            this.allPaths.clear();
        }
        this.allPaths = collectOldPaths(record, null);

        // Adds the saved current and original paths, so allPaths covers every location the record
        // knows.
        String[] paths = {
            LasUtils.childString(record, "M3_File_Path"),
            LasUtils.childString(record, "M3_File_Original_Path")
        };
        for (String path: paths) {
            if (LasUtils.hasText(path)) {
                if (this.allPaths == null) {
                    this.allPaths = new ArrayList(2);
                }
                if (!this.allPaths.contains(path)) {
                    this.allPaths.add(path);
                }
            }
        }
    }

    /**
     * True if object state is sane.
     */
    @Override
    protected boolean isValid() {
        // Adds no checks beyond those of the superclass.
        boolean valid = super.isValid();
        return valid;
    }

    /**
     * Add own properties to a logical project record.
     * Note that concrete children must call this in their own writeTo() methods.
     */
    @Override
    protected void writeTo(XmlNode record) {
        if (record != null) {
            // superclass properties
            super.writeTo(record);
            // general instance properties
            record.addChild(new XmlNode("M3_File_Path", this.path));
            // The first write fixes the original path to the current one; after that, moving the
            // file leaves it unchanged.
            if (LasUtils.isEmpty(this.originalPath)) {
                this.originalPath = this.path;
            }
            if (LasUtils.hasText(this.originalPath)) {
                record.addChild(new XmlNode("M3_File_Original_Path", this.originalPath));
            }
            // All file records
            if (LasUtils.hasText(this.path)) {
                if (this.allPaths == null) {
                    this.allPaths = new ArrayList(2);
                }
                if (!this.allPaths.contains(this.path)) {
                    this.allPaths.add(this.path);
                }
            }
            if (LasUtils.hasText(this.originalPath)) {
                if (this.allPaths == null) {
                    this.allPaths = new ArrayList(2);
                }
                if (!this.allPaths.contains(this.originalPath)) {
                    this.allPaths.add(this.originalPath);
                }
            }
            if (this.allPaths != null && !this.allPaths.isEmpty()) {
                XmlNode allNode = new XmlNode("M3_File_All_Paths");
                record.addChild(allNode);

                for (Iterator i = this.allPaths.iterator(); i.hasNext(); ) {
                    String path = (String) i.next();
                    // Blank entries are skipped, so collectOldPaths never reads back an empty
                    // Old_Path.
                    if (LasUtils.hasText(path)) {
                        XmlNode pathNode = new XmlNode("Old_Path", path);
                        allNode.addChild(pathNode);
                    }
                }
            }
        }
    }
}
