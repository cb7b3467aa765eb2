/*
 * Base thread that keeps one EventListenerList, shared with subclasses and keyed by listener type,
 * and relays events through it. Errors go to ExecThreadListener instances, while panel changes and
 * a named parameter store go to AppletAWS_Listener instances. Each fire method loops over an array
 * of the listeners of one type, taken from the list at call time.
 */
package mellemex.thread;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Divers;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * ExecThread
 * <p>Classe ancêtre des threads
 */
public class ExecThread extends Thread
{
	/**
	 * Single registry for every listener type, including the ones subclasses add, such as the
	 * encryption listeners.
	 */
	protected final EventListenerList listeners = new EventListenerList();
	protected AppletAWS_Listener appletListener;
	protected ExecThreadListener threadListener;

	
	

	public ExecThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener) throws Exception
	{
		super();
    	try
    	{
    		this.threadListener=threadListener;
    		this.appletListener=appletListener;
    		
			listeners.add(ExecThreadListener.class, threadListener);
			listeners.add(AppletAWS_Listener.class, appletListener);
    	}
    	catch(Exception ex)
    	{	Divers.printStackTrace(ex);
    		// The failure is printed and then rethrown, so construction still fails for the
    		// caller.
    		throw ex;
    	}
	}

	public void addExecThreadListener(ExecThreadListener l)
	{	listeners.add(ExecThreadListener.class, l);
	}
	
	public void addAppletAWSListener(AppletAWS_Listener l)
	{	listeners.add(AppletAWS_Listener.class, l);
	}
	public void removeAppletAWSListener(AppletAWS_Listener l)
	{	listeners.remove(AppletAWS_Listener.class, l);
	}



	public void removeExecThreadListener(ExecThreadListener l)
	{	listeners.remove(ExecThreadListener.class, l);
	}
	public ExecThreadListener []getExecThreadListeners()
	{	return listeners.getListeners(ExecThreadListener.class);
	}
	public AppletAWS_Listener []getAppletAWSListener()
	{	return listeners.getListeners(AppletAWS_Listener.class);
	}

	
	
	/**
	 * Without a continu flag, listeners receive false for it.
	 */
	protected void fireErreur(Erreur e)
	{	for (ExecThreadListener l:getExecThreadListeners())
		{	l.erreurdetecte(this, e,false);
		}
	}
	protected void fireErreur(Erreur e, boolean continu)
	{	for (ExecThreadListener l:getExecThreadListeners())
		{	l.erreurdetecte(this, e,continu);
		}
	}
	protected void fireErreur(Erreur []er)
	{	for (ExecThreadListener l:getExecThreadListeners())
		{	l.erreurdetecte(this, er,false);
		}
	}
	protected void fireErreur(Erreur []er, boolean continu)
	{	for (ExecThreadListener l:getExecThreadListeners())
		{	l.erreurdetecte(this, er,continu);
		}
	}

	/**
	 * Notifies each applet listener of the new panel, then calls finalize on this thread; that
	 * call is why the method declares Throwable.
	 */
	protected void fireChangePanel(JPanel p) throws Throwable
	{	for (AppletAWS_Listener l:getAppletAWSListener())
			l.changePanel(p);
		this.finalize();
	}

	protected void fireAddParam(String nom, Object obj)
	{	for (AppletAWS_Listener l:getAppletAWSListener())
			l.addParams(nom,obj);
	}

	protected void fireRemoveParam(String nom)
	{	for (AppletAWS_Listener l:getAppletAWSListener())
			l.removeParams(nom);
	}

	/**
	 * Only the last listener's answer is kept; with no listeners the result is null.
	 */
	protected Object fireGetParam(String nom)
	{	Object objet=null;
		for (AppletAWS_Listener l:getAppletAWSListener())
			objet=l.getParams(nom);
		return objet;
	}

	/**
	 * Same last-answer rule: with no listeners the result is false, and a later listener's false
	 * overwrites an earlier true.
	 */
	protected boolean fireParamExist(String nom)
	{	boolean exist=false;
		for (AppletAWS_Listener l:getAppletAWSListener())
			exist=l.paramExist(nom);
		return exist;
	}

	
}
