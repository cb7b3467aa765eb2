/* Stand-in for SecureBlackbox's TSBXAdESBeforeCertificateValidateEvent: written from the project's calls; before-certificate-validate handler holding the project's callback. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TElX509CertificateValidator;

public class TSBXAdESBeforeCertificateValidateEvent {
    public interface Callback {
        void tsbxAdESBeforeCertificateValidateEventCallback(TObject Sender, TElX509Certificate Cert, TElX509CertificateValidator CertValidator);
    }

    private final Callback callback;

    public TSBXAdESBeforeCertificateValidateEvent(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
