package mellemex.exception;

import ui.composent.appletaws.AppletAWS;

/**
 * Checked exception that always carries the localized "exception.http.msg" text.
 */
public class HttpException extends Exception {

	public HttpException() {
		super(AppletAWS.getLang("exception.http.msg"));
	}
	
}
