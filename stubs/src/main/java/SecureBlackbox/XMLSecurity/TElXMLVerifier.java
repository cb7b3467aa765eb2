/* Stand-in for SecureBlackbox's TElXMLVerifier: written from the project's calls; loads a ds:Signature and checks its value and references. */
package SecureBlackbox.XMLSecurity;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import org.freepascal.rtl.TObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import SecureBlackbox.XML.EElXMLSecurityError;
import SecureBlackbox.XML.TElXMLDOMElement;

public class TElXMLVerifier extends TObject {
    /** Renseignés par load. */
    final TElXMLReferenceList references = new TElXMLReferenceList();
    short signatureType;
    TElXAdESProcessor xadesProcessor;
    XMLSignature signature;
    DOMValidateContext context;
    /** Certificat de KeyInfo (à défaut celui des CertificateValues XAdES) : sa clé vérifie la SignatureValue. */
    X509Certificate signerCertificate;

    public void setXAdESProcessor(TElXAdESProcessor xadesProcessor) {
        this.xadesProcessor = xadesProcessor;
    }

    /** Charge la première ds:Signature trouvée à partir de element (lui-même ou un descendant) ; false s'il n'y en a aucune. */
    public boolean load(TElXMLDOMElement element) {
        Element start = (Element) element.getDOMNode();
        Element signatureElement = XMLSignature.XMLNS.equals(start.getNamespaceURI()) && "Signature".equals(start.getLocalName())
                ? start : (Element) start.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        if (signatureElement == null) return false;
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        context = new DOMValidateContext(new KeySelector() {
            @Override
            public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext c) throws KeySelectorException {
                if (signerCertificate == null) throw new KeySelectorException("Aucun certificat du signataire dans la signature");
                return () -> signerCertificate.getPublicKey();
            }
        }, signatureElement);
        // Les condensés SHA-1 (code 3, cf. SBXMLSec) sont refusés par la validation sécurisée du JDK.
        context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        context.setURIDereferencer(TElXMLReference.dereferencer(factory, references.references));
        registerIds(signatureElement.getOwnerDocument().getDocumentElement());
        try {
            signature = factory.unmarshalXMLSignature(context);
            signerCertificate = null;
            if (signature.getKeyInfo() != null) {
                for (Object data : signature.getKeyInfo().getContent()) {
                    if (!(data instanceof X509Data)) continue;
                    for (Object o : ((X509Data) data).getContent()) {
                        if (o instanceof X509Certificate && signerCertificate == null) signerCertificate = (X509Certificate) o;
                    }
                }
            }
            Element encapsulated = SBXMLSec.first(signatureElement, "EncapsulatedX509Certificate");
            if (signerCertificate == null && encapsulated != null) {
                byte[] der = Base64.getMimeDecoder().decode(encapsulated.getTextContent());
                signerCertificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
            }
        } catch (MarshalException | GeneralSecurityException e) {
            throw new EElXMLSecurityError("Signature XML illisible : " + e.getMessage(), e);
        }
        references.references.clear();
        signatureType = 1;
        for (Object o : signature.getSignedInfo().getReferences()) {
            Reference r = (Reference) o;
            TElXMLReference reference = new TElXMLReference();
            reference.loaded = r;
            reference.uri = r.getURI() == null ? "" : r.getURI();
            for (Object t : r.getTransforms()) {
                String algorithm = ((Transform) t).getAlgorithm();
                reference.transformChain.add(new TElXMLTransform(algorithm) { });
                if (Transform.ENVELOPED.equals(algorithm)) signatureType = 4;
            }
            Element data = reference.uri.startsWith("#") ? context.getElementById(reference.uri.substring(1)) : null;
            if (signatureType != 4 && data != null && !SBXMLSec.SIGNED_PROPERTIES_TYPE.equals(r.getType())
                    && (signatureElement.compareDocumentPosition(data) & Node.DOCUMENT_POSITION_CONTAINED_BY) != 0) signatureType = 2;
            references.add(reference);
        }
        if (xadesProcessor instanceof TElXAdESVerifier) ((TElXAdESVerifier) xadesProcessor).load(this, signatureElement);
        return true;
    }

    /** Déclare au contexte les attributs Id / ID / id du document, pour les références "#id". */
    private void registerIds(Element element) {
        for (String name : new String[] {"Id", "ID", "id"}) {
            if (element.hasAttribute(name)) context.setIdAttributeNS(element, null, name);
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) registerIds((Element) n);
        }
    }

    /** Valeur de signature sur SignedInfo, avec la clé du certificat du signataire. */
    public boolean validateSignature() {
        if (signature == null) throw new IllegalStateException("Aucune signature XML (ds:Signature) chargée");
        try {
            return signature.getSignatureValue().validate(context);
        } catch (XMLSignatureException e) {
            throw new EElXMLSecurityError("Vérification de la signature XML impossible : " + e.getMessage(), e);
        }
    }

    /** Condensé d'une référence lue par load ; externe et sans transformation : condensé des octets fournis. */
    public boolean validateReference(TElXMLReference reference) {
        try {
            byte[] data = reference.externalData();
            if (data != null && reference.transformChain.transforms.isEmpty()) {
                MessageDigest digest = MessageDigest.getInstance(SBXMLSec.jcaDigest(reference.loaded.getDigestMethod().getAlgorithm()));
                return MessageDigest.isEqual(digest.digest(data), reference.loaded.getDigestValue());
            }
            reference.registerNode(context);
            return reference.loaded.validate(context);
        } catch (GeneralSecurityException | XMLSignatureException e) {
            throw new EElXMLSecurityError("Vérification de la référence " + reference.uri + " impossible : " + e.getMessage(), e);
        }
    }

    public TElXMLReferenceList getReferences() {
        return references;
    }

    public short getSignatureType() {
        return signatureType;
    }
}
