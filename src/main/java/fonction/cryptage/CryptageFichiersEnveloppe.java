/*
 * Encrypts every file found under the envelope's folder in depot_temp. Each result goes to the
 * same relative subfolder under pli_tmp, with the fichier.ext.crypt extension added to the name.
 * When the output file exists, each document of the envelope whose temporary file equals the
 * source is given the encrypted file. Failures are reported per file, and the loop moves on to the
 * next one.
 */
package fonction.cryptage;

import mellemex.Documents;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.CryptageInfoListener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Divers;
import mellemex.thread.CryptageThread;

import java.io.File;
import java.util.ArrayList;

import ui.composent.appletaws.AppletAWS;
import ui.entreprise.CryptageJPanel;

public class CryptageFichiersEnveloppe extends CryptageThread{
    private final Enveloppe _env;

    public CryptageFichiersEnveloppe(ExecThreadListener threadListener, AppletAWS_Listener appletListener, CryptageInfoListener cryptListener, Enveloppe env) throws Exception{
        super(threadListener, appletListener, cryptListener);
        _env = env;
    }

    /**
     * Cryptage de tout les fichiers de l'enveloppe
     */
    public void run(){
        // Computed outside the try, so a missing depot_temp or pli_tmp parameter is not caught
        // here.
        File rootFolder =  new File(((File)fireGetParam("depot_temp")).getPath()+System.getProperty("file.separator")+_env.getReference());
        ArrayList<File> fileToCrypt = new ArrayList<File>();
        Divers.getArrayListFileFromDir(rootFolder, fileToCrypt);
        for(int i=0; i<fileToCrypt.size(); i++){
            File currentFile = fileToCrypt.get(i);
            try {
                // Créé le fichier de cryptage
                currentFile.setWritable(true);
                AppletAWS.println("Cryptage du fichier "+currentFile.getAbsolutePath(), true);
                String path_pli = ((File)fireGetParam("pli_tmp")).getPath()+System.getProperty("file.separator")+_env.getReference();
                // Relative subfolder: with rootFolder depot/R and the file depot/R/a/b.pdf this
                // gives /a, so the output goes to pli/R/a/b.pdf plus the crypt extension.
                String dossier = currentFile.getParent().substring(rootFolder.getPath().length());
                File tmp = new File(path_pli+dossier);
                tmp.mkdirs();
                String tmpName = currentFile.getName()+AppletAWS.getConfig("fichier.ext.crypt");
                tmp = new File(tmp.getPath()+System.getProperty("file.separator")+tmpName);
                CryptageJPanel.outils.cryptFichier(currentFile, tmp);
                // A document is linked only when the encrypted output was actually created.
                if(tmp.exists()){
                    for(Documents doc : _env.getContent()){
                        if(doc.getFichierTemp().equals(currentFile)) doc.setFichierCrypte(tmp);
                    }
                }
            } catch (Exception e) {
                fireErreur(new Erreur(e, AppletAWS.getLang("erreurs.cryptooutils.cryptfichier")+currentFile.getPath()));
            } catch (Erreur e) {
                fireErreur(e);
            }
        }
    }


}
