/* Stand-in for SecureBlackbox's SBPKCS11Base: written from the project's calls; PKCS#11 option bits. */
package SecureBlackbox.PKI;

public class SBPKCS11Base {
    /** Recherche de clé élargie (bit d'option de TElPKCS11CertStorage). */
    public static final int pcsoWeakenedKeySearchCriteria = 1;
}
