/*
 * Keeps a server session alive by requesting a URL every 15 minutes, and serves as a base for
 * threads that talk to the applet through listeners. All listeners live in one EventListenerList
 * keyed by interface, so subclasses can add their own listener types to the same registry. Each
 * fire method calls every listener of one type in turn. The session URL is read through
 * fireGetParam, so an AppletAWS_Listener must answer "urlSession" before run starts.
 */
package mellemex.thread;

import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;

import java.net.URL;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import ui.composent.appletaws.AppletAWS;

public class SessionThread extends Thread {
	
	protected final EventListenerList listeners = new EventListenerList();
	protected AppletAWS_Listener appletListener;
	
	/**
	 * The listener given here is both kept in appletListener and registered, so it receives every
	 * fire call.
	 */
	public SessionThread(AppletAWS_Listener appletListener){
		this.appletListener = appletListener;
		this.listeners.add(AppletAWS_Listener.class, appletListener);
	}
	
	public void addAppletAWSListener(AppletAWS_Listener listener){
		this.listeners.add(AppletAWS_Listener.class, listener);
	}
	
	public void removeAppletAWSListener(AppletAWS_Listener listener){
		this.listeners.remove(AppletAWS_Listener.class, listener);
	}
	
	public AppletAWS_Listener[] getAppletAWSListener(){
		return this.listeners.getListeners(AppletAWS_Listener.class);
	}
	
	/**
	 * Every listener is told to show the panel before finalize runs, and anything finalize throws
	 * reaches the caller.
	 */
	protected void fireChangePanel(JPanel panel) throws Throwable{
		for(AppletAWS_Listener listener : this.getAppletAWSListener()){
	            listener.changePanel(panel);
	    }
		try{
			finalize();
		}catch(Throwable th){
			throw th;
		}
	}
	
	protected void fireAddParam(String key, Object value){
		for(AppletAWS_Listener listener : this.getAppletAWSListener())
            listener.addParams(key, value);
	}
	
	protected void fireRemoveParam(String key){
		for(AppletAWS_Listener listener : this.getAppletAWSListener())
            listener.removeParams(key);
	}
	
	/**
	 * Each listener is asked in turn and only the last answer is kept, so with several listeners
	 * the last in iteration order wins; with none the result is null.
	 */
	protected Object fireGetParam(String key){
		Object objet = null;
		for(AppletAWS_Listener listener : this.getAppletAWSListener())
            objet = listener.getParams(key);
		return objet;
	}
	
	/**
	 * Same last-answer rule as fireGetParam; the result is false when no listener is registered.
	 */
	protected boolean fireParamExist(String key) {
		boolean exist = false;
		for(AppletAWS_Listener listener : this.getAppletAWSListener())
            exist = listener.paramExist(key);
		return exist;
	}
	
	public void run(){
		String urlSessionParam;
		URL urlSession;
		try{
			// A parameter that is not a valid URL string makes these lines throw, and the catch
			// below then ends the thread.
			urlSessionParam = (String) this.fireGetParam("urlSession");
			AppletAWS.println("urlSession :"+urlSessionParam);
			urlSession = new URL(urlSessionParam);
			
			// Opening and closing the stream sends one request and discards its body, with 1000 *
			// 60 * 15 = 900000 ms between requests. The loop has no exit of its own: only an
			// exception, such as an interrupt during sleep or a failed request, ends the thread.
			while (true) {
				urlSession.openStream().close();
				Thread.sleep(1000	* 60 * 15); // se rafraichit toutes les 15 minutes
			}
		}catch(Exception e){
			Divers.printStackTrace(e);
		}
	}
}
