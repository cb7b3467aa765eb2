/* Stand-in for SecureBlackbox's XAdES UnsignedSignatureProperties element: written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

/**
 * Each instance owns its own CertificateValues and CompleteCertificateRefs holders.
 */
public class TElXAdESUnsignedSignatureProperties extends TObject {
    final TElXAdESCertificateValues certificateValues = new TElXAdESCertificateValues();
    final TElXAdESCompleteCertificateRefs completeCertificateRefs = new TElXAdESCompleteCertificateRefs();

    public TElXAdESCertificateValues getCertificateValues() {
        return certificateValues;
    }

    public TElXAdESCompleteCertificateRefs getCompleteCertificateRefs() {
        return completeCertificateRefs;
    }
}
