// Stand-in for ftp4j's FTPConnector (outside library, served by no registry): says how the
// control and data connections reach the server; here it builds the commons-net client to use.
package aws.ftp4j;

public abstract class FTPConnector {

	/** A new, unconnected commons-net client whose sockets follow this connector's route. */
	protected abstract org.apache.commons.net.ftp.FTPClient createClient();
}
