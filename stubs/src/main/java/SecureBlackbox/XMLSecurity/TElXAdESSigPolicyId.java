/* Stand-in for SecureBlackbox's XAdES SigPolicyId: written from the project's calls; policy identifier, its qualifier and description. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElXAdESSigPolicyId extends TObject {
    String identifier;
    /** 1 aucun, 2 OIDAsURN (identifiant "urn:..."), 3 OIDAsURI (d'après l'appelant). */
    short identifierQualifier;
    String description;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIdentifierQualifier(short identifierQualifier) {
        this.identifierQualifier = identifierQualifier;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
