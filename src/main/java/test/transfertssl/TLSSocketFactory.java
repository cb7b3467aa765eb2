/*
 * Apache client socket factory that forces client mode on the sockets it creates. The layered
 * createSocket wraps an existing connection through the SSLContext's own JDK factory, then checks
 * the host name against the server certificate with the inherited verifier.
 */
package test.transfertssl;

import aws.apache.http.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class TLSSocketFactory extends SSLSocketFactory {

	private final javax.net.ssl.SSLSocketFactory socketfactory;

	public TLSSocketFactory(SSLContext sslContext) {
		super(sslContext);

		this.socketfactory= sslContext.getSocketFactory();
	}

	@Override
	public Socket createSocket() throws IOException {
		System.out.println("TLSSocketFactory.createSocket()");
		SSLSocket sock= (SSLSocket) super.createSocket();

		sock.setUseClientMode(true);

		return sock;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException   {
		System.out.println("TLSSocketFactory.createSocket(socket, host, port,autoClose)");
		final SSLSocket sslSock= (SSLSocket) this.socketfactory.createSocket(socket, host, port, autoClose);

		sslSock.setUseClientMode(true);

		// vérifie que l'hôte correspond au certificat présenté
		try {
			this.getHostnameVerifier().verify(host, sslSock);
		} catch (IOException e) {
			try {
				// Closing before rethrowing keeps a rejected host from leaving the wrapped
				// connection open; a close failure is ignored so the verification error is the one
				// reported.
				sslSock.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
		return sslSock;
	}
}
