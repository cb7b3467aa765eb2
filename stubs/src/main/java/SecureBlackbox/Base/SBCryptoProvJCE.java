/* Stand-in for SecureBlackbox's SBCryptoProvJCE: written from the project's calls; gives the JCE crypto provider object. */
package SecureBlackbox.Base;

public class SBCryptoProvJCE {
    private static final TElJCECryptoProvider PROVIDER = new TElJCECryptoProvider();

    public static TElCustomCryptoProvider jceCryptoProvider() {
        return PROVIDER;
    }
}
