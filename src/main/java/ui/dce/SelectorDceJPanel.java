/*
 * Lets the user pick one file or folder for each Dce in the dces parameter; each row is a
 * FileChooseJPanel labelled with the Dce label and named by its index. On Suivant the selection is
 * checked (existence, duplicates, at least one choice). Each Dce is then reset, given its choice
 * and checked for shortcuts and empty content. Any error clears every Dce and keeps the user here,
 * while success writes dces back and opens DceBrowserJPanel. Row i of fichierToUp must match
 * element i of listDce throughout.
 */
package ui.dce;

import mellemex.Dce;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import ui.composent.FileChooseJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.SelectorAppletAWSJPanel;

/**
 * Sélection d'un fichier ou dossier par DCE du paramètre "dces". "Suivant" vérifie la sélection,
 * remplit chaque Dce (setFichier) et ouvre DceBrowserJPanel. Au moins un DCE doit être renseigné :
 * ceux laissés vides ne sont pas transmis.
 */
public class SelectorDceJPanel extends SelectorAppletAWSJPanel {

	private static final long serialVersionUID = 1L;

	private ArrayList<Dce> listDce;
	private JButton jButtonSuivant;
	private JPanel jPanelContent;

	/**
	 * @param appletListener listener de l'application
	 * @param modeSelection mode du FileChooseJPanel (0 fichiers, 1 dossiers, 2 les deux)
	 */
	@SuppressWarnings("unchecked")
	public SelectorDceJPanel(AppletAWS_Listener appletListener, int modeSelection) {
		super(appletListener);
		AppletAWS.changeEtape(AppletAWS.getLang("dceselectorjpanel.etape"));
		AppletAWS.changeAide(AppletAWS.getLang("dceselectorjpanel.aide.frame"));
		AppletAWS.println(AppletAWS.getLang("dceselectorjpanel.etape"), true);

		// The dces parameter must hold a list of Dce; its size fixes the number of chooser rows.
		listDce = (ArrayList<Dce>) fireGetParam("dces");
		// le séquestre, s'il est connu, sert de dossier de départ des sélecteurs
		Object sequestre = fireGetParam("sequestre_dce");
		// Rows are built in list order so that fichierToUp[i] always describes listDce.get(i),
		// which the Suivant handler relies on.
		fichierToUp = new FileChooseJPanel[listDce.size()];
		for (int i = 0; i < fichierToUp.length; i++) {
			fichierToUp[i] = new FileChooseJPanel(listDce.get(i).getLibelle(), String.valueOf(i), modeSelection);
			if (sequestre instanceof File)
				fichierToUp[i].setDefaultFolder(((File) sequestre).getAbsolutePath());
		}
		initComponents();
	}

	private void initComponents() {
		setBackground(Color.white);
		setMaximumSize(new Dimension(900, 400));
		setPreferredSize(new Dimension(900, 338));

		jButtonSuivant = new JButton(AppletAWS.getLang("applet.depot.JButton.suivant.txt"));
		jButtonSuivant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonSuivantActionPerformed();
			}
		});

		// une ligne de sélection par DCE, espacées de 5 px
		jPanelContent = new JPanel();
		jPanelContent.setBackground(Color.white);
		GroupLayout contentLayout = new GroupLayout(jPanelContent);
		jPanelContent.setLayout(contentLayout);
		GroupLayout.ParallelGroup horizontalGroup = contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup verticalGroup = contentLayout.createSequentialGroup();
		// Rows stack vertically with a 5 px gap after each; the scroll pane takes over when they
		// exceed the panel height.
		for (FileChooseJPanel row : fichierToUp) {
			horizontalGroup.addComponent(row);
			verticalGroup.addComponent(row).addGap(5);
		}
		contentLayout.setHorizontalGroup(horizontalGroup);
		contentLayout.setVerticalGroup(verticalGroup);

		JScrollPane jScrollPaneContent = new JScrollPane(jPanelContent);
		jScrollPaneContent.setBorder(null);
		// With horizontal scrolling disabled, rows are fitted to the viewport width instead of
		// overflowing it.
		jScrollPaneContent.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addComponent(jButtonSuivant, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
						.addComponent(jScrollPaneContent, GroupLayout.DEFAULT_SIZE, 880, Short.MAX_VALUE))
				.addContainerGap());
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addComponent(jButtonSuivant, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPaneContent, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
				.addContainerGap());
	}

	/**
	 * Suivant : vérifie la sélection, remplit les Dce puis passe à DceBrowserJPanel. Toute anomalie
	 * est affichée et laisse l'utilisateur sur cet écran.
	 */
	private void jButtonSuivantActionPerformed() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String erreur = null;
		// Set when any processed Dce holds a file ending with a tilde; it only triggers a warning
		// after every check has passed.
		boolean tild = false;
		try {
			int nbSelection = 0;
			// Stops at the first error; empty rows are skipped and do not count towards
			// nbSelection.
			for (int i = 0; i < fichierToUp.length && erreur == null; i++) {
				File f = fichierToUp[i].getFile();
				if (f == null || f.getPath().isEmpty())
					continue;
				nbSelection++;
				if (!f.exists())
					erreur = "Le fichier \"" + f.getPath() + "\" n'existe pas.";
				// Each chosen path is compared by absolute path with earlier rows only, so a
				// duplicate pair is reported once, at its second row. Example: the same folder in
				// rows 0 and 2 gives a message naming row 2's label, then row 0's.
				for (int j = 0; j < i && erreur == null; j++)
					if (fichierToUp[j].getFile() != null && f.getAbsolutePath().equals(fichierToUp[j].getFile().getAbsolutePath()))
						erreur = "Un doublon a été détecté. Le fichier \"" + f.getPath() + "\" utilisé dans \""
								+ fichierToUp[i].getLibelle() + "\" est déjà utilisé dans \"" + fichierToUp[j].getLibelle()
								+ "\". Veuillez en sélectionner un autre.";
			}
			// Checked only when every row passed: zero selections means there is nothing to send.
			if (erreur == null && nbSelection == 0)
				erreur = AppletAWS.getLang("fileselectorjpanel.erreurs.nofileseleted");

			// contenu de chaque DCE (les fichiers déjà présents sont d'abord retirés)
			for (int i = 0; i < fichierToUp.length && erreur == null; i++) {
				Dce dce = listDce.get(i);
				File f = fichierToUp[i].getFile();
				dce.reset();
				// Empty rows give a Dce with a null file, which the empty-content check below
				// skips.
				dce.setFichier(f == null || f.getPath().isEmpty() ? null : f);
				if (dce.containsRaccourci())
					erreur = AppletAWS.getLang("verifdocumentsjpanel.erreur.raccourci");
				else if (dce.getFichier() != null && dce.getContent().isEmpty())
					erreur = AppletAWS.getLang("fileselectorjpanel.erreurs.emptyFolder") + "\n- " + f.getAbsolutePath();
				// Accumulated even for the Dce that just set erreur, since this runs before the
				// loop condition is tested again.
				tild |= dce.hasFileWithTild();
			}
		} catch (Exception e) {
			Divers.printStackTrace(e);
			erreur = "Erreur lors de la lecture de la sélection : " + e.getMessage();
		}

		if (erreur != null) {
			// la sélection refusée n'est pas conservée dans les DCE
			for (Dce dce : listDce) {
				try {
					dce.setFichier(null);
				} catch (Exception e) {
					Divers.printStackTrace(e);
				}
				dce.reset();
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			JOptionPane.showMessageDialog(this, erreur, "Erreur", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// les fichiers se terminant par ~ sont écartés du DCE : on le signale sans bloquer
		if (tild)
			JOptionPane.showMessageDialog(this, AppletAWS.getLang("verifdocumentsjpanel.erreur.tild"), "Attention",
					JOptionPane.WARNING_MESSAGE);

		// Written back so that the next panel reads the filled Dce objects from the shared
		// parameters.
		fireAddParam("dces", listDce);
		// If the next panel cannot be built or shown, the error is displayed and this screen
		// stays.
		try {
			fireChangePanel(new DceBrowserJPanel(appletListener));
		} catch (Throwable e) {
			Divers.printStackTrace(e);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			JOptionPane.showMessageDialog(this, "Erreur lors de l'ouverture de l'écran suivant : " + e.getMessage(),
					"Erreur", JOptionPane.WARNING_MESSAGE);
		}
		// Reached both on success and after a failure to open the next panel, so the cursor is
		// restored on both paths.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
