package ui.composent.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtre de JFileChooser qui n'affiche que les dossiers.
 */
public class FolderFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory();
	}

	@Override
	public String getDescription() {
		return "Dossiers";
	}
}
