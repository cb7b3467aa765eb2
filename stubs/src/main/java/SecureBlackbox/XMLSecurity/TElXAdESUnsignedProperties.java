/* Stand-in for SecureBlackbox's XAdES UnsignedProperties element: written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

import SecureBlackbox.XML.TElXMLDOMElement;

public class TElXAdESUnsignedProperties extends TObject {
    final TElXAdESUnsignedSignatureProperties unsignedSignatureProperties = new TElXAdESUnsignedSignatureProperties();
    /** Élément produit dans l'arbre de la signature (null tant qu'il n'existe pas). */
    TElXMLDOMElement xmlElement;

    public TElXAdESUnsignedSignatureProperties getUnsignedSignatureProperties() {
        return unsignedSignatureProperties;
    }

    public TElXMLDOMElement getXMLElement() {
        return xmlElement;
    }
}
