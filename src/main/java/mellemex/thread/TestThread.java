/*
 * Exchanges messages and a current File with TestThreadListeners during test runs. The
 * constructor's listener is registered twice, once as the ExecThreadListener passed up and once
 * under TestThreadListener.class, so it receives both kinds of calls.
 */
package mellemex.thread;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.TestThreadListener;

import java.io.File;

public class TestThread extends ExecThread {
	
	public TestThread(TestThreadListener testListener, AppletAWS_Listener appletListener) throws Exception{
		super(testListener, appletListener);
		this.listeners.add(TestThreadListener.class, testListener);
	}
	
	public void addTestThreadListener(TestThreadListener listener){
		this.listeners.add(TestThreadListener.class, listener);
	}
	
	public void removeTestThreadListener(TestThreadListener listener){
		this.listeners.remove(TestThreadListener.class, listener);
	}
	
	public TestThreadListener[] getTestThreadListener(){
		return this.listeners.getListeners(TestThreadListener.class);
	}
	
	protected void fireAffiche(String message){
		for(TestThreadListener listener : this.getTestThreadListener())
            listener.affiche(message);
	}
	
	protected void fireSetFichier(File fichier){
		for(TestThreadListener listener : this.getTestThreadListener())
            listener.setFichier(fichier);
	}
	
	/**
	 * Each listener is asked in turn and the last answer is kept; with no listener the result is
	 * null.
	 */
	protected File fireGetFichier(){
		File fichier = null;
		for(TestThreadListener listener : this.getTestThreadListener())
            fichier = listener.getFichier();
		return fichier;
	}

	
}
