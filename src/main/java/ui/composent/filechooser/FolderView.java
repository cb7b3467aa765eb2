package ui.composent.filechooser;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

/**
 * Vue de JFileChooser pour la sélection de dossiers : les dossiers portent l'icône du système et
 * le type "Dossier", les fichiers gardent l'affichage par défaut.
 */
public class FolderView extends FileView {

	@Override
	public Icon getIcon(File f) {
		return f.isDirectory() ? FileSystemView.getFileSystemView().getSystemIcon(f) : null;
	}

	@Override
	public String getTypeDescription(File f) {
		return f.isDirectory() ? "Dossier" : null;
	}
}
