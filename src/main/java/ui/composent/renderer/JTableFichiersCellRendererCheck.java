package ui.composent.renderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Case à cocher de la colonne "Lisible" de la table des fichiers d'un DCE, avec son info-bulle.
 */
public class JTableFichiersCellRendererCheck extends JTableDocumentsCellRendererCheck {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		setToolTipText(isSelected() ? "Fichier lisible" : "Fichier illisible : il ne pourra pas être transmis");
		return this;
	}
}
