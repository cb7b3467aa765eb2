/* Stand-in for SecureBlackbox's TElXMLReference: written from the project's calls; one XML-DSig reference and what it points to (node, stream or bytes). */
package SecureBlackbox.XMLSecurity;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.freepascal.rtl.TObject;
import org.w3c.dom.Element;

import SecureBlackbox.Base.TElStream;
import SecureBlackbox.XML.TElXMLDOMNode;

public class TElXMLReference extends TObject {
    final TElXMLTransformChain transformChain = new TElXMLTransformChain();
    /** Code d'algorithme de condensé (même code que SBXMLSec.digestMethodToURI). */
    short digestMethod;
    String uri;
    TElXMLDOMNode uriNode;
    TElStream uriStream;
    long uriStreamOffset;
    long uriStreamCount;
    byte[] uriData;
    /** Référence lue par TElXMLVerifier.load (null pour une référence à signer). */
    Reference loaded;

    public TElXMLTransformChain getTransformChain() {
        return transformChain;
    }

    public void setDigestMethod(short digestMethod) {
        this.digestMethod = digestMethod;
    }

    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public TElXMLDOMNode getURINode() {
        return uriNode;
    }

    public void setURINode(TElXMLDOMNode uriNode) {
        this.uriNode = uriNode;
    }

    public void setURIStream(TElStream uriStream) {
        this.uriStream = uriStream;
    }

    public void setURIStreamOffset(long uriStreamOffset) {
        this.uriStreamOffset = uriStreamOffset;
    }

    public void setURIStreamCount(long uriStreamCount) {
        this.uriStreamCount = uriStreamCount;
    }

    public void setURIData(byte[] uriData) {
        this.uriData = uriData;
    }

    /** Octets d'une référence externe (URIData, sinon URIStream) ; null pour une référence au document ("" ou "#id"). */
    byte[] externalData() {
        if (uri == null || uri.isEmpty() || uri.startsWith("#")) return null;
        if (uriData != null) return uriData;
        if (uriStream == null) return null;
        byte[] data = new byte[(int) uriStreamCount];
        uriStream.setPosition(uriStreamOffset);
        uriStream.read(data, 0, data.length);
        return data;
    }

    /** Pour une référence "#id" dont le nœud est donné : c'est ce nœud que l'Id désigne dans le contexte. */
    void registerNode(DOMCryptoContext context) {
        if (uri == null || !uri.startsWith("#") || uriNode == null || !(uriNode.getDOMNode() instanceof Element)) return;
        Element element = (Element) uriNode.getDOMNode();
        for (String name : new String[] {"Id", "ID", "id"}) {
            if (uri.substring(1).equals(element.getAttribute(name))) context.setIdAttributeNS(element, null, name);
        }
    }

    /** La ds:Reference à signer (son condensé est calculé par la signature, sur le document tel qu'il est alors). */
    Reference toDSig(XMLSignatureFactory factory, String type) throws GeneralSecurityException {
        List<Transform> transforms = new ArrayList<>();
        for (TElXMLTransform t : transformChain.transforms) transforms.add(factory.newTransform(t.algorithm, (TransformParameterSpec) null));
        return factory.newReference(uri, factory.newDigestMethod(SBXMLSec.digestMethodToURI(digestMethod), null), transforms, type, null);
    }

    /** Les références externes donnent leurs octets ; les autres passent au déréférenceur du JDK. */
    static URIDereferencer dereferencer(XMLSignatureFactory factory, List<TElXMLReference> references) {
        return (uriReference, context) -> {
            for (TElXMLReference r : references) {
                byte[] data = r.externalData();
                if (data != null && r.uri.equals(uriReference.getURI())) return new OctetStreamData(new ByteArrayInputStream(data), r.uri, null);
            }
            return factory.getURIDereferencer().dereference(uriReference, context);
        };
    }
}
