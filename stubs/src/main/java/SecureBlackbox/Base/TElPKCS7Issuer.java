/* Stand-in for SecureBlackbox's TElPKCS7Issuer: written from the project's calls; the signer identifier of a CMS SignerInfo. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7Issuer extends TObject {
    final TElRelativeDistinguishedName issuer = new TElRelativeDistinguishedName();
    TSBPKCS7IssuerType issuerType = TSBPKCS7IssuerType.itIssuerAndSerialNumber;
    byte[] serialNumber;
    byte[] subjectKeyIdentifier;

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
