/* Stand-in for SecureBlackbox's SBHTTPOCSPClient: written from the project's calls; registration of the HTTP OCSP client. */
package SecureBlackbox.HTTPClient;

public class SBHTTPOCSPClient {
    public static void registerHTTPOCSPClientFactory() {
        // rien à enregistrer : le validateur de certificats interroge lui-même les répondeurs OCSP HTTP.
    }
}
