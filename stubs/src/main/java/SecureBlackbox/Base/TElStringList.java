/* Stand-in for SecureBlackbox's string list (returned by TElWinCertStorage.getSystemStores): written from the project's calls. */
package SecureBlackbox.Base;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

public class TElStringList extends TObject {
    final List<String> strings = new ArrayList<>();

    public int add(String s) {
        strings.add(s);
        return strings.size() - 1;
    }
}
