/* Stand-in for SecureBlackbox's TElXMLNamespaceMap: written from the project's calls; prefix -> namespace URI for XPath queries. */
package SecureBlackbox.XML;

import java.util.LinkedHashMap;
import java.util.Map;

import org.freepascal.rtl.TObject;

public class TElXMLNamespaceMap extends TObject {
    final Map<String, String> namespaces = new LinkedHashMap<>();

    public void addNamespace(String prefix, String uri) {
        namespaces.put(prefix, uri);
    }
}
