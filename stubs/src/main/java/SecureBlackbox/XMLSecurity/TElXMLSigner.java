/* Stand-in for SecureBlackbox's TElXMLSigner: written from the project's calls; builds an XML-DSig (XAdES) signature and inserts it into a document. */
package SecureBlackbox.XMLSecurity;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.freepascal.rtl.TObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import SecureBlackbox.Base.TSBObject;
import SecureBlackbox.XML.EElXMLSecurityError;
import SecureBlackbox.XML.TElXMLDOMDocument;
import SecureBlackbox.XML.TElXMLDOMNode;

/**
 * Collects settings through setters, then builds the signature in three calls that must run in
 * order: updateReferencesDigest snapshots the reference list (generateSignature calls it if it was
 * skipped), generateSignature takes the private key from an X509Data KeyInfo certificate and, with
 * a XAdES signer holding a signing certificate, fills default Ids and the SignedProperties
 * reference, and save, which throws without that key, passes the references, XAdES object and
 * KeyInfo to the JDK's DOM XMLSignatureFactory and signs into the target node.
 */
public class TElXMLSigner extends TObject {
    final TElXMLSignature signature = new TElXMLSignature();
    TElXMLReferenceList references;
    TElXAdESProcessor xadesProcessor;
    TElXMLKeyInfoData keyData;
    boolean includeKey;
    short canonicalizationMethod;
    /** 1 détachée, 2 enveloppante, 4 enveloppée (d'après les appelants). */
    short signatureType;
    short signatureMethodType;
    short signatureMethod;
    /** Fixées par updateReferencesDigest : les références de données, condensées quand la signature est posée dans le document. */
    List<TElXMLReference> dataReferences;
    /** Fixée par generateSignature. */
    PrivateKey key;

    public void setReferences(TElXMLReferenceList references) {
        this.references = references;
    }

    public void setXAdESProcessor(TElXAdESProcessor xadesProcessor) {
        this.xadesProcessor = xadesProcessor;
    }

    public void setKeyData(TElXMLKeyInfoData keyData) {
        this.keyData = keyData;
    }

    public void setIncludeKey(boolean includeKey) {
        this.includeKey = includeKey;
    }

    public void setCanonicalizationMethod(short canonicalizationMethod) {
        this.canonicalizationMethod = canonicalizationMethod;
    }

    public void setSignatureType(short signatureType) {
        this.signatureType = signatureType;
    }

    public short getSignatureType() {
        return signatureType;
    }

    public void setSignatureMethodType(short signatureMethodType) {
        this.signatureMethodType = signatureMethodType;
    }

    public void setSignatureMethod(short signatureMethod) {
        this.signatureMethod = signatureMethod;
    }

    public TElXMLSignature getSignature() {
        return signature;
    }

    /**
     * Arrête la liste des références de données et leurs algorithmes. Les condensés sont ceux des données au moment de
     * save() : avec la transformation enveloped, la signature doit d'abord être dans le document pour en être retirée.
     */
    public void updateReferencesDigest() {
        if (references == null || references.getCount() == 0) throw new EElXMLSecurityError("Aucune référence à signer", null);
        for (TElXMLReference r : references.references) SBXMLSec.digestMethodToURI(r.digestMethod);
        dataReferences = new ArrayList<>(references.references);
    }

    /**
     * Prépare la signature (clé, Ids par défaut, référence des SignedProperties XAdES). Les Ids et la référence
     * SignedProperties modifiés ensuite par l'appelant comptent encore : SignedInfo et SignatureValue sont calculés à save.
     */
    public void generateSignature() {
        if (dataReferences == null) updateReferencesDigest();
        key = keyData instanceof TElXMLKeyInfoX509Data && ((TElXMLKeyInfoX509Data) keyData).certificate != null
                ? ((TElXMLKeyInfoX509Data) keyData).certificate.getJavaPrivateKey() : null;
        if (key == null) throw new EElXMLSecurityError("Aucune clé privée pour la signature XML (KeyInfo X509Data sans clé)", null);
        SBXMLSec.signatureMethodToURI(signatureMethodType, signatureMethod);
        SBXMLSec.c14nMethodToURI(canonicalizationMethod);
        if (xadesProcessor instanceof TElXAdESSigner && ((TElXAdESSigner) xadesProcessor).signingCertificate != null) {
            TElXAdESQualifyingProperties qp = ((TElXAdESSigner) xadesProcessor).qualifyingProperties;
            signature.qualifyingProperties = qp;
            if (signature.id == null) signature.id = qp.target != null ? qp.target : "id-" + UUID.randomUUID();
            if (qp.target == null) qp.target = signature.id;
            if (qp.signedProperties.id == null) qp.signedProperties.id = signature.id + "-SignedProperties";
            TElXMLReference sigPropRef = signature.signedInfo.sigPropRef;
            sigPropRef.setURI("#" + qp.signedProperties.id);
            sigPropRef.setDigestMethod(dataReferences.get(0).digestMethod);
        }
    }

    /**
     * Pose la signature, calculée sur l'état courant du modèle : target.value = nœud parent (enveloppée : racine du
     * document) ; sans nœud, la signature est la racine d'un nouveau document et target.value la reçoit.
     */
    public void save(TSBObject target) {
        if (key == null) throw new EElXMLSecurityError("save() sans generateSignature()", null);
        Node parent = target.value != null ? ((TElXMLDOMNode) target.value).getDOMNode() : new TElXMLDOMDocument().getDOMNode();
        Document document = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        try {
            List<Reference> refs = new ArrayList<>();
            for (TElXMLReference r : dataReferences) refs.add(r.toDSig(factory, null));
            List<XMLObject> objects = null;
            Element qualifyingProperties = null;
            if (signature.qualifyingProperties != null) {
                TElXMLReference sigPropRef = signature.signedInfo.sigPropRef;
                qualifyingProperties = ((TElXAdESSigner) xadesProcessor).render(document, SBXMLSec.digestMethodToURI(sigPropRef.digestMethod));
                objects = Collections.singletonList(factory.newXMLObject(Collections.singletonList(new DOMStructure(qualifyingProperties)), null, null, null));
                refs.add(sigPropRef.toDSig(factory, SBXMLSec.SIGNED_PROPERTIES_TYPE));
            }
            KeyInfo keyInfo = null;
            if (includeKey) {
                KeyInfoFactory kif = factory.getKeyInfoFactory();
                Object certificate = ((TElXMLKeyInfoX509Data) keyData).certificate.toX509Certificate();
                keyInfo = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(certificate))), signature.keyInfo.id);
            }
            SignedInfo signedInfo = factory.newSignedInfo(
                    factory.newCanonicalizationMethod(SBXMLSec.c14nMethodToURI(canonicalizationMethod), (C14NMethodParameterSpec) null),
                    factory.newSignatureMethod(SBXMLSec.signatureMethodToURI(signatureMethodType, signatureMethod), null), refs);
            DOMSignContext context = new DOMSignContext(key, parent);
            context.setDefaultNamespacePrefix("ds");
            context.setURIDereferencer(TElXMLReference.dereferencer(factory, dataReferences));
            for (TElXMLReference r : dataReferences) r.registerNode(context);
            if (qualifyingProperties != null) context.setIdAttributeNS((Element) qualifyingProperties.getFirstChild(), null, "Id");
            factory.newXMLSignature(signedInfo, keyInfo, objects, signature.id, signature.signatureValue.id).sign(context);
            if (target.value == null) target.value = TElXMLDOMNode.wrap(document.getDocumentElement());
        } catch (GeneralSecurityException | MarshalException | XMLSignatureException e) {
            throw new EElXMLSecurityError("Signature XML impossible : " + e.getMessage(), e);
        }
    }
}
