/* Stand-in for SecureBlackbox's TSBPDFCertValidatorPreparedEvent: written from the project's calls; validator-prepared handler holding the project's callback. */
package SecureBlackbox.PKIPDF;

import org.freepascal.rtl.TObject;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TElX509CertificateValidator;

public class TSBPDFCertValidatorPreparedEvent {
    public interface Callback {
        /** Rend le validateur à utiliser (paramètre var du modèle d'origine). */
        TElX509CertificateValidator tsbpdfCertValidatorPreparedEventCallback(TObject Sender, TElX509CertificateValidator CertValidator, TElX509Certificate Cert);
    }

    private final Callback callback;

    public TSBPDFCertValidatorPreparedEvent(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
