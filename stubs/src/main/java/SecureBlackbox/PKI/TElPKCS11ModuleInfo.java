/* Stand-in for SecureBlackbox's PKCS#11 module object (TElPKCS11CertStorage.getModule): written from the project's calls; the slots of a loaded module. */
package SecureBlackbox.PKI;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

public class TElPKCS11ModuleInfo extends TObject {
    final List<TElPKCS11SlotInfo> slots = new ArrayList<>();

    public int getSlotCount() {
        return slots.size();
    }

    public TElPKCS11SlotInfo getSlot(int index) {
        return slots.get(index);
    }
}
