/*
 * Applet entry point that, after the inherited setup, records its display name and a false
 * testConfig flag in the shared parameter store. In start it shows either the configuration test
 * panel or an error report. The choice rests only on the inherited estEnErreur flag, which init
 * sets when its own setup throws, so init must run before start.
 */
package japplet;

import mellemex.Erreur;

import javax.swing.JPanel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.testconfig.TestConfigJPanel;

/**
 * Application Applet de test de la configuration de l'application véhiculé
 */
public class TestConfigJApplet extends AppletAWS
{
    public void init()
    {
        super.init();
        try
        {
            params.addParams("applet", getLang("applet.test.config.name"));
            params.addParams("testConfig", false);
            if (!estEnErreur)
            {
            }
        }
        catch (Exception e)
        {
            println("L'initialisation de l'applet a échoué, veuillez contacter le support AWS.\n");
            // The failure is queued in the inherited erreurs list rather than shown here, so start
            // can hand the whole list to RapportErreurJPanel.
            erreurs.add(new Erreur(e, "L'application a rencontré un problème et ne peut continuer sont exécution :<br />&nbsp;&nbsp;" + e.getMessage() + "<br />Veuillez contacter le support AWS."));
            estEnErreur = true;
        }
    }

    public void start()
    {
        super.start();
        hideAide();
        // Both the success and the error branch use these step and help texts, which are resolved
        // through getLang from the certificatviewerjpanel keys.
        changeEtape(getLang("certificatviewerjpanel.etape"));
        changeAide(getLang("certificatviewerjpanel.aide.frame"));
        JPanel nextJPanel = null;
        if (!estEnErreur)
        {
            nextJPanel = new TestConfigJPanel(this);
            mainpanel.changePanel(nextJPanel);
        }
        else
        {
            nextJPanel = new RapportErreurJPanel(this, erreurs);
            mainpanel.changePanel(nextJPanel);
        }
        setVisible(true);
    }

    public void stop()
    {
        super.stop();
    }

    public void destroy()
    {
        super.destroy();
    }
}
