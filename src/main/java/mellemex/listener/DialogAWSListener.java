package mellemex.listener;

import SecureBlackbox.Base.TElX509Certificate;

import mellemex.outil.certificat.Certificats;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.EventListener;

import javax.swing.JPanel;

/**
 * Callbacks that let a caller swap the displayed JPanel and hand back a result in one of three
 * forms: a JDK certificate with private key and provider, a SecureBlackbox certificate, or a
 * Certificats object. The same interface also carries the chosen int sign option and a request to
 * close.
 */
public interface DialogAWSListener extends EventListener {

	public void changePanel(JPanel newP);
	
	public void finish(X509Certificate cert,PrivateKey key,String provider,boolean genAllias);

	public void finish(TElX509Certificate cert);

	public void finish(Certificats cert);
	
	public void finishSignOptionSelect(int signOption);
	
	public void close();
	
}
