/* Stand-in for SecureBlackbox's XML-DSig transform base type (TElXMLTransformChain.add): written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public abstract class TElXMLTransform extends TObject {
    /** URI de l'algorithme (ds:Transform/@Algorithm). */
    final String algorithm;

    TElXMLTransform(String algorithm) {
        this.algorithm = algorithm;
    }
}
