/* Stand-in for SecureBlackbox's TElCustomCryptoProvider: written from the project's calls; only a parameter/super type. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public abstract class TElCustomCryptoProvider extends TObject {
}
