/* Stand-in for SecureBlackbox's EXMLDOMSyntax: written from the project's calls; an XML parse error (unchecked, callers test it with instanceof). */
package SecureBlackbox.XML;

public class EXMLDOMSyntax extends RuntimeException {
    public EXMLDOMSyntax(String message, Throwable cause) {
        super(message, cause);
    }
}
