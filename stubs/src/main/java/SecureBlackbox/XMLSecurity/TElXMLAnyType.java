/* Stand-in for SecureBlackbox's TElXMLAnyType: written from the project's calls; an element of free content (policy qualifier). */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

import SecureBlackbox.XML.TElXMLDOMElement;

public class TElXMLAnyType extends TObject {
    final short xadesVersion;
    TElXMLDOMElement value;

    public TElXMLAnyType(short xadesVersion) {
        this.xadesVersion = xadesVersion;
    }

    public TElXMLDOMElement getValue() {
        return value;
    }

    public void setValue(TElXMLDOMElement value) {
        this.value = value;
    }
}
