package ui.definirsequestre;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.transfert.http.ApacheUpload;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import ui.composent.FileChooseJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.appletaws.RapportErreurJPanel;

/**
 * Panel permettant de definir un sequestre.
 * Il permet de choisir le dossier ou sera créé le sequestre
 * 
 *
 */
public class DefinirSequestreJPanel extends ContentAppletAWSJPanel {

	/**
	 * FileChooseJPanel Permettant de selectionner un file.
	 */
	private FileChooseJPanel _fileChooseJPanel;
	
	/**
	 * Initialisation du JPanel
	 * @param appletListener	Listener de l'applet
	 */
	public DefinirSequestreJPanel (AppletAWS_Listener appletListener){
		super(appletListener);

    	// Définir le curseur
    	this.setBackground(Color.WHITE);
    	// This wait cursor lasts only until _initComponents, called below, sets the default cursor
    	// back.
    	this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    	AppletAWS.changeEtape("");
    	AppletAWS.println(AppletAWS.getLang("definirSequestreJPanel.title"), true);

    	// enleve aide si jamais apparue
    	AppletAWS.hideAide();

		// Must run before the preselection below, which needs _fileChooseJPanel to exist.
		this._initComponents();
		
		/////////////////////
		// Init du sequestre actuel
		/////////////////////
		Object sequestreActuel = this.fireGetParam("sequestreActuel");
		// The stored value is cast to a String path; when it is absent, no folder is preselected.
		if(sequestreActuel != null) {
			// Le dossier du sequestre existe donc on le charge
			File foldSelected = new File((String) sequestreActuel);
			this._fileChooseJPanel.setDefaultFolder(foldSelected.getAbsolutePath());
			this._fileChooseJPanel.setFile(foldSelected);
		}
	}
	
	/**
	 * Initialise et definit les composants graphiques du JPanel
	 */
	private void _initComponents() {

		// Initialise le curseur a comme avant
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		/////////////////////
		// FileChooseJPanel
		/////////////////////
        this._fileChooseJPanel = new FileChooseJPanel(
                AppletAWS.getLang("definirSequestreJPanel.fileChooseJPanel.text"),
                AppletAWS.getLang("definirSequestreJPanel.fileChooseJPanel.text"),
                JFileChooser.DIRECTORIES_ONLY
        );
        this._fileChooseJPanel.setToolTipText(AppletAWS.getLang("definirSequestreJPanel.fileChooseJPanel.toolTipText"));

		/////////////////////
		// jButtonValider
		/////////////////////
		JButton jButtonValider = new JButton(AppletAWS.getLang("definirSequestreJPanel.jButtonValider.text"));
		jButtonValider.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				_jButtonValiderActionPerformed(evt);
			}
		});

		///////////////////
		// create layout
		///////////////////
		GroupLayout layout = new GroupLayout(this);
		// The chooser stays at the top left and the button at the bottom right; the growable gaps
		// take up any extra width and height.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(this._fileChooseJPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(340, Short.MAX_VALUE))
				.addGroup(layout.createSequentialGroup()
						.addContainerGap(697, Short.MAX_VALUE)
						.addComponent(jButtonValider)
						.addContainerGap())
		);

		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(this._fileChooseJPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 532, Short.MAX_VALUE)
					.addComponent(jButtonValider)
					.addContainerGap())
		);

		this.setLayout(layout);
	}

	/**
	 * Lors du clique sur le bouton valider.
	 */
	private void _jButtonValiderActionPerformed(ActionEvent evt) {
		///////////////////////////////
		// Recupération des parametres
		///////////////////////////////

		// Adresse du service definir sequestre
		String urlTransfert = (String) this.fireGetParam("urlTransfert");

		// La liste de proxy utilisé pour la transaction
		ArrayList<Proxy> listProxys = (ArrayList<Proxy>) this.fireGetParam("proxyList");

		// Objet File
		File folderSequestre = this._fileChooseJPanel.getFile();

		// Cas du pas de File selectioné
		if(folderSequestre == null) {
			// Without a folder nothing is sent and the panel stays open for another choice.
			JOptionPane.showMessageDialog(
                    this,
                    AppletAWS.getLang("fileselectorjpanel.erreurs.nofileseleted"),
                    "Erreur",
                    JOptionPane.ERROR_MESSAGE
            );
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		// Le code UTF-8 du dossier (absolute path)
		String foldSeqPath = folderSequestre.getAbsolutePath();
		try {
			// If encoding fails, the raw absolute path is posted unchanged.
			foldSeqPath = URLEncoder.encode(foldSeqPath, "UTF-8");
		}catch (Exception e) {
		}

		//////////////////////////////////////
		// Transfert du chemin vers le serveur
		//////////////////////////////////////
		ApacheUpload up = new ApacheUpload(urlTransfert, listProxys);
		up.setConnectionTimeout(5000);
		// The server receives the URL-encoded absolute folder path as the POST parameter chemin.
		up.addParamsPost("chemin", foldSeqPath);

		//Execution du transfert
		try {
			// A failed upload replaces this panel with an error report instead of propagating the
			// exception.
			up.execute();
		}catch(Exception e) {

			// recuperation de l'erreur executé.
			ArrayList<Erreur> listErreurs = new ArrayList<>();
			listErreurs.add(
					new Erreur(
							e,
							AppletAWS.getLang("definirSequestreJPanel.jButtonValider.erreur.transfert.text")
					)
			);

			// panel erreur
			JPanel errorJPanel = new RapportErreurJPanel(this.appletListener, listErreurs);

			// affichage erreur.
			try {
				// A failure to switch panels is only logged.
				this.fireChangePanel(errorJPanel);
			}catch (Throwable e1) {
				Divers.printStackTrace(e1);
			}
			return;
		}

		// sortie d'applet si necessaire.
		AppletAWS.sortiURL((String) this.fireGetParam("urlfin"));
	}
}
