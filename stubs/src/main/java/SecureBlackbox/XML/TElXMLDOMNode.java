/* Stand-in for SecureBlackbox's TElXMLDOMNode: written from the project's calls; a wrapper over an org.w3c.dom node. */
package SecureBlackbox.XML;

import org.freepascal.rtl.TObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class TElXMLDOMNode extends TObject {
    Node node;

    TElXMLDOMNode(Node node) {
        this.node = node;
    }

    /** Enveloppe du type qui convient (élément, texte, document...) ; null pour null. Public pour SecureBlackbox.XMLSecurity. */
    public static TElXMLDOMNode wrap(Node n) {
        if (n == null) return null;
        if (n instanceof Element) return new TElXMLDOMElement((Element) n);
        if (n instanceof Text) return new TElXMLDOMText((Text) n);
        if (n instanceof Document) return new TElXMLDOMDocument((Document) n);
        return new TElXMLDOMNode(n);
    }

    /** Pour les autres parties du stand-in (signature XML) : le nœud org.w3c.dom enveloppé. */
    public Node getDOMNode() {
        return node;
    }

    public String getNodeName() {
        return node.getNodeName();
    }

    public String getNodeValue() {
        return node.getNodeValue();
    }

    public void setNodeValue(String value) {
        node.setNodeValue(value);
    }

    public TElXMLDOMNamedNodeMap getAttributes() {
        return node.getAttributes() == null ? null : new TElXMLDOMNamedNodeMap(node.getAttributes());
    }

    /** Document propriétaire ; un document est son propre propriétaire. */
    public TElXMLDOMDocument getOwnerDocument() {
        return node instanceof Document ? (TElXMLDOMDocument) this : new TElXMLDOMDocument(node.getOwnerDocument());
    }

    public TElXMLDOMNode appendChild(TElXMLDOMNode child) {
        return wrap(node.appendChild(child.node));
    }

    public TElXMLDOMNode removeChild(TElXMLDOMNode child) {
        return wrap(node.removeChild(child.node));
    }

    /** Premier élément enfant de ce nom (nom qualifié ou local), null si aucun. */
    public TElXMLDOMNode findNode(String name) {
        return findNode(name, false);
    }

    /** Idem, en cherchant dans tous les descendants (ordre du document) si recursive. */
    public TElXMLDOMNode findNode(String name, boolean recursive) {
        return wrap(find(node, name, recursive));
    }

    private static Node find(Node parent, String name, boolean recursive) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;
            if (name.equals(n.getNodeName()) || name.equals(n.getLocalName())) return n;
            if (recursive) {
                Node found = find(n, name, true);
                if (found != null) return found;
            }
        }
        return null;
    }
}
