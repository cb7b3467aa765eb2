/* Stand-in for SecureBlackbox's TSBCRLRetrievedEvent: written from the project's calls; CRL-retrieved handler holding the project's callback. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TSBCRLRetrievedEvent {
    public interface Callback {
        void tsbcrlRetrievedEventCallback(TObject Sender, TElX509Certificate Cert, TElX509Certificate CACert, TSBGeneralName NameType, String Location, TElCertificateRevocationList CRL);
    }

    private final Callback callback;

    public TSBCRLRetrievedEvent(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
