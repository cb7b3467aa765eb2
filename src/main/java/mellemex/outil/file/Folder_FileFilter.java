/*
 * A FileFilter that passes only entries that currently exist as directories.
 */
package mellemex.outil.file;

import java.io.File;
import java.io.FileFilter;

public class Folder_FileFilter implements FileFilter {
  // accept directories only
  public boolean accept(File aFile) {
    return aFile.isDirectory();
  }
}
