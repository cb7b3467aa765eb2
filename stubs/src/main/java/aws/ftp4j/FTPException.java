// Stand-in for ftp4j's FTPException (outside library, served by no registry): a negative reply of
// the FTP server; the message is the server's reply line.
package aws.ftp4j;

public class FTPException extends Exception {

	private static final long serialVersionUID = 1L;

	public FTPException(String reply) {
		super(reply == null ? "Réponse FTP inattendue" : reply.trim());
	}
}
