/* Stand-in for SecureBlackbox's the XAdES SignedSignatureProperties element: written from the project's calls; only its Id is set by the callers. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXAdESSignedSignatureProperties extends TObject {
    String id;

    public void setID(String id) {
        this.id = id;
    }
}
