/* Stand-in for SecureBlackbox's TElPKCS7Issuer: written from the project's calls; the signer identifier of a CMS SignerInfo. */
package SecureBlackbox.Base;

import org.bouncycastle.cms.SignerId;
import org.freepascal.rtl.TObject;

public class TElPKCS7Issuer extends TObject {
    final TElRelativeDistinguishedName issuer = new TElRelativeDistinguishedName();
    TSBPKCS7IssuerType issuerType = TSBPKCS7IssuerType.itIssuerAndSerialNumber;
    byte[] serialNumber;
    byte[] subjectKeyIdentifier;

    /** Identifiant d'un SignerInfo lu ou produit (pour TElCMSSignature.getSigner). */
    public TElPKCS7Issuer(SignerId sid) {
        if (sid.getIssuer() != null) {
            issuer.name = sid.getIssuer();
            serialNumber = sid.getSerialNumber().toByteArray();
        } else {
            issuerType = TSBPKCS7IssuerType.itSubjectKeyIdentifier;
            subjectKeyIdentifier = sid.getSubjectKeyIdentifier();
        }
    }

    public TElRelativeDistinguishedName getIssuer() {
        return issuer;
    }

    public TSBPKCS7IssuerType getIssuerType() {
        return issuerType;
    }

    public byte[] getSerialNumber() {
        return serialNumber;
    }

    public byte[] getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }
}
