/* Stand-in for SecureBlackbox's SBLDAPCRL: written from the project's calls; registration of the LDAP CRL retriever. */
package SecureBlackbox.LDAP;

public class SBLDAPCRL {
    public static void registerLDAPCRLRetrieverFactory() {
        // rien à enregistrer : le validateur de certificats traite lui-même les adresses LDAP de CRL.
    }
}
