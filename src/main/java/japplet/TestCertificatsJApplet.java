/*
 * Applet form of the certificate test. init records the applet name and a testConfig flag, and any
 * failure there becomes an Erreur plus the error state. start then shows either the certificate
 * test panel or an error report.
 */
package japplet;

import mellemex.Erreur;

import javax.swing.JPanel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.testcertificat.TestCertificatsJPanel;

public class TestCertificatsJApplet extends AppletAWS {
	@Override
    public void init() {
        super.init();
        try {

            params.addParams("applet", getLang("applet.cert.test.name"));
            params.addParams("testConfig", true);
            if (!estEnErreur) {
            }
            
        } catch (final Exception e) {
        	println("Initialisation de l'applet a échoué, veuillez contacter le support Exemple.\n");
			this.erreurs.add(new Erreur( e, "L'application a rencontré un probléme et ne peut continuer sont exécution :<br />&nbsp;&nbsp;"+ e.getMessage()+ "<br />Veuillez contacter le support Exemple."));
			this.estEnErreur = true;
		}
	}

	@Override
	public void start() {
		super.start();
		 hideAide();	
		
		JPanel firstJPanel = null;

		if (!estEnErreur) {
			firstJPanel = new TestCertificatsJPanel(this);
			mainpanel.changePanel(firstJPanel);
		} else {
			// On the error path, the step and help texts come from the dceselectorjpanel keys, and
			// the report lists every Erreur gathered so far.
			changeEtape(getLang("dceselectorjpanel.etape"));
			changeAide(getLang("dceselectorjpanel.aide.frame"));
			firstJPanel = new RapportErreurJPanel(this, erreurs);
		}
		mainpanel.changePanel(firstJPanel);
		this.setVisible(true);
	}
}
