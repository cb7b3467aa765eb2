/*
 * Erreur that wraps an Exception naming the stopped application and then sets the localized
 * "exception.stop" message; for example, appName "Foo" gives the cause "Foo s'est arrêté.".
 */
package mellemex.exception;

import mellemex.Erreur;

import ui.composent.appletaws.AppletAWS;

public class StopExecutionErreur extends Erreur {

	public StopExecutionErreur(String appName){
		super(new Exception(appName+" s'est arrêté."));
		setMessage(AppletAWS.getLang("exception.stop"));
	}
	
}
