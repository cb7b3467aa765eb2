/*
 * Checked exception that always carries the localized "signature.erreur.unknownAC" text, which is
 * the same key ErrorCode uses.
 */
package mellemex.exception.certificate;

import ui.composent.appletaws.AppletAWS;

public class UnknownACException extends Exception {

    public UnknownACException(){
	super(AppletAWS.getLang("signature.erreur.unknownAC"));
    }
    
}
