/* Stand-in for SecureBlackbox's TSBPKCS7IssuerType: written from the project's calls; how a CMS signer is identified. */
package SecureBlackbox.Base;

public enum TSBPKCS7IssuerType {
    itIssuerAndSerialNumber, itSubjectKeyIdentifier
}
