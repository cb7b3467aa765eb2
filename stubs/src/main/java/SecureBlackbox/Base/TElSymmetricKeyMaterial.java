/* Stand-in for SecureBlackbox's TElSymmetricKeyMaterial: written from the project's calls; a symmetric key and IV. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TElSymmetricKeyMaterial extends TObject {
    final TElCustomCryptoProvider provider;
    byte[] key;
    byte[] iv;

    public TElSymmetricKeyMaterial(TElCustomCryptoProvider provider) {
        this.provider = provider;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIV(byte[] iv) {
        this.iv = iv;
    }
}
