/* Stand-in for SecureBlackbox's TElCAdESSignatureProcessor: written from the project's calls; CAdES signing (BES) and checking of a TElCMSSignature. */
package SecureBlackbox.PKI;

import org.freepascal.rtl.TObject;

import SecureBlackbox.Base.TElX509Certificate;

public class TElCAdESSignatureProcessor extends TObject {
    TElCMSSignature signature;
    boolean ignoreChainValidationErrors;
    TSBCAdESBeforeSignEvent onBeforeSign;
    TSBCAdESCertValidatorPreparedEvent onCertValidatorPrepared;

    public void setSignature(TElCMSSignature signature) {
        this.signature = signature;
    }

    public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) {
        this.ignoreChainValidationErrors = ignoreChainValidationErrors;
    }

    public void setOnBeforeSign(TSBCAdESBeforeSignEvent handler) {
        onBeforeSign = handler;
    }

    public void setOnCertValidatorPrepared(TSBCAdESCertValidatorPreparedEvent handler) {
        onCertValidatorPrepared = handler;
    }

    /** Signe (CAdES-BES) avec le certificat et sa clé privée. */
    public void createBES(TElX509Certificate cert) {
        throw new UnsupportedOperationException("TElCAdESSignatureProcessor.createBES: coming with the CAdES stand-in");
    }

    public TSBCAdESSignatureValidity validate() {
        throw new UnsupportedOperationException("TElCAdESSignatureProcessor.validate: coming with the CAdES stand-in");
    }

    public boolean isBES() {
        throw new UnsupportedOperationException("TElCAdESSignatureProcessor.isBES: coming with the CAdES stand-in");
    }

    public boolean isEPES() {
        throw new UnsupportedOperationException("TElCAdESSignatureProcessor.isEPES: coming with the CAdES stand-in");
    }

    public boolean isT() {
        throw new UnsupportedOperationException("TElCAdESSignatureProcessor.isT: coming with the CAdES stand-in");
    }

    public boolean isC() {
        throw new UnsupportedOperationException("TElCAdESSignatureProcessor.isC: coming with the CAdES stand-in");
    }

    public boolean isX() {
        throw new UnsupportedOperationException("TElCAdESSignatureProcessor.isX: coming with the CAdES stand-in");
    }

    public boolean isXL() {
        throw new UnsupportedOperationException("TElCAdESSignatureProcessor.isXL: coming with the CAdES stand-in");
    }

    public boolean isA() {
        throw new UnsupportedOperationException("TElCAdESSignatureProcessor.isA: coming with the CAdES stand-in");
    }
}
