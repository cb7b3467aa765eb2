/*
 * Sends a buyer certificate to a server on its own worker thread and reports the outcome to
 * certificate listeners. The constructor adds the given CertificatChangedListener to the inherited
 * listeners list. run then posts the certificate's encoded bytes, issuer DN and expiry date over
 * HTTP, along with the urlEnregistrement, Serveur and IDA values read through fireGetParam. It
 * reads the whole response and counts it as success only if the text contains "OK". Success fires
 * certificatChanged(true, typeCert). Any exception fires certificatChanged(false, typeCert) and
 * then reports an Erreur.
 */
package fonction.certificat;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.CertificatChangedListener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.reseau.ClientHttpRequest;
import mellemex.thread.ExecThread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;

import ui.composent.appletaws.AppletAWS;

public class EnregistreCertificatAcheteur extends ExecThread{
    private Certificats certificat;
    private CertificatChangedListener certiflistener;
    /**
     * Compared with Constantes.CERT_CAO and Constantes.CERT_SERVICE to choose the TypeCertif text
     * sent to the server, and passed back unchanged in every notification.
     */
    private int typeCert;

    public EnregistreCertificatAcheteur(ExecThreadListener threadListener, AppletAWS_Listener appletListener, CertificatChangedListener certiflistener, Certificats certificat, int typeCert) throws Exception{
        super(threadListener, appletListener);
        this.certificat = certificat;
        this.typeCert = typeCert;
        this.certiflistener = certiflistener;
        // Registering here lets fireChanged reach this listener without any later add call.
        listeners.add(CertificatChangedListener.class, certiflistener);
    }

    private void addCertificatChangedListener(CertificatChangedListener listener){
        listeners.add(CertificatChangedListener.class, listener);
    }

    private void removeCertificatChangedListener(CertificatChangedListener listener){
        listeners.remove(CertificatChangedListener.class, listener);
    }

    private CertificatChangedListener[] getCertificatChangedListener(){
        return listeners.getListeners(CertificatChangedListener.class);
    }

    /**
     * Méthode appelée pour l'envoi d'un événement changement de certificat.
     */
    protected void fireChanged(boolean changed, int typeCert){
        // Calls every listener registered under CertificatChangedListener, on the thread that
        // calls fireChanged, which for run is this worker thread.
        for(CertificatChangedListener l : getCertificatChangedListener()) {
            l.certificatChanged(changed, typeCert);
        }
    }

    /**
     * Enregistre le certificat passé en paramètre sur le serveur. Une fois l'enregistrement terminé, le thread lève un événement.
     */
    public void run(){
        String reponse = "";
        // Stays empty when typeCert matches neither constant, and the empty string is then sent as
        // TypeCertif.
        String typeCertif = "";
        // 1 : certificat CAO, 0 : certificat de service
        if(typeCert == Constantes.CERT_CAO) typeCertif = "CAO";
        else if(typeCert == Constantes.CERT_SERVICE) typeCertif = "Service";
        try{
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The expiry is sent as text to the minute, with seconds dropped, in the JVM default
            // time zone.
            String date = formatter.format(certificat.getCertificate().getNotAfter());

            // The parameter is cast to String, so a missing or malformed urlEnregistrement makes
            // URL construction throw, which lands in the catch as a false notification.
            ClientHttpRequest httpReq = new ClientHttpRequest(new URL((String)fireGetParam("urlEnregistrement")).openConnection());
            httpReq.setParameter("Certificat", Divers.byte2String(certificat.getCertificate().getEncoded()));
            httpReq.setParameter("DNRacine", certificat.getCertificate().getIssuerDN().toString());
            httpReq.setParameter("DateExp", date);
            httpReq.setParameter("Serveur", (String)fireGetParam("Serveur"));
            httpReq.setParameter("IDA", (String)fireGetParam("IDA"));
            httpReq.setParameter("TypeCertif", typeCertif);

            BufferedReader msg_retour = new BufferedReader(new InputStreamReader(httpReq.post()));
            try {
                String lu;
                // Lines are joined with no separator, so the OK search below runs over the whole
                // response as one string.
                while ((lu = msg_retour.readLine()) != null) {
                    System.err.println("read :"+lu);
                    reponse += lu;
                }
            } finally {
                msg_retour.close();
            }
            AppletAWS.println(reponse);
            // "OK" anywhere in the response counts as success. Otherwise the thrown exception
            // sends control to the failure path.
            if(reponse.indexOf("OK") == -1) throw new Exception("Le serveur à retourné une erreur lors de l'enregistrement du certificat.");
            fireChanged(true, typeCert);
        }
        catch(Exception e){
            // Listeners learn of the failure before the error itself is reported.
            fireChanged(false, typeCert);
            fireErreur(new Erreur(e, "Erreur lors l'enregistrement du cerificat sur le serveur."));
        }
    }
}
