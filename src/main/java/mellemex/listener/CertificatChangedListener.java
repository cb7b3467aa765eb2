/*
 * Single callback that reports an enabled flag together with an integer error value.
 */
package mellemex.listener;

import java.util.EventListener;

public interface CertificatChangedListener extends EventListener {

	public void certificatChanged(boolean isEnable,int error);
	
}
