/*
 * Abstract base for FTP transfer threads. prepaConection opens an ftp4j client on the host and
 * port in structure and logs in with its credentials. The connector is chosen first from proxy
 * parameters given to the applet, then from the "proxyList" the applet listener supplies, and
 * otherwise the connection is direct. Connection and login get at most two attempts: the first
 * goes through the chosen proxy if there is one, and the second is direct. Subclasses supply
 * getReponse and the Observer update method.
 */
package mellemex.thread.transfert;

import aws.ftp4j.FTPClient;
import aws.ftp4j.FTPConnector;
import aws.ftp4j.connectors.DirectConnector;
import aws.ftp4j.connectors.HTTPTunnelConnector;
import aws.ftp4j.connectors.SOCKS4Connector;
import aws.ftp4j.connectors.SOCKS5Connector;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.transfert.ftp.TransfertFtpListener;
import mellemex.listener.transfert.ftp.TransfertFtpProgressListener;
import mellemex.outil.Divers;
import mellemex.thread.ExecThread;
import mellemex.transfert.ftp.TransfertFtpStructure;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Observer;

import ui.composent.appletaws.AppletAWS;

public abstract class TransfertFtpThread extends ExecThread implements Observer {
	protected String reponse;
	protected TransfertFtpStructure structure;
	/**
	 * Created anew on each prepaConection call and null until then.
	 */
	protected FTPClient ftp;
	protected TransfertFtpProgressListener progressListener;
	
	public TransfertFtpThread(TransfertFtpStructure structure,ExecThreadListener threadListener,AppletAWS_Listener listener,TransfertFtpListener ftpListener) throws Exception{
		super(threadListener, listener);
		try{
			this.structure = structure;
			this.listeners.add(TransfertFtpListener.class, ftpListener);
		}catch(Exception e){
			Divers.printStackTrace(e);
			throw e;
		}
	}
	
	public void prepaConection() throws Exception {
		try {
			AppletAWS.println("\nTrying FTP connection on "+structure.getHost()+"\n");
			ftp = new FTPClient();
			ftp.setPassive(true);
			ftp.setType(FTPClient.TYPE_BINARY);
			
			boolean connectWithProxy = false;
			FTPConnector connector = null;
			// Absent (null) when no proxy is active: the connection is then direct.
			ArrayList<Proxy> listProxy = (ArrayList<Proxy>) this.fireGetParam("proxyList");
			
	    	// Installs a process-wide default Authenticator that answers proxy challenges with
	    	// fixed credentials and leaves other requests to the base class; each call replaces
	    	// the previous default.
	    	Authenticator.setDefault (new Authenticator() {
	    	    protected PasswordAuthentication getPasswordAuthentication() {
	    	        if (getRequestorType() == Authenticator.RequestorType.PROXY) {
	    	            System.err.println("Transfert Authenticator with proxy prepaConection() ...");
	    	            return new PasswordAuthentication("PROXY_USER", "PROXY_PASSWORD".toCharArray());
                    }
                    else {
	    	            return super.getPasswordAuthentication();
	    	        }
	    	    }
	    	});
			
			//si des paramètres de proxy sont passés à l'applet, ils sont prioritaires
			if(this.fireParamExist("proxyAddr") && this.fireGetParam("proxyAddr")!=null && this.fireParamExist("proxyPort")&& this.fireGetParam("proxyPort")!=null){
				AppletAWS.println("Récupération des paramètres du proxy passés à l'applet :");
				
				connectWithProxy = true;

				// proxyPort must be a decimal string, or parseInt throws and the outer catch
				// prints and rethrows. The user and password are used only when both are present.
				String proxyAddr = (String)this.fireGetParam("proxyAddr");
				int proxyPort = Integer.parseInt( (String)this.fireGetParam("proxyPort") );
	        	String proxyUser = (this.fireParamExist("proxyUser")&& this.fireGetParam("proxyUser")!=null)?(String)this.fireGetParam("proxyUser"):null;
	        	String proxyPass = (this.fireParamExist("proxyPass")&& this.fireGetParam("proxyPass")!=null)?(String)this.fireGetParam("proxyPass"):null;
	        	
	        	// proxyType is HTTP when no parameter is given; a given value is matched against
	        	// HTTP and SOCKS, ignoring case.
	        	Proxy.Type proxyType = null;
	        	if(this.fireParamExist("proxyType") && this.fireGetParam("proxyType")!=null){
	        		String proxyTypeParam = (String)this.fireGetParam("proxyType");
	            	if(proxyTypeParam.equalsIgnoreCase("HTTP"))
	            		proxyType = Proxy.Type.HTTP;
	            	if(proxyTypeParam.equalsIgnoreCase("SOCKS"))
	            		proxyType = Proxy.Type.SOCKS;
	        	}
	        	else proxyType =  Proxy.Type.HTTP;
	        	
	        	AppletAWS.println("\tproxy - "+proxyAddr+":"+proxyPort);
	        	
	        	// With credentials, an HTTP proxy gets an authenticated HTTPTunnelConnector and a
	        	// SOCKS proxy a SOCKS5Connector; without them the same connectors are built
	        	// without a login.
	        	if(proxyUser!=null && proxyPass!=null){
	        		if(proxyType.compareTo(Proxy.Type.HTTP)==0)
	        			connector = new HTTPTunnelConnector(proxyAddr,proxyPort,proxyUser,proxyPass);
	        		else if(proxyType.compareTo(Proxy.Type.SOCKS)==0)
	        			connector = new SOCKS5Connector(proxyAddr,proxyPort,proxyUser,proxyPass);
	        	}
	        	else{
	        		if(proxyType.compareTo(Proxy.Type.HTTP)==0)
	        			connector = new HTTPTunnelConnector(proxyAddr,proxyPort);
	        		else if(proxyType.compareTo(Proxy.Type.SOCKS)==0)
	        			connector = new SOCKS5Connector(proxyAddr,proxyPort);
	        	}
				
			}else if(listProxy!=null && !listProxy.isEmpty()){
				AppletAWS.println("Récupération des paramètres du proxy depuis le navigateur :");
				
				connectWithProxy = true;
				
				Proxy proxy = null;
				Proxy.Type typeProxy = null;
				InetSocketAddress addr = null;
				String proxyAddr;
				int proxyPort;
				// Every entry overwrites connector, so the last HTTP or SOCKS entry decides. For
				// example, an HTTP proxy followed by a SOCKS one ends with a SOCKS4Connector.
				// Browser proxies are used without credentials.
				for(int i=0; i<listProxy.size(); i++){
					proxy = listProxy.get(i);
					typeProxy = proxy.type();
					addr = (InetSocketAddress) proxy.address();
					proxyAddr = addr.getHostName();
					proxyPort = addr.getPort();
					
					AppletAWS.println("\tproxy "+proxy.type()+" - "+proxyAddr+":"+proxyPort);
					
					if (typeProxy.compareTo(Proxy.Type.HTTP)==0)
						connector = new HTTPTunnelConnector(proxyAddr,proxyPort);
					else if (typeProxy.compareTo(Proxy.Type.SOCKS)==0)
						connector = new SOCKS4Connector(proxyAddr,proxyPort);
				}
			}
			
			//effectue les tentatives de connection
			int nbEssais=1;
			// nbEssais counts attempts: the first failure raises it to 2 and retries, and the
			// second raises it to 3 and throws, so there are at most two attempts.
			boolean retry =true;
			while(retry){
				try{
					if(connectWithProxy){
						AppletAWS.println("Trying connection with proxy...");
						connectWithProxy=false; //si n'arrive pas a se connecter, il retentera sans
					}else{
						AppletAWS.println("Trying connection without proxy...");
						connector = new DirectConnector();
					}
					
					this.ftp.setConnector(connector);
					// The port is stored as a string and parsed on each attempt, so a non-numeric
					// port fails inside this try and counts as a failed attempt.
					this.ftp.connect(this.structure.getHost(),Integer.parseInt(this.structure.getPort()));
					
					//logue au serveur
					AppletAWS.println("Logging...");
					this.ftp.login(this.structure.getLogin(),this.structure.getPass());
					
					//si on est là, c'est qu'il s'est bien passé
					retry = false;
					
				}catch(Exception e){
					AppletAWS.println("Connection or logging failed : "+e.getMessage());
					nbEssais++;
					if(nbEssais<=2){
						AppletAWS.println("On réessaie.\n");
						// A half-open connection is closed before retrying so that the next
						// connect starts from a disconnected client. The false argument skips
						// sending QUIT, and a failure here is only printed.
						if(this.ftp.isConnected()){
							try{
								this.ftp.disconnect(false);
							}catch(Exception e2){
								Divers.printStackTrace(e2);
							}
						}
						retry=true;
					}else{
						retry=false;
						// The last attempt's exception reaches the outer catch, which prints it
						// again and rethrows it to the caller.
						throw e;
					}
				}
			}
		}catch(Exception e){
			Divers.printStackTrace(e);
			throw e;
		}
	}
	
	public abstract String getReponse();


	public void addTransfertFtpListener(TransfertFtpListener listener){
		this.listeners.add(TransfertFtpListener.class, listener);
	}
	
	public void removeTransfertFtpListener(TransfertFtpListener listener){
		this.listeners.remove(TransfertFtpListener.class, listener);
	}
	
	public TransfertFtpListener[] getTransfertFtpListener(){
		return this.listeners.getListeners(TransfertFtpListener.class);
	}
	
	/**
	 * Only notifies TransfertFtpListeners through erreurFired; the FTP connection is left as it
	 * is.
	 */
	protected void fireStop(){
        for(TransfertFtpListener listener : this.getTransfertFtpListener())
            listener.erreurFired();
	}
	
}
