/* Stand-in for SecureBlackbox's distinguished-name object (subject/issuer RDN): written from the project's calls; holds a BouncyCastle X500Name. */
package SecureBlackbox.Base;

import org.bouncycastle.asn1.x500.X500Name;
import org.freepascal.rtl.TObject;

public class TElRelativeDistinguishedName extends TObject {
    X500Name name;

    public void assign(TElRelativeDistinguishedName source) {
        name = source == null ? null : source.name;
    }

    /** Nom distingué en texte (journaux). */
    public String saveToDNString() {
        return name == null ? "" : name.toString();
    }
}
