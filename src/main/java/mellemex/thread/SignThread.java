/*
 * Reports signing progress to text-area listeners: messages by severity, plain text, status lines
 * and the collected Rapport objects. TextAreaListeners share the inherited listener registry with
 * the applet and thread listeners, so each fire method reaches only the listeners registered under
 * TextAreaListener.class.
 */
package mellemex.thread;

import mellemex.Rapport;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;

import java.util.ArrayList;
import java.util.Iterator;

public class SignThread extends ExecThread {
	/**
	 * Holds only the listener passed to the three-argument constructor. The add and remove methods
	 * below change the registry but not this field, and the two-argument constructor leaves it
	 * null.
	 */
	protected TextAreaListener textListener;
	/**
	 * Starts empty; fireRapport sends whatever the list holds at the time of the call.
	 */
	protected ArrayList<Rapport> rapportList = new ArrayList<Rapport>();

	public SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener) throws Exception{
		super(threadListener, appletListener);
		this.textListener = textListener;
	    this.listeners.add(TextAreaListener.class, textListener);
	}
	
	public SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener) throws Exception {
		super(threadListener, appletListener);
		this.textListener = null;
	}
	
	public void addTextAreaListener(TextAreaListener listener){
		this.listeners.add(TextAreaListener.class, listener);
	}
	
	public void removeTextAreaListener(TextAreaListener listener){
		this.listeners.remove(TextAreaListener.class, listener);
	}
	
	public TextAreaListener[] getTextAreaListener(){
		return this.listeners.getListeners(TextAreaListener.class);
	}
	
	protected void fireInfos(String e){
		for(TextAreaListener listener : this.getTextAreaListener())
            listener.printInfos(e);
	}
	
	protected void fireSuccess(String e){
		for(TextAreaListener listener : this.getTextAreaListener())
            listener.printSuccess(e);
	}
	
	protected void fireErrors(String e){
		for(TextAreaListener listener : this.getTextAreaListener())
            listener.printErrors(e);
	}
	
	protected void fireWarnings(String e){
		for(TextAreaListener listener : this.getTextAreaListener())
            listener.printWarnings(e);
	}

	protected void fireText(String e){
		for(TextAreaListener listener : this.getTextAreaListener())
			listener.printText(e);
	}

	/**
	 * Each listener gets a fresh iterator, so every listener receives every report in list order.
	 * With no listeners or an empty list, nothing is sent.
	 */
	protected void fireRapport(){
		for(TextAreaListener listener : this.getTextAreaListener()) {
			Iterator<Rapport> rapportIterator = rapportList.iterator();
			while(rapportIterator.hasNext()) {
				listener.addRapport(rapportIterator.next());
			}
		}
	}

	/**
	 * Status, file count and operation id are passed unchanged to each listener.
	 */
	protected void fireStatus(String statut, int nbFiles, String idOperation) {
		for(TextAreaListener listener : this.getTextAreaListener()){
			listener.printStatus(statut,nbFiles,idOperation);
		}
	}

}
