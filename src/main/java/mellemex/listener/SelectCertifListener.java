package mellemex.listener;

import mellemex.outil.certificat.Certificats;

import java.util.EventListener;

/**
 * Single callback that hands a selected Certificats object to the implementer.
 */
public interface SelectCertifListener extends EventListener {

	public void certificatSelected(Certificats cert);
	
}
