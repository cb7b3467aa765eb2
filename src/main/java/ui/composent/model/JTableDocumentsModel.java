/*
 * Table model that keeps documents as rows of an Object array under a changeable set of column
 * names. Rows are filled all at once by setValues from a flat list, by setValues2 from envelopes
 * with duplicates removed by equality, or by setValues3 from envelopes with duplicates removed by
 * the Documents comparator and an optional extra file row. They can also be appended one at a time
 * by addValue. Each fill sizes its rows from the current column count, so column changes must come
 * first. The status shown is the first valid signature's status, otherwise the last signature's,
 * or 0 when there is none.
 */
package ui.composent.model;

import mellemex.Constantes;
import mellemex.Documents;
import mellemex.Enveloppe;
import mellemex.Signature;
import mellemex.outil.Divers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

import ui.composent.appletaws.AppletAWS;

/**
 * Modèle pour une Jtable prenant en compte des enveloppes
 * Affiche par défaut les colonnes "Sous-dossier du pli","Fichier","Date","Taille" et "Signature"
 * 
 *
 */
public class JTableDocumentsModel extends AbstractTableModel {

	/**
	 * Its length sets getColumnCount and the width of every row created afterwards.
	 */
	private String[] _columnNames = { "Sous-dossier du pli", "Fichier", "Date","Taille", "Signature" };
	/**
	 * Null until a fill; getRowCount then returns 0, but getValueAt would throw.
	 */
	private Object[][] _data = null;
	Boolean addSigBreak = false;

	public int getColumnCount() {
		return _columnNames.length;
	}

	public int getRowCount() {
		if (_data == null) {
			return 0;
		}
		return _data.length;
	}

	@Override
	public String getColumnName(final int col) {
		return _columnNames[col];
	}

	/**
	 * Redéfinit les colonnes par defaut
	 * @param colNames
	 */
	public void setColumnsName(final String[] colNames) {
		// Swaps the whole array; rows already in _data keep their old width.
		this._columnNames = colNames;
		fireTableStructureChanged();
	}

	/**
	 * Déinit le nom d'une colonne d'index donné
	 * @param colPos
	 * @param colName
	 */
	public void setColumnName(final int colPos, final String colName) {
		this._columnNames[colPos] = colName;
		fireTableStructureChanged();
	}

	/**
	 * Ajouter une colonne
	 * @param colName
	 */
	public void addColumn(final String colName) {
		// Five names become six, with the new name last; existing rows stay five wide until the
		// next fill.
		final String[] newColumNames = new String[_columnNames.length + 1];
		System.arraycopy(_columnNames, 0, newColumNames, 0, _columnNames.length);
		newColumNames[_columnNames.length] = colName;
		this._columnNames = newColumNames;
		fireTableStructureChanged();
	}

	/**
	 * Supprimer une colonne par index
	 * @param colPos
	 */
	public void removeColumn(final int colPos) {
		// colPos must be a valid index: otherwise no name is skipped and copying into the shorter
		// array throws.
		final String[] newColumNames = new String[_columnNames.length - 1];
		int j = 0;
		for (int i = 0; i < _columnNames.length; i++) {
			if (i != colPos) {
				newColumNames[j++] = _columnNames[i];
			}
		}
		this._columnNames = newColumNames;
		fireTableStructureChanged();
	}

	public Object getValueAt(final int row, final int col) {
		return _data[row][col];
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getColumnClass(final int c) {
		// The class comes from row 0, so at least one row with a non-null value in column c is
		// needed.
		return getValueAt(0, c).getClass();
	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		// uniquement la 6ieme colonne  (checkbox de choix de crypt)
		if (column > 4) {
			return true;
		}
		return false;
	}

	public void setValueAt(final Object value, final int row, final int col) {
		// Each call fires its own cell update, so a fill fires one event per cell before the final
		// structure change.
		_data[row][col] = value;
		fireTableCellUpdated(row, col);
	}

	/**
	 * Set le valeurs de la table
	 * @param values
	 */
	public void setValues(final ArrayList<Documents> values) {

		AppletAWS.println("Nombre de fichier dans l'enveloppe : " + values.size());
		_data = new Object[values.size()][_columnNames.length];

		for (int i = 0; i < values.size(); i++) {

			final Documents doc = values.get(i);
			final List<Signature> sigList = doc.getSignatureList();
			int statut = 0;
			if (!sigList.isEmpty()) {
				// on s'arrête à la première signature de statut 1
				for (final Signature sig : sigList) {
					statut = sig.getStatut();
					if (statut == Constantes.SIGN_VALID) {
						break;
					}

				}
			}
			// In this fill, column 0 holds the name, 1 the date, 2 the size, 3 the status and 4
			// the type.
			setValueAt(doc.getFichier().getName(), i, 0);
			setValueAt(Divers.long2Date(doc.getFichier().lastModified()), i, 1);
			setValueAt(Divers.long2HumanSize(doc.getFichier().length()), i, 2);
			setValueAt(statut, i, 3);
			setValueAt((doc.getType() != null ? doc.getType() : ""), i, 4);
		}
		// A structure change makes the JTable rebuild its columns as well as its rows.
		fireTableStructureChanged();
	}

	/**
	 * Set le valeurs de la table à partir d'une liste d'enveloppe
	 * @param listeEnv
	 */
	public void setValues2(final ArrayList<Enveloppe> listeEnv) {

		// The array is sized from the content counts after duplicates are removed.
		int nbRows = 0;
		// Rows are counted with the same LinkedHashSet deduplication used below, so the array size
		// matches the number of rows written.
		for (final Enveloppe env : listeEnv) {
			nbRows += new LinkedHashSet<Documents>(env.getContent()).size();
		}
		_data = new Object[nbRows][_columnNames.length];
		int nbFilesDisplayed = 0;
		for (final Enveloppe env : listeEnv) {
			ArrayList<Documents> listDocs = env.getContent();
			String envLibelle = env.getLibelle();
			// A label containing "lot" or "Lot" gets a prefix; for example, "Lot 2" becomes "Offre
			// : Lot 2".
			if (envLibelle.contains("lot") || envLibelle.contains("Lot")) {
				envLibelle = "Offre : " + envLibelle;
			}
			AppletAWS.println("Nombre de fichiers dans l'enveloppe \""
					+ envLibelle + "\" : " + listDocs.size());

			// on enlève les doublon
			final ArrayList<Documents> newList = new ArrayList<>(
					new LinkedHashSet<Documents>(env.getContent()));
			listDocs = newList;
			for (final Documents doc : listDocs) {
				final File docFile = doc.getFichier();
				final List<Signature> sigList = doc.getSignatureList();
				int statut = 0;
				if (!sigList.isEmpty()) {
					for (final Signature sig : sigList) {
						statut = sig.getStatut();
						if (statut == Constantes.SIGN_VALID) {
							break;
						}
					}
				} else {
				        System.err.println("Signature status is : "+statut);
				}

				setValueAt(envLibelle, nbFilesDisplayed, 0);
				setValueAt(docFile.getName(), nbFilesDisplayed, 1);
				setValueAt(Divers.long2Date(docFile.lastModified()),nbFilesDisplayed, 2);
				setValueAt(Divers.long2HumanSize(docFile.length()),nbFilesDisplayed, 3);
				setValueAt(statut, nbFilesDisplayed, 4);

				// The encryption flag is only written when there are exactly six columns.
				if (_columnNames.length == 6) {
					setValueAt(doc.isCrypted() ? Constantes.FILE_ENCRYPTED : Constantes.FILE_NOT_ENCRYPTED, nbFilesDisplayed, 5);
				}
				nbFilesDisplayed++;
			}
		}
		fireTableStructureChanged();
	}
	/**
	 * Set le valeurs de la table à partir d'une liste d'enveloppe
	 * @param listeEnv
	 */
	public void setValues3(final ArrayList<Enveloppe> listeEnv, String listMatcherSigPk7) {
	        // When listMatcherSigPk7 is non-null, it names a file shown as an extra row in each candidature envelope.
	        System.err.println("File listMatcherSigPk7 is : " + listMatcherSigPk7);
	        int rowAdd =0;
	        if(listMatcherSigPk7 == null)
		  rowAdd = 0;
		else
		  rowAdd = 1;
		int nbRows = 0;
	        System.err.println("Rows added :"+rowAdd);
		for (final Enveloppe env : listeEnv) {
			// Documents are distinct by the comparator of a fresh Documents instance, not by
			// equals; the filling loop builds the same TreeSet, so both counts agree.
			final TreeSet<Documents> distinctDocs = new TreeSet<Documents>(new Documents());
			distinctDocs.addAll(env.getContent());
			nbRows += distinctDocs.size();
			// The extra row is counted only for labels containing "candidature" in any case, which
			// is the same test used when the row is added below.
			if (listMatcherSigPk7 != null && env.getLibelle().toLowerCase().contains("candidature")) {
				nbRows++;
			}
			
			System.out.println("Libelle() :"+env.getLibelle());
			final ArrayList<Documents> docs = env.getContent();
			for (final Documents documents : docs) {
		          System.err.println("Paths :"+documents.getFichier().getAbsolutePath() );	
	                }
		}
		// For example, 4 distinct documents plus a path in a candidature envelope give 5 rows.
		int dim = nbRows;
                System.err.println("dim :"+dim);
		_data = new Object[dim][_columnNames.length];
		int nbFilesDisplayed = 0;
		for (final Enveloppe env : listeEnv) {
			ArrayList<Documents> listDocs = env.getContent();
			// TreeSet order follows the comparator, so rows are sorted rather than in envelope
			// order.
			TreeSet<Documents> set = new TreeSet<Documents>(new Documents());
			set.addAll(listDocs);
			final ArrayList<Documents> newList = new ArrayList<>(set);
			listDocs = newList;
			String envLibelle = env.getLibelle();
			if (envLibelle.contains("lot") || envLibelle.contains("Lot")) {
				envLibelle = "Offre : " + envLibelle;
			}
			AppletAWS.println("Nombre de fichiers dans l'enveloppe \""+ envLibelle + "\" : " + listDocs.size());

			int i = 0;
			Documents e = null;
			
			HashSet<Documents> docsSet = new HashSet<Documents>(listDocs);
			try {
                           if(listMatcherSigPk7 != null)
			      e = new Documents(new File(listMatcherSigPk7));
		        } catch (Exception e1) {
		 
			      e1.printStackTrace();
		        }
		        System.err.println("nbRows :" + nbRows);
                        // The extra document is added after the sorted distinct documents, so it
                        // is the envelope's last row, marked not valid with type "SIGNATUR
                        // PK7/SIG".
                        if(listMatcherSigPk7 != null && env.getLibelle().toLowerCase().contains("candidature"))
			{
				final File fichierCrypte = new File(listMatcherSigPk7);
				e.setFichierCrypte(fichierCrypte);
				e.setValidity(false);
				e.setType("SIGNATUR PK7/SIG");
				listDocs.add(e);
				i++;
				System.err.println("cmpt i :"+ i);
			}
			for (final Documents doc : listDocs) {
				final File docFile = doc.getFichier();
				final List<Signature> sigList = doc.getSignatureList();
				System.err.println("listDocs :setValues3"+doc.getFichier().getAbsolutePath() );

				int statut = 0;
				System.err.println(sigList.isEmpty());
				if (!sigList.isEmpty()) {
					for (final Signature sig : sigList) {
						statut = sig.getStatut();
					        System.err.println("Signature status is : "+statut);

						if (statut == Constantes.SIGN_VALID) {
							break;
						}
						
					}
				} else {
					 System.err.println("Signature status is : "+statut);
				}

				setValueAt(envLibelle, nbFilesDisplayed, 0);
				setValueAt(docFile.getName(), nbFilesDisplayed, 1);
				setValueAt(Divers.long2Date(docFile.lastModified()),nbFilesDisplayed, 2);
				setValueAt(Divers.long2HumanSize(docFile.length()),nbFilesDisplayed, 3);
				setValueAt(statut, nbFilesDisplayed, 4);

				if (_columnNames.length == 6) {
					setValueAt(doc.isCrypted() ? Constantes.FILE_ENCRYPTED : Constantes.FILE_NOT_ENCRYPTED, nbFilesDisplayed, 5);
				}
				nbFilesDisplayed++;
			}
			
		}
		fireTableStructureChanged();
	}

	/**
	 * Grows _data by one row, keeping the existing row arrays. The new row uses a different column
	 * order from the bulk fills and writes index 5, so it needs at least six columns.
	 */
	public void addValue(final Documents doc) {
		final int addline = getRowCount();
		final Object[][] newData = new Object[addline + 1][_columnNames.length];
		if (_data != null) {
			System.arraycopy(_data, 0, newData, 0, addline);
		}
		_data = newData;
		setValueAt(doc.getFichier().getAbsolutePath(), addline, 0);
		setValueAt(doc.getFichier().length(), addline, 2);
		setValueAt(doc.getFichier().lastModified(), addline, 1);
		setValueAt(doc.isSigned(), addline, 3);
		setValueAt((doc.getType() == null ? "" : doc.getType()), addline, 4);
		setValueAt(false, addline, 5);
		fireTableStructureChanged();
	}


	/**
	 * 
	 * @param ligne
	 */
	public void removeValue(final int ligne) {
		// Returns early when there are no rows or the index is negative; otherwise it only fires a
		// structure change and leaves _data as it is.
		if (getRowCount() == 0 || ligne < 0) {
			return;
		}
		fireTableStructureChanged();
	}



}
