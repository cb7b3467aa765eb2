/* Stand-in for SecureBlackbox's XAdES SigPolicyQualifiers list: written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

public class TElXAdESSigPolicyQualifiers extends TObject {
    final List<TElXMLAnyType> qualifiers = new ArrayList<>();

    public int add(TElXMLAnyType qualifier) {
        qualifiers.add(qualifier);
        return qualifiers.size() - 1;
    }
}
