/* Stand-in for SecureBlackbox's the SignatureValue element (TElXMLSignature.getSignatureValue): written from the project's calls; only its Id is set by the callers. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXMLSignatureValue extends TObject {
    String id;

    public void setID(String id) {
        this.id = id;
    }
}
