/* Stand-in for SecureBlackbox's TElXMLDOMNodeList: written from the project's calls; a wrapper over an org.w3c.dom node list. */
package SecureBlackbox.XML;

import org.freepascal.rtl.TObject;
import org.w3c.dom.NodeList;

public class TElXMLDOMNodeList extends TObject {
    final NodeList list;

    TElXMLDOMNodeList(NodeList list) {
        this.list = list;
    }

    public int getLength() {
        return list.getLength();
    }
}
