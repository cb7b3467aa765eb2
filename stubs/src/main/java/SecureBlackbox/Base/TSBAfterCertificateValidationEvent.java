/* Stand-in for SecureBlackbox's TSBAfterCertificateValidationEvent: written from the project's calls; after-certificate-validation handler holding the project's callback. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TSBAfterCertificateValidationEvent {
    public interface Callback {
        void tsbAfterCertificateValidationEventCallback(TObject Sender, TElX509Certificate Cert, TElX509Certificate CACert, TElAfterCertificateValidationEventParams ValidationData);
    }

    private final Callback callback;

    public TSBAfterCertificateValidationEvent(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
