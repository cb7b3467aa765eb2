/*
 * An applet for setting the sequestre. init requires urlTransfert and urlFin and marks the applet
 * as being in error if either is missing; start then opens either the sequestre settings panel or
 * the error report.
 */
package japplet;

import mellemex.Erreur;

import javax.swing.JPanel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.definirsequestre.DefinirSequestreJPanel;

/**
 * Applet pour paramétrer le sequestre
 */
@SuppressWarnings("serial")
public class DefinirSequestreJApplet extends AppletAWS {

    @Override
    public void init() {

        super.init();

        try {

            params.addParams("applet", AppletAWS.getLang("applet.sequestre.name"));
            params.addParams("testConfig", true);

            if (!estEnErreur) {
                // The first missing required parameter throws, and the catch below records it in
                // erreurs and sets estEnErreur.
                if (getParameter("urlTransfert") == null) {
                    throw new Exception("Paramètre \"urlTransfert\" manquant.");
                }
                if (getParameter("urlFin") == null) {
                    throw new Exception("Paramètre \"urlfin\" manquant.");
                }
                getParameter("sequestreActuel");
                getParameter("marcheAcheteur");
            }
        } catch (Exception e) {
            AppletAWS.println("Initialisation de l'applet a échoué, veuillez contacter le support AWS.\n");
            erreurs.add(new Erreur(e, "L'application a rencontré un probléme et ne peut continuer sont exécution :<br />&nbsp;&nbsp;"
                    + e.getMessage() + "<br />Veuillez contacter le support AWS."));
            estEnErreur = true;
        }
    }

    @Override
    public void start() {
        super.start();
        hideAide();

        JPanel firstJPanel = null;
        if (!estEnErreur) {
            firstJPanel = new DefinirSequestreJPanel(this);
            mainpanel.changePanel(firstJPanel);
        } else {
            // The error report reuses the step title and help text of the DCE selector.
            changeEtape(AppletAWS.getLang("dceselectorjpanel.etape"));
            changeAide(getLang("dceselectorjpanel.aide.frame"));
            firstJPanel = new RapportErreurJPanel(this, erreurs);
        }

        // Both branches end here, so the error report is shown as well as the settings panel.
        mainpanel.changePanel(firstJPanel);

        this.setVisible(true);
    }
}
