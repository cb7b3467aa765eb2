/*
 * Builds a backup zip of the temporary deposit directory, but only once the index signature file
 * exists. It reads depot_temp from the shared parameters and stops with an error if the index .p7s
 * is missing. It then archives the directory into a file placed inside that same directory and
 * publishes the archive as copie_sauvegarde. On any exception the parameter is removed and an
 * Erreur is reported.
 */
package fonction.cryptage;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Zip;
import mellemex.thread.ExecThread;

import java.io.File;

import ui.composent.appletaws.AppletAWS;

public class CopieSauvegarde extends ExecThread{
    private File depotTmpDir;
    private File copiSauv;

    public CopieSauvegarde(ExecThreadListener event, AppletAWS_Listener appletListener) throws Exception{
        super(event, appletListener);
    }

    /**
     * Constitue une copie de sauvegarde, c'est à dire un zip du répertoire temporaire utilisé pour le cryptage.
     */
    public void run(){
        try {
            depotTmpDir = (File)fireGetParam("depot_temp");
            // The backup name comes from the fichier.copiesauvegarde config entry, and the file
            // sits inside the directory being archived.
            copiSauv = new File(depotTmpDir+System.getProperty("file.separator")+AppletAWS.getConfig("fichier.copiesauvegarde"));
            AppletAWS.println("Création de la copie de sauvegarde du pli.", true);
            File index = new File(depotTmpDir.getPath()+System.getProperty("file.separator")+AppletAWS.getConfig("fichier.pli.index")+".p7s");
            // Needs the index signature from the signing step, so this step must run after the
            // index has been signed.
            if(!index.exists()) throw new Exception("Fichier de signature de l'index introuvable.");
            // Création d'une copie de sauvegarde du pli.
            Erreur[] erreurs = Zip.faireArchive(copiSauv, depotTmpDir, depotTmpDir.getPath()+System.getProperty("file.separator"));
            // Per-file archive errors are reported but do not stop the step, so the parameter is
            // still published.
            if(erreurs.length != 0) fireErreur(erreurs);
            fireAddParam("copie_sauvegarde", copiSauv);
        } catch (Exception e) {
            // Removes any copie_sauvegarde value so later steps never see a backup from a failed
            // run.
            if(fireParamExist("copie_sauvegarde")) fireRemoveParam("copie_sauvegarde");
            fireErreur(new Erreur(e, "Erreur à la constituion de copie de sauvegarde."));
        }
    }
}
