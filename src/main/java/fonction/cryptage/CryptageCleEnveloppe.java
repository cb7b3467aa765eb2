/*
 * Attaches key material to the envelope, using static state in CryptageJPanel. When certifAcheteur
 * is set, cleCryptage is encrypted with each certificate through CryptageJPanel.outils. For each
 * certificate, a CleCryptage holding the subject DN, the public key text and the encrypted bytes
 * is set on the envelope. Otherwise the key is stored as is. Only Erreur is caught and reported.
 */
package fonction.cryptage;

import mellemex.CleCryptage;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.thread.ExecThread;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

import ui.composent.appletaws.AppletAWS;
import ui.entreprise.CryptageJPanel;

public class CryptageCleEnveloppe extends ExecThread{
    private Enveloppe env;

    public CryptageCleEnveloppe(ExecThreadListener event, AppletAWS_Listener appletListener, Enveloppe env) throws Exception{
        super(event, appletListener);
        this.env = env;
    }

    /**
     * Cryptage de la cle de l'enveloppe avec la clé publique de chaque certificat de cryptage.
     */
    public void run(){
        try {
            AppletAWS.println("Cryptage de la cle.", true);
            // Cryptage de la cle
            if(CryptageJPanel.certifAcheteur != null){
                AppletAWS.println("Certificat de cryptage : ");
                ArrayList<X509Certificate> certs = CryptageJPanel.certifAcheteur.getCertificateArrayList();
                for (X509Certificate x509 : certs) {
                    AppletAWS.println(x509);
                    CleCryptage ck = new CleCryptage();
                    // Records the subject DN and the public key's toString text, both trimmed,
                    // alongside the key encrypted for that certificate.
                    ck.setCertifClePublique(x509.getSubjectDN().toString().trim(), x509.getPublicKey().toString().trim());
                    byte[] cryptedKey = CryptageJPanel.outils.cryptCle(CryptageJPanel.cleCryptage, x509);
                    ck.setCleCrypt(cryptedKey);
                    // Called once per certificate, each time with a new CleCryptage.
                    env.setCleCryptage(ck);
                }
            }
            else{
                CleCryptage ck = new CleCryptage();
                // Without buyer certificates the unencrypted key is stored, with no certificate
                // data.
                ck.setCleCrypt(CryptageJPanel.cleCryptage);
                env.setCleCryptage(ck);
            }
        } catch (Erreur e) {
            fireErreur(e);
        }
    }
}
