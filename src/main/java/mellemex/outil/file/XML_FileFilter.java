package mellemex.outil.file;

import java.io.File;
import java.io.FileFilter;

/**
 * Filtre les fichiers XML (extension .xml, sans tenir compte de la casse).
 */
public class XML_FileFilter implements FileFilter {
  public boolean accept(File aFile) {
    return aFile.isFile() && aFile.getName().toLowerCase().endsWith(".xml");
  }
}
