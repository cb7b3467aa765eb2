// Stand-in for ftp4j's FTPDataTransferListener (outside library, served by no registry):
// the transfer events that aws.ftp4j.FTPClient.upload reports.
package aws.ftp4j;

public interface FTPDataTransferListener {

	/** The data channel is open and the first bytes are about to be sent. */
	void started();

	/** length more bytes have been sent. */
	void transferred(int length);

	void completed();

	/** The transfer was stopped on purpose (interrupted thread). */
	void aborted();

	/** The transfer broke on an I/O error or a negative server reply. */
	void failed();
}
