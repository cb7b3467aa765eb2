/* Stand-in for SecureBlackbox's TSBCertificateValidatorCRLErrorEvent: written from the project's calls; CRL-error handler holding the project's callback. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TSBCertificateValidatorCRLErrorEvent {
    public interface Callback {
        void tsbCertificateValidatorCRLErrorEventCallback(TObject Sender, TElX509Certificate Cert, String Location, TElCustomCRLRetriever Retriever, int ErrorCode);
    }

    private final Callback callback;

    public TSBCertificateValidatorCRLErrorEvent(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
