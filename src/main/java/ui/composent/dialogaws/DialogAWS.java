package ui.composent.dialogaws;

import SecureBlackbox.Base.TElX509Certificate;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.DialogAWSListener;
import mellemex.outil.certificat.Certificats;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * 
 * L'interface pour la réalisation d'un dialog pour AWS.
 *
 **/
public class DialogAWS extends javax.swing.JDialog implements DialogAWSListener {

    protected AppletAWS_Listener appletListener;

    /**
     * @param parent
     * @param modal
     * @param appletListener
     */
    public DialogAWS(java.awt.Frame parent, boolean modal, AppletAWS_Listener appletListener) {
        super(parent, modal);
        initComponents();
        this.appletListener = appletListener;
        // Registering here lets the fire* methods reach the applet listener. With the two-argument
        // constructor they reach nobody: fireGetParam and fireParams return null and
        // fireParamExist returns false.
        this.addAppletAWSListener(appletListener);
    }

    /**
     * This field is declared after the constructor but initialised before any constructor body
     * runs, so addAppletAWSListener can already use it.
     */
    protected final EventListenerList listeners = new EventListenerList();

    /**
    * Permet d'ajouter un listener AppletAWS_Listener
    *
    * @param listener
    */
    public void addAppletAWSListener(AppletAWS_Listener listener) {
        this.listeners.add(AppletAWS_Listener.class, listener);
    }

    /**
     * Permet de supprimer un listener AppletAWS_Listener
     * 
     * @param listener
     */
    public void removeAppletAWSListener(AppletAWS_Listener listener) {
        this.listeners.remove(AppletAWS_Listener.class, listener);
    }

    /**
     * Permet de récupérer tous les listeners AppletAWS_Listener
     * 
     * @return listeners
     */
    public AppletAWS_Listener[] getAppletAWSListener() {
        return this.listeners.getListeners(AppletAWS_Listener.class);
    }

    /**
     * Permet d'émettre l'évènement addParam
     * 
     * @param name
     * @param value
     */
    protected void fireAddParam(String name, Object value) {
        for (AppletAWS_Listener listener : getAppletAWSListener()) {
            listener.addParams(name, value);
        }
    }

    /**
     * Permet d'émettre l'évènement removeParam
     * 
     * @param name
     */
    protected void fireRemoveParam(String name) {
        for (AppletAWS_Listener listener : getAppletAWSListener()) {
            listener.removeParams(name);
        }
    }

    /**
     * Permet d'émettre l'évènement getParam
     * 
     * @param name
     * @return objet
     */
    protected Object fireGetParam(String name) {
        // Every listener is asked, but only the last answer is kept. getListeners lists the newest
        // listener first, so the kept answer comes from the earliest registered listener. The
        // result is null when no listener is registered.
        Object objet = null;
        for (AppletAWS_Listener listener : getAppletAWSListener()) {
            objet = listener.getParams(name);
        }
        return objet;
    }

    /**
     * 
     * @return les paramètres.
     */
    protected String fireParams() {
        // The same rule as fireGetParam applies: the earliest registered listener's string wins,
        // and the result is null with no listener.
        String string = null;
        for (AppletAWS_Listener listener : getAppletAWSListener()) {
            string = listener.params();
        }
        return string;
    }

    /**
     * Permet d'émettre l'évènement paramExist
     * 
     * @param name
     * @return boolean
     */
    protected boolean fireParamExist(String name) {
        // Only the earliest registered listener's answer counts, and the result is false with no
        // listener.
        boolean exist = false;
        for (AppletAWS_Listener listener : getAppletAWSListener()) {
            exist = listener.paramExist(name);
        }
        return exist;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changePanel(JPanel panel) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish(X509Certificate certif, PrivateKey pKey, String alias, boolean isMMSStore) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish(TElX509Certificate cert) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish(Certificats cert) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finishSignOptionSelect(int SignOption) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // This is the only dialog event this class acts on; the others are ignored here.
        this.dispose();
    }

    /**
     * @param parent
     * @param modal
     */
    public DialogAWS(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The 500x500 minimum is larger than the 400x300 gaps below, so the packed window is never
        // smaller than 500x500.
        setMinimumSize(new java.awt.Dimension(500, 500));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 300, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // This uses the constructor without an applet listener, so parameter events go
                // nowhere in this standalone run.
                DialogAWS dialog = new DialogAWS(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the dialog ends the JVM.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

}
