package ui.composent.appletaws;

import mellemex.listener.AppletAWS_Listener;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Classe représentant un composant graphique de base qui hérite d'un JPanel.<br/>
 */
public class ContentAppletAWSJPanel extends JPanel {

	/**Listener de panneaux*/
    protected AppletAWS_Listener         appletListener;
    /**
     * One list holds both applet listeners and subclass listeners (for example transfer
     * listeners), separated by listener class.
     */
    protected final EventListenerList      listeners = new EventListenerList();

    /**
     * Constructeur. Initialise le panneau
     * @param listener listener à ajouter au panneau
     */
    public ContentAppletAWSJPanel(AppletAWS_Listener listener) {
    	// Final size: setSize(800, 600) below overrides the 800x800 set here. Preferred and
    	// maximum sizes stay 800x800.
    	this.setBackground(Color.WHITE);
    	this.setSize(new java.awt.Dimension(800,800));
    	this.setPreferredSize(new java.awt.Dimension(800,800));
       	this.appletListener = listener;
    	// The constructor's listener is both kept in appletListener and registered, so every fire
    	// method reaches it.
    	this.listeners.add(AppletAWS_Listener.class, listener);
    	setSize(800, 600);
    	setMaximumSize(new Dimension(800, 800));
	}

    /** Action lancée une fois ce panneau à l'écran (voir apresAffichage). */
    private Runnable aLAffichage;

    /**
     * Lance l'action une fois ce panneau à l'écran, par exemple le rapport d'une erreur de son
     * constructeur : l'appelant n'installe le panneau qu'au retour du constructeur.
     */
    protected void apresAffichage(Runnable action) {
        aLAffichage = action;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (aLAffichage != null) {
            SwingUtilities.invokeLater(aLAffichage);
            aLAffichage = null;
        }
    }
    
	/**
	 * Ajoute un écouteur de panel
	 * @param listener l'écouteur de panel à ajouter
	 */
	public void addAppletAWSListener(AppletAWS_Listener listener) {
	    listeners.add(AppletAWS_Listener.class, listener);
	}

	/**
	 * Supprime un écouteur de panel
	 * @param listener l'écouteur de panel à supprimer
	 */
	public void removeAppletAWSListener(AppletAWS_Listener listener) {
	    listeners.remove(AppletAWS_Listener.class, listener);
	}

	/**
	 * Renvoie tous les écouteurs de panel
	 * @return tableau d'écouteurs de panels
	 */
	public AppletAWS_Listener[] getAppletAWSListener() {
	    return listeners.getListeners(AppletAWS_Listener.class);
	}
	
    /**
     * Lève un évènement de changement de panel
     * @param newPanel panel à afficher
     */
    protected void fireChangePanel(final JPanel newPanel) throws Throwable {
    	// Every registered listener is asked to switch to newPanel, in registration order.
    	for (AppletAWS_Listener listener : getAppletAWSListener()) {
            listener.changePanel(newPanel);
        }
    	try {
    		this.finalize();
    	}
    	catch(Throwable t) {
    		throw t;
    	}
    }
    
    /**
     * Lève un évenement d'ajout de paramètre
     * @param param nom du paramètre à ajouter
     * @param value valeur du paramètre à ajouter
     */
    protected void fireAddParam(final String param, final Object value) {
    	for (AppletAWS_Listener listener : getAppletAWSListener()) {
            listener.addParams(param, value);
        }
    }
    
    /**
     * Lève un évenement de suppression de paramètre
     * @param param nom du paramètre à supprimer
     */
    protected void fireRemoveParam(final String param) {
    	for (AppletAWS_Listener listener : getAppletAWSListener()) {
            listener.removeParams(param);
        }
    }
    
    /**
     * Lève un évenement de récupération de paramètre
     * @param param nom du paramètre à récupérer
     * @return valeur du paramètre récupéré
     */
    protected Object fireGetParam(final String param) {
    	// With several listeners, the last one's answer wins. With none, the result is null.
    	Object objet = null;
    	for (AppletAWS_Listener listener : getAppletAWSListener()) {
            objet = listener.getParams(param);
        }
		return objet;
    }

    /**
     * Lève un évenement de récupération de la chaine de caractère contenant les paramètres de l'applet.<br/>
     * Les paramètres sont séparés par des tabulations
     * @return chaine de caractère contenant les paramètres de l'applet (séparés par des tabulations)
     */
    protected String fireParams() {
    	// Same rule as fireGetParam: last listener wins, null if there is none.
    	String string = null;
    	for (AppletAWS_Listener listener : getAppletAWSListener()) {
            string = listener.params();
        }
		return string;
    }

    /**
     * Test l'existence du paramètre param
     * @param param paramètre à tester
     * @return true si le paramètre existe, false sinon
     */
    protected boolean fireParamExist(final String param) {
    	// Only the last listener's answer counts. It is false when no listener is registered.
    	boolean exist = false;
    	for (AppletAWS_Listener listener : getAppletAWSListener()) {
            exist = listener.paramExist(param);
        }
		return exist;
    }
    
}
