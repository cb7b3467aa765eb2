// Stand-in for ftp4j's HTTPTunnelConnector (outside library, served by no registry): control and
// (passive) data connections through an HTTP proxy with CONNECT, by commons-net's FTPHTTPClient.
package aws.ftp4j.connectors;

import aws.ftp4j.FTPConnector;

import org.apache.commons.net.ftp.FTPHTTPClient;

public class HTTPTunnelConnector extends FTPConnector {

	private final String proxyHost, proxyUser, proxyPass;
	private final int proxyPort;

	public HTTPTunnelConnector(String proxyHost, int proxyPort) {
		this(proxyHost, proxyPort, null, null);
	}

	public HTTPTunnelConnector(String proxyHost, int proxyPort, String proxyUser, String proxyPass) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUser = proxyUser;
		this.proxyPass = proxyPass;
	}

	@Override
	protected org.apache.commons.net.ftp.FTPClient createClient() {
		return new FTPHTTPClient(proxyHost, proxyPort, proxyUser, proxyPass);
	}
}
