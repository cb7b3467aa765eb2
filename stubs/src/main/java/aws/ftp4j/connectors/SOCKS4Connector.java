// Stand-in for ftp4j's SOCKS4Connector (outside library, served by no registry): every socket of
// the commons-net client goes through a java.net SOCKS proxy (the JDK falls back to SOCKS4 when
// the proxy does not answer the SOCKS5 greeting), as SOCKS5Connector does without credentials.
package aws.ftp4j.connectors;

public class SOCKS4Connector extends SOCKS5Connector {

	public SOCKS4Connector(String proxyHost, int proxyPort) {
		super(proxyHost, proxyPort);
	}
}
