/* Stand-in for SecureBlackbox's XAdES SigPolicyHash: written from the project's calls; digest method URI and value of the policy document. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXAdESSigPolicyHash extends TObject {
    String digestMethod;
    byte[] digestValue;

    public void setDigestMethod(String digestMethod) {
        this.digestMethod = digestMethod;
    }

    public void setDigestValue(byte[] digestValue) {
        this.digestValue = digestValue;
    }
}
