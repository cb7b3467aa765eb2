/* Stand-in for SecureBlackbox's TElMemoryCertStorage: written from the project's calls; an in-memory certificate list. */
package SecureBlackbox.Base;

public class TElMemoryCertStorage extends TElCustomCertStorage {
    /** Ajoute une copie du certificat (avec sa clé privée si copyPrivateKey) ; rend son indice. */
    public int add(TElX509Certificate cert, boolean copyPrivateKey) {
        TElX509Certificate copy = new TElX509Certificate();
        cert.clone(copy, copyPrivateKey);
        certificates.add(copy);
        return certificates.size() - 1;
    }

    public void clear() {
        certificates.clear();
    }
}
