package mellemex.listener;

import java.util.EventListener;

import javax.swing.JPanel;

/**
 * Interface utilisée afin de permettre aux panels de communiquer avec l'applet
 */
public interface AppletAWS_Listener extends EventListener {
	
	/**
	 * Fonction permettant aux panels de changer le panel de l'applet
	 * @param newP le nouveau panel
	 */
	public void changePanel(JPanel newP);
	
	/**
	 * Ajoute un paramètre à la liste des paramètres
	 */
	public void addParams(String nom,Object value);
	
	/**
	 * Supprimer un paramètre de la liste des paramètres
	 */
	public void removeParams(String key);
	
	/**
	 * Returns the value stored under key by addParams.
	 */
	public Object getParams(String key);
	
	
	/**
	 * Tells whether addParams has stored a value under key.
	 */
	public boolean paramExist(String key);
	
	/**
	 * Returns the parameters as a single string.
	 */
	public String params();
	
}
