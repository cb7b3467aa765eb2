/* Stand-in for SecureBlackbox's TElXAdESSigner: written from the project's calls; the XAdES properties of a signature being made (serialised when TElXMLSigner saves). */
package SecureBlackbox.XMLSecurity;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.XMLSignature;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import SecureBlackbox.Base.SBUtils;
import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElCustomTSPClient;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.XML.EElXMLSecurityError;
import SecureBlackbox.XML.TElXMLDOMElement;
import SecureBlackbox.XML.TElXMLDOMNode;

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
    /**
     * The client stored here is never used: no SignatureTimeStamp is requested or written for any
     * form, unlike SecureBlackbox, which uses its TSP client to timestamp signatures of form T and
     * above.
     */
    TElCustomTSPClient tspClient;
    boolean ignoreTimestampFailure;
    /** Bits des propriétés signées incluses (3 chez l'appelant). */
    int included;
    /** Fixés par generate : le certificat de SigningCertificate ; null tant que generate n'a pas eu lieu. */
    TElX509Certificate signingCertificate;
    /** Condensé des références de certificats, fixé au rendu (celui des références de la signature). */
    String digestMethod;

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

    /** Prépare les QualifyingProperties de la forme demandée ; les réglages faits ensuite comptent aussi (rendu différé à TElXMLSigner.save). */
    public void generate(short xadesForm) {
        if (signingCertificates == null || signingCertificates.getCount() == 0)
            throw new EElXMLSecurityError("Aucun certificat de signature pour les propriétés XAdES", null);
        this.xadesForm = xadesForm;
        signingCertificate = signingCertificates.getCertificate(0);
        if (signingTime == null) signingTime = SBUtils.dateTimeUtcNow();
    }

    /**
     * Ajoute cert aux CompleteCertificateRefs (et ceux de additionalCertificates) ; les UnsignedProperties déjà
     * écrites sont refaites. Les références de révocation ne sont pas recueillies : Incomplete si elles sont demandées.
     */
    public TSBXAdESValidity addValidationDataRefs(TElX509Certificate cert, boolean includeCertificates, boolean includeRevocationData, short refsType, boolean includeSigningCertificate, TElCustomCertStorage additionalCertificates) {
        return addValidationData(qualifyingProperties.unsignedProperties.unsignedSignatureProperties.completeCertificateRefs.certRefs, cert, includeRevocationData, additionalCertificates);
    }

    /** Idem pour les CertificateValues (certificats encapsulés). */
    public TSBXAdESValidity addValidationDataValues(TElX509Certificate cert, boolean includeCertificates, boolean includeRevocationData, TElCustomCertStorage additionalCertificates) {
        return addValidationData(qualifyingProperties.unsignedProperties.unsignedSignatureProperties.certificateValues.encapsulatedX509Certificates, cert, includeRevocationData, additionalCertificates);
    }

    private TSBXAdESValidity addValidationData(TElXAdESCertList list, TElX509Certificate cert, boolean includeRevocationData, TElCustomCertStorage additionalCertificates) {
        if (!list.certificates.contains(cert)) list.certificates.add(cert);
        for (int i = 0; additionalCertificates != null && i < additionalCertificates.getCount(); i++) {
            if (!list.certificates.contains(additionalCertificates.getCertificate(i))) list.certificates.add(additionalCertificates.getCertificate(i));
        }
        try {
            if (qualifyingProperties.xmlElement != null) renderUnsigned((Element) qualifyingProperties.xmlElement.getDOMNode());
        } catch (GeneralSecurityException e) {
            throw new EElXMLSecurityError("Propriétés XAdES non signées : " + e.getMessage(), e);
        }
        return includeRevocationData ? TSBXAdESValidity.xsvIncomplete : TSBXAdESValidity.xsvValid;
    }

    /** xad:QualifyingProperties telles que réglées à cet instant, créées dans document ; certDigestMethod : condensé des certificats. */
    Element render(Document document, String certDigestMethod) throws GeneralSecurityException {
        digestMethod = certDigestMethod;
        TElXAdESQualifyingProperties qp = qualifyingProperties;
        // The XAdES namespace is always SBXMLSec.XADES_NS, whatever xadesVersion holds, unlike
        // SecureBlackbox, which writes the namespace of the chosen XAdES version.
        Element root = document.createElementNS(SBXMLSec.XADES_NS, prefix() + ":QualifyingProperties");
        root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix(), SBXMLSec.XADES_NS);
        if (qp.target != null) root.setAttributeNS(null, "Target", "#" + qp.target);
        Element signedProperties = add(root, "SignedProperties", null);
        if (qp.signedProperties.id != null) signedProperties.setAttributeNS(null, "Id", qp.signedProperties.id);
        Element properties = add(signedProperties, "SignedSignatureProperties", null);
        if (qp.signedProperties.signedSignatureProperties.id != null) properties.setAttributeNS(null, "Id", qp.signedProperties.signedSignatureProperties.id);
        // included : 1 SigningTime, 2 SigningCertificate
        if ((included & 1) != 0) add(properties, "SigningTime", SBXMLSec.toXsdDateTime(signingTime));
        if ((included & 2) != 0) addCert(add(add(properties, "SigningCertificate", null), "Cert", null), signingCertificate.toX509Certificate());
        TElXAdESSigPolicyId sigPolicyId = policyId.sigPolicyId;
        if (sigPolicyId.identifier != null && !sigPolicyId.identifier.isEmpty()) {
            Element policy = add(add(properties, "SignaturePolicyIdentifier", null), "SignaturePolicyId", null);
            Element id = add(policy, "SigPolicyId", null);
            Element identifier = add(id, "Identifier", sigPolicyId.identifier);
            if (sigPolicyId.identifierQualifier == 2 || sigPolicyId.identifierQualifier == 3)
                identifier.setAttributeNS(null, "Qualifier", sigPolicyId.identifierQualifier == 2 ? "OIDAsURN" : "OIDAsURI");
            if (sigPolicyId.description != null) add(id, "Description", sigPolicyId.description);
            addDigest(add(policy, "SigPolicyHash", null), policyId.sigPolicyHash.digestMethod, policyId.sigPolicyHash.digestValue);
            if (!policyId.sigPolicyQualifiers.qualifiers.isEmpty()) {
                Element qualifiers = add(policy, "SigPolicyQualifiers", null);
                for (TElXMLAnyType any : policyId.sigPolicyQualifiers.qualifiers) {
                    Element qualifier = add(qualifiers, "SigPolicyQualifier", null);
                    for (Node n = any.value.getDOMNode().getFirstChild(); n != null; n = n.getNextSibling()) qualifier.appendChild(copy(document, n));
                }
            }
        }
        TElXAdESProductionPlace place = productionPlace;
        if (!(empty(place.city) && empty(place.stateOrProvince) && empty(place.postalCode) && empty(place.countryName))) {
            Element production = add(properties, "SignatureProductionPlace", null);
            if (!empty(place.city)) add(production, "City", place.city);
            if (!empty(place.stateOrProvince)) add(production, "StateOrProvince", place.stateOrProvince);
            if (!empty(place.postalCode)) add(production, "PostalCode", place.postalCode);
            if (!empty(place.countryName)) add(production, "CountryName", place.countryName);
        }
        Element roles = null;
        for (String role : signerRole.claimedRoles.roles) {
            if (empty(role)) continue;
            if (roles == null) roles = add(add(properties, "SignerRole", null), "ClaimedRoles", null);
            add(roles, "ClaimedRole", role);
        }
        qp.xmlElement = (TElXMLDOMElement) TElXMLDOMNode.wrap(root);
        qp.unsignedProperties.xmlElement = null;
        renderUnsigned(root);
        return root;
    }

    /** (Re)fait xad:UnsignedProperties sous root d'après les listes de certificats ; aucune si elles sont vides. */
    private void renderUnsigned(Element root) throws GeneralSecurityException {
        TElXAdESUnsignedProperties unsigned = qualifyingProperties.unsignedProperties;
        if (unsigned.xmlElement != null && unsigned.xmlElement.getDOMNode().getParentNode() == root) root.removeChild(unsigned.xmlElement.getDOMNode());
        unsigned.xmlElement = null;
        List<TElX509Certificate> refs = unsigned.unsignedSignatureProperties.completeCertificateRefs.certRefs.certificates;
        List<TElX509Certificate> values = unsigned.unsignedSignatureProperties.certificateValues.encapsulatedX509Certificates.certificates;
        if (refs.isEmpty() && values.isEmpty()) return;
        Element element = add(root, "UnsignedProperties", null);
        Element properties = add(element, "UnsignedSignatureProperties", null);
        if (!refs.isEmpty()) {
            Element certRefs = add(add(properties, "CompleteCertificateRefs", null), "CertRefs", null);
            for (TElX509Certificate c : refs) addCert(add(certRefs, "Cert", null), c.toX509Certificate());
        }
        if (!values.isEmpty()) {
            Element certificateValues = add(properties, "CertificateValues", null);
            for (TElX509Certificate c : values) add(certificateValues, "EncapsulatedX509Certificate", Base64.getEncoder().encodeToString(c.toX509Certificate().getEncoded()));
        }
        unsigned.xmlElement = (TElXMLDOMElement) TElXMLDOMNode.wrap(element);
    }

    /** Contenu d'un xad:Cert : CertDigest et IssuerSerial. */
    private void addCert(Element cert, X509Certificate certificate) throws GeneralSecurityException {
        addDigest(add(cert, "CertDigest", null), digestMethod, MessageDigest.getInstance(SBXMLSec.jcaDigest(digestMethod)).digest(certificate.getEncoded()));
        Element issuerSerial = add(cert, "IssuerSerial", null);
        addDs(issuerSerial, "X509IssuerName", certificate.getIssuerX500Principal().getName());
        addDs(issuerSerial, "X509SerialNumber", certificate.getSerialNumber().toString());
    }

    private static void addDigest(Element parent, String algorithm, byte[] value) {
        addDs(parent, "DigestMethod", null).setAttributeNS(null, "Algorithm", algorithm);
        addDs(parent, "DigestValue", Base64.getEncoder().encodeToString(value));
    }

    private Element add(Element parent, String localName, String text) {
        return append(parent, parent.getOwnerDocument().createElementNS(SBXMLSec.XADES_NS, prefix() + ":" + localName), text);
    }

    /** Élément ds: (le préfixe "ds" est déclaré sur la ds:Signature par TElXMLSigner). */
    private static Element addDs(Element parent, String localName, String text) {
        return append(parent, parent.getOwnerDocument().createElementNS(XMLSignature.XMLNS, "ds:" + localName), text);
    }

    private static Element append(Element parent, Element child, String text) {
        if (text != null) child.setTextContent(text);
        parent.appendChild(child);
        return child;
    }

    /** Copie d'un contenu libre (qualificatif de politique) ; un élément sans espace de noms ("xad:SPURI") passe dans celui de XAdES. */
    private Node copy(Document document, Node n) {
        if (n.getNodeType() != Node.ELEMENT_NODE || n.getNamespaceURI() != null) return document.importNode(n, true);
        String name = n.getNodeName();
        Element element = document.createElementNS(SBXMLSec.XADES_NS, prefix() + ":" + name.substring(name.indexOf(':') + 1));
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) element.appendChild(copy(document, c));
        return element;
    }

    private String prefix() {
        return qualifyingProperties.xadesPrefix == null ? "xades" : qualifyingProperties.xadesPrefix;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
