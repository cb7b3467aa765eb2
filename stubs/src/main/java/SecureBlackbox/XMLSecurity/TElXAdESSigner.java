/* Stand-in for SecureBlackbox's TElXAdESSigner: written from the project's calls; the XAdES properties of a signature being made (serialised when TElXMLSigner saves). */
package SecureBlackbox.XMLSecurity;

import java.util.Date;

import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElCustomTSPClient;
import SecureBlackbox.Base.TElX509Certificate;

public class TElXAdESSigner extends TElXAdESProcessor {
    final TElXAdESPolicyId policyId = new TElXAdESPolicyId();
    final TElXAdESProductionPlace productionPlace = new TElXAdESProductionPlace();
    final TElXAdESSignerRole signerRole = new TElXAdESSignerRole();
    final TElXAdESQualifyingProperties qualifyingProperties = new TElXAdESQualifyingProperties();
    short xadesVersion;
    short xadesForm;
    TElCustomCertStorage signingCertificates;
    /** Convention du projet : Date dont l'heure locale affichée est l'heure UTC (cf. DateUtil). */
    Date signingTime;
    TElCustomTSPClient tspClient;
    boolean ignoreTimestampFailure;
    /** Bits des propriétés signées incluses (3 chez l'appelant). */
    int included;

    public void setXAdESVersion(short xadesVersion) {
        this.xadesVersion = xadesVersion;
    }

    public short getXAdESVersion() {
        return xadesVersion;
    }

    public void setXAdESForm(short xadesForm) {
        this.xadesForm = xadesForm;
    }

    public void setSigningCertificates(TElCustomCertStorage signingCertificates) {
        this.signingCertificates = signingCertificates;
    }

    public void setSigningTime(Date signingTime) {
        this.signingTime = signingTime;
    }

    public void setTSPClient(TElCustomTSPClient tspClient) {
        this.tspClient = tspClient;
    }

    public void setIgnoreTimestampFailure(boolean ignoreTimestampFailure) {
        this.ignoreTimestampFailure = ignoreTimestampFailure;
    }

    public void setIncluded(int included) {
        this.included = included;
    }

    public TElXAdESPolicyId getPolicyId() {
        return policyId;
    }

    public TElXAdESProductionPlace getProductionPlace() {
        return productionPlace;
    }

    public TElXAdESSignerRole getSignerRole() {
        return signerRole;
    }

    public TElXAdESQualifyingProperties getQualifyingProperties() {
        return qualifyingProperties;
    }

    /** Prépare les QualifyingProperties de la forme demandée ; les réglages faits ensuite comptent aussi (rendu différé). */
    public void generate(short xadesForm) {
        throw new UnsupportedOperationException("TElXAdESSigner.generate: coming with the XAdES stand-in");
    }

    public TSBXAdESValidity addValidationDataRefs(TElX509Certificate cert, boolean includeCertificates, boolean includeRevocationData, short refsType, boolean includeSigningCertificate, TElCustomCertStorage additionalCertificates) {
        throw new UnsupportedOperationException("TElXAdESSigner.addValidationDataRefs: coming with the XAdES stand-in");
    }

    public TSBXAdESValidity addValidationDataValues(TElX509Certificate cert, boolean includeCertificates, boolean includeRevocationData, TElCustomCertStorage additionalCertificates) {
        throw new UnsupportedOperationException("TElXAdESSigner.addValidationDataValues: coming with the XAdES stand-in");
    }
}
