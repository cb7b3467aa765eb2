package fonction.testconfig;

import aws.apache.http.HttpResponse;
import aws.apache.http.client.HttpClient;
import aws.apache.http.client.methods.HttpPost;
import aws.apache.http.entity.mime.HttpMultipartMode;
import aws.apache.http.entity.mime.MultipartEntity;
import aws.apache.http.entity.mime.content.ContentBody;
import aws.apache.http.entity.mime.content.FileBody;
import aws.apache.http.impl.client.DefaultHttpClient;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.TestThreadListener;
import mellemex.thread.TestThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import ui.composent.appletaws.AppletAWS;

/**
 * This is a standalone upload check through the Apache client only, with no java.net fallback.
 */
public class Upload extends TestThread{
	
	public Upload(TestThreadListener testListener, AppletAWS_Listener appletListener)throws Exception{
		
		// Constructeur
		super(testListener,appletListener);
		
	}

	public void run(){
		
		fireAffiche("Test de chargement de fichier sur le serveur : ");
		String url = (String)fireGetParam("urlUpload");
		AppletAWS.println("url : "+url);

		// création du contenue du POST
		String reponse = new String();
		// Test de la récupération du fichier d'envois
		File upFile = fireGetFichier();
		
		// The client is local to this run and is shut down in the finally block.
		HttpClient client = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(url);
		postMethod.setHeader("User-Agent", "Mozilla/4.0 (Windows XP 5.1) Java/"+System.getProperty("java.version"));
		
		try{
			MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			ContentBody cbFile = new FileBody(upFile);
			// The part name "fichier" is the form field name the server receives.
			mpEntity.addPart("fichier", cbFile);
            
            postMethod.setEntity(mpEntity);
            // execution de la requete Methode POST
            HttpResponse reponsehttp = client.execute(postMethod);
            
            int statusCode = reponsehttp.getStatusLine().getStatusCode();
            // récupération du flux en entrée (reponse)
            InputStream in = reponsehttp.getEntity().getContent();
            
            StringWriter writer = new StringWriter();
            // écriture dans un flux en sortie + convertion de l'encondage
	        InputStreamReader streamReader = new InputStreamReader(in);
	        BufferedReader buffer = new BufferedReader(streamReader);
	        String line = "";
	        while(null != (line = buffer.readLine())){
	        	writer.write(line);
	        }
	        // conversion vers une chaine de caractère de la réponse
	        reponse = writer.toString();
            AppletAWS.println("response = " + statusCode + " - " + reponse);
            // Verification de la réponse du serveur
            // - Si le status code HTTP est égal à 200 c'est que tout c'est bien passer pour le serveur
            if(statusCode == 200){
            	fireAffiche("OK\n");
            }else{
            	fireErreur(new Erreur(new Exception("Erreur status HTTP"),"Le serveur a retourné une erreur"));
            	// The return still runs the finally block, so the client is shut down on every
            	// exit.
            	return;
            }
	            
		}catch(Exception e){
			// Si il y a un problème avec la methode Apache
			fireErreur(new Erreur(e,"Erreur lors de l'envois sur le serveur"));
			
		}finally{
			// This runs on success, on error status and on exception alike.
			client.getConnectionManager().shutdown();
		}
	}
}
