/* Stand-in for SecureBlackbox's TSBCertificateValidatorOCSPErrorEvent: written from the project's calls; OCSP-error handler holding the project's callback. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TSBCertificateValidatorOCSPErrorEvent {
    public interface Callback {
        void tsbCertificateValidatorOCSPErrorEventCallback(TObject Sender, TElX509Certificate Cert, String Location, TElOCSPClient Client, int ErrorCode);
    }

    private final Callback callback;

    public TSBCertificateValidatorOCSPErrorEvent(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
