/*
 * An applet that downloads every file of a DCE. init checks the applet's parameters and stores
 * them in params; start opens either the download selector or an error report; destroy deletes the
 * temporary deposit directory. Any exception thrown in init is caught, turned into an Erreur and
 * sets estEnErreur, which start then reads to pick its panel.
 */
package japplet;

import mellemex.Erreur;
import mellemex.outil.Divers;

import java.io.File;

import javax.swing.JPanel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.dce.SelectorDceDownloadAllJPanel;

@SuppressWarnings("serial")
public class DCEDownloadAllJAppelt extends AppletAWS {

    @Override
    public void init() {
        super.init();

        try {

            params.addParams("applet", AppletAWS.getLang("applet.dce.dlall.name"));
            params.addParams("testConfig", true);

            if (!estEnErreur) {
                // Each missing required parameter throws at once, and the catch below turns the
                // exception into the error report.
                if (getParameter("Serveur") == null) {
                    throw new Exception("Paramètre Serveur manquant");
                }
                if (this.getParameter("IDM") == null) {
                    throw new Exception("Paramètre IDM manquant");
                }

                if (this.getParameter("nbFilesToDL") == null) {
                    throw new Exception("Paramètre nbURL manquant");
                }

                int countNbURL = 0;
                // A non-numeric nbFilesToDL throws NumberFormatException, which is handled by the
                // same catch.
                int nbFilesToDL = Integer.parseInt(getParameter("nbFilesToDL"));
                this.params.addParams("nbFilesToDL", nbFilesToDL);
                // Each index from 0 to nbFilesToDL-1 needs both file_i and name_i. For example,
                // with nbFilesToDL=3 the keys checked are file_0 to file_2 and name_0 to name_2. A
                // missing name throws immediately, while a missing file is only counted.
                for (int i = 0; i < nbFilesToDL; i++) {
                    if (this.getParameter("file_" + i) != null) {
                        countNbURL++;
                    }
                    if (this.getParameter("name_" + i) == null) {
                        throw new Exception("Le nom d'un des fichiers à téléchager n'est pas indiqué dans les paramètres de l'application.");
                    }
                }
                // With 3 declared files but only file_0 and file_2 present, countNbURL is 2, and
                // this throws with both numbers in the message.
                if (countNbURL != nbFilesToDL) {
                    throw new Exception("Il est indiqué " + nbFilesToDL + " fichier(s) à télécharger mais seulement " + countNbURL
                            + " URL de téléchargement sont détectées dans les paramètres de l'application.");
                }

                // The sequestre path is kept only if it names an existing directory; otherwise any
                // previous entry is removed from params.
                String sequestreDce = getParameter("sequestre_dce");
                if (sequestreDce != null) {
                    File seqDce = new File(sequestreDce);
                    if (seqDce.exists() && seqDce.isDirectory()) {
                        params.addParams("sequestre_dce", seqDce);
                    } else {
                        params.removeParams("sequestre_dce");
                    }
                }
                else {
                    params.removeParams("sequestre_dce");
                }
            }
        } catch (Exception e) {
            // The message is HTML because it is shown in the error report panel.
            erreurs.add(new Erreur(e, "L'application a rencontré un problème et ne peut continuer son exécution :<br />&nbsp;&nbsp;" + e.getMessage()
                    + "<br />Veuillez contacter un administrateur."));
            estEnErreur = true;
        }
    }

    @Override
    public void start() {
        super.start();
        hideAide();

        JPanel firstJPanel = null;
        if (!estEnErreur) {
            firstJPanel = new SelectorDceDownloadAllJPanel(this, 1);
        } else {
            firstJPanel = new RapportErreurJPanel(this, erreurs);
        }

        mainpanel.changePanel(firstJPanel);

        this.setVisible(true);
    }

    /**
     * Left empty on purpose so that stop does nothing.
     */
    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
        try {
            // getParamValue can throw Erreur, which is caught and printed so that super.destroy
            // still runs.
            File depotTmpDir = (File) this.params.getParamValue("depot_temp");
            if (depotTmpDir != null) {
                Divers.deleteDir(depotTmpDir);
            }
        } catch (Erreur e) {
            Divers.printStackTrace(e);
        }

        super.destroy();
    }

}
