/* Stand-in for SecureBlackbox's TSBBeforeCertificateValidationEvent: written from the project's calls; before-certificate-validation handler holding the project's callback. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TSBBeforeCertificateValidationEvent {
    public interface Callback {
        void tsbBeforeCertificateValidationEventCallback(TObject Sender, TElX509Certificate Cert, TElX509Certificate CACert);
    }

    private final Callback callback;

    public TSBBeforeCertificateValidationEvent(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
