/* Stand-in for SecureBlackbox's TElSymmetricCryptoFactory: written from the project's calls; makes a symmetric cipher for an algorithm id and mode. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TElSymmetricCryptoFactory extends TObject {
    /** algorithm : 28675 = 3DES (seul identifiant employé). */
    public TElSymmetricCrypto createInstance(int algorithm, TSBSymmetricCryptoMode mode) {
        return new TElSymmetricCrypto(algorithm, mode);
    }
}
