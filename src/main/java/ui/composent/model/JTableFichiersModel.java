package ui.composent.model;

import mellemex.outil.Divers;

import java.io.File;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import ui.composent.appletaws.AppletAWS;

/**
 * Modèle pour une JTable listant les fichiers d'un DCE :
 * colonnes "Fichier", "Date", "Taille" et "Lisible" (case cochée si le fichier peut être lu).
 */
public class JTableFichiersModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final String[] _columnNames = { "Fichier", "Date", "Taille", "Lisible" };
	private Object[][] _data = new Object[0][];

	public int getColumnCount() {
		return _columnNames.length;
	}

	public int getRowCount() {
		return _data.length;
	}

	@Override
	public String getColumnName(final int col) {
		return _columnNames[col];
	}

	public Object getValueAt(final int row, final int col) {
		return _data[row][col];
	}

	@Override
	public Class<?> getColumnClass(final int c) {
		return c == 3 ? Boolean.class : String.class;
	}

	/**
	 * Set les valeurs de la table
	 * @param values fichiers à afficher
	 */
	public void setValues(final ArrayList<File> values) {
		AppletAWS.println("Nombre de fichiers dans le DCE : " + values.size());
		_data = new Object[values.size()][];
		for (int i = 0; i < values.size(); i++) {
			final File f = values.get(i);
			_data[i] = new Object[] { f.getName(), Divers.long2Date(f.lastModified()),
					Divers.long2HumanSize(f.length()), f.canRead() };
		}
		fireTableDataChanged();
	}
}
