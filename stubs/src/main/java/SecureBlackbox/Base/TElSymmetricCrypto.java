/* Stand-in for SecureBlackbox's TElSymmetricCrypto: written from the project's calls; stream-to-stream symmetric encryption (3DES-CBC for the config file). */
package SecureBlackbox.Base;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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

    /** Chiffre in (de sa position à la fin) dans out. */
    public void encrypt(TElStream in, TElStream out) {
        run(Cipher.ENCRYPT_MODE, in, out, (int) (in.getLength() - in.getPosition()));
    }

    /** count : nombre d'octets chiffrés à lire dans in. */
    public void decrypt(TElStream in, TElStream out, int count) {
        run(Cipher.DECRYPT_MODE, in, out, count);
    }

    /** 3DES (28675) en CBC, bourrage PKCS#5 comme l'écrivain BouncyCastle de CryptoOutils ; out est tronqué après l'écriture. */
    private void run(int cipherMode, TElStream in, TElStream out, int count) {
        if (algorithm != 28675 || mode != TSBSymmetricCryptoMode.cmCBC)
            throw new IllegalArgumentException("Algorithme symétrique non pris en charge : " + algorithm + "/" + mode);
        byte[] data = new byte[count];
        in.read(data, 0, count);
        byte[] result;
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(cipherMode, new SecretKeySpec(keyMaterial.key, "DESede"), new IvParameterSpec(keyMaterial.iv));
            result = cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Chiffrement 3DES impossible : " + e.getMessage(), e);
        }
        out.write(result, 0, result.length);
        out.setSize(out.getPosition());
    }
}
