/* Stand-in for SecureBlackbox's TElXMLDOMNamedNodeMap: written from the project's calls; the attributes of an element. */
package SecureBlackbox.XML;

import org.freepascal.rtl.TObject;
import org.w3c.dom.NamedNodeMap;

public class TElXMLDOMNamedNodeMap extends TObject {
    final NamedNodeMap map;

    TElXMLDOMNamedNodeMap(NamedNodeMap map) {
        this.map = map;
    }

    public int getLength() {
        return map.getLength();
    }

    public TElXMLDOMNode getItem(int index) {
        return TElXMLDOMNode.wrap(map.item(index));
    }
}
