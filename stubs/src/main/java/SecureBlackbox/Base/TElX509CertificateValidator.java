/* Stand-in for SecureBlackbox's TElX509CertificateValidator: written from the project's calls; chain/CRL/OCSP validation settings, lists and handlers. */
package SecureBlackbox.Base;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

public class TElX509CertificateValidator extends TObject {
    final List<TElX509Certificate> blockedCertificates = new ArrayList<>();
    final List<TElX509Certificate> knownCertificates = new ArrayList<>();
    final List<TElX509Certificate> trustedCertificates = new ArrayList<>();
    final List<TElCertificateRevocationList> knownCRLs = new ArrayList<>();
    final List<TElOCSPResponse> knownOCSPResponses = new ArrayList<>();
    boolean useSystemStorages;
    boolean ignoreSystemTrust;
    boolean checkCRL;
    boolean checkOCSP;
    boolean mandatoryCRLCheck;
    boolean mandatoryOCSPCheck;
    boolean validateInvalidCertificates;
    TSBAfterCertificateValidationEvent onAfterCertificateValidation;
    TSBCertificateValidatorCRLErrorEvent onCRLError;
    TSBCertificateValidatorOCSPErrorEvent onOCSPError;

    public void clearBlockedCertificates() {
        blockedCertificates.clear();
    }

    public void clearKnownCertificates() {
        knownCertificates.clear();
    }

    public void clearKnownCRLs() {
        knownCRLs.clear();
    }

    public void clearKnownOCSPResponses() {
        knownOCSPResponses.clear();
    }

    public void clearTrustedCertificates() {
        trustedCertificates.clear();
    }

    /** Ajoute les certificats des magasins système Windows ; ici ce magasin est vide (cf. TElWinCertStorage). */
    public void initializeWinStorages() {
        TElWinCertStorage root = new TElWinCertStorage();
        root.getSystemStores().add("ROOT");
        for (int i = 0; i < root.getCount(); i++) trustedCertificates.add(root.getCertificate(i));
    }

    public void setUseSystemStorages(boolean useSystemStorages) {
        this.useSystemStorages = useSystemStorages;
    }

    public void setIgnoreSystemTrust(boolean ignoreSystemTrust) {
        this.ignoreSystemTrust = ignoreSystemTrust;
    }

    public void setCheckCRL(boolean checkCRL) {
        this.checkCRL = checkCRL;
    }

    public void setCheckOCSP(boolean checkOCSP) {
        this.checkOCSP = checkOCSP;
    }

    public void setMandatoryCRLCheck(boolean mandatoryCRLCheck) {
        this.mandatoryCRLCheck = mandatoryCRLCheck;
    }

    public void setMandatoryOCSPCheck(boolean mandatoryOCSPCheck) {
        this.mandatoryOCSPCheck = mandatoryOCSPCheck;
    }

    public void setValidateInvalidCertificates(boolean validateInvalidCertificates) {
        this.validateInvalidCertificates = validateInvalidCertificates;
    }

    public void setOnAfterCertificateValidation(TSBAfterCertificateValidationEvent handler) {
        onAfterCertificateValidation = handler;
    }

    public void setOnCRLError(TSBCertificateValidatorCRLErrorEvent handler) {
        onCRLError = handler;
    }

    public void setOnOCSPError(TSBCertificateValidatorOCSPErrorEvent handler) {
        onOCSPError = handler;
    }
}
