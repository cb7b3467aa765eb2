/*
 * Zips one envelope's folder inside pli_tmp, named after the envelope reference, into a file with
 * the same path plus .zip. For example, for reference R the folder pli_tmp/R becomes
 * pli_tmp/R.zip. Archive errors and exceptions are reported through fireErreur, and no parameter
 * is published.
 */
package fonction.cryptage;

import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Zip;
import mellemex.thread.ExecThread;

import java.io.File;

import ui.composent.appletaws.AppletAWS;

public class CreateZipEnveloppe extends ExecThread{
    private File pliTmp;
    private Enveloppe env;

    public CreateZipEnveloppe(ExecThreadListener event, AppletAWS_Listener appletListener, Enveloppe env) throws Exception{
        super(event, appletListener);
        this.env = env;
    }

    /**
     * Constitue le zip final
     */
    public void run(){
        try {
            AppletAWS.println("Création du zip.", true);
            pliTmp = new File(((File)fireGetParam("pli_tmp")).getPath()+System.getProperty("file.separator")+env.getReference());
            // The zip sits next to the folder, not inside it, so the archive does not include
            // itself.
            File zipArchive = new File(pliTmp.getPath()+".zip");
            // Création du zip de l'enveloppe.
            Erreur[] erreurs = Zip.faireArchive(zipArchive, pliTmp, pliTmp.getPath()+System.getProperty("file.separator"));
            if(erreurs.length != 0) fireErreur(erreurs);
        } catch (Exception e) {
            fireErreur(new Erreur(e));
        }
    }
}
