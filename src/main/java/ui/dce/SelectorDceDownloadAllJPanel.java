/*
 * Asks for a destination folder for a set of downloads, prefilled from the sequestre_dce parameter
 * when that parameter holds a File. On Suivant it checks the folder and builds one TransfertFiles
 * for each file described by the nbFilesToDL, name_i and file_i parameters. It stores the list as
 * plis and the folder as dossierDestDCE, then opens ListingTransfertJPanel in download mode. The
 * shared parameter store, reached through fireGetParam and fireAddParam, carries this data to the
 * next panel.
 */
package ui.dce;

import mellemex.Constantes;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.transfert.TransfertFiles;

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

import ui.composent.FileChooseJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.SelectorAppletAWSJPanel;

/**
 * Première étape du téléchargement de tous les fichiers d'un DCE : choix du dossier de destination
 * (le séquestre "sequestre_dce" par défaut). "Suivant" prépare un téléchargement par fichier
 * file_i (URL) / name_i (nom) dans "plis", garde le dossier dans "dossierDestDCE" et ouvre
 * ListingTransfertJPanel en mode téléchargement.
 */
public class SelectorDceDownloadAllJPanel extends SelectorAppletAWSJPanel {

	private static final long serialVersionUID = 1L;

	private JButton jButtonSuivant;

	/**
	 * @param appletListener listener de l'application
	 * @param modeSelection mode du FileChooseJPanel (1 : dossiers)
	 */
	public SelectorDceDownloadAllJPanel(AppletAWS_Listener appletListener, int modeSelection) {
		super(appletListener);
		AppletAWS.changeEtape("Choix du dossier de destination des fichiers du DCE");
		AppletAWS.println("Choix du dossier de destination des fichiers du DCE", true);
		// The inherited fichierToUp array holds exactly one chooser here, the destination folder,
		// read back in the Suivant handler.
		fichierToUp = new FileChooseJPanel[1];
		fichierToUp[0] = new FileChooseJPanel("Dossier de destination", "dossierDestDCE", modeSelection);
		fichierToUp[0].setJLabelSize(200, 0);
		// Any non-File value, including null when the parameter is absent, leaves the chooser
		// empty and the default folder unset.
		Object sequestre = fireGetParam("sequestre_dce");
		if (sequestre instanceof File) {
			setPathAffaireFolder(((File) sequestre).getAbsolutePath());
			fichierToUp[0].setDefaultFolder(((File) sequestre).getAbsolutePath());
			fichierToUp[0].setFile((File) sequestre);
		}
		initComponents();
	}

	private void initComponents() {
		setBackground(Color.WHITE);
		setMaximumSize(new Dimension(800, 600));
		setPreferredSize(new Dimension(600, 170));
		jButtonSuivant = new JButton(AppletAWS.getLang("applet.depot.JButton.suivant.txt"));
		jButtonSuivant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonSuivantActionPerformed();
			}
		});

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addComponent(fichierToUp[0], GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
						.addComponent(jButtonSuivant, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE))
				.addContainerGap());
		layout.setVerticalGroup(layout.createSequentialGroup().addGap(40)
				.addComponent(fichierToUp[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(40)
				.addComponent(jButtonSuivant, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(40, Short.MAX_VALUE));
	}

	private void jButtonSuivantActionPerformed() {
		// The wait cursor is reset on both exits below: after the error dialog and at the end of
		// the handler.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		File dossier = fichierToUp[0].getFile();
		String erreur = null;
		// Checks run in order (nothing chosen, not a directory, not writable), and only the first
		// failing one is reported.
		if (dossier == null || dossier.getPath().isEmpty())
			erreur = AppletAWS.getLang("fileselectorjpanel.erreurs.nofileseleted");
		else if (!dossier.isDirectory())
			erreur = "Vous devez sélectionner un dossier (" + dossier.getName() + " n'est pas un dossier).";
		else if (!dossier.canWrite())
			erreur = AppletAWS.getLang("erreurs.dlAllDCE.droits");
		if (erreur != null) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			JOptionPane.showMessageDialog(this, erreur, "Erreur", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// un téléchargement par fichier, sans contrôle MD5 (aucune somme n'est fournie)
		int nbFilesToDL = (Integer) fireGetParam("nbFilesToDL");
		ArrayList<TransfertFiles> plis = new ArrayList<TransfertFiles>();
		for (int i = 0; i < nbFilesToDL; i++) {
			String name = (String) fireGetParam("name_" + i);
			// Only the last path segment of name_i is kept, so a name such as dir/a.zip lands as
			// a.zip directly in the chosen folder.
			String nomFichier = new File(name).getName();
			// A bare .. name is replaced by an empty child name, so the target never resolves to
			// the parent of the chosen folder.
			TransfertFiles pli = new TransfertFiles("", name, null, new File(dossier, nomFichier.equals("..") ? "" : nomFichier));
			pli.setUrlTransfert((String) fireGetParam("file_" + i));
			plis.add(pli);
		}
		fireAddParam("plis", plis);
		fireAddParam("dossierDestDCE", dossier);
		try {
			// A failure to build or show the next panel is only logged; the user stays on this
			// screen and the cursor is restored.
			fireChangePanel(new ListingTransfertJPanel(appletListener, false, Constantes.TRANSFERT_DOWNLOAD));
		} catch (Throwable e) {
			Divers.printStackTrace(e);
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
