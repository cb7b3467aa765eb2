/* Stand-in for SecureBlackbox's XAdES ClaimedRoles property: written from the project's calls; the roles claimed by the signer, as text. */
package SecureBlackbox.XMLSecurity;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

import SecureBlackbox.XML.TElXMLDOMDocument;

public class TElXAdESClaimedRoles extends TObject {
    final List<String> roles = new ArrayList<>();

    /** Ajoute un rôle textuel ; document = document dans lequel l'élément sera créé. */
    public void addText(short xadesVersion, TElXMLDOMDocument document, String role) {
        roles.add(role);
    }
}
