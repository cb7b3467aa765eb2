/* Stand-in for SecureBlackbox's TElXMLDOMElement: written from the project's calls; a wrapper over an org.w3c.dom element. */
package SecureBlackbox.XML;

import org.w3c.dom.Element;

public class TElXMLDOMElement extends TElXMLDOMNode {
    TElXMLDOMElement(Element element) {
        super(element);
    }

    /** Valeur de l'attribut, "" s'il est absent. */
    public String getAttribute(String name) {
        return ((Element) node).getAttribute(name);
    }

    public void setAttribute(String name, String value) {
        ((Element) node).setAttribute(name, value);
    }

    public TElXMLDOMNodeList getElementsByTagName(String name) {
        return new TElXMLDOMNodeList(((Element) node).getElementsByTagName(name));
    }
}
