/*
 * Shows the folder named by the "dossierDestDCE" parameter, where all downloaded DCEs were saved,
 * together with a button that opens it through the desktop's file handler. The folder is read as
 * the panel is created, before the label and button that display its path are built.
 */
package ui.dce;

import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;

public class RapportDCEDownloadAllJPanel extends ContentAppletAWSJPanel {
	private JButton _openFolderJButton;
	/**
	 * Initialised right after super(listener) and before the constructor body, so _initComponents
	 * can use its path. The parameter must be set before this panel is built, since a null value
	 * would fail on getAbsolutePath.
	 */
	private File _dossierDestDCE = (File)fireGetParam("dossierDestDCE");
	
	public RapportDCEDownloadAllJPanel(AppletAWS_Listener listener) {
		super(listener);
		_initComponents();
		// Si on n'a pas la prise en charge du bureau, le bouton n'est pas visible.
		if(!Desktop.isDesktopSupported())
			_openFolderJButton.setVisible(false);
	}

	/**
	 * Création des composants de la JPanel.
	 */
	private void _initComponents() {
		this.setBackground(Color.WHITE);
		JLabel pathJLabel = new JLabel("Les fichiers ont bien été enregistrés dans le dossier : "+_dossierDestDCE.getAbsolutePath());
		_openFolderJButton = new JButton(AppletAWS.getLang("rapportDCEDownloadAllJPanel.openFolderJButton.text"));
		_openFolderJButton.setToolTipText("Ouvre le dossier : "+_dossierDestDCE.getAbsolutePath());
		_openFolderJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_openFolderJButtonActionPerformed(evt);
			}
		});


		// The button sits behind a fixed 246-pixel gap; the label is 47 pixels from the top and
		// the button 34 below it.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(246)
							.addComponent(_openFolderJButton))
						.addGroup(groupLayout.createSequentialGroup()
							.addContainerGap()
							.addComponent(pathJLabel)))
					.addContainerGap(243, Short.MAX_VALUE))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(47)
					.addComponent(pathJLabel)
					.addGap(34)
					.addComponent(_openFolderJButton)
					.addContainerGap(182, Short.MAX_VALUE))
		);
		this.setLayout(groupLayout);
	}
	
	// ouvre le dossier où sont stockés les DCE téléchargés
	private void _openFolderJButtonActionPerformed(ActionEvent etv) {
		try {
			// Opens the folder in the platform's file manager; an IOException is only printed and
			// the panel stays as it is.
			Desktop.getDesktop().open(_dossierDestDCE);
		} catch (IOException e) { Divers.printStackTrace(e); }
	}
}
