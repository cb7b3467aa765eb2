/*
 * Draws text cells through the default renderer, then adds a tooltip with the cell's full text and
 * forces a white background outside the selection.
 */
package ui.composent.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Rendu texte des cellules : fond blanc hors sélection, texte complet en info-bulle.
 */
public class JTableDocumentsCellRendererText extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		// A null value clears the tooltip instead of showing the word null.
		setToolTipText(value == null ? null : value.toString());
		// Selected rows keep the selection colour already set by the superclass call.
		if (!isSelected)
			setBackground(Color.white);
		return this;
	}
}
