/*
 * SignatureInvalidException subtype whose default message is the localized
 * "signature.erreur.invalid.alteredData" text, the key ErrorCode maps to code "109"; a handler for
 * the parent type also receives it.
 */
package mellemex.exception.signature.invalid;

import mellemex.exception.signature.SignatureInvalidException;

import ui.composent.appletaws.AppletAWS;

public class SignatureInvalidAlteredDataException extends SignatureInvalidException {

    public SignatureInvalidAlteredDataException(String erreur){
	super(erreur);
    }
    
    public SignatureInvalidAlteredDataException(){
	super(AppletAWS.getLang("signature.erreur.invalid.alteredData"));
    }
	
}
