/* Stand-in for SecureBlackbox's TElXMLSignature: written from the project's calls; the ds:Signature model produced by TElXMLSigner, edited before save(). */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXMLSignature extends TObject {
    final TElXMLKeyInfo keyInfo = new TElXMLKeyInfo();
    final TElXMLSignatureValue signatureValue = new TElXMLSignatureValue();
    final TElXMLSignedInfo signedInfo = new TElXMLSignedInfo();
    /** Propriétés XAdES du processeur attaché au signataire. */
    TElXAdESQualifyingProperties qualifyingProperties;
    String id;

    public void setID(String id) {
        this.id = id;
    }

    public TElXMLKeyInfo getKeyInfo() {
        return keyInfo;
    }

    public TElXMLSignatureValue getSignatureValue() {
        return signatureValue;
    }

    public TElXMLSignedInfo getSignedInfo() {
        return signedInfo;
    }

    public TElXAdESQualifyingProperties getQualifyingProperties() {
        return qualifyingProperties;
    }
}
