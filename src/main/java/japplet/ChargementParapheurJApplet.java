/*
 * Loads envelopes into a signature workflow as an applet. `init` checks that the required page
 * parameters are present: Serveur, urlTransfert, urlFin, idClient, idParapheur, idEvent,
 * typeAction and parapheurType, plus SIRET for the HELIOS type. It also adjusts the optional
 * PDF-signature, base-folder and download-URL entries in `params`. The first failure throws, is
 * recorded in `erreurs` and sets `estEnErreur`. `start` then shows either the workflow selector,
 * whose mode depends on the type kept in `paraType`, or the error report. `destroy` deletes any
 * temporary upload folder before the parent teardown.
 */
package japplet;

import mellemex.Erreur;
import mellemex.outil.Divers;

import java.io.File;

import javax.swing.JPanel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.parapheur.SelectorParapheurJPanel;

/**
 * 
 * Classe {@link AppletAWS} permettant de charger les enveloppes vers un parapheur.
 * 
 */
public class ChargementParapheurJApplet extends AppletAWS {

    /**
     * Only ACTE changes behaviour in `start`, giving selector mode 1; any other type gives mode 2,
     * and HELIOS also makes SIRET mandatory in `init`.
     */
    public static String PARAPHEUR_TYPE_ACTE     = "ACTE";
    public static String PARAPHEUR_TYPE_HELIOS   = "HELIOS";
    public static String PARAPHEUR_TYPE_DOCUMENT = "DOCUMENT";

    /**
     * Set in `init` only when all earlier required parameters are present; `start` reads it only
     * when no error was recorded.
     */
    private String       paraType;

    @Override
    public void init() {
        super.init();
        try {
            params.addParams("applet", AppletAWS.getLang("applet.parapheur.upload.name"));
            params.addParams("testConfig", Boolean.valueOf(true));

            if (!estEnErreur) {
                getParameter("lotEtablissement");
                getParameter("lotService");
                getParameter("lotReferent");
                getParameter("lotObjet");
                getParameter("marcheRef");

                if (getParameter("Serveur") == null) {
                    throw new Exception("Paramètre \"Serveur\" manquant"); //$NON-NLS-1$
                }
                if (getParameter("urlTransfert") == null) {
                    throw new Exception("Paramètre \"urlTransfert\" manquant"); //$NON-NLS-1$
                }
                if (getParameter("urlFin") == null) {
                    throw new Exception("Paramètre \"urlFin\" manquant"); //$NON-NLS-1$
                }
                if (getParameter("idClient") == null) {
                    throw new Exception("Paramètre \"idClient\" manquant"); //$NON-NLS-1$
                }
                if (getParameter("idParapheur") == null) {
                    throw new Exception("Paramètre \"idParapheur\" manquant"); //$NON-NLS-1$
                }
                if (getParameter("idEvent") == null) {
                    throw new Exception("Paramètre \"idEvent\" manquant"); //$NON-NLS-1$
                }
                if (getParameter("typeAction") == null) {
                    throw new Exception("Paramètre \"typeAction\" manquant"); //$NON-NLS-1$
                }
                String parapheurType = getParameter("parapheurType");
                if (parapheurType == null) {
                    throw new Exception("Paramètre \"parapheurType\" manquant."); //$NON-NLS-1$
                }

                paraType = parapheurType;
                System.out.println("\n" + "Paramètre \"parapheurType\" = " + parapheurType + "\n");
                // The SIRET requirement is checked only for the exact value "HELIOS"; the other
                // types accept a missing SIRET.
                if (getParameter("SIRET") == null && parapheurType.equals(PARAPHEUR_TYPE_HELIOS)) {
                    throw new Exception("Paramètre \"SIRET\" obligatoire pour un parapheur de type HELIOS.");
                }

                // paramètres de signature PDF
                String urlImgPades = getParameter("urlImgPades");
                // Each absent signature placement parameter is removed from `params`; present
                // values are not added by this method.
                if (urlImgPades == null) {
                    params.removeParams("urlImgPades");
                }
                String sigOffsetX = getParameter("sigOffsetX");
                String sigOffsetY = getParameter("sigOffsetY");
                String sigWidth = getParameter("sigWidth");
                String sigHeight = getParameter("sigHeight");
                if (sigOffsetX == null) {
                    params.removeParams("sigOffsetX");
                }
                if (sigOffsetY == null) {
                    params.removeParams("sigOffsetY");
                }
                if (sigWidth == null) {
                    params.removeParams("sigWidth");
                }
                if (sigHeight == null) {
                    params.removeParams("sigHeight");
                }
                // base du dce, retenue seulement si c'est un dossier existant
                String sequestreBase = getParameter("sequestreBase");
                // The base folder is stored as a `File` only if the path exists and is a
                // directory. A path naming a regular file, a missing path or an absent parameter
                // removes the entry.
                if (sequestreBase != null)
                {
                    File sequestreBaseDir = new File (sequestreBase);
                    if (sequestreBaseDir.exists() && sequestreBaseDir.isDirectory())
                    {
                        params.addParams("sequestreBase", sequestreBaseDir);
                    }
                    else
                    {
                        params.removeParams("sequestreBase");
                    }
                }
                else
                {
                    params.removeParams("sequestreBase");
                }
                // paramètre de l'url de base pour le téléchargement des documents
                String urlDLFiles = getParameter("urlDLFiles");
                if (urlDLFiles != null)
                {
                    params.addParams("urlDLFiles", urlDLFiles);
                }
                else
                {
                    params.removeParams("urlDLFiles");
                }
            }
        } catch (Exception e) {
            // Catches the first missing-parameter exception, so later checks are skipped and
            // `paraType` may stay null; the flag makes `start` show the error report.
            erreurs.add(new Erreur(e, "L'application a rencontré un problème et ne peut continuer son exécution :<br />&nbsp;&nbsp;" + e.getMessage()
                + "<br />Veuillez contacter un administrateur."));
            estEnErreur = true;
        }
    }

    @Override
    public void start() {
        super.start();

        AppletAWS.hideAide();

        // si pas d'erreur au démarrage de l'applet, on creer le panel de
        // sélection du parapheur
        JPanel firstJPanel = null;
        if (!estEnErreur)
        {
            // Example: "ACTE" gives mode 1, while "HELIOS" or "DOCUMENT" give mode 2.
            int modeSelect = (!PARAPHEUR_TYPE_ACTE.equals(paraType)) ? 2 : 1;
            firstJPanel = new SelectorParapheurJPanel(ChargementParapheurJApplet.this, modeSelect);
        }
        else
        {
            // sinon on creer un panel d'erreur
            firstJPanel = new RapportErreurJPanel(ChargementParapheurJApplet.this, erreurs);
        }

        mainpanel.changePanel(firstJPanel);
        setVisible(true);
    }

    /**
     * Deliberately empty, without calling `super.stop()`, so losing focus does not trigger the
     * parent's stop handling.
     */
    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
		try {
		    // The temporary upload folder is deleted only when "depot_temp" is set. An `Erreur`
		    // from the lookup is only logged, so `super.destroy()` still runs.
		    File depotTmpDir = (File)params.getParamValue("depot_temp");
		    if (depotTmpDir != null)
			Divers.deleteDir(depotTmpDir);
		} catch (Erreur e) {
		    Divers.printStackTrace(e);
		}
	    super.destroy();
    }

}
