/* Stand-in for SecureBlackbox's SBHTTPCRL: written from the project's calls; registration of the HTTP CRL retriever. */
package SecureBlackbox.HTTPClient;

public class SBHTTPCRL {
    public static void registerHTTPCRLRetrieverFactory() {
        // rien à enregistrer : le validateur de certificats télécharge lui-même les CRL HTTP.
    }
}
