/* Stand-in for SecureBlackbox's TElMessageDecryptor: written from the project's calls; opens a PKCS#7 EnvelopedData with a private key of a storage. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TElMessageDecryptor extends TObject {
    TElCustomCertStorage certStorage;

    public void setCertStorage(TElCustomCertStorage certStorage) {
        this.certStorage = certStorage;
    }

    /** Rend 0 si déchiffré, sinon un code d'erreur 8193-8202 (8194 : aucun certificat correspondant, 8198 : pas du PKCS#7). */
    public int decrypt(TElStream in, TElStream out, long count) {
        throw new UnsupportedOperationException("TElMessageDecryptor.decrypt: coming with the CAdES stand-in");
    }
}
