/* Stand-in for SecureBlackbox's TElSymmetricCrypto: written from the project's calls; stream-to-stream symmetric encryption (3DES-CBC for the config file). */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TElSymmetricCrypto extends TObject {
    final int algorithm;
    final TSBSymmetricCryptoMode mode;
    TElSymmetricKeyMaterial keyMaterial;

    TElSymmetricCrypto(int algorithm, TSBSymmetricCryptoMode mode) {
        this.algorithm = algorithm;
        this.mode = mode;
    }

    public void setKeyMaterial(TElSymmetricKeyMaterial keyMaterial) {
        this.keyMaterial = keyMaterial;
    }

    public void encrypt(TElStream in, TElStream out) {
        throw new UnsupportedOperationException("TElSymmetricCrypto.encrypt: coming with the CAdES stand-in");
    }

    /** count : nombre d'octets chiffrés à lire dans in. */
    public void decrypt(TElStream in, TElStream out, int count) {
        throw new UnsupportedOperationException("TElSymmetricCrypto.decrypt: coming with the CAdES stand-in");
    }
}
