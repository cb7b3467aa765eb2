/*
 * Checks XML documents for upload, then opens the document loading panel. The constructor runs an
 * InitThread in XML-check mode, waits for it and takes back its result list. Unlike the document
 * check, it only warns with a dialog when shortcut files are found, then starts this panel's
 * Runnable on a new thread. Any exception is recorded in erreurs and shown in an error dialog.
 */
package ui.helios;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.thread.InitThread;

import java.awt.Cursor;

import javax.swing.JOptionPane;
import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.Pkcs7JPanel;

public class VerifDocumentXmlJPanel extends Pkcs7JPanel {
    public VerifDocumentXmlJPanel(AppletAWS_Listener listener) {
        super(listener);
        new ParserDelegator();
        jLabel1.setText(AppletAWS.getLang("verifjpanel.label"));
        jButtonEnd.setVisible(false);
        jButtonRapport.setVisible(false);
        jButtonAnnuler.setVisible(false);
        jProgressBar.setValue(0);
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            InitThread init = InitThread.getInstance(this, listener, null, null, this);
            init.setVecteur(toExec);
            init.init(InitThread.VERIFDOC_XML_THREAD);
            // Polls every 10 ms on the calling thread until the check thread ends, before its
            // results are read.
            while (init.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    Divers.printStackTrace(e);
                }
            }
            this.toExec = init.getVecteur();
            if (InitThread.haveRaccourci) {
                JOptionPane.showMessageDialog(this, AppletAWS.getLang("verifdocumentsjpanel.erreur.raccourci"), "Warning", JOptionPane.WARNING_MESSAGE);
            }

            // Inside the try, so if InitThread throws, the worker never starts; the error is
            // recorded and shown.
            jProgressBar.setMaximum(toExec.size());
            Thread start = (new Thread(this));
            start.start();
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception e) {
            // The cursor is reset here too, since the reset inside the try is skipped when an
            // exception is thrown.
            erreurs.add(new Erreur(e));
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void onFinish() {
        jProgressBar.setMaximum(100);
        jProgressBar.setValue(100);
        this.repaint();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        try {
            fireChangePanel(new LoadDocumentsJPanel(appletListener));
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Throwable e) {
            Divers.printStackTrace(e);
        }
    }
}
