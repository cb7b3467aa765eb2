/*
 * An applet that loads DCE documents. init requires a fixed set of parameters, collects the DCE
 * entries into a list of Dce objects stored in params under "dces", and records any failure in
 * erreurs and estEnErreur. start then opens the DCE selector in mode 2, or the error report with
 * the step and help texts set.
 */
package japplet;

import mellemex.Dce;
import mellemex.Erreur;
import mellemex.outil.AppletParams;
import mellemex.outil.Divers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.composent.swingworker.AppletAWSSwingWorker;
import ui.dce.SelectorDceJPanel;

public class DceJApplet extends AppletAWS {
	
	private static final long serialVersionUID = -7986199480417406497L;
	
	public void init() {

		super.init();
		try {
			params.addParams("applet", getLang("applet.acheteur.dce.load.name"));
			// Unlike the other applets here, this one records testConfig as false.
			params.addParams("testConfig", false);


			if (!estEnErreur) {

				// The checks run in order, and the first missing parameter throws. That aborts the
				// rest of init, including the DCE list.
				if (getParameter("Serveur") == null) {
					throw new Exception("Paramétre Serveur manquant");
				}
				if (getParameter("urlSession") == null) {
					throw new Exception("Paramétre urlSession manquant");
				}
				if (getParameter("urlChargement") == null) {
					throw new Exception("Paramétre urlChargement manquant");
				}
				if (getParameter("urlFin") == null) {
					throw new Exception("Paramétre urlFin manquant");
				}
				if (getParameter("IDM") == null) {
					throw new Exception("Paramétre IDM manquant");
				}
				if (getParameter("IDG") == null) {
					throw new Exception("Paramétre IDG manquant");
				}
				if (getParameter("session") == null) {
					throw new Exception("Paramétre session manquant");
				}

				getParameter("proxyAddr");
				getParameter("proxyPort");
				getParameter("proxyUser");
				getParameter("proxyPass");
				getParameter("proxyType");
				getParameter("sizeMaxBeforeFTP");
				getParameter("marcheAcheteur");
				getParameter("marcheRemiseLimite");
				getParameter("marcheRef");
				getParameter("marcheObjet");

				// On recupere le sequestre s'il est indiqué et existe
				String sequestreDce = getParameter("sequestre_dce");
				File seqDce;
				// When sequestre_dce is absent, new File(null) throws NullPointerException, and
				// that case also removes the entry.
				try {
					seqDce = new File(sequestreDce);
					if (seqDce.exists() && seqDce.isDirectory())
						params.addParams("sequestre_dce", seqDce);
					else
						params.removeParams("sequestre_dce");
				} catch (NullPointerException e) {
					params.removeParams("sequestre_dce");
				}

				if (getParameter("nb_dce") == null) {
					throw new Exception("Paramétre nb_dce manquant");
				}

				// nb_dce must parse as an integer. A value such as "abc" throws and ends init
				// through the catch below.
				int nbDCE = Integer.parseInt(getParameter("nb_dce"));
				params.addParams("nb_dce", nbDCE);
				// The "0" pattern prints the index with no grouping or decimals. For example, i=12
				// gives "12", so the keys read are Nom_12 and Type_12.
				DecimalFormat df = new DecimalFormat("0");
				ArrayList<Dce> vect = new ArrayList<Dce>();
				// Every index must have both Nom_i and Type_i. Each Dce is created with the same
				// IDM and gets its label and document type from those two values.
				for (int i = 0; i < nbDCE; i++) {
					if (getParameter("Nom_" + df.format(i)) == null || getParameter("Type_" + df.format(i)) == null) {
						throw new Exception("Paramétre Nom_" + df.format(i) + " ou Type_" + df.format(i) + " manquant");
					}
					Dce pli = new Dce(this.getParameter("IDM"));
					pli.setLibelle(getParameter("Nom_" + df.format(i)));
					pli.setTypeDoc(getParameter("Type_" + df.format(i)));
					vect.add(pli);
				}
				// The list is stored as an AppletParams object named "dces", not through the
				// key-and-value form used above.
				params.addParams(new AppletParams("dces", vect));
			}
		} catch (Exception e) {
			println("initialisation de l'applet a échoué. veillez contacter l'administrateur\n");
			Divers.printStackTrace(e);
			erreurs.add(new Erreur(e, "L'application a rencontrée un probléme et ne peut continuer sont éxécution :<br />&nbsp;&nbsp;" + e.getMessage()
					+ "<br />Veuillez contacter un administrateur."));
			estEnErreur = true;
		}
	}

	public void start() {
		super.start();

		// A new swing worker is created on every start call.
		swingWorker = new AppletAWSSwingWorker(this);

		hideAide();

		if (!estEnErreur) {
			// IDE is set to an empty value before the selector opens.
			params.addParams("IDE", "");

			mainpanel.changePanel(new SelectorDceJPanel(this, 2));
		} else {
			// On the error path, the step title and help text of the DCE selector are still set
			// above the report.
			changeEtape(AppletAWS.getLang("dceselectorjpanel.etape"));
			changeAide(getLang("dceselectorjpanel.aide.frame"));
			RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this, erreurs);
			mainpanel.changePanel(erreurpanel);

		}

		this.setVisible(true);
	}

}
