package mellemex.outil.file;

import java.io.File;
import java.io.FileFilter;

/**
 * Filtre les fichiers PDF (extension .pdf, sans tenir compte de la casse).
 */
public class PDF_FileFilter implements FileFilter {
  public boolean accept(File aFile) {
    return aFile.isFile() && aFile.getName().toLowerCase().endsWith(".pdf");
  }
}
