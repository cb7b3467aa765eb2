package fonction.testconfig;

import aws.apache.http.HttpResponse;
import aws.apache.http.client.HttpClient;
import aws.apache.http.client.methods.HttpGet;
import aws.apache.http.client.methods.HttpPost;
import aws.apache.http.entity.mime.HttpMultipartMode;
import aws.apache.http.entity.mime.MultipartEntity;
import aws.apache.http.entity.mime.content.ContentBody;
import aws.apache.http.entity.mime.content.FileBody;
import aws.apache.http.impl.client.DefaultHttpClient;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.TestThreadListener;
import mellemex.outil.Divers;
import mellemex.outil.MD5;
import mellemex.reseau.ClientHttpRequest;
import mellemex.thread.TestThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;

import ui.composent.appletaws.AppletAWS;
import ui.dialog.WarningTailleJVMJDialog;

/**
 * Runs three server checks in order: reading a page, downloading a file with an MD5 check, and
 * uploading a file. Each step tries the Apache client first and falls back to java.net. Once a
 * fallback happens, the remaining steps use java.net only.
 */
public class TransfertHTTP	extends TestThread{
	
	private HttpClient httpClient = new DefaultHttpClient();
	private HttpGet getMethod;
	private HttpPost postMethod;
	
	private HttpResponse reponsehttp;
	
	private String url;
	private String reponse = new String();
	private URL urlConnexion;
	
	/**
	 * Set to false by any fallback. Every later step reads it to choose between the Apache and
	 * java.net paths.
	 */
	private boolean useApacheMethod = true;
	/**
	 * Set to false only when the java.net fallback of a step fails. When false, no further step
	 * runs.
	 */
	private boolean continu = true;
	
	
	
	/*
	* Constructor
	*/
	public TransfertHTTP(TestThreadListener testListener, AppletAWS_Listener appletListener)	throws Exception{
		// The parameter and display callbacks used below come from the parent, so this call must
		// stay first.
		super(testListener,appletListener);
		// URL de la page de test
		url = (String)fireGetParam("urlAffichage");
		
		// Both requests target the urlAffichage address read just above.
		getMethod = new HttpGet(url);
		getMethod.setHeader("User-Agent", "Mozilla/4.0 (Windows XP 5.1) Java/"+System.getProperty("java.version"));

		postMethod = new HttpPost(url);
		postMethod.setHeader("User-Agent", "Mozilla/4.0 (Windows XP 5.1) Java/"+System.getProperty("java.version"));
		
	}
	
	
	/*
	* Test de la transfert HTTP
	*/
	public void run(){
		
		// Début du test de communication http
		AppletAWS.println("-------------------------------------\n");
		fireAffiche("Test de communication avec le serveur : ");
		AppletAWS.println("url : "+url+"\n");
		
		// Methode de communication via Apache Commons
		AppletAWS.println("Method Apache\n");
		
		// creation de l'objet chaine de caractere pour la réponse
		StringWriter writer = new StringWriter();
		String line = "";
		try{
			// execution de la requete Methode GET
	        reponsehttp = this.httpClient.execute(this.getMethod);
	        int statusCode = reponsehttp.getStatusLine().getStatusCode();
	        // récupération du flux en entrée (reponse)
	        InputStream in = reponsehttp.getEntity().getContent();
	        // écriture dans un flux en sortie + convertion de l'encondage
	        InputStreamReader streamReader = new InputStreamReader(in);
	        BufferedReader buffer = new BufferedReader(streamReader);
	        // readLine drops line terminators, so lines are joined with nothing between them. For
	        // example, "A\nB" becomes "AB".
	        while(null != (line = buffer.readLine())){
	        	writer.write(line);
	        }
	        // conversion vers une chaine de caractère de la réponse
	        this.reponse = writer.toString();
	        buffer.close();
	        AppletAWS.println("response = " + statusCode + " - " + this.reponse);
	        // ##### Vérification de la réponse #####
	        // - si le status code de la réponse est différent de 200 ( c'est que le serveur n'as pas retourné HTTP_OK)
	        if(statusCode != 200){
	        	// A non-200 status is thrown on purpose so that the catch below retries the same
	        	// page through java.net.
	        	throw new Exception("Erreur status HTTP");
	        }
	        fireAffiche("OK\n");
		}catch(Exception e){
			// Si il y a un problème avec la methode Apache
			AppletAWS.println(e);
			
			// The java.net path sends no custom User-Agent header.
			AppletAWS.println("\nMethod Java\n");
			// passage de la boolean pour utiliser uniquement la methode basique JAVA
			useApacheMethod = false;
			// ##### Connextion basique #####
			try {
				// création de l'URL
            	URL urlConexion = new URL(url);
            	// ouverture du flux
            	InputStream in = urlConexion.openStream();
            	// écriture dans un flux en sortie + convertion de l'encondage
				InputStreamReader streamReader = new InputStreamReader(in);
				BufferedReader buffer = new BufferedReader(streamReader);
				// writer is not reset here, so reponse holds any body read by the Apache attempt
				// followed by this one.
				while(null != (line = buffer.readLine())){
					writer.write(line);
				}
				this.reponse = writer.toString();
				buffer.close();
				AppletAWS.println("response = "+this.reponse);
			} catch (Exception e1){
				// Only a failure of both methods stops the download and upload steps.
				this.continu = false;
				fireErreur(new Erreur(e1,"Erreur lors de la consultation d'une page depuis le serveur"));
			}
			
			// Fin de test de la communication http
		}finally{
			// Runs on both success and failure, and releases the connections held by httpClient.
			httpClient.getConnectionManager().shutdown();
			AppletAWS.println("-------------------------------------\n");
		}
		
		// The Apache branch runs only when the page test succeeded without a fallback.
		if(this.continu && this.useApacheMethod){
			// ##########################################
			// ##########################################
			
			// Test pour lecture d'un fichier sur le serveur (réception)
			fireAffiche("Test de téléchargement depuis le serveur : ");
			
			// Any exception escaping this block, including one from createTempFile, lands in the
			// catch at the end. That catch does not clear continu, so the upload still runs.
			try{
				// création du fichier temporaire pour l'écriture
				File outFile = File.createTempFile("test", ".txt");
				url =  (String)fireGetParam("urlDownload");
				String md5 = (String)fireGetParam("md5Download");
				AppletAWS.println("url de téléchargement : "+url+"\nHash du fichier sur le serveur : "+md5);
	            
				httpClient = new DefaultHttpClient();
				getMethod = new HttpGet(url);
				// If the http.agent property is unset, string concatenation makes this header
				// begin with the text "null".
				getMethod.setHeader("User-Agent",(System.getProperty("http.agent") + " Java/" + System.getProperty("java.version")));
				
				try {
					// execution de la requete Methode GET
					reponsehttp = this.httpClient.execute(this.getMethod);
					int statusCode = reponsehttp.getStatusLine().getStatusCode();
					InputStream in = reponsehttp.getEntity().getContent();
					
					// The body is saved to the file only on 200. Any other status is read as text
					// and logged instead.
					if(statusCode == 200){	// HTTP_OK == 200

						// Le serveur a bien récu la demande
						byte[] b = new byte[1024];;
						OutputStream out = new FileOutputStream(outFile);
		
						try{
							int len;
							// read returns -1 at end of stream, and only len bytes are valid. For
							// example, 2500 bytes arrive as 1024, 1024 and 452.
							while((len = in.read(b)) != -1){
								out.write(b, 0, len);
							}
						}finally{
							out.close();
							in.close();
						}
						
						// The comparison ignores case, so an upper- or lower-case hex digest from
						// the parameters both match.
						if (md5.equalsIgnoreCase(MD5.checkSumMD5(outFile))){
							fireAffiche("OK\n");
						}else{
							// An MD5 mismatch is reported but continu stays true, so the upload
							// still runs.
							fireErreur(new Erreur(new Exception("Different MD5"),"Les chaine de controle MD5 du fichier n'est pas correct."));
						}
					}else{
						// Le serveur a retourné une erreur (status_code)
						// Retranscription de la requete
						writer = new StringWriter();
						// Lecture de la reponse
						// écriture dans un flux en sortie + convertion de l'encondage
				        InputStreamReader streamReader = new InputStreamReader(in);
				        BufferedReader buffer = new BufferedReader(streamReader);
				        line = "";
				        while(null != (line = buffer.readLine())){
				        	writer.write(line);
				        }
				        reponse = writer.toString();
						// Retour un message explicite
						AppletAWS.println("response = " + statusCode + " - " + this.reponse);
						// A non-200 status is reported without a java.net retry, and continu stays
						// true.
						fireErreur(new Erreur(new Exception("Erreur status HTTP"),"Le serveur a retourné une erreur"));
					}
									
				}catch(Exception e){
					// ##### Connextion basique #####
					AppletAWS.println(e);
					
					// Any exception from the Apache download, including a failed MD5 computation,
					// is retried through java.net.
					AppletAWS.println("\nMethod Java\n");
					// passage de la boolean pour utiliser uniquement la methode basique JAVA
					useApacheMethod = false;
					// ##### Connextion basique #####
					try{
						// ##### INIT #####
						OutputStream out = null;
						try {
							// FileOutputStream truncates, so the retry rewrites the temp file from
							// the start.
							out = new FileOutputStream(outFile);
						} catch (FileNotFoundException e1){
							// Errors are rewrapped so the catch below reports them as a download
							// error.
							throw new Exception ("Erreur d'écriture du fichier "+outFile.getAbsolutePath());
						}
						
						InputStream in = null;
						try {
							urlConnexion = new URL(url);
							in = urlConnexion.openStream();
	
							byte[] buf = new byte[2048];
							int l;
							while((l = in.read(buf, 0, buf.length)) != -1) {
								out.write(buf, 0, l);
							}
							out.flush();
							out.close();
							in.close();
						} catch (MalformedURLException e1){
							throw new Exception ("URL erronée:"+e1.getMessage());
						} catch (IOException e1){
							throw new Exception ("Exception IO:"+e1.getMessage());
						} finally {
							out.close();
							if (in != null) in.close();
						}
						
						if (md5.equalsIgnoreCase(MD5.checkSumMD5(outFile))){
							fireAffiche("OK\n");
						}else{
							fireErreur(new Erreur(new Exception("Different MD5"),"Les chaine de controle MD5 du fichier n'est pas correct."));
						}
						
					}catch(Exception ex){
						// Only a failure of this fallback stops the upload step.
						this.continu = false;
						fireErreur(new Erreur(ex,"Erreur lors du téléchargement depuis le serveur"));
					}
					
				}finally{
					// Fermeture des connexions actives
					httpClient.getConnectionManager().shutdown();
					
					AppletAWS.println("-------------------------------------\n");
				}
				
				outFile.delete();
			} catch(Exception io){
				fireErreur(new Erreur(io,"Impossible de créer le fichier temporaire de reception"));
			}
			
			// ##########################################
			// ##########################################
			
			if(this.continu && this.useApacheMethod){
				// Test pour l'envoi d'un fichier sur le serveur (envoi)
				fireAffiche("Test de chargement de fichier sur le serveur : ");
				httpClient = new DefaultHttpClient();
				url = (String)fireGetParam("urlUpload");
				postMethod = new HttpPost(url);
				postMethod.setHeader("User-Agent", "Mozilla/4.0 (Windows XP 5.1) Java/"+System.getProperty("java.version"));
				AppletAWS.println("url de chargement : "+url);
				reponse = new String();
				// Test de la récupréation du fichier d'envois
				File upFile = fireGetFichier();
				
				try{
					// The part name "fichier" is the form field name the server receives.
					MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					ContentBody cbFile = new FileBody(upFile);
					mpEntity.addPart("fichier", cbFile);
		            
		            postMethod.setEntity(mpEntity);
		            // execution de la requete Methode POST
		            reponsehttp = this.httpClient.execute(this.postMethod);
		            
		            int statusCode = reponsehttp.getStatusLine().getStatusCode();
		            InputStream in = null;
		            in = reponsehttp.getEntity().getContent();
	                
		            writer = new StringWriter();
		            // écriture dans un flux en sortie + convertion de l'encondage
			        InputStreamReader streamReader = new InputStreamReader(in);
			        BufferedReader buffer = new BufferedReader(streamReader);
			        line = "";
			        while(null != (line = buffer.readLine())){
			        	writer.write(line);
			        }
			        reponse = writer.toString();
	                AppletAWS.println("response = " + statusCode + " - " + this.reponse);
	                // Verification de la réponse du serveur
	                // - Si le status code HTTP est égal à 200 c'est que tout c'est bien passer pour le serveur
	                
	                if(statusCode == 200){
	                	fireAffiche("OK\n");
	                }else{
	                	fireErreur(new Erreur(new Exception("Erreur status HTTP"),"Le serveur a retourné une erreur"));
	                }
	    	            
				}catch(Exception e){
					// Si il y a une erreur avec la methode Apache
					AppletAWS.println(e);
					
					// Uploads that failed through Apache are retried once through
					// ClientHttpRequest.
					AppletAWS.println("\nMethod Java\n");
					// passage de la boolean pour utiliser uniquement la methode basique JAVA
					useApacheMethod = false;
					// récupération de la taille du fichier
					long bytesToSend = upFile.length();
					String taille = Divers.long2HumanSize(bytesToSend);
					// Traitement par URL
					try {
						try {
							AppletAWS.println("Taille upload : "+taille+"\n"+upFile.getPath());
							// Création de l'URL
			            	urlConnexion = new URL(url);
			            	// Création de la requete HTTP
			                ClientHttpRequest httpReq = new ClientHttpRequest(urlConnexion.openConnection());
			                
			                // Récupération du fichier à envoyer
			                try {
								// Errors raised while attaching the file are turned into a plain
								// Exception so the outer catch reports them as an upload error.
								httpReq.setParameter("fichier", upFile.getName(), new FileInputStream(upFile));
							} catch (FileNotFoundException e1) {
								throw new Exception("Erreur d'accès au fichier "+upFile.getName());
							} catch (IOException e1) {
								throw new Exception("Exception IO:"+e1.getMessage());
							} catch (OutOfMemoryError e1){
								// The dialog is built only for its side effect, so the variable is
								// never read.
								@SuppressWarnings("unused")
								WarningTailleJVMJDialog warning = 
									new WarningTailleJVMJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame),true);
								throw new Exception ("La taille du fichier '"+upFile.getName()+"' est trop importante.");
							} catch (Throwable e1){
								throw new Exception ("Exception :"+e1.getMessage());
							}
			                writer = new StringWriter();
			                //récupération du flux en entrée (reponse)
			                InputStreamReader streamReader = new InputStreamReader(httpReq.post());
			                BufferedReader buffer = new BufferedReader(streamReader);
					        while ((line = buffer.readLine()) != null) {
					        	writer.write(line);
					        }
			                buffer.close();
					        this.reponse = writer.toString();
			                AppletAWS.println("response = "+this.reponse);
			                // Verification de la réponse du serveur
			                if(this.reponse.indexOf("OK") == -1){
			                	throw new Exception("Erreur lors de l'envoi de l'enveloppe sur le serveur\nMessage du serveur:"+this.reponse);
			                }
			                fireAffiche("OK\n");
						}catch (MalformedURLException e1){
							throw new Exception ("Erreur dans l'URL "+url+"\n"+e1.getMessage());
						} catch (IOException e1){
							throw new Exception ("Exception IO:"+e1.getMessage());
						}
					}catch(Exception ex){
						// A failed fallback upload sets continu to false and reports the error.
						this.continu = false;
						fireErreur(new Erreur(ex,"Erreur lors de l'envois sur le serveur"));
					}
					
				}finally{
					// Fermeture des connexions actives
					httpClient.getConnectionManager().shutdown();
					
					AppletAWS.println("-------------------------------------\n");
				}
			}else if(this.continu && !this.useApacheMethod){
				// Test pour l'envoi d'un fichier sur le serveur (envoi)
				url = (String)fireGetParam("urlUpload");
				AppletAWS.println("url de chargement : "+url);
				reponse = new String();
				// Test de la récupréation du fichier d'envois
				File upFile = fireGetFichier();
				// récupération de la taille du fichier
				long bytesToSend = upFile.length();
				String taille = Divers.long2HumanSize(bytesToSend);
				// Traitement par URL
				try {
					try {
						AppletAWS.println("Taille upload : "+taille+"\n"+upFile.getPath());
						// Création de l'URL
		            	urlConnexion = new URL(url);
		            	// Création de la requete HTTP
		                ClientHttpRequest httpReq = new ClientHttpRequest(urlConnexion.openConnection());
		                
		                // Récupération du fichier à envoyer
		                try {
							httpReq.setParameter("fichier", upFile.getName(), new FileInputStream(upFile));
						} catch (FileNotFoundException e1) {
							throw new Exception("Erreur d'accès au fichier "+upFile.getName());
						} catch (IOException e1) {
							throw new Exception("Exception IO:"+e1.getMessage());
						} catch (OutOfMemoryError e1){
							@SuppressWarnings("unused")
							WarningTailleJVMJDialog warning = 
								new WarningTailleJVMJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame),true);
							throw new Exception ("La taille du fichier '"+upFile.getName()+"' est trop importante.");
						} catch (Throwable e1){
							throw new Exception ("Exception :"+e1.getMessage());
						}
		                // The same rule applies here: success is judged by "OK" in the body, not
		                // by the status code.
		                writer = new StringWriter();
		                //récupération du flux en entrée (reponse)
		                InputStreamReader streamReader = new InputStreamReader(httpReq.post());
		                BufferedReader buffer = new BufferedReader(streamReader);
				        while ((line = buffer.readLine()) != null) {
				        	writer.write(line);
				        }
		                buffer.close();
				        this.reponse = writer.toString();
		                AppletAWS.println("response = "+this.reponse);
		                // Verification de la réponse du serveur
		                if(this.reponse.indexOf("OK") == -1){
		                	throw new Exception("Erreur lors de l'envoi de l'enveloppe sur le serveur\nMessage du serveur:"+this.reponse);
		                }
		                fireAffiche("OK\n");
					}catch (MalformedURLException e1){
						throw new Exception ("Erreur dans l'URL "+url+"\n"+e1.getMessage());
					} catch (IOException e1){
						throw new Exception ("Exception IO:"+e1.getMessage());
					}
				}catch(Exception ex){
					this.continu = false;
					fireErreur(new Erreur(ex,"Erreur lors de l'envois sur le serveur"));
				}
			}
		// ##########################################
		// ##########################################
		}else if(this.continu && !this.useApacheMethod){
			// Test pour lecture d'un fichier sur le serveur (réception)
			fireAffiche("Test de téléchargement depuis le serveur : ");
			
			try{
				// création du fichier temporaire pour l'écriture
				File outFile = File.createTempFile("test", ".txt");
				url =  (String)fireGetParam("urlDownload");
				String md5 = (String)fireGetParam("md5Download");
				AppletAWS.println("url de téléchargement : "+url+"\nHash du fichier sur le serveur : "+md5);
				
				// useApacheMethod is already false on this branch.
				AppletAWS.println("\nMethod Java\n");
				// passage de la boolean pour utiliser uniquement la methode basique JAVA
				useApacheMethod = false;
				// ##### Connextion basique #####
				try{
					// ##### INIT #####
					OutputStream out = null;
					try {
						out = new FileOutputStream(outFile);
					} catch (FileNotFoundException e1){
						throw new Exception ("Erreur d'écriture du fichier "+outFile.getAbsolutePath());
					}
					
					InputStream in = null;
					try {
						urlConnexion = new URL(url);
						in = urlConnexion.openStream();

						byte[] buf = new byte[2048];
						int l;
						while((l = in.read(buf, 0, buf.length)) != -1) {
							out.write(buf, 0, l);
						}
						out.flush();
						out.close();
						in.close();
					} catch (MalformedURLException e1){
						throw new Exception ("URL erronée:"+e1.getMessage());
					} catch (IOException e1){
						throw new Exception ("Exception IO:"+e1.getMessage());
					} finally {
						out.close();
						if (in != null) in.close();
					}
					
					// A mismatch is reported without clearing continu, so the upload below still
					// runs.
					if (md5.equalsIgnoreCase(MD5.checkSumMD5(outFile))){
						fireAffiche("OK\n");
					}else{
						fireErreur(new Erreur(new Exception("Different MD5"),"Les chaine de controle MD5 du fichier n'est pas correct."));
					}
					
				}catch(Exception ex){
					this.continu = false;
					fireErreur(new Erreur(ex,"Erreur lors du téléchargement depuis le serveur"));
				}
				
				outFile.delete();
			} catch(Exception io){
				// A temp file failure does not clear continu, so the upload still runs.
				fireErreur(new Erreur(io,"Impossible de créer le fichier temporaire de reception"));
			}
			
			// continu is false here only if the download through java.net failed.
			if(this.continu){
				// Test pour l'envoi d'un fichier sur le serveur (envoi)
				url = (String)fireGetParam("urlUpload");
				AppletAWS.println("url de chargement : "+url);
				reponse = new String();
				// Test de la récupréation du fichier d'envois
				File upFile = fireGetFichier();
				// récupération de la taille du fichier
				long bytesToSend = upFile.length();
				String taille = Divers.long2HumanSize(bytesToSend);
				// Traitement par URL
				try {
					try {
						AppletAWS.println("Taille upload : "+taille+"\n"+upFile.getPath());
						// Création de l'URL
		            	urlConnexion = new URL(url);
		            	// Création de la requete HTTP
		                ClientHttpRequest httpReq = new ClientHttpRequest(urlConnexion.openConnection());
		                
		                // Récupération du fichier à envoyer
		                try {
							httpReq.setParameter("fichier", upFile.getName(), new FileInputStream(upFile));
						} catch (FileNotFoundException e1) {
							throw new Exception("Erreur d'accès au fichier "+upFile.getName());
						} catch (IOException e1) {
							throw new Exception("Exception IO:"+e1.getMessage());
						} catch (OutOfMemoryError e1){
							@SuppressWarnings("unused")
							WarningTailleJVMJDialog warning = 
								new WarningTailleJVMJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame),true);
							throw new Exception ("La taille du fichier '"+upFile.getName()+"' est trop importante.");
						} catch (Throwable e1){
							throw new Exception ("Exception :"+e1.getMessage());
						}
		                writer = new StringWriter();
		                //récupération du flux en entrée (reponse)
		                InputStreamReader streamReader = new InputStreamReader(httpReq.post());
		                BufferedReader buffer = new BufferedReader(streamReader);
				        while ((line = buffer.readLine()) != null) {
				        	writer.write(line);
				        }
		                buffer.close();
				        this.reponse = writer.toString();
		                AppletAWS.println("response = "+this.reponse);
		                // Verification de la réponse du serveur
		                if(this.reponse.indexOf("OK") == -1){
		                	throw new Exception("Erreur lors de l'envoi de l'enveloppe sur le serveur\nMessage du serveur:"+this.reponse);
		                }
		                fireAffiche("OK\n");
					}catch (MalformedURLException e1){
						throw new Exception ("Erreur dans l'URL "+url+"\n"+e1.getMessage());
					} catch (IOException e1){
						throw new Exception ("Exception IO:"+e1.getMessage());
					}
				}catch(Exception ex){
					this.continu = false;
					fireErreur(new Erreur(ex,"Erreur lors de l'envois sur le serveur"));
				}
			}
		}
	}
}
