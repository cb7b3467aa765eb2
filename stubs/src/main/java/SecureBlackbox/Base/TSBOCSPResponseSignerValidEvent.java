/* Stand-in for SecureBlackbox's TSBOCSPResponseSignerValidEvent: written from the project's calls; OCSP-response-signer handler holding the project's callback. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TSBOCSPResponseSignerValidEvent {
    public interface Callback {
        void tsbocspResponseSignerValidEventCallback(TObject Sender, TElX509Certificate Cert, TElX509Certificate SignerCert, TElOCSPResponse Response, TElX509Certificate CACert, TSBBoolean Validated);
    }

    private final Callback callback;

    public TSBOCSPResponseSignerValidEvent(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
