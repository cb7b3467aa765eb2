/* Stand-in for SecureBlackbox's TElCustomCRLStorage: written from the project's calls; a CRL storage, only a callback parameter type for the callers. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TElCustomCRLStorage extends TObject {
}
