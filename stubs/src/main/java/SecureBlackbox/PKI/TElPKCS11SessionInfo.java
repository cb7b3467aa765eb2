/* Stand-in for SecureBlackbox's TElPKCS11SessionInfo: written from the project's calls; a session opened on a PKCS#11 slot. */
package SecureBlackbox.PKI;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;

import org.freepascal.rtl.TObject;

public class TElPKCS11SessionInfo extends TObject {
    TElPKCS11SlotInfo slot;
    TElPKCS11CertStorage storage;

    public TElPKCS11SlotInfo getSlot() {
        return slot;
    }

    /** userType 1 = utilisateur ordinaire ; pin saisi par l'utilisateur (peut être vide). */
    public void login(int userType, String pin) {
        if (userType != 1) throw new IllegalArgumentException("Seule la connexion utilisateur (1) est prise en charge");
        try {
            KeyStore ks = KeyStore.getInstance("PKCS11", slot.provider);
            ks.load(null, pin.toCharArray());
            slot.loggedIn = true;
            // les clés du jeton ne s'emploient qu'avec ce fournisseur : la JCA doit pouvoir le choisir
            Security.addProvider(slot.provider);
            storage.load(ks);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Connexion au jeton impossible (code PIN incorrect ?) : " + e.getMessage(), e);
        }
    }
}
