/*
 * Single no-argument callback that signals an error without passing any detail.
 */
package mellemex.listener.transfert.ftp;

import java.util.EventListener;

public interface TransfertFtpListener extends EventListener {
	
	public void erreurFired();
	
}
