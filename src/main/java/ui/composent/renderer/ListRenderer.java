/*
 * Shows each File in a list by its bare name and system icon, with the absolute path as tooltip;
 * any other value keeps the default rendering.
 */
package ui.composent.renderer;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.filechooser.FileSystemView;

/**
 * Rendu des fichiers d'une liste : icône système et nom du fichier, chemin complet en info-bulle.
 */
public class ListRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Non-File values skip this block, so they keep the text and icon set by the superclass
		// call.
		if (value instanceof File) {
			File f = (File) value;
			setText(f.getName());
			setIcon(FileSystemView.getFileSystemView().getSystemIcon(f));
			setToolTipText(f.getAbsolutePath());
		}
		return this;
	}
}
