/*
 * Picks the dev, preprod or prod environment for a server name. From configuration keys it reads
 * the base domain, optionally followed by a configured path.
 */
package aws.utils;

import java.util.ArrayList;
import java.util.List;

import ui.composent.appletaws.AppletAWS;

public class URLComposer {
	
	private static final String	ENVIRONMENT_DEV 	= "dev";
	private static final String ENVIRONMENT_PREPROD	= "preprod";
	private static final String ENVIRONMENT_PROD 	= "prod";
	
	/**
	 * Filled once at class load by splitting the servers config on commas, with no trimming.
	 */
	private static final List<String> PROD_SERVERS = new ArrayList<String>() {{
		
		for (String server : AppletAWS.getConfig("servers").split(","))
			add(server);
	}};
	
	private String _environment;
	
	private String _domain;
	private String _url;
	
	public URLComposer(String server) {
		
		_environment = ENVIRONMENT_DEV; // Cas par défaut.
		if (server.toLowerCase().equals(ENVIRONMENT_PREPROD))
			_environment = ENVIRONMENT_PREPROD;
		else if (PROD_SERVERS.contains(server.toUpperCase()))
			_environment = ENVIRONMENT_PROD;
		
		_domain = AppletAWS.getConfig("domain." + _environment);
		_url = "";
	}
	
	public URLComposer(String server, String property) {
		
		this(server);
		_url = _domain + AppletAWS.getConfig(property);
	}
	
	public String getEnvironment() {
		
		return _environment;
	}
	
	/**
	 * Setters do not recompute the domain or the URL.
	 */
	public void setEnvironment(String environment) {
		
		_environment = environment;
	}
	
	public String getDomain() {
		
		return _domain;
	}
	
	public void setDomain(String domain) {
		
		_domain = domain;
	}
	
	public String getUrl() {
		
		return _url;
	}
	
	public void setUrl(String url) {
		
		_url = url;
	}
}
