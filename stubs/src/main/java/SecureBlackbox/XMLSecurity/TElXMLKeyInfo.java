/* Stand-in for SecureBlackbox's the KeyInfo of a signature (TElXMLSignature.getKeyInfo): written from the project's calls; only its Id is set by the callers. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXMLKeyInfo extends TObject {
    String id;

    public void setID(String id) {
        this.id = id;
    }
}
