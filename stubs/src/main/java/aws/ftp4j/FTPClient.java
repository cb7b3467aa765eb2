// Stand-in for ftp4j's FTPClient (outside library, served by no registry): the members that
// mellemex.thread.transfert.TransfertFtpThread and its subclasses call, handing the work on to
// commons-net's org.apache.commons.net.ftp.FTPClient.
package aws.ftp4j;

import aws.ftp4j.connectors.DirectConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

	public static final int TYPE_BINARY = 2;

	private FTPConnector connector = new DirectConnector();
	private org.apache.commons.net.ftp.FTPClient client;
	private boolean passive = true;
	private int type = TYPE_BINARY;
	private boolean sessionClosed;

	/** Passive (PASV) or active data connections; applied at login. */
	public void setPassive(boolean passive) {
		this.passive = passive;
	}

	/** TYPE_BINARY (any other value: text); applied at login. */
	public void setType(int type) {
		this.type = type;
	}

	/** Route of the next connect (direct, HTTP tunnel or SOCKS proxy). */
	public void setConnector(FTPConnector connector) {
		this.connector = connector;
	}

	public void connect(String host, int port) throws IOException, FTPException {
		client = connector.createClient();
		sessionClosed = false;
		client.connect(host, port);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			String reply = client.getReplyString();
			client.disconnect();
			throw new FTPException(reply);
		}
	}

	public void login(String user, String pass) throws IOException, FTPException {
		if (!client.login(user, pass))
			throw new FTPException(client.getReplyString());
		if (!client.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE))
			throw new FTPException(client.getReplyString());
		if (passive)
			client.enterLocalPassiveMode();
		else
			client.enterLocalActiveMode();
	}

	/**
	 * Stores file in the server's current folder under its own name. The listener hears started,
	 * then transferred(n) for each block sent, then completed; failed on an I/O error or a negative
	 * reply; aborted when the calling thread is interrupted (the sending stops there).
	 */
	public void upload(File file, FTPDataTransferListener listener) throws IOException, FTPException {
		try (InputStream in = new FileInputStream(file)) {
			boolean done = false, aborted = false;
			try {
				OutputStream out = client.storeFileStream(file.getName());
				if (out == null)
					throw new FTPException(client.getReplyString());
				if (listener != null) listener.started();
				try (OutputStream o = out) {
					byte[] buffer = new byte[16384];
					int n;
					while ((n = in.read(buffer)) != -1) {
						if (Thread.currentThread().isInterrupted()) {
							aborted = true;
							break;
						}
						o.write(buffer, 0, n);
						if (listener != null) listener.transferred(n);
					}
				}
				boolean stored = client.completePendingCommand();
				if (aborted)
					throw new FTPException("Transfert FTP interrompu");
				if (!stored)
					throw new FTPException(client.getReplyString());
				done = true;
			} finally {
				if (listener != null) {
					if (done) listener.completed();
					else if (aborted) listener.aborted();
					else listener.failed();
				}
			}
		}
	}

	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	/** Ends the user session (QUIT); the socket stays until disconnect. */
	public void logout() throws IOException {
		sessionClosed = true;
		client.logout();
	}

	/** Closes the connection, first ending the session (QUIT) if asked and not already done. */
	public void disconnect(boolean sendQuitCommand) throws IOException {
		try {
			if (sendQuitCommand && !sessionClosed) {
				sessionClosed = true;
				client.logout();
			}
		} finally {
			client.disconnect();
		}
	}
}
