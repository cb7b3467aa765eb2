/* Stand-in for SecureBlackbox's XAdES SignerRole property: written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXAdESSignerRole extends TObject {
    final TElXAdESClaimedRoles claimedRoles = new TElXAdESClaimedRoles();

    public TElXAdESClaimedRoles getClaimedRoles() {
        return claimedRoles;
    }
}
