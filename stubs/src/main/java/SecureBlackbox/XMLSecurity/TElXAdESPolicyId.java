/* Stand-in for SecureBlackbox's XAdES SignaturePolicyIdentifier: written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXAdESPolicyId extends TObject {
    final TElXAdESSigPolicyId sigPolicyId = new TElXAdESSigPolicyId();
    final TElXAdESSigPolicyHash sigPolicyHash = new TElXAdESSigPolicyHash();
    final TElXAdESSigPolicyQualifiers sigPolicyQualifiers = new TElXAdESSigPolicyQualifiers();

    public TElXAdESSigPolicyId getSigPolicyId() {
        return sigPolicyId;
    }

    public TElXAdESSigPolicyHash getSigPolicyHash() {
        return sigPolicyHash;
    }

    public TElXAdESSigPolicyQualifiers getSigPolicyQualifiers() {
        return sigPolicyQualifiers;
    }
}
