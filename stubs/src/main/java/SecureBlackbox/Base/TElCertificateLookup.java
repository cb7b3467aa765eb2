/* Stand-in for SecureBlackbox's TElCertificateLookup: written from the project's calls; search criteria for TElCustomCertStorage.findFirst. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TElCertificateLookup extends TObject {
    /** Critères : 1025 = émetteur + numéro de série, 128 = identifiant de clé du sujet (seules combinaisons employées). */
    int criteria;
    short options;
    final TElRelativeDistinguishedName issuerRDN = new TElRelativeDistinguishedName();
    byte[] serialNumber;
    byte[] subjectKeyIdentifier;

    public void setCriteria(int criteria) {
        this.criteria = criteria;
    }

    public void setOptions(short options) {
        this.options = options;
    }

    public TElRelativeDistinguishedName getIssuerRDN() {
        return issuerRDN;
    }

    public void setSerialNumber(byte[] serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSubjectKeyIdentifier(byte[] subjectKeyIdentifier) {
        this.subjectKeyIdentifier = subjectKeyIdentifier;
    }
}
