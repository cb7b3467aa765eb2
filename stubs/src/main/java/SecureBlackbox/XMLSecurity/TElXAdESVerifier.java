/* Stand-in for SecureBlackbox's TElXAdESVerifier: written from the project's calls; reads and checks the XAdES properties of a loaded signature. */
package SecureBlackbox.XMLSecurity;

import java.util.Date;

import SecureBlackbox.Base.TElX509Certificate;

public class TElXAdESVerifier extends TElXAdESProcessor {
    /** Renseignés au chargement de la signature par TElXMLVerifier.load. */
    boolean isEnabled;
    TElX509Certificate signerCertificate;
    /** Convention du projet : Date dont l'heure locale affichée est l'heure UTC (cf. DateUtil). */
    Date signingTime;
    /** 2 BES, 3 EPES, 4 T, 5 C, 6 X, 7 XL, 8 A ; autre valeur : XML-DSig simple. */
    short xadesForm;
    TSBXAdESBeforeCertificateValidateEvent onBeforeCertificateValidate;

    public void setOnBeforeCertificateValidate(TSBXAdESBeforeCertificateValidateEvent handler) {
        onBeforeCertificateValidate = handler;
    }

    /** Vrai si la signature porte des QualifyingProperties XAdES. */
    public boolean getIsEnabled() {
        return isEnabled;
    }

    public TElX509Certificate getSignerCertificate() {
        return signerCertificate;
    }

    public Date getSigningTime() {
        return signingTime;
    }

    public short getXAdESForm() {
        return xadesForm;
    }

    public TElXAdESVerifierResult validate() {
        throw new UnsupportedOperationException("TElXAdESVerifier.validate: coming with the XAdES stand-in");
    }
}
