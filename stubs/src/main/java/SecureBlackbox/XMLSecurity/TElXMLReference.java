/* Stand-in for SecureBlackbox's TElXMLReference: written from the project's calls; one XML-DSig reference and what it points to (node, stream or bytes). */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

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
}
