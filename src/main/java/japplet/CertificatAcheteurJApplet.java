package japplet;

import mellemex.Erreur;

import ui.acheteur.CertificatViewerJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;

/**
 * 
 * Panel permettant d'enregistrer un certificat de l'acheteur de façon automatique
 * 
 */
public class CertificatAcheteurJApplet extends AppletAWS {

	private static final long serialVersionUID = 7694428976841317215L;

	/**
	 * Initialisation de l'applet (c'est a dire les ihm etc)
	 */
	@Override
	public void init() {
		// The checks below run only if super.init reported no error. The first missing parameter
		// among Serveur, IDA, urlEnregistrement and urlFin stops the checks. It sets estEnErreur,
		// so start shows the error report instead of the certificate viewer.
		super.init();
		try {

			params.addParams("applet", AppletAWS.getLang("applet.acheteur.cert.enr.name"));
			params.addParams("testConfig", Boolean.valueOf(true));

			if (!estEnErreur) {

				// verifie les parametres reçu dans l'applet
				if (getParameter("Serveur") == null) //$NON-NLS-1$
					throw new Exception("Paramétre Serveur manquant"); //$NON-NLS-1$
				if (getParameter("IDA") == null) //$NON-NLS-1$
					throw new Exception("Paramétre IDA manquant");
				if (getParameter("urlEnregistrement") == null) //$NON-NLS-1$
					throw new Exception("Paramétre urlEnregistrement manquant"); //$NON-NLS-1$
				if (getParameter("urlFin") == null) //$NON-NLS-1$
					throw new Exception("Paramétre urlFin manquant"); //$NON-NLS-1$
				getParameter("marcheAcheteur");

			}

		} catch (Exception e) {
			AppletAWS.println("initialisation de l'applet a échoué. veillez contacter l'administrateur\n");

			erreurs.add(new Erreur(e, "L'application a rencontr\u00E9e un probl\u00E9me et ne peut continuer sont "
					+ "\u00E9x\u00E9cution :<br />&nbsp;&nbsp;" + e.getMessage() + "<br />Veuillez contacter un administrateur."));
			estEnErreur = true;
		}
	}

	/**
	 * Lancement de l'applet (aprés ohtenir le focus, genre aprés un F5)
	 */
	@Override
	public void start() {
		// The step and help texts are set before the panel is chosen, so they appear even on the
		// error report.
		super.start();
		// cache aide dynamique
		AppletAWS.hideAide();
		AppletAWS.changeEtape(AppletAWS.getLang("certificatviewerjpanel.etape"));
		AppletAWS.changeAide(AppletAWS.getLang("certificatviewerjpanel.aide.frame"));
		// si pas d'erreur au démarrage de l'applet, on creer le panel de
		// visualisation du certificat
		if (!estEnErreur) {
			mainpanel.changePanel(new CertificatViewerJPanel(this));

		} else {
			// sinon on creer un panel d'erreur
			RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this, erreurs);
			mainpanel.changePanel(erreurpanel);
		}
		setVisible(true);
	}

	/**
	 * stop de l'applet (quand on perd le focus et quand on supprime l'applet)
	 */
	@Override
	public void stop() {
		super.stop();
	}

	/**
	 * destruction de l'applet
	 */
	@Override
	public void destroy() {
		super.destroy();
	}

}
