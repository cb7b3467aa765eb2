/* Stand-in for SecureBlackbox's XML DOM text node (TElXMLDOMDocument.createTextNode): written from the project's calls. */
package SecureBlackbox.XML;

import org.w3c.dom.Text;

public class TElXMLDOMText extends TElXMLDOMNode {
    TElXMLDOMText(Text text) {
        super(text);
    }
}
