/* Stand-in for SecureBlackbox's TSBCAdESCertValidatorPreparedEvent: written from the project's calls; validator-prepared handler holding the project's callback. */
package SecureBlackbox.PKI;

import org.freepascal.rtl.TObject;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TElX509CertificateValidator;

public class TSBCAdESCertValidatorPreparedEvent {
    public interface Callback {
        /** Rend le validateur à utiliser (paramètre var du modèle d'origine). */
        TElX509CertificateValidator tsbcAdESCertValidatorPreparedEventCallback(TObject Sender, TElX509CertificateValidator CertValidator, TElX509Certificate Cert);
    }

    private final Callback callback;

    public TSBCAdESCertValidatorPreparedEvent(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
