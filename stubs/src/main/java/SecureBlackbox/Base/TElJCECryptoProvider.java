/* Stand-in for SecureBlackbox's TElJCECryptoProvider: written from the project's calls; the provider backed by the JDK's JCA/JCE. */
package SecureBlackbox.Base;

public class TElJCECryptoProvider extends TElCustomCryptoProvider {
}
