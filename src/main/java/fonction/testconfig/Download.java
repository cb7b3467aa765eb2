/*
 * Tests a download from the server: the file at urlDownload is fetched with the Apache HTTP
 * client, written to a temporary file, and its MD5 is compared with the md5Download parameter. A
 * 200 status leads to the comparison. Any other status logs the response body and reports an
 * error, and every exception is reported through the test listener.
 */
package fonction.testconfig;

import aws.apache.http.HttpResponse;
import aws.apache.http.client.HttpClient;
import aws.apache.http.client.methods.HttpGet;
import aws.apache.http.impl.client.DefaultHttpClient;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.TestThreadListener;
import mellemex.outil.MD5;
import mellemex.thread.TestThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;

import ui.composent.appletaws.AppletAWS;

public class Download extends TestThread {
	
	
	public Download(TestThreadListener testListener,AppletAWS_Listener appletListener) throws Exception {
		super(testListener,appletListener);
	}

	@Override
	public void run() {
		this.fireAffiche("Test de téléchargement depuis le serveur : ");
		String urlDownload = (String) this.fireGetParam("urlDownload");
		String md5 = (String) this.fireGetParam("md5Download");
		AppletAWS.println("url de téléchargement : "+urlDownload+"\nHash du fichier sur le serveur : "+md5);
		
		HttpClient httpClient = new DefaultHttpClient();  
		HttpGet getMethod = new HttpGet(urlDownload);
		getMethod.setHeader("User-Agent", "Mozilla/4.0 (Windows XP 5.1) Java/"+System.getProperty("java.version"));
		try {
			
			HttpResponse reponse = httpClient.execute(getMethod);
			int statusCode = reponse.getStatusLine().getStatusCode();
			
			if(statusCode == 200 ){
				InputStream in = reponse.getEntity().getContent();
				byte[] b = new byte[1024];
				// The temporary file only holds the download for the checksum and is deleted in
				// the finally below whether or not the hashes match.
				File outFile = File.createTempFile("test", ".txt");
				try {
					int len;
					OutputStream out = new FileOutputStream(outFile);
					try {
						while ((len = in.read(b)) != -1)
							out.write(b, 0, len);
					} finally {
						// Nested finally blocks close the output even if closing the input throws.
						try {
							in.close();
						} finally {
							out.close();
						}
					}
					// The comparison ignores case, so digests that differ only in letter case
					// still match.
					if(md5.equalsIgnoreCase(MD5.checkSumMD5(outFile))){
						this.fireAffiche("OK\n");
					}else{
						this.fireErreur(new Erreur(new Exception("Different MD5"),"Les chaine de controle MD5 du fichier n'est pas correct."));
					}
				} finally {
					outFile.delete();
				}
				
			}else{
				InputStream in = reponse.getEntity().getContent();
				StringWriter writer = new StringWriter();
				InputStreamReader streamReader = new InputStreamReader(in);
				BufferedReader buffer = new BufferedReader(streamReader);
				
				String line = "";
				while(null != (line = buffer.readLine())){
					writer.write(line);
				}
				AppletAWS.println("response = "+statusCode+" - "+writer.toString());
				
				this.fireErreur(new Erreur(new Exception("Erreur status HTTP"),"Le serveur a retourné une erreur"));
			}
		} catch (Exception e) {
			this.fireErreur(new Erreur(e,"Erreur lors du téléchargement depuis le serveur"));
		} finally{
			// Shutting down the connection manager releases the client's connections on every
			// path, including errors.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
