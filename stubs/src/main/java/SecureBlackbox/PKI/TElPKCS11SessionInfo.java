/* Stand-in for SecureBlackbox's TElPKCS11SessionInfo: written from the project's calls; a session opened on a PKCS#11 slot. */
package SecureBlackbox.PKI;

import org.freepascal.rtl.TObject;

public class TElPKCS11SessionInfo extends TObject {
    TElPKCS11SlotInfo slot;

    public TElPKCS11SlotInfo getSlot() {
        return slot;
    }

    /** userType 1 = utilisateur ordinaire ; pin saisi par l'utilisateur (peut être vide). */
    public void login(int userType, String pin) {
        throw new UnsupportedOperationException("TElPKCS11SessionInfo.login: coming with the CAdES stand-in");
    }
}
