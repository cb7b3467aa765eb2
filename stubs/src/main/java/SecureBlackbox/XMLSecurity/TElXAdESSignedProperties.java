/* Stand-in for SecureBlackbox's XAdES SignedProperties element: written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXAdESSignedProperties extends TObject {
    final TElXAdESSignedSignatureProperties signedSignatureProperties = new TElXAdESSignedSignatureProperties();
    String id;

    public void setID(String id) {
        this.id = id;
    }

    public TElXAdESSignedSignatureProperties getSignedSignatureProperties() {
        return signedSignatureProperties;
    }
}
