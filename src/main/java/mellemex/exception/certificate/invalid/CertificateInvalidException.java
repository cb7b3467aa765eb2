/*
 * Parent of the other exceptions in this package, so a single catch handles all of them; without
 * an argument its message is the localized "signature.erreur.invalid.cert" text.
 */
package mellemex.exception.certificate.invalid;

import ui.composent.appletaws.AppletAWS;

public class CertificateInvalidException extends Exception {

    public CertificateInvalidException(String erreur){
	super(erreur);
    }
    
    public CertificateInvalidException(){
	super(AppletAWS.getLang("signature.erreur.invalid.cert"));
    }
    
}
