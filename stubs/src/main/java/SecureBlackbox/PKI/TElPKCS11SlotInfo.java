/* Stand-in for SecureBlackbox's TElPKCS11SlotInfo: written from the project's calls; state of one PKCS#11 slot. */
package SecureBlackbox.PKI;

import org.freepascal.rtl.TObject;

public class TElPKCS11SlotInfo extends TObject {
    String slotDescription;
    boolean tokenPresent;
    boolean loggedIn;
    /** Fournisseur SunPKCS11 configuré pour ce slot. */
    java.security.Provider provider;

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
