/* Stand-in for SecureBlackbox's SignedInfo of a signature (TElXMLSignature.getSignedInfo): written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXMLSignedInfo extends TObject {
    /** Référence vers les SignedProperties XAdES. */
    final TElXMLReference sigPropRef = new TElXMLReference();

    public TElXMLReference getSigPropRef() {
        return sigPropRef;
    }
}
