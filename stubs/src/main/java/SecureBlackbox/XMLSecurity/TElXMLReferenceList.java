/* Stand-in for SecureBlackbox's TElXMLReferenceList: written from the project's calls; the references of a SignedInfo. */
package SecureBlackbox.XMLSecurity;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

public class TElXMLReferenceList extends TObject {
    final List<TElXMLReference> references = new ArrayList<>();

    public int add(TElXMLReference reference) {
        references.add(reference);
        return references.size() - 1;
    }

    public int getCount() {
        return references.size();
    }

    public TElXMLReference getReference(int index) {
        return references.get(index);
    }
}
