/* Stand-in for SecureBlackbox's TSBCMSAdvancedSignatureValidity: written from the project's calls; outcome of a CMS signature check. */
package SecureBlackbox.Base;

public enum TSBCMSAdvancedSignatureValidity {
    casvValid, casvSignatureCorrupted, casvSignerNotFound, casvIncompleteChain, casvBadCountersignature,
    casvBadTimestamp, casvCertificateExpired, casvCertificateRevoked, casvCertificateCorrupted,
    casvUntrustedCA, casvRevInfoNotFound, casvTimestampInfoNotFound, casvFailure, casvCertificateMalformed,
    casvUnknown, casvChainValidationFailed
}
