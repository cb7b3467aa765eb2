/* Stand-in for SecureBlackbox's TElAfterCertificateValidationEventParams: written from the project's calls; result passed to the after-validation handler. */
package SecureBlackbox.Base;

public class TElAfterCertificateValidationEventParams {
    public TSBCertificateValidity Validity;
    /** Bits de raison : 0x1 format, 0x2 révoqué, 0x4 pas encore valide, 0x8 expiré, ... 0x800 bloqué (cf. CertificateValidation). */
    public int Reason;
}
