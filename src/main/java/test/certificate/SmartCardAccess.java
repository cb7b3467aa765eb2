/*
 * Opens a smart-card keystore through a SunPKCS11 provider built from a configuration string, and
 * logs in with a PIN. If the first attempt throws, it retries with a configuration that names a
 * Windows PKCS#11 library. For each alias in the opened keystore, it reads the certificate and its
 * key. It then loads the certificate's encoding into a SecureBlackbox certificate and prints
 * whether that certificate can sign. Any failure, including the retry, is printed, and the alias
 * loop is skipped.
 */
package test.certificate;

import SecureBlackbox.Base.TElX509Certificate;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import sun.security.pkcs11.SunPKCS11;

public class SmartCardAccess {

	public static void main(String[] args) throws Exception{
		PrivateKey privateKey = null;
		Provider pkcs11Provider = null;
        ByteArrayInputStream configStream = null;
        
		String pkcs11config = "";
		KeyStore smartCardKeyStore = null;
		byte[] pkcs11configBytes = null;
		X509Certificate cert = null;
        char pin[] = new char[]{'1','2','3','4'};
        
		try {
			try {
				
				pkcs11configBytes = pkcs11config.getBytes();	
				configStream = new ByteArrayInputStream(
						pkcs11configBytes);

				// SunPKCS11 reads its settings from this stream. The provider must be registered
				// before KeyStore.getInstance("PKCS11") can find it.
				pkcs11Provider = new SunPKCS11(configStream);
				Security.addProvider(pkcs11Provider);

				smartCardKeyStore = KeyStore.getInstance("PKCS11");
				// A PKCS11 keystore takes no input stream, and the PIN is used to log in to the
				// token.
				smartCardKeyStore.load(null, pin);

			} catch (Exception eCmp11) {
                //try with alternate dll
                //configuration
				pkcs11config = 	"name = SmartCard\n"+ "library = C:\\Windows\\System32\\siecap11.dll";
                // If this also fails, the error is passed on to the outer catch, which prints it.
                try {
                	pkcs11configBytes = pkcs11config.getBytes();	
    				configStream = new ByteArrayInputStream(
    						pkcs11configBytes);

    				pkcs11Provider = new SunPKCS11(configStream);
    				Security.addProvider(pkcs11Provider);

    				smartCardKeyStore = KeyStore.getInstance("PKCS11");
    				smartCardKeyStore.load(null, pin);

			} catch (Exception e) {
				throw e;
			}
				
			}

			KeyStore keyStore = smartCardKeyStore;

			Enumeration<String> aliasesEnum = keyStore.aliases();
			while (aliasesEnum.hasMoreElements()) {

				String alias = aliasesEnum.nextElement();

				// The certificate's DER encoding from getEncoded feeds the SecureBlackbox object
				// on the lines below.
				cert = (X509Certificate) keyStore.getCertificate(alias);
				privateKey = (PrivateKey) keyStore.getKey(alias, null);
				final TElX509Certificate signerCertificate =
                            new TElX509Certificate();
				signerCertificate.loadFromBuffer(cert.getEncoded());
            	System.out.println("load from byte[] p12 ---<> "+ signerCertificate.getCanSign());
								
			}
			
		} catch (Exception io) {
			io.printStackTrace();
		}

		configStream.close();
	}
}
