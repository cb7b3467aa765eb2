/*
 * Callbacks that report an int status change or an error in a given Thread.
 */
package mellemex.listener;

import java.util.EventListener;

public interface TransfertListener extends EventListener {

	public void statusChanged(int i);
	
	public void erreurFired(Thread t);

}
