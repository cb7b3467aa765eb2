/*
 * Abstract base for HTTP transfer threads: keeps the given TransfertHttpListener in a field and
 * also registers it in the listener registry. Subclasses provide getReponse and the Observer
 * update method, while fireStop and fireChangeTransfertMode notify every registered
 * TransfertHttpListener through erreurFired and changeMode.
 */
package mellemex.thread.transfert;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.transfert.http.TransfertHttpListener;
import mellemex.thread.ExecThread;

import java.util.Observer;

public abstract class TransfertHttpThread extends ExecThread implements Observer{
	protected String reponse;
	protected TransfertHttpListener  httpListener;
	
	public TransfertHttpThread(ExecThreadListener threadListener, AppletAWS_Listener listener,TransfertHttpListener httpListener) throws Exception{
		super(threadListener, listener);
		this.httpListener = httpListener;
		this.addTransfertHttpListener(httpListener);
		}
	
	public abstract String getReponse();
	
	public void addTransfertHttpListener(TransfertHttpListener listener){
		this.listeners.add(TransfertHttpListener.class, listener);
	}
	
	public void removeTransfertHttpListener(TransfertHttpListener listener){
		this.listeners.remove(TransfertHttpListener.class, listener);
	}
	
	public TransfertHttpListener[] getTransfertHttpListener(){
		return this.listeners.getListeners(TransfertHttpListener.class);
	}
	
	protected void fireStop(){
        for(TransfertHttpListener listener : this.getTransfertHttpListener())
            listener.erreurFired();
	}
	
	/**
	 * Reaches every registered listener, including ones added later, and removing a listener does
	 * not clear httpListener.
	 */
	protected void fireChangeTransfertMode(){
        for(TransfertHttpListener listener : this.getTransfertHttpListener())
            listener.changeMode();
	}
}
