/*
 * FileException subtype, so code that catches FileException also catches it; its default message
 * is the localized "exception.file.fileName" text.
 */
package mellemex.exception.file;

import mellemex.exception.FileException;

import ui.composent.appletaws.AppletAWS;

public class FileNameException extends FileException {

	public FileNameException() {
		super(AppletAWS.getLang("exception.file.fileName"));
	}

	public FileNameException(String message) {
		super(message);
	}
	
}
