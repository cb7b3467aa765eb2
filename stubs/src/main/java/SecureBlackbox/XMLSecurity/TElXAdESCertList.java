/* Stand-in for SecureBlackbox's XAdES certificate list (CertificateValues / CompleteCertificateRefs): written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

import SecureBlackbox.Base.TElX509Certificate;

public class TElXAdESCertList extends TObject {
    final List<TElX509Certificate> certificates = new ArrayList<>();

    public int addCertificate(TElX509Certificate certificate, short xadesVersion) {
        certificates.add(certificate);
        return certificates.size() - 1;
    }
}
