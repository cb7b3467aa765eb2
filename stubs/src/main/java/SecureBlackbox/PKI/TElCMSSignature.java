/* Stand-in for SecureBlackbox's TElCMSSignature: written from the project's calls; one SignerInfo of a TElSignedCMSMessage. */
package SecureBlackbox.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;

import SecureBlackbox.Base.TElPKCS7Issuer;
import SecureBlackbox.Base.TSBCMSAdvancedSignatureValidity;

public class TElCMSSignature extends TObject {
    final TElCMSCommitmentTypeIndication commitmentTypeIndication = new TElCMSCommitmentTypeIndication();
    /** Convention du projet : Date dont l'heure locale affichée est l'heure UTC (cf. DateUtil). */
    Date signingTime;
    boolean usePSS;
    int digestAlgorithm;
    int fingerprintAlgorithm;
    int publicKeyAlgorithm;
    int signatureAlgorithm;

    public TElCMSCommitmentTypeIndication getCommitmentTypeIndication() {
        return commitmentTypeIndication;
    }

    public void setSigningTime(Date signingTime) {
        this.signingTime = signingTime;
    }

    public Date getSigningTime() {
        return signingTime;
    }

    public void setUsePSS(boolean usePSS) {
        this.usePSS = usePSS;
    }

    public void setDigestAlgorithm(int digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public int getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setFingerprintAlgorithm(int fingerprintAlgorithm) {
        this.fingerprintAlgorithm = fingerprintAlgorithm;
    }

    public void setPublicKeyAlgorithm(int publicKeyAlgorithm) {
        this.publicKeyAlgorithm = publicKeyAlgorithm;
    }

    public int getPublicKeyAlgorithm() {
        return publicKeyAlgorithm;
    }

    public int getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void clearTimestamps() {
        throw new UnsupportedOperationException("TElCMSSignature.clearTimestamps: coming with the CAdES stand-in");
    }

    public void clearCountersignatures() {
        throw new UnsupportedOperationException("TElCMSSignature.clearCountersignatures: coming with the CAdES stand-in");
    }

    public void clearValidationTimestamps() {
        throw new UnsupportedOperationException("TElCMSSignature.clearValidationTimestamps: coming with the CAdES stand-in");
    }

    public int getCountersignatureCount() {
        throw new UnsupportedOperationException("TElCMSSignature.getCountersignatureCount: coming with the CAdES stand-in");
    }

    public TElPKCS7Issuer getSigner() {
        throw new UnsupportedOperationException("TElCMSSignature.getSigner: coming with the CAdES stand-in");
    }

    /** Vérification cryptographique de cette signature sur le contenu (détaché) du message. */
    public TSBCMSAdvancedSignatureValidity validate(short options) {
        throw new UnsupportedOperationException("TElCMSSignature.validate: coming with the CAdES stand-in");
    }
}
