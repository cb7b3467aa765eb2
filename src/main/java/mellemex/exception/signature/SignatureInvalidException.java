/*
 * Checked exception whose default message is the localized "signature.erreur.invalid" text, the
 * key ErrorCode uses for code "102"; SignatureInvalidAlteredDataException extends it.
 */
package mellemex.exception.signature;

import ui.composent.appletaws.AppletAWS;

public class SignatureInvalidException extends Exception {
    
    public SignatureInvalidException(String erreur){
	super(erreur);
    }
    
    public SignatureInvalidException(){
	super(AppletAWS.getLang("signature.erreur.invalid"));
    }
	
}
