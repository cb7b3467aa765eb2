/*
 * CertificateInvalidException subtype that always carries the localized
 * "signature.erreur.autoSigned" message, the key ErrorCode uses for code "104".
 */
package mellemex.exception.certificate.invalid;

import ui.composent.appletaws.AppletAWS;

public class CertificateInvalidAutosignedException extends CertificateInvalidException {

    public CertificateInvalidAutosignedException(){
	super(AppletAWS.getLang("signature.erreur.autoSigned"));
    }
    
}
