/* Stand-in for SecureBlackbox's TElPDFAdvancedPublicKeySecurityHandler: written from the project's calls; settings of the CMS (PAdES) signature put into a PDF. */
package SecureBlackbox.PKIPDF;

import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElCustomTSPClient;
import SecureBlackbox.PDF.TElPDFSecurityHandler;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFSecurityHandler {
    String customName;
    TSBPAdESSignatureType padesSignatureType;
    TElCustomCertStorage certStorage;
    TElCustomTSPClient tspClient;
    boolean autoCollectRevocationInfo;
    boolean ignoreChainValidationErrors;
    boolean ignoreTimestampFailure;
    /** Identifiant de l'algorithme de hachage (28932 chez l'appelant). */
    int hashAlgorithm;
    TSBPDFCertValidatorPreparedEvent onCertValidatorPrepared;
    TSBPDFCertValidatorFinishedEvent onCertValidatorFinished;

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setPAdESSignatureType(TSBPAdESSignatureType padesSignatureType) {
        this.padesSignatureType = padesSignatureType;
    }

    /** Magasin contenant le certificat de signature et sa clé privée. */
    public void setCertStorage(TElCustomCertStorage certStorage) {
        this.certStorage = certStorage;
    }

    public void setTSPClient(TElCustomTSPClient tspClient) {
        this.tspClient = tspClient;
    }

    public void setAutoCollectRevocationInfo(boolean autoCollectRevocationInfo) {
        this.autoCollectRevocationInfo = autoCollectRevocationInfo;
    }

    public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) {
        this.ignoreChainValidationErrors = ignoreChainValidationErrors;
    }

    public void setIgnoreTimestampFailure(boolean ignoreTimestampFailure) {
        this.ignoreTimestampFailure = ignoreTimestampFailure;
    }

    public void setHashAlgorithm(int hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public void setOnCertValidatorPrepared(TSBPDFCertValidatorPreparedEvent handler) {
        onCertValidatorPrepared = handler;
    }

    public void setOnCertValidatorFinished(TSBPDFCertValidatorFinishedEvent handler) {
        onCertValidatorFinished = handler;
    }
}
