/* Stand-in for SecureBlackbox's XAdES CompleteCertificateRefs property: written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXAdESCompleteCertificateRefs extends TObject {
    final TElXAdESCertList certRefs = new TElXAdESCertList();

    public TElXAdESCertList getCertRefs() {
        return certRefs;
    }
}
