/* Stand-in for SecureBlackbox's TSBCAdESBeforeSignEvent: written from the project's calls; before-sign handler holding the project's callback. */
package SecureBlackbox.PKI;

import org.freepascal.rtl.TObject;
import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElX509Certificate;

public class TSBCAdESBeforeSignEvent {
    public interface Callback {
        void tsbcAdESBeforeSignEventCallback(TObject Sender, TElCMSSignature Sig, TElX509Certificate SigCert, TElCustomCertStorage SigCertStorage);
    }

    private final Callback callback;

    public TSBCAdESBeforeSignEvent(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
