/*
 * Lets a caller push a byte-array key, a CryptoOutils instance and a Certificats object to the
 * implementer; of these, only the Certificats value can be read back.
 */
package mellemex.listener;

import mellemex.outil.CryptoOutils;
import mellemex.outil.certificat.Certificats;

import java.util.EventListener;

public interface CryptageInfoListener extends EventListener {
	
	public void changeCleCryptage(byte[] cleCryptage);
	
	public void changeCryptoOutils(CryptoOutils cryptoOutils);
	
	public void changeCertificatAcheteur(Certificats certificat);
	
	public Certificats getCertificatAcheteur();

}
