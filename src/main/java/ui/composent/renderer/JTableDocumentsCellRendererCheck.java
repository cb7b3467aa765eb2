/*
 * Renders a Boolean table cell as a centred check box, reusing one component for every cell. The
 * box is ticked only when the value equals Boolean.TRUE, so null or any other value shows
 * unticked.
 */
package ui.composent.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Rendu d'une cellule booléenne sous forme de case à cocher centrée.
 */
public class JTableDocumentsCellRendererCheck extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public JTableDocumentsCellRendererCheck() {
		super();
		// Opaque is needed so the background set for each cell is painted; without it the white or
		// selection colour would not show.
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		setSelected(Boolean.TRUE.equals(value));
		setBackground(isSelected ? table.getSelectionBackground() : Color.white);
		return this;
	}
}
