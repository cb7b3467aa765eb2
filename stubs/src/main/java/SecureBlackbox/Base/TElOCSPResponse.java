/* Stand-in for SecureBlackbox's TElOCSPResponse: written from the project's calls; an OCSP response, only a callback parameter type for the callers. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TElOCSPResponse extends TObject {
}
