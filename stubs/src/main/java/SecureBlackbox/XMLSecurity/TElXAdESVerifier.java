/* Stand-in for SecureBlackbox's TElXAdESVerifier: written from the project's calls; reads and checks the XAdES properties of a loaded signature. */
package SecureBlackbox.XMLSecurity;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import SecureBlackbox.Base.TSBCertificateValidity;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TElX509CertificateValidator;
import SecureBlackbox.XML.EElXMLSecurityError;

public class TElXAdESVerifier extends TElXAdESProcessor {
    /** Renseignés au chargement de la signature par TElXMLVerifier.load. */
    boolean isEnabled;
    TElX509Certificate signerCertificate;
    /** Convention du projet : Date dont l'heure locale affichée est l'heure UTC (cf. DateUtil). */
    Date signingTime;
    /** 2 BES, 3 EPES, 4 T, 5 C, 6 X, 7 XL, 8 A ; autre valeur : XML-DSig simple. */
    short xadesForm;
    TSBXAdESBeforeCertificateValidateEvent onBeforeCertificateValidate;
    TElXMLVerifier verifier;
    Element signatureElement;
    /** xad:QualifyingProperties de la signature chargée, null s'il n'y en a pas. */
    Element qualifyingProperties;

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

    /** Appelé par TElXMLVerifier.load : lit les propriétés XAdES de la signature. */
    void load(TElXMLVerifier verifier, Element signatureElement) {
        this.verifier = verifier;
        this.signatureElement = signatureElement;
        qualifyingProperties = null;
        NodeList list = signatureElement.getElementsByTagNameNS("*", "QualifyingProperties");
        for (int i = 0; i < list.getLength() && qualifyingProperties == null; i++) {
            String ns = list.item(i).getNamespaceURI();
            if (ns != null && ns.startsWith("http://uri.etsi.org/01903/")) qualifyingProperties = (Element) list.item(i);
        }
        isEnabled = qualifyingProperties != null;
        signerCertificate = null;
        if (verifier.signerCertificate != null) {
            signerCertificate = new TElX509Certificate();
            signerCertificate.fromX509Certificate(verifier.signerCertificate);
        }
        Element time = isEnabled ? SBXMLSec.first(qualifyingProperties, "SigningTime") : null;
        signingTime = time == null ? null : SBXMLSec.fromXsdDateTime(time.getTextContent().trim());
        xadesForm = !isEnabled ? 0 : has("ArchiveTimeStamp") ? 8 : has("CertificateValues") && has("RevocationValues") ? 7
                : has("SigAndRefsTimeStamp") || has("RefsOnlyTimeStamp") ? 6 : has("CompleteCertificateRefs") ? 5
                : has("SignatureTimeStamp") ? 4 : has("SignaturePolicyIdentifier") ? 3 : (short) 2;
    }

    private boolean has(String localName) {
        return SBXMLSec.first(qualifyingProperties, localName) != null;
    }

    /**
     * Contrôle XAdES : SignedProperties référencées par SignedInfo et attachées à cette signature (sinon raison 2 ;
     * leur condensé est vérifié avec les autres références, cf. TElXMLVerifier.validateReference),
     * SigningCertificate présent (4) et conforme au certificat du signataire (0x20) ; chaîne du certificat validée par le
     * validateur que l'appelant prépare (erreurs ignorées si demandé, sinon 0x20).
     */
    public TElXAdESVerifierResult validate() {
        TElXAdESVerifierResult result = new TElXAdESVerifierResult();
        if (!isEnabled) {
            result.Reasons = 2;
        } else {
            if (signerCertificate != null) {
                TElX509CertificateValidator validator = new TElX509CertificateValidator();
                if (onBeforeCertificateValidate != null)
                    onBeforeCertificateValidate.getCallback().tsbxAdESBeforeCertificateValidateEventCallback(this, signerCertificate, validator);
                try {
                    if (validator.validate(signerCertificate, null, null).Validity != TSBCertificateValidity.cvOk && !ignoreChainValidationErrors) result.Reasons |= 0x20;
                } finally {
                    validator.Free();
                }
            }
            Element signedProperties = SBXMLSec.first(qualifyingProperties, "SignedProperties");
            boolean signed = false;
            for (TElXMLReference r : verifier.references.references)
                signed |= signedProperties != null && ("#" + signedProperties.getAttribute("Id")).equals(r.uri);
            if (!signed || !qualifyingProperties.getAttribute("Target").equals("#" + signatureElement.getAttribute("Id"))) result.Reasons |= 2;
            Element cert = signedProperties == null ? null : SBXMLSec.first(signedProperties, "SigningCertificate");
            if (cert == null || signerCertificate == null) result.Reasons |= 4;
            else if (!isSigner(cert)) result.Reasons |= 0x20;
        }
        result.Validity = result.Reasons == 0 ? TSBXAdESValidity.xsvValid : TSBXAdESValidity.xsvInvalid;
        return result;
    }

    /** Vrai si un xad:Cert de SigningCertificate a le condensé et le numéro de série du certificat du signataire. */
    private boolean isSigner(Element signingCertificate) {
        NodeList certs = signingCertificate.getElementsByTagNameNS("*", "Cert");
        try {
            X509Certificate x509 = signerCertificate.toX509Certificate();
            byte[] der = x509.getEncoded();
            for (int i = 0; i < certs.getLength(); i++) {
                Element cert = (Element) certs.item(i);
                Element method = SBXMLSec.first(cert, "DigestMethod");
                Element value = SBXMLSec.first(cert, "DigestValue");
                Element serial = SBXMLSec.first(cert, "X509SerialNumber");
                if (method == null || value == null || serial == null) continue;
                byte[] digest = MessageDigest.getInstance(SBXMLSec.jcaDigest(method.getAttribute("Algorithm"))).digest(der);
                if (MessageDigest.isEqual(digest, Base64.getMimeDecoder().decode(value.getTextContent()))
                        && new BigInteger(serial.getTextContent().trim()).equals(x509.getSerialNumber())) return true;
            }
        } catch (GeneralSecurityException e) {
            throw new EElXMLSecurityError("Vérification du certificat XAdES impossible : " + e.getMessage(), e);
        }
        return false;
    }
}
