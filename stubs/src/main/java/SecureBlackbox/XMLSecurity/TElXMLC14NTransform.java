/* Stand-in for SecureBlackbox's TElXMLC14NTransform: written from the project's calls; a canonicalization transform. */
package SecureBlackbox.XMLSecurity;

public class TElXMLC14NTransform extends TElXMLTransform {
    /** Code de canonisation (même code que TElXMLSigner.setCanonicalizationMethod). */
    public TElXMLC14NTransform(short canonicalizationMethod) {
        super(SBXMLSec.c14nMethodToURI(canonicalizationMethod));
    }
}
