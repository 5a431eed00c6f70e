package app.layout;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This class attempts to filter files with a particular extension from the JFileChooser dialog.
 */
public final class ExtensionFileFilter extends FileFilter {
  private String description = null;
  private String extension = null;

  /** Expects the extension (with or without leading dot) and the description shown in the dialog. */
  public ExtensionFileFilter(String extension, String description) {
    this.description = description;
    this.extension = extension.toLowerCase().trim();
    if (!this.extension.startsWith(".")) this.extension = "." + this.extension;
  }

  //--------------------- Begin Interface FileFilter ---------------------

  @Override
  public final boolean accept(File file) {
    if (file == null) return false;
    if (file.isDirectory()) return true;
    if (!file.isFile()) return false;
    String name;
    if ((name = file.getName()) != null) {
      if (name.toLowerCase().trim().endsWith(this.extension)) return true;
    }
    return false;
  }

  @Override
  public final String getDescription() { return this.description; }

  //--------------------- End Interface FileFilter ---------------------

}
