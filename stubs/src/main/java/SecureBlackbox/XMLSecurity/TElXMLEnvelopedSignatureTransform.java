/* Stand-in for SecureBlackbox's TElXMLEnvelopedSignatureTransform: written from the project's calls; the enveloped-signature transform. */
package SecureBlackbox.XMLSecurity;

import javax.xml.crypto.dsig.Transform;

public class TElXMLEnvelopedSignatureTransform extends TElXMLTransform {
    public TElXMLEnvelopedSignatureTransform() {
        super(Transform.ENVELOPED);
    }
}
