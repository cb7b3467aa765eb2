/*
 * Shows one step of the applet's flow. It reads the "dces" parameter, keeps only the Dce entries
 * that have a file, shows them as children of a root tree node, and fills a table with the content
 * of the selected entry. Tree selection maps the row number back to an entry. "Next" stores the
 * filtered list under "dces" and switches to CompactageJPanel. "Previous", once confirmed, clears
 * and resets every Dce and returns to SelectorDceJPanel. The tree and table models must exist
 * before initComponents runs, because initComponents installs them.
 */
package ui.dce;

import mellemex.Dce;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.SelectCertifListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.model.JTableFichiersModel;
import ui.composent.model.JTreeDcesModel;
import ui.composent.renderer.JTableFichiersCellRendererCheck;
import ui.composent.renderer.JTableFichiersCellRendererText;
import ui.composent.renderer.JTreeDcesCellRenderer;

public class DceBrowserJPanel extends ContentAppletAWSJPanel implements Runnable, ExecThreadListener,
		SelectCertifListener
{
	private boolean ending = false;

	private javax.swing.table.TableModel jTableFileDepotModel;

	/**
	 * Holds only the entries whose getFichier() was non-null at construction, in the same order as
	 * the tree children. So tree row r (row 0 is the root) is listDce index r - 1.
	 */
	private ArrayList<Dce> listDce;
	private ArrayList<Dce> allDce;
	/**
	 * The Dce whose content the table currently shows; replaced by the tree selection listener.
	 */
	private Dce selectedEnveloppes;
	private DefaultTreeModel jTreeElementDepotModel;
	private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Pièces");

	private Certificats certif;

	private javax.swing.JButton jButtonPrecedent;

	private javax.swing.JButton jButtonSuivant;

	private javax.swing.JScrollPane jScrollPane1;

	private javax.swing.JScrollPane jScrollPane3;

	private javax.swing.JTable jTableFileDepot;

	private javax.swing.JTree jTreeEnveloppes;

	public void run()
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void certificatSelected(Certificats certificats)
	{
		certif = certificats;
	}

	/**
	 * Creates the DCE browser panel
	 * 
	 */
	@SuppressWarnings("unchecked")
	public DceBrowserJPanel(AppletAWS_Listener appletListener)
	{
		super(appletListener);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		AppletAWS.changeEtape(AppletAWS.getLang("dcebrowser.etape"));
		AppletAWS.println(AppletAWS.getLang("dcebrowser.etape"), true);
		AppletAWS.changeAide(AppletAWS.getLang("dcebrowser.aide.frame"));

		// Unchecked cast: the "dces" parameter must be an ArrayList of Dce, and it must not be
		// null, since size() is called on it.
		allDce = (ArrayList<Dce>) this.fireGetParam("dces");
		listDce = new ArrayList<Dce>();
		// Builds listDce and the tree children together, so both keep the same order and length.
		for (int i = 0; i < allDce.size(); i++)
		{
			if (allDce.get(i).getFichier() != null)
			{
				listDce.add(allDce.get(i));
				DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(allDce.get(i));
				rootNode.add(childNode);
			}
		}

		jTreeElementDepotModel = new JTreeDcesModel(rootNode);

		Dce selectedDce = null;
		int firstIndex = 0;
		boolean isFirst = false;
		// Every entry in listDce already has a file, so this finds index 0 whenever the list is
		// non-empty. If no Dce has a file, selectedEnveloppes stays null and the getLibelle() call
		// on the next log line throws.
		for (int i = 0; i < listDce.size(); i++)
		{
			selectedDce = listDce.get(i);
			if (selectedDce.getFichier() != null)
			{
				if (!isFirst)
				{
					selectedEnveloppes = listDce.get(i);
					firstIndex = i;
					isFirst = true;
				}
			}
		}

		AppletAWS.println("Enveloppe sélectionnée : " + selectedEnveloppes.getLibelle());

		// Created before initComponents, which passes it to the table.
		jTableFileDepotModel = new JTableFichiersModel();

		initComponents();

		// On Mac OS the panel grows to 800x600, the table to 450x235, and the next button moves to
		// (400, 250).
		if (System.getProperty("os.name").contains("Mac OS"))
		{
			// Ajustement des tailles du panel et de la table pour Mac OS
			this.setPreferredSize(new Dimension(800, 600));
			jTableFileDepot.setPreferredSize(new Dimension(450, 235));
			// On modifie egalement le boutton
			jButtonSuivant.setLocation(400, 250);
			AppletAWS.println("\nNEW BUTTON LOCATION : " + jButtonSuivant.getLocation().toString() + "\n");
		}

		// Row 0 is the root, so entry firstIndex sits on row firstIndex + 1; for example, index 0
		// is row 1. Selecting it fires the tree listener, which also loads the table.
		jTreeEnveloppes.setSelectionRow(firstIndex + 1);
		selectedEnveloppes = listDce.get(firstIndex);

		((JTableFichiersModel) jTableFileDepot.getModel()).setValues(selectedEnveloppes.getContent());

		jTableFileDepot.setBackground(Color.white);
		this.setBackground(Color.white);
		// A mouse click count is never 0, so clicks never toggle a node and the root stays
		// expanded.
		jTreeEnveloppes.setToggleClickCount(0);

		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * recharge dans la table le contenu du dce selectionne
	 */
	public void changeValue()
	{
		((JTableFichiersModel) jTableFileDepot.getModel()).setValues(selectedEnveloppes.getContent());
	}

	/**
	 * Interrupts the reporting thread only when continu is false, then logs the error and shows
	 * its message in a modal dialog.
	 */
	public void erreurdetecte(final Thread t, final Erreur e, boolean continu)
	{
		if (!continu)
		{
			t.interrupt();
		}
		AppletAWS.println("Erreur détecté : " + e, true);
		JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Joins every message into one dialog, one per line. An empty array still shows a dialog, with
	 * an empty message.
	 */
	public void erreurdetecte(final Thread t, Erreur[] listErreurs, boolean continu)
	{
		if (!continu)
		{
			t.interrupt();
		}
		String lesErreurs = "";
		for (int i = 0; i < listErreurs.length; i++)
		{
			AppletAWS.println("Erreur détecté : " + listErreurs[i], true);
			lesErreurs = lesErreurs + listErreurs[i].getMessage() + "\n";
		}
		JOptionPane.showMessageDialog(this, lesErreurs, "Erreur", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents()
	{
		jScrollPane1 = new javax.swing.JScrollPane();
		jTreeEnveloppes = new javax.swing.JTree(jTreeElementDepotModel);
		jScrollPane3 = new javax.swing.JScrollPane();
		// Table with per-column renderers: column 3 gets the check renderer, every other column
		// gets the text renderer. Each renderer is created once and shared by all rows.
		jTableFileDepot = new javax.swing.JTable()
		{
			javax.swing.table.TableCellRenderer checkRenderer = new JTableFichiersCellRendererCheck();
			javax.swing.table.TableCellRenderer textRenderer = new JTableFichiersCellRendererText();

			public javax.swing.table.TableCellRenderer getCellRenderer(int row, int column)
			{
				if (column == (3))
				{
					return checkRenderer;
				}
				else
				{
					return textRenderer;
				}
			}
		}
		;
		jButtonSuivant = new javax.swing.JButton();
		jButtonPrecedent = new javax.swing.JButton();

		this.setMaximumSize(new java.awt.Dimension(800, 600));
		this.setMinimumSize(new java.awt.Dimension(0, 0));
		this.setPreferredSize(new Dimension(660, 300));
		// Single selection means getSelectionRows in the listener returns at most one row, so
		// index[0] is the user's choice.
		jTreeEnveloppes.getSelectionModel().setSelectionMode(
				javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
		jTreeEnveloppes.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener()
		{
			public void valueChanged(javax.swing.event.TreeSelectionEvent evt)
			{
				jTreeEnveloppesValueChanged(evt);
			}
		});

		jTreeEnveloppes.setCellRenderer(new JTreeDcesCellRenderer());
		jScrollPane1.setViewportView(jTreeEnveloppes);

		jTableFileDepot.setModel(jTableFileDepotModel);
		jTableFileDepot.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
		jTableFileDepot.setRequestFocusEnabled(false);
		jScrollPane3.setViewportView(jTableFileDepot);
		// Only the column selection model is set to multiple intervals; row selection keeps the
		// table default.
		jTableFileDepot.getColumnModel().getSelectionModel()
				.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		jButtonSuivant.setText(AppletAWS.getLang("dcebrowser.jButtonSuivant.text"));
		jButtonSuivant.setToolTipText(AppletAWS.getLang("dcebrowser.jButtonSuivant.toolTipText"));
		jButtonSuivant.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonSuivantActionPerformed(evt);
			}
		});
		jButtonPrecedent.setText(AppletAWS.getLang("dcebrowser.jButtonPrecedent.text"));
		jButtonPrecedent.setToolTipText(AppletAWS.getLang("dcebrowser.jButtonPrecedent.toolTipText"));
		jButtonPrecedent.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonPrecedentActionPerformed(evt);
			}
		});
		// The tree is fixed at 143 pixels wide on the left and the table takes the remaining
		// width. Below them sit the previous and next buttons, 27 pixels high, with a 330-pixel
		// gap between them.
		GroupLayout layout = new GroupLayout( this );
		this.setLayout( layout );
		layout.setHorizontalGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
				.addGroup( layout.createSequentialGroup()
						.addContainerGap()
						.addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
								.addGroup( layout.createSequentialGroup()
										.addComponent( jScrollPane1, GroupLayout.PREFERRED_SIZE, 143,
												GroupLayout.PREFERRED_SIZE )
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED )
										.addComponent( jScrollPane3, GroupLayout.PREFERRED_SIZE, 0,
												Short.MAX_VALUE ) )
								.addGroup( GroupLayout.Alignment.TRAILING,
										layout.createSequentialGroup()
												.addComponent( jButtonPrecedent,
														GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE )
												.addGap( 330, 330, 330 )
												.addComponent( jButtonSuivant,
														GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE ) ) )
						.addContainerGap() ) );

		layout.setVerticalGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
				.addGroup( GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
										.addComponent( jScrollPane3, GroupLayout.DEFAULT_SIZE, 240,
												Short.MAX_VALUE )
										.addComponent( jScrollPane1, GroupLayout.DEFAULT_SIZE, 240,
												Short.MAX_VALUE ) )
								.addGap( 11, 11, 11 )
								.addGroup( layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
										.addComponent( jButtonSuivant, GroupLayout.PREFERRED_SIZE, 27,
												GroupLayout.PREFERRED_SIZE )
										.addComponent( jButtonPrecedent, GroupLayout.PREFERRED_SIZE, 27,
												GroupLayout.PREFERRED_SIZE ) )
								.addContainerGap() ) );
	}

	/**
	 * Keeps selectedEnveloppes and the table in step with the tree. A child row maps to listDce by
	 * subtracting one. Selecting the root redirects the selection to the first entry.
	 */
	@SuppressWarnings("unchecked")
	private void jTreeEnveloppesValueChanged(javax.swing.event.TreeSelectionEvent evt)
	{
		Dce selectedDce = null;
		int[] index = jTreeEnveloppes.getSelectionRows();
		// Clearing the selection gives null or no rows; the table then keeps its current content.
		if (index == null || index.length == 0)
		{
			return;
		}
		// For example, row 3 gives listDce index 2. The getFichier() check keeps the previous
		// selection if that entry has since lost its file.
		if (index[0] != 0)
		{
			int result = index[0];
			result = result - 1;

			selectedDce = listDce.get(result);
			if (selectedDce.getFichier() != null)
			{
				selectedEnveloppes = listDce.get(result);
				AppletAWS.println("Dce sélectionné : " + selectedEnveloppes.getLibelle());
			}
		}
		else
		{
			// setSelectionRow(i + 1) re-enters this listener, which loads the child row's content
			// first. This outer call then continues and loads the same content again.
			boolean isFirst = false;
			for (int i = 0; i < listDce.size(); i++)
			{
				selectedDce = listDce.get(i);
				if (selectedDce.getFichier() != null)
				{
					AppletAWS.println("Dce non vide : " + selectedDce.getLibelle());
					if (!isFirst)
					{
						// la ligne 0 de l'arbre est la racine
						jTreeEnveloppes.setSelectionRow(i + 1);
						selectedEnveloppes = listDce.get(i);
						isFirst = true;
						AppletAWS.println("Dce sélectionné : " + selectedEnveloppes.getLibelle());

					}
				}
			}
		}
		// If the root is selected while listDce is empty, selectedEnveloppes can still be the
		// entry chosen earlier.
		AppletAWS.println("Enveloppe sélectionnée : " + selectedEnveloppes.getLibelle());
		((JTableFichiersModel) jTableFileDepot.getModel()).setValues(selectedEnveloppes.getContent());
	}

	/**
	 * Moves on to CompactageJPanel with the cursor set to wait; this method does not restore the
	 * cursor.
	 */
	private void jButtonSuivantActionPerformed(java.awt.event.ActionEvent evt)
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// element suivant -> Compactage
		if (jButtonSuivant.isSelected()) jButtonSuivant.setSelected(false);

		// Walks backwards so that removing index i does not shift entries not yet visited. This
		// drops any Dce whose file was cleared after construction.
		for (int i = listDce.size() - 1; i >= 0; i--)
		{
			if (listDce.get(i).getFichier() == null)
			{
				listDce.remove(i);
			}
		}

		// Overwrites the shared "dces" parameter with the filtered list, so the next panel sees
		// only entries with a file.
		fireAddParam("dces", listDce);

		CompactageJPanel suite = new CompactageJPanel(appletListener);
		try
		{
			// A failure while switching panels is only logged, and this panel stays on screen.
			fireChangePanel(suite);
		}
		catch (Throwable e)
		{
			Divers.printStackTrace(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void jButtonPrecedentActionPerformed(java.awt.event.ActionEvent evt)
	{
		// element precedent
		if (jButtonPrecedent.isSelected())
		{
			jButtonPrecedent.setSelected(false);
		}
		// Asks for a yes/no confirmation; any answer other than yes, including closing the dialog,
		// leaves everything unchanged.
		int option = JOptionPane.showConfirmDialog(this,
				AppletAWS.getLang("selectSignOptionJPanel.infos.confirmrollback"), "Erreur",
				JOptionPane.YES_NO_OPTION);
		if (option == JOptionPane.YES_OPTION)
		{
			// Reads the full "dces" list rather than listDce, so entries that were filtered out
			// are cleared too.
			ArrayList<Dce> vect_env = (ArrayList<Dce>) this.fireGetParam("dces");

			// An exception stops the reset loop at that entry, but the list is still stored and
			// the panel still changes.
			try
			{
				for (int i = 0; i < vect_env.size(); i++)
				{
					vect_env.get(i).setFichier(null);
					vect_env.get(i).reset();
				}

			}
			catch (Exception e)
			{
				Divers.printStackTrace(e);
			}

			// SelectorDceJPanel is created with the value 2 and receives the same listener. A
			// failure while switching to it is only logged.
			fireAddParam("dces", vect_env);
			// retour a la selection des dce
			JPanel panel = new ui.dce.SelectorDceJPanel(appletListener, 2);
			try
			{
				fireChangePanel(panel);
			}
			catch (Throwable e)
			{
				Divers.printStackTrace(e);
			}
		}
	}
}
