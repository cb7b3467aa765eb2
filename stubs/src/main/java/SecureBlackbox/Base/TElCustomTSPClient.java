/* Stand-in for SecureBlackbox's TSP (timestamp) client base type: written from the project's calls; callers only ever pass null where it is expected. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public abstract class TElCustomTSPClient extends TObject {
}
