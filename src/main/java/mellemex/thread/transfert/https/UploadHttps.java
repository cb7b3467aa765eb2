/*
 * Uploads a pli's folder through the shared HttpsPost and shows its progress on the owning
 * HttpsJPanel. run sets the file, uploads it, and stores the server response both in the inherited
 * reponse field and in the pli; any exception is only logged, leaving both unchanged. update is
 * the Observer callback that turns each progress value into the bar value, its tooltip and the
 * status label.
 */
package mellemex.thread.transfert.https;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.transfert.http.TransfertHttpListener;
import mellemex.outil.Divers;
import mellemex.outil.sslconnection.HttpsPost;
import mellemex.thread.transfert.TransfertHttpThread;
import mellemex.transfert.TransfertFiles;

import java.util.Observable;

import ui.composent.appletaws.AppletAWS;

public class UploadHttps extends TransfertHttpThread {

    private HttpsJPanel _panel;
    private TransfertFiles _pli;
    private String _taille;
    private HttpsPost _httpsConn;
    
    
    public UploadHttps(ExecThreadListener threadListener, AppletAWS_Listener listener, TransfertHttpListener httpListener, HttpsJPanel panel, TransfertFiles pli, HttpsPost httpsConn) throws Exception {
        super(threadListener, listener, httpListener);
        _panel = panel;
        _pli = pli;
        _httpsConn = httpsConn;
    }

    @Override
    public void run() {
        try {
            _httpsConn.setFileToSend(_pli.getDossier());
            reponse = _httpsConn.upload();
            _pli.setReponse(reponse);
        } catch (Exception e) {
            AppletAWS.println("Une erreur est survenue : " + e.getMessage());
            Divers.printStackTrace(e);
        }
    }
    
    @Override
    public void update(Observable o, Object arg) {
        // The text of arg is parsed and then truncated by intValue, so "42.7" gives 42;
        // non-numeric text makes parseFloat throw NumberFormatException.
        Float progress = Float.parseFloat(arg.toString());
        _panel.jProgressBarTransfert.setValue(progress.intValue());
        _panel.jProgressBarTransfert.setToolTipText(_pli.getLibelle() + " " + progress.intValue() 
                + "% éffectué. Taille total : " + _taille);
        _panel.jLabelStatut.setText(_pli.getLibelle() + " - Taille totale : " + _taille + " - " + progress.intValue() + "% éffectués.");
    }

    @Override
    public String getReponse() { return this.reponse; }

}
