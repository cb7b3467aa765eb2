/* Stand-in for SecureBlackbox's TElCustomCertStorage: written from the project's calls; an indexed list of certificates. */
package SecureBlackbox.Base;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

public abstract class TElCustomCertStorage extends TObject {
    final List<TElX509Certificate> certificates = new ArrayList<>();

    public int getCount() {
        return certificates.size();
    }

    public TElX509Certificate getCertificate(int index) {
        return certificates.get(index);
    }

    /** Indice du certificat, -1 s'il est absent. */
    public int indexOf(TElX509Certificate cert) {
        return certificates.indexOf(cert);
    }

    /** Indice du premier certificat qui répond à la recherche, négatif si aucun. */
    public int findFirst(TElCertificateLookup lookup) {
        throw new UnsupportedOperationException("TElCustomCertStorage.findFirst: coming with the CAdES stand-in");
    }
}
