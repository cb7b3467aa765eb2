/* Stand-in for SecureBlackbox's SBXMLSec: written from the project's calls; XML-DSig algorithm codes to URIs. */
package SecureBlackbox.XMLSecurity;

public class SBXMLSec {
    /** URI de l'algorithme de condensé de code digestMethod (même code que TElXMLReference.setDigestMethod). */
    public static String digestMethodToURI(short digestMethod) {
        throw new UnsupportedOperationException("SBXMLSec.digestMethodToURI: coming with the XAdES stand-in");
    }
}
