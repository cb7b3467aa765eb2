/* Stand-in for SecureBlackbox's TElMessageEncryptor: written from the project's calls; PKCS#7 EnvelopedData for the certificates of a storage. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TElMessageEncryptor extends TObject {
    TElCustomCertStorage certStorage;
    /** Identifiant de l'algorithme de chiffrement du contenu (28677 chez l'appelant). */
    int algorithm;

    public void setCertStorage(TElCustomCertStorage certStorage) {
        this.certStorage = certStorage;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    /** Rend 0 si le message est produit, sinon un code d'erreur 8193-8202 (cf. CryptoOutils._getDecryptError). */
    public int encrypt(TElStream in, TElStream out, long count) {
        throw new UnsupportedOperationException("TElMessageEncryptor.encrypt: coming with the CAdES stand-in");
    }
}
