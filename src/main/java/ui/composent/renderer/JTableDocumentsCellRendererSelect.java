package ui.composent.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Rendu d'une cellule sous forme de liste déroulante : la valeur de la cellule si elle fait partie
 * des choix, sinon le dernier choix (ex. "Autre").
 */
public class JTableDocumentsCellRendererSelect extends JComboBox<String> implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public JTableDocumentsCellRendererSelect(String[] items) {
		super(items);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		setSelectedIndex(getItemCount() - 1);
		setSelectedItem(value);
		setToolTipText((String) getSelectedItem());
		setBackground(isSelected ? table.getSelectionBackground() : Color.white);
		return this;
	}
}
