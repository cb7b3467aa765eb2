/* Stand-in for SecureBlackbox's TElXMLNodeSet: written from the project's calls; the nodes selected by an XPath query. */
package SecureBlackbox.XML;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

public class TElXMLNodeSet extends TObject {
    final List<TElXMLDOMNode> nodes = new ArrayList<>();

    public int getCount() {
        return nodes.size();
    }

    public TElXMLDOMNode getNode(int index) {
        return nodes.get(index);
    }
}
