/* Stand-in for SecureBlackbox's TElXMLKeyInfoX509Data: written from the project's calls; X509Data KeyInfo carrying the signing certificate. */
package SecureBlackbox.XMLSecurity;

import SecureBlackbox.Base.TElX509Certificate;

public class TElXMLKeyInfoX509Data extends TElXMLKeyInfoData {
    final boolean ownCertificate;
    TElX509Certificate certificate;

    public TElXMLKeyInfoX509Data(boolean ownCertificate) {
        this.ownCertificate = ownCertificate;
    }

    public void setCertificate(TElX509Certificate certificate) {
        this.certificate = certificate;
    }
}
