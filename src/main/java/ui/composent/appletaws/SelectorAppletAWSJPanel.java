package ui.composent.appletaws;

import mellemex.listener.AppletAWS_Listener;

import ui.composent.FileChooseJPanel;

/**
 * Base des étapes de sélection de fichiers/dossiers (enveloppes, parapheur, lot d'actes, DCE) :
 * chaque sous-classe crée ses lignes FileChooseJPanel dans fichierToUp et valide la sélection.
 */
public abstract class SelectorAppletAWSJPanel extends ContentAppletAWSJPanel {

	/** Une ligne de sélection par fichier/dossier à fournir */
	protected FileChooseJPanel[] fichierToUp;

	/** Dossier de la dernière sélection faite dans un FileChooseJPanel (ou du séquestre) */
	protected static String pathAffaireFolder;

	public SelectorAppletAWSJPanel(AppletAWS_Listener listener) {
		super(listener);
	}

	/**
	 * Mémorise le dossier de l'affaire en cours de sélection
	 * @param path chemin du dossier
	 */
	public static void setPathAffaireFolder(String path) {
		pathAffaireFolder = path;
	}
}
