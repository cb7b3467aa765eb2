package mellemex.outil.xmlparser;

import aws.jdom.output.Format;
import aws.jdom.output.XMLOutputter;

import mellemex.listener.AppletAWS_Listener;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * Base for parsers. The listener list is static, so a listener added through any instance or
 * subclass is seen by all of them.
 */
abstract public class XMLParser_Abstract{
	
	
	/*----------------------------------------------
	 *				    LISTENERS
	 *----------------------------------------------*/
	/**
	 * Ajouter un listener
	 * @param listener
	 */
	public void addAppletAWSListener(AppletAWS_Listener listener){
		listeners.add(AppletAWS_Listener.class, listener);
	}
	/**
	 * Retirer un listener
	 * @param listener
	 */
	public void removeAppletAWSListener(AppletAWS_Listener listener){
		listeners.remove(AppletAWS_Listener.class, listener);
	}
	/**
	 * Récupérer les listeners
	 * @return AppletAWS_Listener[]
	 */
	public AppletAWS_Listener[] getAppletAWSListener(){
		// Returns a fresh array, so listeners added or removed during a fire loop do not change
		// that loop.
		return listeners.getListeners(AppletAWS_Listener.class);
	}
	
	
	//Ajout de la liste d'écouteurs
	protected static final EventListenerList listeners = new EventListenerList();
	
	/**
	 * Changer de JPANEL (suppression de l'actuel puis ajout du suivant)
	 * @param panel
	 * @throws Throwable 
	 */
	protected void fireChangePanel(JPanel panel) throws Throwable {
		// Every listener receives the panel, in registration order, before anything else runs.
		for(AppletAWS_Listener l : getAppletAWSListener()){
			l.changePanel(panel);
		}
		try {
			finalize();
		} catch (Throwable e) {
			throw e;
		}
	}
	/**
	 * Envoyer un paramètre au listener principal
	 * @param name
	 * @param value
	 */
	protected void fireAddParam(String name,Object value){
		for(AppletAWS_Listener l : getAppletAWSListener()){
			l.addParams(name,value);
		}
	}
	/**
	 * Supprimer un paramètre au listener principal
	 * @param name
	 */
	protected void fireRemoveParam(String name){
		for(AppletAWS_Listener l : getAppletAWSListener()){
			l.removeParams(name);
		}
	}
	/**
	 * Récupérer un paramètre au listener principal
	 * @param name
	 */
	protected Object fireGetParam(String name){
		// Every listener is asked, but only the last one's answer is kept, even when it is null.
		// With no listeners the result is null.
		Object objet=null;
		for(AppletAWS_Listener l : getAppletAWSListener()){
			objet =l.getParams(name);
		}
		return objet;
	}
	/**
	 * Tester si le paramètre existe dans le listener
	 * @param name
	 */
	protected boolean fireParamExist(String name){
		// The last listener decides the result. With no listeners the result is false.
		boolean exist=false;
		for(AppletAWS_Listener l : getAppletAWSListener()){
			exist =l.paramExist(name);
		}
		return exist;
	}
	
	
	/*----------------------------------------------
	 *				IMPLEMENTATION REQUISE
	 *----------------------------------------------*/
	/**
	 * Créer un nouveau XML Vide
	 */
	abstract public void create();
	/**
	 * Parser le fichier en JDOM
	 * @param xml
	 * @throws Exception
	 */
	abstract public void parse(File xml)throws Exception;
	/**
	 * Parser le string en JDOM
	 * @param xml
	 * @throws Exception
	 */
	abstract public void parse(String xml)throws Exception;
	/**
	 * Enregistrer un fichier XML
	 * @param xml
	 * @throws Exception
	 */
	abstract public void saveXml(File xml)throws Exception;
	/**
	 * Retourner la chaine XML
	 * @return xml
	 */
	abstract public String getXmlString();
	
	
	/*----------------------------------------------
	 *			 DECLARATION DES METHODES
	 *----------------------------------------------*/
	/**
	 * Définir les options de l'outputter (format)
	 * @return XMLOutputter 
	 */
	protected XMLOutputter getXmlOutputter(){
		// A new outputter on each call. The "\n" separator makes the output text identical on
		// every OS.
		XMLOutputter outp = new XMLOutputter();
		Format form = Format.getPrettyFormat();
		// The indent is one tab character.
		form.setIndent("	");
		form.setLineSeparator("\n");
		outp.setFormat(form);
		return outp;
	}

}
