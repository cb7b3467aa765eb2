/* Stand-in for SecureBlackbox's TElCustomCertStorage: written from the project's calls; an indexed list of certificates. */
package SecureBlackbox.Base;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.Extension;
import org.freepascal.rtl.TObject;

public abstract class TElCustomCertStorage extends TObject {
    protected final List<TElX509Certificate> certificates = new ArrayList<>();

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
        for (int i = 0; i < certificates.size(); i++)
            if (matches(certificates.get(i), lookup)) return i;
        return -1;
    }

    /** 1025 : même émetteur et même numéro de série ; 128 : même identifiant de clé du sujet. */
    private static boolean matches(TElX509Certificate cert, TElCertificateLookup lookup) {
        if (cert.certificate == null) return false;
        if (lookup.criteria == 1025)
            return lookup.serialNumber != null && lookup.issuerRDN.name != null
                    && new BigInteger(lookup.serialNumber).equals(cert.certificate.getSerialNumber())
                    && lookup.issuerRDN.name.equals(cert.getIssuerRDN().name);
        if (lookup.criteria == 128) {
            byte[] ext = cert.certificate.getExtensionValue(Extension.subjectKeyIdentifier.getId());
            return ext != null && lookup.subjectKeyIdentifier != null
                    && Arrays.equals(ASN1OctetString.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getOctets(), lookup.subjectKeyIdentifier);
        }
        throw new IllegalArgumentException("Critère de recherche non pris en charge : " + lookup.criteria);
    }
}
