// Stand-in for ftp4j's SOCKS4Connector (outside library, served by no registry): every socket of
// the commons-net client goes through a java.net SOCKS proxy (the JDK falls back to SOCKS4 when
// the proxy does not answer the SOCKS5 greeting).
package aws.ftp4j.connectors;

import aws.ftp4j.FTPConnector;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class SOCKS4Connector extends FTPConnector {

	private final Proxy proxy;

	public SOCKS4Connector(String proxyHost, int proxyPort) {
		proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxyHost, proxyPort));
	}

	@Override
	protected org.apache.commons.net.ftp.FTPClient createClient() {
		org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
		client.setProxy(proxy);
		return client;
	}
}
