/* Stand-in for SecureBlackbox's SBXMLUtils: written from the project's calls; same-document reference helpers. */
package SecureBlackbox.XML;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SBXMLUtils {
    /** "#id" -> "id" ; "" si l'URI n'est pas locale. */
    public static String extractIdFromLocalURI(String uri) {
        return uri != null && uri.startsWith("#") ? uri.substring(1) : "";
    }

    /** Élément (root ou un descendant) dont l'attribut Id, ID ou id vaut id ; null si aucun. */
    public static TElXMLDOMElement findElementById(TElXMLDOMElement root, String id) {
        return (TElXMLDOMElement) TElXMLDOMNode.wrap(find((Element) root.node, id));
    }

    private static Element find(Element e, String id) {
        if (id.equals(e.getAttribute("Id")) || id.equals(e.getAttribute("ID")) || id.equals(e.getAttribute("id"))) return e;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element found = find((Element) n, id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
