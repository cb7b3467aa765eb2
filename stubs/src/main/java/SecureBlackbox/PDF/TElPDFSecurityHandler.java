/* Stand-in for SecureBlackbox's PDF security handler base type (TElPDFSignature.setHandler): written from the project's calls. */
package SecureBlackbox.PDF;

import org.freepascal.rtl.TObject;

public abstract class TElPDFSecurityHandler extends TObject {
}
