/* Stand-in for SecureBlackbox's SBLDAPCRL: written from the project's calls; registration of the LDAP CRL retriever. */
package SecureBlackbox.LDAP;

public class SBLDAPCRL {
    public static void registerLDAPCRLRetrieverFactory() {
        // rien à enregistrer : le validateur de certificats ne lit que les CRL en http ; une adresse LDAP va à son gestionnaire d'erreur CRL (1002).
    }
}
