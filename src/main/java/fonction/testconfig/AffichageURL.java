/*
 * Tests that the server page named by the urlAffichage parameter can be fetched, first with the
 * bundled Apache HTTP client and, if that fails or returns a status other than 200, with a plain
 * java.net.URL stream. The URL and request are prepared in the constructor, so the parameter must
 * be set before the object is built. run logs the body and reports OK or an error through the test
 * listener.
 */
package fonction.testconfig;

import aws.apache.http.HttpResponse;
import aws.apache.http.client.HttpClient;
import aws.apache.http.client.methods.HttpGet;
import aws.apache.http.impl.client.DefaultHttpClient;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.TestThreadListener;
import mellemex.thread.TestThread;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;

import ui.composent.appletaws.AppletAWS;

@SuppressWarnings("deprecation")
public class AffichageURL extends TestThread {
	
	private HttpClient httpClient = new DefaultHttpClient();
	private HttpGet getMethod;
	private String url;
	private String reponse = new String();
	
	public AffichageURL(TestThreadListener testListener,AppletAWS_Listener appletListener) throws Exception {
		super(testListener,appletListener);
		url = (String) this.fireGetParam("urlAffichage");
		getMethod = new HttpGet(url);
		// The request carries a fixed browser-like User-Agent string ending with the running Java
		// version.
		getMethod.setHeader("User-Agent", "Mozilla/4.0 (Windows XP 5.1) Java/"+System.getProperty("java.version"));
	}
	@Override
	public void run() {
		AppletAWS.println("-------------------------------------\n");
		this.fireAffiche("Test de communication avec le serveur : ");
		AppletAWS.println("url : "+	url+"\n");
		AppletAWS.println("Method Apache\n");
		StringWriter writer = new StringWriter();
		String line = "";
		try {
			
			HttpResponse reponse = httpClient.execute(getMethod);
			int statusCode = reponse.getStatusLine().getStatusCode();
			
			InputStream in = reponse.getEntity().getContent();
			InputStreamReader streamReader = new InputStreamReader(in);
			BufferedReader buffer = new BufferedReader(streamReader);
			// readLine drops line endings, so the logged body is all lines joined with nothing
			// between them.
			while(null != (line = buffer.readLine())){
				writer.write(line);
			}
			this.reponse = writer.toString();
			buffer.close();
			
			AppletAWS.println("response = "+statusCode+" - "+this.reponse);
			
			// A non-200 status is turned into an exception so that it takes the same fallback path
			// as a network failure.
			if(statusCode != 200 )throw new Exception("Erreur status HTTP");
			
			this.fireAffiche("OK\n");
		} catch (Exception e) {
			AppletAWS.println(e);
			
			// Test avec methode d'ouverture de stream Java
			AppletAWS.println("\nMethod Java\n");
			try {
				URL urlConexion = new URL(url);
				InputStream in = urlConexion.openStream();
				InputStreamReader streamReader = new InputStreamReader(in);
				BufferedReader buffer = new BufferedReader(streamReader);
				while(null != (line = buffer.readLine())){
					writer.write(line);
				}
				this.reponse = writer.toString();
				buffer.close();
				AppletAWS.println("response = "+this.reponse);
			}catch (Exception ei) {
				this.fireErreur(new Erreur(ei,"Erreur lors de la consultation d'une page depuis le serveur"));
			}
			
		} finally{
			// The client's connection manager is shut down whether the Apache attempt, the
			// fallback, or neither succeeded.
			httpClient.getConnectionManager().shutdown();
			AppletAWS.println("-------------------------------------\n");
		}
	}
}
