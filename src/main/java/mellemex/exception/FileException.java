/*
 * Checked exception whose no-argument form uses the localized "exception.file" text and whose
 * other form keeps the caller's message.
 */
package mellemex.exception;

import ui.composent.appletaws.AppletAWS;

public class FileException extends Exception {

	public FileException() {
		super(AppletAWS.getLang("exception.file"));
	}

	public FileException(String message) {
		super(message);
	}

}
