/*
 * CertificateInvalidException subtype whose default message is the localized
 * "signature.erreur.invalid.pris" text; its string constructor passes the caller's message through
 * unchanged.
 */
package mellemex.exception.certificate.invalid;

import ui.composent.appletaws.AppletAWS;

public class CertificateInvalidPRISException extends CertificateInvalidException {

    public CertificateInvalidPRISException(String erreur){
	super(erreur);
    }
    
    public CertificateInvalidPRISException(){
	super(AppletAWS.getLang("signature.erreur.invalid.pris"));
    }
    
}
