/*
 * Applet that downloads one market archive into a folder of the escrow directory. init validates
 * the page parameters and builds the destination Sequestre/DossierAvis/archiveName. It checks with
 * estDansDossier that each level stays inside its parent, creates the folder when needed, and
 * stores a single TransfertFiles entry under plis. start then shows the download listing panel, or
 * the error report when init failed or the panel could not be built.
 */
package japplet;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.outil.Divers;
import mellemex.transfert.TransfertFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JPanel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.dce.ListingTransfertJPanel;

/**
 * Applet d'archivage
 */

public class ArchivageJApplet extends AppletAWS {

	public void init() {
		super.init();
		
		/*
		 * Gestion des paramètres de l'application
		 */
		params.addParams("applet", AppletAWS.getLang("applet.acheteur.archivage.name"));
		params.addParams("testConfig", Boolean.valueOf(true));
		
		try {
			// Définit si l'on est en mode débug (affichage console)
			if (getParameter("AffConsole") == null) {
				// Only the exact value 1 turns console output on; an absent parameter or any other
				// value means off.
				params.addParams("AffConsole", Boolean.valueOf(false));
			} else {
				if (getParameter("AffConsole").equals("1")) {
					params.addParams("AffConsole", Boolean.valueOf(true));
				} else {
					params.addParams("AffConsole", Boolean.valueOf(false));
				}
			}
			// URL du serveur - paramètre obligatoire
			if (getParameter("Serveur") == null) {
				// Mandatory parameters are checked in turn, and the first missing one jumps to the
				// catch block, which records the error and sets estEnErreur.
				throw new Exception("Paramètre Serveur manquant");
			}
			// Chemin du séquestre - paramètre obligatoire
			if (getParameter("Sequestre") == null) {
				throw new Exception("Paramètre Sequestre manquant");
			}
			// Identifiant utilisé pour le nom de l'archive
			if (getParameter("IDM") == null) {
				throw new Exception("Paramètre IDM manquant");
			}
			// Dossier de destination dans le séquestre
			if (getParameter("DossierAvis") == null) {
				throw new Exception("Paramètre DossierAvis manquant");
			}
			// Url pour téléchargement
			if (getParameter("urlTransfert") == null) {
				throw new Exception("Paramètre urlTransfert manquant");
			}
			// Url pour confirmation
			if (getParameter("urlFin") == null) {
				throw new Exception("Paramètre urlFin manquant");
			}
			// Session
			if (getParameter("session") == null) {
				throw new Exception("Paramètre session manquant");
			}
			// Hash md5 du fichier à transférer
			if (getParameter("md5") == null) {
				throw new Exception("Paramètre md5 manquant");
			}
			
			// Récupère les données du marché courant.
			getParameter("marcheAcheteur");
			getParameter("marcheRemiseLimite");
			getParameter("marcheRef");
			getParameter("marcheObjet");
			
			
			// Ajout de la liste des fichiers à télécharger
			ArrayList<TransfertFiles> filesToTransfert = new ArrayList<TransfertFiles>();
			
			String idM = getParameter("IDM");
			String urlTransfert = getParameter("urlTransfert");
			String md5 = getParameter("md5");
			
			// On crée le chemin du dossier de destination
				String pathDossier = getParameter("Sequestre") + System.getProperty("file.separator") + getParameter("DossierAvis") + System.getProperty("file.separator");
			// The archive file name is built from the fichier.archive.marche configuration entry
			// and the IDM value.
			String archiveName = Divers.replaceInConfigOrLangVar("config", "fichier.archive.marche", idM);
			File sequestre = new File(getParameter("Sequestre") + System.getProperty("file.separator"));
			// Test si le dossier existe, on le créé sinon...
			File dossier = new File(pathDossier);
			// Canonical comparison rejects a DossierAvis that resolves outside Sequestre before
			// any folder is created. Example: with Sequestre /data and DossierAvis ../etc, the
			// canonical path /etc does not start with /data/, so init fails.
			if (!estDansDossier(sequestre, dossier)) {
				throw new Exception("Paramètre DossierAvis invalide");
			}
			if (!dossier.exists()) {
				AppletAWS.println("\nDossier \"" + dossier.getAbsolutePath() + "\" inexistant, on essaie de le créer...");
				if (!dossier.mkdirs()) {
					AppletAWS.println("Impossible de créer le dossier de téléchargement.\n");
					throw new Exception("Impossible de créer le dossier \"" + dossier.getName() + "\". Veuillez voir avec votre service informatique pour vérifier les droits sur le disque (réseau ou non).");
				}
			}
			// Fichier de destination de l'archive
			File fileToDL = new File(dossier.getAbsolutePath() + System.getProperty("file.separator") + archiveName);
			// Same containment check for the file, so a name derived from IDM cannot lead outside
			// the destination folder.
			if (!estDansDossier(dossier, fileToDL)) {
				throw new Exception("Paramètre IDM invalide");
			}
			// The transfer carries the expected md5 and its own download URL.
			TransfertFiles fileToTransfer = new TransfertFiles("", "Archivage", md5, fileToDL);
			fileToTransfer.setUrlTransfert(urlTransfert);
			filesToTransfert.add(fileToTransfer);
			
			params.addParams("plis", filesToTransfert);
			
		} catch (Exception e) {
			Divers.printStackTrace(e);
			AppletAWS.println("Paramètre passé à l'applet : \n" + params);
			AppletAWS.println("L'initialisation de l'applet a échoué. Veuillez contacter l'administrateur.\n");
			erreurs.add(new Erreur(e, "L'application a rencontré un problème et ne peut continuer sont exécution :" + "<br />" + "&nbsp;&nbsp;" + e.getMessage() + "<br />"));
			estEnErreur = true;
		}
	}
	
	/**
	 * Resolves both paths canonically, following .. and links, and accepts either equality or a
	 * prefix that ends in a separator. The added separator keeps /data/seq2 from passing as inside
	 * /data/seq. An IOException from resolution reaches init's catch block.
	 */
	private static boolean estDansDossier(File base, File cible) throws IOException {
		String basePath = base.getCanonicalPath();
		String ciblePath = cible.getCanonicalPath();
		if (ciblePath.equals(basePath)) {
			return true;
		}
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return ciblePath.startsWith(basePath);
	}
	
	public void start() {
		super.start();
		AppletAWS.hideAide();
		
		if (!estEnErreur) {
			JPanel firstJPanel = null;
			// Any Throwable while building the panel, errors included, is wrapped into an Erreur,
			// and the error report is shown instead.
			try {
				firstJPanel = new ListingTransfertJPanel(this, false, Constantes.TRANSFERT_DOWNLOAD);
			}catch(Throwable e) {
				e.printStackTrace();
				erreurs.add(new Erreur(new Exception(e), "L'application a rencontré un problème et ne peut continuer sont exécution :" + "<br />" + "&nbsp;&nbsp;" + e.getMessage() + "<br />"));
				mainpanel.changePanel(new RapportErreurJPanel(this, erreurs));
				return;
			}
			mainpanel.changePanel(firstJPanel);
		} else {
			// In the error case, the step and help texts are set to the import ones before the
			// report panel appears.
			AppletAWS.changeEtape(AppletAWS.getLang("import.etape"));
			AppletAWS.changeAide(AppletAWS.getLang("import.aide.frame"));
			RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this, erreurs);
			mainpanel.changePanel(erreurpanel);
		}
	}
}
