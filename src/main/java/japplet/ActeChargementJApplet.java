/*
 * Applet for uploading batches of acts. init checks the page parameters and fills the shared
 * params; start shows either the batch selector or an error report; destroy removes the temporary
 * download folder. start depends on the estEnErreur flag and erreurs list that init may set. A
 * missing mandatory parameter throws inside init, which records one Erreur and sets the flag.
 */
package japplet;

import mellemex.Erreur;
import mellemex.outil.Divers;

import java.io.File;

import javax.swing.JPanel;

import ui.acte.SelectorLotActesJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;

public class ActeChargementJApplet extends AppletAWS {
	
	public void init() {

		super.init();

		try {

			params.addParams("applet", AppletAWS.getLang("applet.acte.upload.name"));
			params.addParams("testConfig", Boolean.valueOf(true));

			if (!estEnErreur) {
				// Récupération des paramètres spécifiques de l'applet
				getParameter("lotEtablissement");
				getParameter("lotService");
				getParameter("lotObjet");
				getParameter("lotReferent");
				// Serveur, urlTransfert, urlFin, idClient and idEvenement are mandatory; the first
				// missing one stops the remaining checks.
				if (getParameter("Serveur") == null) {
					throw new Exception("Paramètre \"Serveur\" manquant");
				}
				if (getParameter("urlTransfert") == null) {
					throw new Exception("Paramètre \"urlTransfert\" manquant");
				}
				if (getParameter("urlFin") == null) {
					throw new Exception("Paramètre \"urlFin\" manquant");
				}
				if (getParameter("idClient") == null) {
					throw new Exception("Paramètre \"idClient\" manquant");
				}
				if (getParameter("idEvenement") == null) {
					throw new Exception("Paramètre \"idEvenement\" manquant");
				}
				if (getParameter("ecole") == null) {
					removeParams("ecole");
				}

				String signMethod = getParameter("SignMethod");
				if (signMethod == null) {
					params.removeParams("SignMethod");
				}

				// sequestreBase is stored as a File only when it names an existing directory;
				// otherwise the entry is removed from params.
				String sequestreBase = getParameter("sequestreBase");
				if (sequestreBase != null) {
					File sequestreBaseDir = new File(sequestreBase);
					if (sequestreBaseDir.exists() && sequestreBaseDir.isDirectory()) {
						params.addParams("sequestreBase", sequestreBaseDir);
					} else {
						params.removeParams("sequestreBase");
					}
				} else {
					params.removeParams("sequestreBase");
				}
			}
		} catch (Exception e) {
			// Signalement des erreurs
			
			erreurs.add(new Erreur(e, "L'application a rencontré un problème et ne peut continuer son exécution :" + "<br />" + "&nbsp;&nbsp;" + e.getMessage() + "<br />" + "Veuillez contacter un administrateur."));
			estEnErreur = true;
		}
	}
	
	public void start() {
		super.start();
		AppletAWS.hideAide();
		
		JPanel firstJPanel = null;
		if (!estEnErreur) {
			firstJPanel = new SelectorLotActesJPanel(this, 1);
		} else {
			firstJPanel = new RapportErreurJPanel(this, erreurs);
		}
		mainpanel.changePanel(firstJPanel);
		
		setVisible(true);
	}
	
	public void stop() {
		// Lorsque l'application est stoppée
	}

	public void destroy() {
		try {
			// On supprime le sequestre temporaire crée pour le download
			File depotTmpDir = (File)params.getParamValue("depot_temp");
			if (depotTmpDir != null) {
				mellemex.outil.Divers.deleteDir(depotTmpDir);
			}
		} catch (Erreur e) {
			mellemex.outil.Divers.printStackTrace(e);
		}
		super.destroy();
	}
}
