/*
 * Runs one HTTPS upload from a Swing panel. The constructor and restart each build an UploadHttps
 * around the shared HttpsPost, then start a thread whose run hands that upload to a
 * TransfertHttpsSwingWorker. While the upload runs the cursor shows busy; onFinish restores it,
 * fills the progress bar, and then either offers a retry or publishes the final status. Errors
 * reported through erreurdetecte are collected in erreurs, and the last one goes to the parent
 * listener when the user declines a retry. The changement flag is set by changeMode and cleared by
 * erreurFired and restart.
 */
package mellemex.thread.transfert.https;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.transfert.http.TransfertHttpListener;
import mellemex.outil.Divers;
import mellemex.outil.sslconnection.HttpsPost;
import mellemex.thread.transfert.TransfertHttpThread;
import mellemex.transfert.TransfertFiles;

import java.awt.Cursor;

import javax.swing.JOptionPane;

import ui.composent.TransfertJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.swingworker.TransfertHttpsSwingWorker;

public class HttpsJPanel extends TransfertJPanel implements Runnable, ExecThreadListener, TransfertHttpListener {
    
    /**
     * Public flag: true at creation and after changeMode, false after erreurFired or restart.
     */
    public boolean changement = true;
    private TransfertHttpsSwingWorker transfertSW;
    private TransfertHttpThread toExec;
    private HttpsPost _httpsConn;
        
    public HttpsJPanel(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
                       int mode, TransfertFiles pli, int typetransfert, HttpsPost httpsConn) {
        super(threadListener, appletListener,  mode,  pli, typetransfert);
        
        // Kept so that each upload built here, including every retry, uses this same HttpsPost
        // object.
        _httpsConn = httpsConn;

        // Only TRANSFERT_UPLOAD_HELIOS builds an upload here; for any other mode toExec stays null
        // when run passes it to the worker.
        switch (this.mode) {
            case Constantes.TRANSFERT_UPLOAD_HELIOS : // envoi
                createUploadThread();
                break;
        }
        // Lancement du JPanel
        panelThread = new Thread(this);
        // toExec must already be set before this start, because run reads it on the new thread.
        panelThread.start();
    }
    
    @Override
    public void erreurdetecte(Thread t, Erreur e, boolean continu) {
        // With continu false the reporting thread is interrupted; in both cases the error is
        // logged and kept in erreurs.
        if (!continu) { t.interrupt(); }
        AppletAWS.println("Erreur détectée : " + e, true);
        erreurs.add(e);
    }
    
    @Override
    public void erreurFired() {
        changement = false;
        AppletAWS.println("Transfert terminé.");
    }
    
    @Override
    public void changeMode() {
        changement = true;
        AppletAWS.println("Changement de mode de transfert.");
    }
    
    @Override
    public void run() {
        // The busy cursor stays until onFinish sets the default one back.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        transfertSW = new TransfertHttpsSwingWorker(this, toExec);
        transfertSW.execute();
    }
    
    @Override
    protected void createUploadThread() {
        try {
            // The panel is passed three times: to the base class as ExecThreadListener and
            // TransfertHttpListener, and as the panel whose progress bar and status label the
            // upload's update writes to.
            toExec = new UploadHttps(this, appletListener, this, this, pli, _httpsConn);
        } catch (Exception e) {
            Divers.printStackTrace(e);
        }
    }
    
    @Override
    public void restart() {
        // Resets the transfer kind to HTTP_JAVA before a fresh upload object and thread are built.
        typeTransfertThread = Constantes.HTTP_JAVA;
        // Relance du thread
        switch (mode) {
            case Constantes.TRANSFERT_UPLOAD_HELIOS : // envoi
                createUploadThread();
                break;
        }
        // Relance du JPanel
        panelThread = new Thread(this);
        panelThread.start();
        // Réinitialisation de la variable de changement de mode
        changement = false;
    }

    @Override
    public void onFinish(int status) {
        // On rend le contrôle de la souris
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // On met la barre à 100%
        jProgressBarTransfert.setValue(100);
        repaint();
        // Any status other than TRANSFERT_OK asks the user whether to retry; answering yes
        // rebuilds the work, and answering no publishes this failing status.
        if (status != Constantes.TRANSFERT_OK) { // Erreur durant le transfert
            // On regarde si on recommence le transfert
            int option = JOptionPane
                    .showConfirmDialog(
                            null,
                            "Une erreur s'est produite lors du transfert du fichier "
                                    + pli.getDossier().getName()
                                    + ".\nVoulez vous retenter l'envoi ?",
                            "Erreur de transfert", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);

            if (option == JOptionPane.YES_OPTION) {
                // On remet à 0 la barre de progression
                jProgressBarTransfert.setValue(0);
                typeTransfertThread = Constantes.HTTP_JAVA;
                // On relance le thread de transfert
                switch (mode) {
                    // A retry restarts the bar at 0 and builds a new upload object and thread for
                    // the current mode.
                    case Constantes.TRANSFERT_DOWNLOAD :
                        createDownloadThread();
                        break;
                    case Constantes.TRANSFERT_UPLOAD :
                    case Constantes.TRANSFERT_UPLOAD_HELIOS :
                        createUploadThread();
                        break;
                }
                panelThread = new Thread(this);
                panelThread.start();
             // On quitte le transfert 
            } else {
                // Declining forwards only the most recent error, with continu false, before the
                // status is stored and fired.
                if (!erreurs.isEmpty()) { threadListener.erreurdetecte(panelThread, erreurs.get(erreurs.size()-1), false); }
                // On notifie que le transfert est fini
                this.status = status;
                fireStatutChanged(status);
            }
        } else { // Transfert ok
            // On notifie que le transfert est fini
            this.status = status;
            fireStatutChanged(status);
        }
    }
    
}
