/* Stand-in for SecureBlackbox's TSBCertificateValidity: written from the project's calls; outcome of a certificate validation. */
package SecureBlackbox.Base;

public enum TSBCertificateValidity {
    cvOk, cvSelfSigned, cvInvalid, cvStorageError, cvChainUnvalidated
}
