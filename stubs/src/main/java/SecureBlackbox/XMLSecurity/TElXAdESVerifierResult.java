/* Stand-in for SecureBlackbox's TElXAdESVerifierResult: written from the project's calls; outcome of TElXAdESVerifier.validate. */
package SecureBlackbox.XMLSecurity;

public class TElXAdESVerifierResult {
    public TSBXAdESValidity Validity;
    /** Bits de raison (cf. XAdES.XAdESReasonsToString). */
    public int Reasons;
}
