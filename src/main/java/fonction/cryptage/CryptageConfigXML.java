/*
 * Encrypts the pli configuration file from depot_temp into pli_tmp, adding the fichier.ext.crypt
 * extension to its name. The work runs in an anonymous ExecThread built with the same listeners.
 * This thread polls it until it ends, so run returns only after encryption finishes. The key bytes
 * come from the cryptage.cle.config config entry through String.getBytes, which uses the platform
 * default charset.
 */
package fonction.cryptage;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.CryptoOutils;
import mellemex.thread.ExecThread;

import java.io.File;

import ui.composent.appletaws.AppletAWS;

public class CryptageConfigXML extends ExecThread{

    public CryptageConfigXML(ExecThreadListener event, AppletAWS_Listener appletListener) throws Exception{
        super(event, appletListener);
    }

    /**
     * Crypte le fichier de configuration du pli dans le dossier du pli final.
     */
    public void run(){
        try {
            AppletAWS.println("Cryptage du fichier de config.");
            File depotTmpDir = (File)fireGetParam("depot_temp");
            final File config = new File(depotTmpDir.getPath()+System.getProperty("file.separator")+AppletAWS.getConfig("fichier.pli.config"));
            // Makes the source writable before it is handed to the encryption call.
            config.setWritable(true);

            File pliTmpDir = (File)fireGetParam("pli_tmp");
            String fileName = AppletAWS.getConfig("fichier.pli.config")+AppletAWS.getConfig("fichier.ext.crypt");
            final File configCrypt = new File(pliTmpDir.getPath()+System.getProperty("file.separator")+fileName);
            final CryptoOutils crypt = new CryptoOutils();
            // config, configCrypt and crypt are final so the anonymous class can capture them.
            ExecThread t = new ExecThread(threadListener, appletListener){
                public void run(){
                    try {
                        crypt.cryptFichierConfig(config, configCrypt, AppletAWS.getConfig("cryptage.cle.config").getBytes());
                    } catch (Erreur e) {
                        // Encryption errors are reported by the inner thread. The outer catch sees
                        // only exceptions from setup or from sleep.
                        fireErreur(e);
                    }
                }
            };
            t.start();
            while(t.isAlive()) Thread.sleep(1);
        } catch (Exception e) {
            fireErreur(new Erreur(e, "Erreur au cryptage du fichier de configuration du pli."));
        }
    }
}
