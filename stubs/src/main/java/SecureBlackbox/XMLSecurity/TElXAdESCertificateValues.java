/* Stand-in for SecureBlackbox's XAdES CertificateValues property: written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXAdESCertificateValues extends TObject {
    final TElXAdESCertList encapsulatedX509Certificates = new TElXAdESCertList();

    public TElXAdESCertList getEncapsulatedX509Certificates() {
        return encapsulatedX509Certificates;
    }
}
