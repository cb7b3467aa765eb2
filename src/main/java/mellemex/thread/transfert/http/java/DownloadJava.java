/*
 * Downloads one item's file over HTTP into its destination, shows progress on the panel and stores
 * the outcome on the item. run opens the connection and derives the file name when the destination
 * is a directory. It then picks memory or disk buffering through getWriteMode and copies the
 * stream, calling update for progress, and checks the MD5 when one is given. Each failure becomes
 * an Exception whose message is the reply; it is reported through fireErreur and stops the thread,
 * and the outer finally stores the reply on the item either way. taille is set in run before any
 * progress update reads it.
 */
package mellemex.thread.transfert.http.java;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.transfert.http.TransfertHttpListener;
import mellemex.outil.Divers;
import mellemex.outil.MD5;
import mellemex.outil.singleton.Singleton;
import mellemex.thread.transfert.TransfertHttpThread;
import mellemex.transfert.TransfertFiles;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;

import ui.composent.appletaws.AppletAWS;
import ui.composent.transfert.HttpJPanel;

public class DownloadJava extends TransfertHttpThread {

	private HttpJPanel panel;
	/**
	 * Human-readable total size, shown in progress labels by both update methods.
	 */
	private String taille;
	/**
	 * Item being transferred: supplies the URL, destination, expected MD5 and label, and receives
	 * the reply.
	 */
	private TransfertFiles pli;

	public DownloadJava(ExecThreadListener threadListener,
			AppletAWS_Listener listener, TransfertHttpListener httpListener,HttpJPanel panel,TransfertFiles pli) throws Exception {
		super(threadListener, listener, httpListener);
		this.panel=panel;
		this.pli=pli;
	}
	
	/**
	 * Launch transfert part
	 */
	public void run() {
		
		FileOutputStream out = null;
		InputStream in = null;
		URL url = null;
		HttpURLConnection httpConn = null;
		BufferedReader reader= null;
		String writeMemoryLimit=null;
		int coef;
		File fichier = null;
		
		try {	

			writeMemoryLimit=(String)fireGetParam("booster");
			// A missing "booster" parameter gives a factor of 4; a non-numeric value throws
			// NumberFormatException, which the outer catch reports.
			coef=(writeMemoryLimit!=null?Integer.parseInt(writeMemoryLimit):4);
			
			try {
				// Threads that lock the same singleton instance run this whole transfer one at a
				// time.
				synchronized (Singleton.getInstance()) {
					
					AppletAWS.println("Traitement du pli n° :" + pli.getNumPli());
					
					url = new URL(pli.getUrl());
					httpConn = (HttpURLConnection) url.openConnection();
					httpConn.setAllowUserInteraction(true);
					httpConn.setDoInput(true);
					httpConn.setDoOutput(true);
					httpConn.setRequestProperty("Transfer-Encoding", "chunked");
					httpConn.setDoOutput(true);
					
					// HttpURLConnection returns -1 when the length is unknown.
					Long contentLength=httpConn.getContentLengthLong();
					
					String disposition = httpConn.getHeaderField("Content-Disposition");
					taille = Divers.long2HumanSize(contentLength);
										
					in = httpConn.getInputStream();
					reader = new BufferedReader(new InputStreamReader(in));
					
					File outFile = pli.getDossier() ;
					String fileName = "";


					AppletAWS.println("\noutFile = " + outFile.getAbsolutePath());
					AppletAWS.println("disposition = " + disposition);

					// Si le chemin donne est un repertoire outFile(dossier destination) alors
					// ce dernier est complete par le nom du ficher.
					
					if (outFile.isDirectory()) {
					
					// Si disposition est renseigne, construction du nom de fichier par reperage	
					
					if (disposition != null) {
							// extraitre le nom du fichier de l'entete
							int index;
							// The check is index > 0, so a header that starts with "filename=" is
							// not parsed and leaves the name empty. The +9 skips `filename=`, the
							// value ends at the next ';' and its quotes are removed:
							// `attachment; filename="a.zip"` gives `a.zip`.
							index = disposition.indexOf("filename=");
							if (index > 0)
								fileName = disposition.substring(index + 9).split(";")[0].trim().replace("\"", "");
							} else {
								// Si disposition n'est pas rensigne, construction d'un nom de fichier aleatoire
								fileName = "archive_"+Math.round(Math.random()  * 10000000 )+".zip" ;
							}
							// ne conserver que le nom du fichier, sans chemin
							fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
							// Kept so the containment check below can compare against the original
							// folder.
							File dossier = outFile;
							// ajouter le nom du fichier pour constituer le chemin complet
							outFile = new File(outFile.getAbsolutePath()+System.getProperty("file.separator")+fileName);
							// Rejects any result outside the folder, which becomes the rights
							// error in the catch below. An empty name gives the folder path plus a
							// separator, whose canonical form is the folder itself, so it is
							// rejected too.
							if (!outFile.getCanonicalPath().startsWith(dossier.getCanonicalPath() + File.separator)) {
								throw new FileNotFoundException(outFile.getAbsolutePath());
							}
							
							
							AppletAWS.println("fileName = " + fileName+"\n");
	
					}
					
					fichier = outFile;
					AppletAWS.println("memory :"+((Long)fireGetParam("FreePhysicalMemorySize")));
					AppletAWS.println("file   :"+(((long)(contentLength)) /1024/1024 ));
															
					// Megabytes come from long division, so a 5,000,000-byte file counts as 4 and
					// an unknown length of -1 counts as 0.
					switch (getWriteMode(((Long)fireGetParam("FreePhysicalMemorySize")),((contentLength)) /1024/1024, coef)) {						
						case "memory":
							long octetsRecus = 0;
									
							try {
								
								AppletAWS.println("Mode d'écriture  : Mémoire");
								
								out = new FileOutputStream(outFile);
						
								// Lancer la copie de fichier
								panel.jProgressBarTransfert.setMaximum(100);
								byte[] bytes = new byte[1024];

								long bitTransfered = 0;

								int l;
								
								//Ecriture dans un flux memoire en attendant une aprobation pour l'ecriture sur disque
									
									ByteArrayOutputStream bos = new ByteArrayOutputStream(1000000000);
										while ((l = in.read(bytes, 0, bytes.length)) != -1) {
											
												octetsRecus+=l;
												bos.write(bytes,0,l);
												
												bitTransfered+=l;
												update(bitTransfered,contentLength);
										}
										bos.writeTo(out);										
										bos.reset();
										bos.close();
																			
									  // The break leaves the switch, so a successful memory copy
									  // never reaches the disk case.
									  break;
									
								} catch (java.lang.OutOfMemoryError e) {

									// Volume superieur a la memoire : on force l'ecriture sur le disque
									if (octetsRecus > 0)
										throw new Exception("Mémoire insuffisante : téléchargement du pli interrompu");
									if (out != null)
										out.close();
									AppletAWS.println("Mode d'écriture  : Disque");
									
									// Reopening the same path truncates anything written by the
									// first stream.
									out = new FileOutputStream(outFile);

									// Lancer la copie de fichier
									panel.jProgressBarTransfert.setMaximum(100);
									byte[] bytes = new byte[102400];

									long bitTransfered = 0;
									
									int l;
									
									ByteArrayOutputStream bos = new ByteArrayOutputStream();
										while ((l = in.read(bytes, 0, bytes.length)) != -1) {
											
												out.write(bytes,0,l);
												
												bitTransfered+=l;
										
												update(bitTransfered,contentLength);
										}
									break;
								}
						case "disk":
							
							AppletAWS.println("Mode d'écriture  : Disque");
							
							out = new FileOutputStream(outFile);
							// Lancer la copie de fichier
							panel.jProgressBarTransfert.setMaximum(100);

							byte[] bytes = new byte[50];

							long bitTransfered = 0;
							int l;
							while ((l = in.read(bytes, 0, bytes.length)) != -1) {
								out.write(bytes, 0, l);
								bitTransfered += l;
								update(bitTransfered, contentLength);
							}
							break;
					}
			
				}
			} catch (FileNotFoundException FnfE) {
				// FileNotFoundException must be caught before IOException, its superclass; both
				// end in the same rights message.
				Divers.printStackTrace(FnfE);
				throw new Exception(AppletAWS.getLang("erreurs.dlAllDCE.droits"));		
				
			} catch (MalformedURLException MuE) {
				Divers.printStackTrace(MuE);
				throw new Exception("URL de téléchargement erronée : "
							+ MuE.getMessage());
				
			} catch (IOException IoE) {
				Divers.printStackTrace(IoE);
				throw new Exception(AppletAWS.getLang("erreurs.dlAllDCE.droits"));
				
			} finally {
				// Runs even when the copy fails, so the partly written file is flushed and closed.
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null)
					in.close();
				if(reader!=null)
					reader.close();
			}
			panel.jLabelStatut.setText("Controle MD5 du pli ...");
				
			// The checksum is taken from the file just written. The comparison ignores case and is
			// skipped when the item carries no MD5.
			if (pli.getMd5()!=null && !pli.getMd5().equalsIgnoreCase(MD5.checkSumMD5(fichier))) {
				pli.setReponse(reponse);

				throw new Exception("Somme MD5 invalide pour "+ pli.getDossier());
					
			}
		
			reponse = "OK";
			
		} catch (Exception Ex) {
						
			reponse = Ex.getMessage();
			fireErreur(new Erreur(Ex, Ex.getMessage()));
			fireStop();
			
			// The finally block below still runs, storing the error message as the reply.
			return;
			
		} finally {
			pli.setReponse(reponse);
		}	
	}
	
	
	/**
	 * Connects to the given address with "https" replaced by "http" and returns the byte count
	 * available() reports, or 102,400 when it reports 0.
	 */
	@SuppressWarnings("unused")
	private int BufferAdapterBandwidth(String fileName) throws IOException {	
		HttpURLConnection httpConn = (HttpURLConnection)new URL(fileName.replace("https", "http")).openConnection();
		BufferedInputStream streamBW = new BufferedInputStream(httpConn.getInputStream());

			 AppletAWS.println("Nombre de bytes max qu'ont peut avoir :"+(streamBW.available()==0?1024*100:streamBW.available()));
		
		return streamBW.available()==0?1024*100:streamBW.available();
		
	}
	

	/**
	 * The argument is parsed as a float and truncated for display, so "42.7" shows 42%.
	 */
	public void update(Observable o, Object arg) {

		Float progress = Float.parseFloat(arg.toString());

		panel.jProgressBarTransfert.setValue(progress.intValue());
		
		panel.jProgressBarTransfert.setToolTipText(progress.intValue()+"% éffectué. Taille totale : "+taille);
		panel.jLabelStatut.setText("Taille totale : "+taille+" - "+progress.intValue()+"% éffectué.");


	}
	
	/**
	 * 
	 * @param tailleDisponible
	 * @param tailleFichier
	 * @param BOOSTER
	 * @return writeMode
	 */
	private String getWriteMode(Long tailleDisponible,Long tailleFichier,int BOOSTER ){
	
		// Chooses memory when free memory exceeds the file size times the factor: a 50 MB file
		// with factor 4 needs more than 200.
		if(tailleDisponible>tailleFichier*BOOSTER){
			
			return "memory";
						
		}else{
				return "disk";
		}
	}

	public void update(long bitsTransfered, Long totalBitToTransfer) {

		Float progress ;

		// 512 of 2048 bytes gives 25.0.
		progress = ((float) bitsTransfered / (float)totalBitToTransfer) * 100;
		
		String jLabelText="Taille totale : " + taille + " - "
				+ (progress.intValue()) + "% effectué.";
		
		/* Si disponible indiquer la valeur de libellé avant la taille du fichier.*/
		if (pli.getLibelle()!=null && !pli.getLibelle().isEmpty())
			jLabelText=pli.getLibelle() + " - "+jLabelText;

		/* Si valeur jProgressBarTransfert vaut 99% alors attente le temps de sauvegardé la copie du fichier sur disque  */
		if(panel.jProgressBarTransfert.getValue()==99){
			jLabelText = "Sauvegarde du pli dans le séquestre ...";
		}

		// With "progress" set to "5", only whole percentages such as 25 or 30 refresh the display;
		// 26 is skipped.
		if (fireGetParam("progress") != null) {
			if (progress.intValue()
					% Integer.parseInt((String) fireGetParam("progress")) == 0) {

				panel.jProgressBarTransfert.setValue(progress.intValue());
				panel.jLabelStatut.setText(jLabelText);
			}
		} else {
			panel.jProgressBarTransfert.setValue(progress.intValue());
			panel.jLabelStatut.setText(jLabelText);
		}

	}
	
	public String getReponse() {
		return reponse;
	}
}
