/* Stand-in for SecureBlackbox's transform chain of a reference (TElXMLReference.getTransformChain): written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

public class TElXMLTransformChain extends TObject {
    final List<TElXMLTransform> transforms = new ArrayList<>();

    public int add(TElXMLTransform transform) {
        transforms.add(transform);
        return transforms.size() - 1;
    }

    public void clear() {
        transforms.clear();
    }
}
