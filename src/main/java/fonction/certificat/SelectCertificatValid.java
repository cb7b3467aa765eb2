/*
 * Worker thread whose run only constructs the certificate selection dialog. The dialog's parent is
 * the frame enclosing AppletAWS.frame, and it receives the selection listener and applet listener
 * given to the constructor.
 */
package fonction.certificat;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.SelectCertifListener;
import mellemex.thread.ExecThread;

import javax.swing.JOptionPane;

import ui.composent.appletaws.AppletAWS;
import ui.dialog.SelectCertifJDialog;

/**
 * Ouvre la fenêtre pour la sélection du certificat.
 */
public class SelectCertificatValid extends ExecThread{
    private SelectCertifListener certifListener;

    public SelectCertificatValid(ExecThreadListener threadListener, AppletAWS_Listener appletListener, SelectCertifListener certifListener) throws Exception {
        super(threadListener, appletListener);
        this.certifListener = certifListener;
    }

    /**
     * Ouvre la fenêtre de sélection du certificat.
     */
    public void run(){
        // JOptionPane.getFrameForComponent returns the shared root frame when the component is
        // null or has no Frame ancestor.
        new SelectCertifJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame), certifListener, appletListener);

    }
}
