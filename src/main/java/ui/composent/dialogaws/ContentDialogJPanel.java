package ui.composent.dialogaws;

import SecureBlackbox.Base.TElX509Certificate;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.DialogAWSListener;
import mellemex.outil.certificat.Certificats;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.swing.JPanel;

import ui.composent.appletaws.ContentAppletAWSJPanel;

/**
 * 
 * L'interface permettant de réaliser les folds de JPanel dans DialogAWS
 *
 **/
public class ContentDialogJPanel extends ContentAppletAWSJPanel {

    /**
     * The same listener the constructor registers. It is kept as a field so subclasses can pass it
     * to the next panel, even after it has been removed from the list.
     */
    protected DialogAWSListener jDialogAWSListener;

    /**
     * Permet d'ajouter un listener DialogAWSListener
     * 
     * @param listener
     */
    public void addJDialogAWSListener(DialogAWSListener listener) {
        // Duplicates are not checked, so a listener added twice receives each event twice. A null
        // listener is ignored by EventListenerList.
        this.listeners.add(DialogAWSListener.class, listener);
    }

    /**
     * Permet de supprimer un listener DialogAWSListener
     * 
     * @param listener
     */
    public void removeJDialogAWSListener(DialogAWSListener listener) {
        this.listeners.remove(DialogAWSListener.class, listener);
    }

    /**
     * Permet de récupérer tous les listeners DialogAWSListener
     * 
     * @return listeners
     */
    public DialogAWSListener[] getJDialogAWSListener() {
        // EventListenerList returns the most recently added listener first.
        return this.listeners.getListeners(DialogAWSListener.class);
    }

    /**
     * Permet d'émettre l'évènement changePanel
     * 
     * @param panel
     * @throws Throwable
     */
    @Override
    protected void fireChangePanel(JPanel panel) throws Throwable {
        // Listeners are called in reverse order of registration, so the listener given to the
        // constructor is called last.
        for (DialogAWSListener listener : getJDialogAWSListener()) {
            listener.changePanel(panel);
        }

        try {
            finalize();
        } catch (Throwable e) {
            throw e;
        }

    }

    /**
     * Permet d'émettre l'évènement finishSelection
     * 
     * @param certif
     * @param pKey
     * @param alias
     */
    protected void fireFinishSelection(X509Certificate certif, PrivateKey pKey, String alias, boolean isMMSStore) {
        for (DialogAWSListener listener : getJDialogAWSListener()) {
            listener.finish(certif, pKey, alias, isMMSStore);
        }
    }

    /**
     * Permet d'émettre l'évènement fireFinishSelection : une termination de
 certification
     * 
     * @param cert
     */
    protected void fireFinishSelection(TElX509Certificate cert) {
        for (DialogAWSListener listener : getJDialogAWSListener()) {
            listener.finish(cert);
        }
    }

    /**
     * Permet d'émettre l'évènement fireFinishSelection : une termination de
 certification
     * 
     * @param cert
     */
    protected void fireFinishSelection(Certificats cert) {
        for (DialogAWSListener listener : getJDialogAWSListener()) {
            listener.finish(cert);
        }
    }

    protected void fireFinishSignOptionSelection(int signOption) {
        for (DialogAWSListener listener : getJDialogAWSListener()) {
            listener.finishSignOptionSelect(signOption);
        }
    }

    /**
     * Permet d'émettre l'évènement fireClose
     */
    protected void fireClose() {
        for (DialogAWSListener listener : getJDialogAWSListener()) {
            listener.close();
        }
    }

    /**
     * @param jDialogAWSListener
     * @param listener
     */
    public ContentDialogJPanel(DialogAWSListener jDialogAWSListener, AppletAWS_Listener listener) {
        // The constructor registers its listener here, so callers need not add it again through
        // addJDialogAWSListener.
        super(listener);
        this.jDialogAWSListener = jDialogAWSListener;
        this.listeners.add(DialogAWSListener.class, jDialogAWSListener);
    }

}
