/* Stand-in for SecureBlackbox's TElPKCS11SlotInfo: written from the project's calls; state of one PKCS#11 slot. */
package SecureBlackbox.PKI;

import org.freepascal.rtl.TObject;

public class TElPKCS11SlotInfo extends TObject {
    String slotDescription;
    boolean tokenPresent;
    boolean loggedIn;

    public String getSlotDescription() {
        return slotDescription;
    }

    public boolean getTokenPresent() {
        return tokenPresent;
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }
}
