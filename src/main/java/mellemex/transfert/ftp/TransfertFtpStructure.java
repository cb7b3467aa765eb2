/*
 * Serializable holder for one FTP connection setting: a display name, a host, a port kept as text,
 * a login and a password. The full constructor sets them once and getters read them; the
 * no-argument constructor leaves them all null.
 */
package mellemex.transfert.ftp;

import java.io.Serializable;

public class TransfertFtpStructure implements Serializable {

	private String name, host, port, login, pass;
	
	// *************** Constructeurs ***************
	public TransfertFtpStructure() { /* Reste vide */ }
	
	public TransfertFtpStructure(String name, String host, String port, String login, String pass) {
		this.name = name;
		this.host = host;
		this.login = login;
		this.pass = pass;
		this.port = port;
	}
	
	// *************** Getters ***************
	public String getName() { return name; }
	public String getHost() { return host; }
	public String getLogin() { return login; }
	public String getPass() { return pass; }
	public String getPort() { return port; }
	
	// *************** Variables ***************
	private static final long serialVersionUID = -7753165352094115040L;

	/**
	 * Returns the name, then host, port and login each on a tab-indented line ending in a
	 * semicolon, then the password followed by a newline.
	 */
	@Override
	public String toString() {
		return name + "\n\thost : " + host + ";" + 
					  "\n\tport : " + port + ";" +
					  "\n\tlogin = " + login + ";" + 
					  "\n\tpass : " + pass + "\n";
	}

}
