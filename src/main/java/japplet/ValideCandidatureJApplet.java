/*
 * Applet for the buyer's application validation step. After the inherited setup, init records the
 * applet name and a false testConfig flag, then, unless an error is already flagged, requires six
 * page parameters. A missing one throws; the catch turns it into an Erreur entry and sets
 * estEnErreur. start then shows ValidCandidatureJPanel, or on error sets the step and help texts
 * and shows the error report.
 */
package japplet;

import mellemex.Erreur;
import mellemex.outil.Divers;

import ui.acheteur.ValidCandidatureJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;

public class ValideCandidatureJApplet extends AppletAWS
{
    public void init()
    {
        super.init();
        try
        {
            params.addParams("applet", getLang("applet.acheteur.pli.validation.name"));
            params.addParams("testConfig", false);
            if (!estEnErreur)
            {
                // Récupération des valeurs des champs cachés
                if (getParameter("Serveur") == null) throw new Exception("Paramétre Serveur manquant");
                if (getParameter("IDA") == null) throw new Exception("Paramétre IDA manquant");
                if (getParameter("IDM") == null) throw new Exception("Paramétre IDM manquant");
                if (getParameter("typeCert") == null) throw new Exception("Paramétre typeCert manquant");
                if (getParameter("typeValidation") == null) throw new Exception("Paramétre typeValidation manquant");
                if (getParameter("urlFin") == null) throw new Exception("Paramétre urlfin manquant");
                getParameter("marcheAcheteur");
                getParameter("marcheRemiseLimite");
                getParameter("marcheRef");
                getParameter("marcheObjet");
            }
        }
        catch (Exception e)
        {
            println("Paramètre passé à l'applet : \n" + params);
            println("initialisation de l'applet a échoué. veillez contacter l'administrateur\n");
            Divers.printStackTrace(e);
            erreurs.add(new Erreur(e,"L'application a rencontrée un probléme et ne peut continuer sont éxécution :<br />&nbsp;&nbsp;" + e.getMessage() + "<br />Veuillez contacter un administrateur."));
            estEnErreur = true;
        }
    }

    /**
     * Cette méthode est appelée par le navigateur pour lancer l'applet.
     */

    public void start()
    {
        super.start();
        hideAide();
        if (!estEnErreur)
        {
            mainpanel.changePanel(new ValidCandidatureJPanel(this));
        }
        else
        {
            // The localisation keys take typeValidation's stored value as a suffix: a value v
            // reads validcandidaturejpanel.etape.v and validcandidaturejpanel.aide.frame.v.
            changeEtape(getLang("validcandidaturejpanel.etape." + (String) params.getParamValue("typeValidation")));
            changeAide(getLang("validcandidaturejpanel.aide.frame." + (String) params.getParamValue("typeValidation")));

            RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this, erreurs);
            mainpanel.changePanel(erreurpanel);
        }
    }
}
