/* Stand-in for SecureBlackbox's XAdES QualifyingProperties: written from the project's calls; the model the XAdES signer serialises at save time. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

import SecureBlackbox.XML.TElXMLDOMElement;

public class TElXAdESQualifyingProperties extends TObject {
    final TElXAdESSignedProperties signedProperties = new TElXAdESSignedProperties();
    final TElXAdESUnsignedProperties unsignedProperties = new TElXAdESUnsignedProperties();
    String xadesPrefix;
    String target;
    /** Élément produit dans l'arbre de la signature (null tant qu'il n'existe pas). */
    TElXMLDOMElement xmlElement;

    public void setXAdESPrefix(String xadesPrefix) {
        this.xadesPrefix = xadesPrefix;
    }

    /** Cible : Id de la ds:Signature (sans '#'). */
    public void setTarget(String target) {
        this.target = target;
    }

    public TElXAdESSignedProperties getSignedProperties() {
        return signedProperties;
    }

    public TElXAdESUnsignedProperties getUnsignedProperties() {
        return unsignedProperties;
    }

    public TElXMLDOMElement getXMLElement() {
        return xmlElement;
    }
}
