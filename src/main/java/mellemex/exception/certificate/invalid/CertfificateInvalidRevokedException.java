/*
 * CertificateInvalidException subtype fixed to the localized "signature.erreur.revoked" message,
 * so a handler for the parent type also catches it.
 */
package mellemex.exception.certificate.invalid;

import ui.composent.appletaws.AppletAWS;

public class CertfificateInvalidRevokedException extends CertificateInvalidException {

    public CertfificateInvalidRevokedException(){
	super(AppletAWS.getLang("signature.erreur.revoked"));
    }
    
}
