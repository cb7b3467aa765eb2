/* Stand-in for SecureBlackbox's SBHTTPCertRetriever: written from the project's calls; registration of the HTTP certificate retriever. */
package SecureBlackbox.HTTPClient;

public class SBHTTPCertRetriever {
    public static void registerHTTPCertificateRetrieverFactory() {
        // rien à enregistrer : le validateur de certificats télécharge lui-même les certificats d'AC (AIA).
    }
}
