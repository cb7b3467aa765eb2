/*
 * Checked exception whose message is either the caller's text or, with no argument, the localized
 * "exception.certificate.validation" text.
 */
package mellemex.exception.certificate;

import ui.composent.appletaws.AppletAWS;

public class CertificateValidationException extends Exception {

    public CertificateValidationException(String erreur){
	super(erreur);
    }
    
    public CertificateValidationException(){
	super(AppletAWS.getLang("exception.certificate.validation"));
    }
    
}
