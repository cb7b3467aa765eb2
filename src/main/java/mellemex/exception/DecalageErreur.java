/*
 * Erreur subclass that wraps an empty Exception and sets the localized "exception.decalage"
 * message.
 */
package mellemex.exception;

import mellemex.Erreur;

import ui.composent.appletaws.AppletAWS;

public class DecalageErreur extends Erreur {

	public DecalageErreur(){
		super(new Exception());
		setMessage(AppletAWS.getLang("exception.decalage"));
	}
	
}
