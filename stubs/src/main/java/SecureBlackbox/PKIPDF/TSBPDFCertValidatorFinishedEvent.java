/* Stand-in for SecureBlackbox's TSBPDFCertValidatorFinishedEvent: written from the project's calls; validator-finished handler holding the project's callback. */
package SecureBlackbox.PKIPDF;

import org.freepascal.rtl.TObject;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TElX509CertificateValidator;
import SecureBlackbox.Base.TSBCertificateValidity;

public class TSBPDFCertValidatorFinishedEvent {
    public interface Callback {
        void tsbpdfCertValidatorFinishedEventCallback(TObject Sender, TElX509CertificateValidator CertValidator, TElX509Certificate Cert, TSBCertificateValidity Validity, int Reason);
    }

    private final Callback callback;

    public TSBPDFCertValidatorFinishedEvent(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
