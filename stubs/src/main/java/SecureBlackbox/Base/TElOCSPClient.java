/* Stand-in for SecureBlackbox's TElOCSPClient: written from the project's calls; the OCSP client, only a callback parameter type for the callers. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TElOCSPClient extends TObject {
}
