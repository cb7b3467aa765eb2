/*
 * Reads an X.509 certificate from a fixed file path and prints each of its key-usage flags by
 * index. It then lists the OIDs of any extensions marked critical.
 */
package test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Set;

public class testJMA2 {
	
	public static void main(String[] args) throws Exception {
		InputStream inStrm = new FileInputStream( //$NON-NLS-1$
				"D:\\Certificats\\certeurope\\certeurope_RGS_Chiffrement_AWS.cer"); //$NON-NLS-1$
		CertificateFactory cf = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
		X509Certificate cert = (X509Certificate) cf.generateCertificate(inStrm);
		inStrm.close();
		X509Certificate certif = cert;
		int it = 0;
		// Index n is the nth X.509 key-usage bit. For example, element 0 is digitalSignature and
		// element 2 is keyEncipherment.
		boolean[] tab = certif.getKeyUsage();
		System.out.println("key usage : "); //$NON-NLS-1$
		for (it = 0; it < tab.length; it++) {
			System.out.println("élément " + it + " : " + tab[it] + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		System.out.println("\n----------------------------------------"); //$NON-NLS-1$
		Set critSet = certif.getCriticalExtensionOIDs();
		// getCriticalExtensionOIDs returns null when the certificate has no extensions, so both
		// null and empty sets skip the listing.
		if (critSet != null && !critSet.isEmpty()) {
			System.out.println("Set of critical extensions:"); //$NON-NLS-1$
			Iterator<String> i = critSet.iterator();
			while (i.hasNext()) {
				String oid = i.next();
				System.out.println(oid);
			}
		}
	}
}
