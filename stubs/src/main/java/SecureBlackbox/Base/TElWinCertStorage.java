/* Stand-in for SecureBlackbox's TElWinCertStorage: written from the project's calls; the Windows system certificate store has no equivalent here, so it is an empty store (count 0). */
package SecureBlackbox.Base;

public class TElWinCertStorage extends TElCustomCertStorage {
    private final TElStringList systemStores = new TElStringList();

    /** Noms des magasins système à ouvrir ("MY"...) ; hors Windows aucun magasin n'existe et la liste de certificats reste vide. */
    public TElStringList getSystemStores() {
        return systemStores;
    }
}
