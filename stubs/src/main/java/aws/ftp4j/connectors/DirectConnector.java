// Stand-in for ftp4j's DirectConnector (outside library, served by no registry): straight TCP
// connections to the FTP server.
package aws.ftp4j.connectors;

import aws.ftp4j.FTPConnector;

public class DirectConnector extends FTPConnector {

	@Override
	protected org.apache.commons.net.ftp.FTPClient createClient() {
		return new org.apache.commons.net.ftp.FTPClient();
	}
}
