package mellemex.exception.certificate.invalid;

import ui.composent.appletaws.AppletAWS;

/**
 * CertificateInvalidException subtype whose default message is the localized
 * "signature.erreur.cert.aws" text, the key ErrorCode maps to code "108"; the other form keeps the
 * caller's message.
 */
public class CertificateInvalidAWSException extends CertificateInvalidException {

    public CertificateInvalidAWSException(){
	super(AppletAWS.getLang("signature.erreur.cert.aws"));
    }
    
    public CertificateInvalidAWSException(String erreur){
	super(erreur);
    }
    
}
