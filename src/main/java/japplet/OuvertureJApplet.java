/*
 * Applet entry point for the buyer's bid-opening workflow. init checks the required applet
 * parameters, builds one Entreprises per company with its Enveloppe list and a folder under the
 * Sequestre directory, and stores everything in the shared params. start then shows either the
 * StartJPanel or an error report, depending on estEnErreur. Any exception thrown during init is
 * turned into an Erreur entry rather than propagated.
 */
package japplet;

import mellemex.Entreprises;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.outil.Divers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import ui.acheteur.StartJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;

public class OuvertureJApplet extends AppletAWS {

	public void init(){
		super.init();
		try {
			params.addParams("applet", getLang("applet.acheteur.pli.ouverture.name"));
			params.addParams("testConfig", Boolean.valueOf(true));
			if (!estEnErreur) {

				// Each missing required parameter throws with its name; the catch at the end of
				// init records it and sets estEnErreur.
				if (getParameter("Serveur") == null) {
					throw new Exception("Paramétre \"Serveur\" manquant");
				}

				if (getParameter("Sequestre") == null) {
					throw new Exception("Paramétre Sequestre manquant");
				}

				if (getParameter("IDM") == null) {
					throw new Exception("Paramétre IDM manquant");
				}

				if (getParameter("DossierAvis") == null) {
					throw new Exception("Paramétre DossierAvis manquant");
				}

				if (getParameter("typePli") == null) {
					throw new Exception("Paramétre typePli manquant");
				}

				if (getParameter("urlFin") == null) {
					throw new Exception("Paramétre urlfin manquant");
				}

				if (getParameter("session") == null) {
					throw new Exception("Paramétre session manquant");
				}

				getParameter("marcheAcheteur");
				getParameter("marcheRemiseLimite");
				getParameter("marcheRef");
				getParameter("marcheObjet");


				if (getParameter("nb_entreprise") == null) {
					throw new Exception("Paramétre nb_entreprise manquant");
				}
				// A non-numeric count throws NumberFormatException, which is caught below; zero or
				// a negative value yields an empty company list.
				int nbent = Integer.parseInt(getParameter("nb_entreprise"));
				params.addParams("nb_entreprise", Integer.valueOf(nbent));

				DecimalFormat df = new DecimalFormat("0");
				ArrayList<Entreprises> vectEnt = new ArrayList<>();
				// Keys are indexed per company, e.g. i = 0 gives ent0_nbEnv, ent0_dossier and
				// ent0_numPli; DecimalFormat("0") prints 12 as "12" with no grouping.
				for (Integer i = 0; i < nbent; i++) {
					ArrayList<Enveloppe> vect = new ArrayList<>();
					if (getParameter("ent" + df.format(i) + "_nbEnv") == null || getParameter("ent" + df.format(i) + "_dossier") == null || getParameter("ent" + df.format(i) + "_numPli") == null) {
						throw new Exception("Paramétre ent" + df.format(i) + "_nbEnv ou ent" + df.format(i) + "_dossier" + " ou ent" + df.format(i) + "_numPli" + " manquant");
					}

					String dossier = getParameter("ent" + df.format(i) + "_dossier");
					String path = getParameter("Sequestre");
					// The separator is appended so the concatenation below forms a path, e.g.
					// Sequestre "/srv/seq", DossierAvis "A1" and dossier "E7" give
					// "/srv/seq/A1/E7".
					if (!path.endsWith(System.getProperty("file.separator"))) {
						path += System.getProperty("file.separator");
					}
					File sequestreDir = new File(path);
					path += getParameter("DossierAvis") + System.getProperty("file.separator") + dossier;
					File entDir = new File(path);
					// The containment check runs before mkdirs, so no directory is created for a
					// path that resolves outside Sequestre.
					verifierDansSequestre(sequestreDir, entDir);
					if (!entDir.exists()) {
						entDir.mkdirs();
					}

					int nbEnv = Integer.parseInt(getParameter("ent" + df.format(i) + "_nbEnv"));
					params.addParams("ent" + df.format(i) + "_nbEnv", Integer.valueOf(nbEnv));
					// Envelope references are read as entN_refM, e.g. nbEnv = 2 for company 0
					// reads ent0_ref0 and ent0_ref1; a missing one aborts init.
					for (Integer j = 0; j < nbEnv; j++) {

						String parameterName = "ent" + df.format(i) + "_ref" + df.format(j);
						if (getParameter(parameterName) == null) {
							throw new Exception(parameterName + " manquant.");
						}

						Enveloppe env = new Enveloppe(getParameter(parameterName));
						vect.add(env);
					}
					Entreprises ent = new Entreprises(dossier, entDir);
					ent.setEnveloppes(vect);
					ent.setNumPli(getParameter("ent" + df.format(i) + "_numPli"));
					vectEnt.add(ent);
				}
				params.addParams("Entreprises", vectEnt);
			}

		} catch(Exception e) {

			// The collected params are dumped to the console to help diagnose which parameter
			// failed.
			println("Paramétre passé à l'applet :\n"+params);
			println("L'initialisation de l'applet a échoué. Veuillez contacter l'administrateur.\n");
			Divers.printStackTrace(e);

			erreurs.add(new Erreur(e, "L'application a rencontré un probléme et ne peut continuer sont exécution :<br />&nbsp;&nbsp;" +
					e.getMessage()+"<br />Veuillez contacter un administrateur."));
			estEnErreur = true;
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. For example, base
	 * "/srv/seq" with dir "/srv/seq/A1/../../etc" resolves to "/etc" and is rejected. The trailing
	 * separator on the prefix makes "/srv/seq2" fail too, while the base itself is accepted.
	 */
	private static void verifierDansSequestre(File base, File dir) throws Exception {
		String basePath = base.getCanonicalPath();
		String dirPath = dir.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!dirPath.equals(basePath) && !dirPath.startsWith(prefix)) {
			throw new Exception("Dossier hors du répertoire Sequestre : " + dir.getPath());
		}
	}

	@Override
	public void start() {
		// cert_expire is always set to true on start. On error, the step and help texts are set
		// and the collected erreurs are shown instead of the start panel.
		super.start();
		params.addParams("cert_expire", Boolean.valueOf(true));
		System.out.println();
		System.out.println("B42\n\n start() OuvertureJApplet \n\nB42");

		hideAide();
		if (!estEnErreur) {
			mainpanel.changePanel(new StartJPanel(this, "ouverture"));
		} else {
			changeEtape(getLang("ouverture.etape"));
			changeAide(getLang("ouverture.aide.frame"));
			RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this, erreurs);
			mainpanel.changePanel(erreurpanel);
		}
	}
}
