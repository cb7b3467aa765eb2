/* Stand-in for SecureBlackbox's TElCertificateRevocationList: written from the project's calls; a CRL, only a callback parameter type for the callers. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TElCertificateRevocationList extends TObject {
}
