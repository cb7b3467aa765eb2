/* Stand-in for SecureBlackbox's EElXMLSecurityError: written from the project's calls; an XML signature processing error (unchecked, callers test it with instanceof). */
package SecureBlackbox.XML;

public class EElXMLSecurityError extends RuntimeException {
    public EElXMLSecurityError(String message, Throwable cause) {
        super(message, cause);
    }
}
