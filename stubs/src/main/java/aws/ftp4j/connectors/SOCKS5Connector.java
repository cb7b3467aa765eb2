// Stand-in for ftp4j's SOCKS5Connector (outside library, served by no registry): every socket of
// the commons-net client goes through a java.net SOCKS proxy. The JDK asks the default
// Authenticator for SOCKS5 credentials: when some are given, an Authenticator answering this proxy
// with them (and handing every other request to the one already installed) is put in place.
package aws.ftp4j.connectors;

import aws.ftp4j.FTPConnector;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;

public class SOCKS5Connector extends FTPConnector {

	private final String proxyHost, proxyUser, proxyPass;
	private final int proxyPort;

	public SOCKS5Connector(String proxyHost, int proxyPort) {
		this(proxyHost, proxyPort, null, null);
	}

	public SOCKS5Connector(String proxyHost, int proxyPort, String proxyUser, String proxyPass) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUser = proxyUser;
		this.proxyPass = proxyPass;
	}

	@Override
	protected org.apache.commons.net.ftp.FTPClient createClient() {
		if (proxyUser != null && proxyPass != null) {
			final Authenticator previous = Authenticator.getDefault();
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					if ("SOCKS5".equals(getRequestingProtocol()) && proxyHost.equalsIgnoreCase(getRequestingHost())
							&& proxyPort == getRequestingPort())
						return new PasswordAuthentication(proxyUser, proxyPass.toCharArray());
					return previous == null ? null : previous.requestPasswordAuthenticationInstance(getRequestingHost(),
							getRequestingSite(), getRequestingPort(), getRequestingProtocol(), getRequestingPrompt(),
							getRequestingScheme(), getRequestingURL(), getRequestorType());
				}
			});
		}
		org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
		client.setProxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxyHost, proxyPort)));
		return client;
	}
}
