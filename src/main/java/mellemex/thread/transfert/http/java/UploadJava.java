/*
 * Uploads one item's file to its URL through ClientHttpRequest and checks the server's reply. run
 * sends the item fields and named parameters from fireGetParam as request parameters, attaches the
 * file content, posts, and joins the reply lines into one string. The reply is stored on the item;
 * a reply without "OK" counts as failure. Any Exception is reported through fireErreur, and any
 * Throwable stops the thread.
 */
package mellemex.thread.transfert.http.java;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.transfert.http.TransfertHttpListener;
import mellemex.outil.Divers;
import mellemex.reseau.ClientHttpRequest;
import mellemex.thread.transfert.TransfertHttpThread;
import mellemex.transfert.TransfertFiles;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;

import javax.swing.JOptionPane;

import ui.composent.appletaws.AppletAWS;
import ui.composent.transfert.HttpJPanel;
import ui.dialog.WarningTailleJVMJDialog;

public class UploadJava extends TransfertHttpThread {

	private HttpJPanel panel;
	private TransfertFiles pli;

	private String taille;

	public UploadJava(ExecThreadListener threadListener,
			AppletAWS_Listener listener, TransfertHttpListener httpListener,HttpJPanel panel,TransfertFiles pli) throws Exception {

		super(threadListener, listener, httpListener);
		this.panel=panel;
		this.pli=pli;
	}

	/**
	 * Appel par la methode start ... lancement de l'upload en Java
	 */
	@SuppressWarnings("deprecation")
	public void run() {
				
		AppletAWS.println("Upload => Java");
				
		try {
			//Calcule de la taille du pli en octet
			long bytesToSend=pli.getDossier().length();
			taille = Divers.long2HumanSize(bytesToSend);
			

			panel.jLabelStatut.setText(pli.getLibelle()+" - Taille total : "+taille);
			// The bar stays indeterminate for the whole upload, because run never calls the
			// percentage update.
			panel.jProgressBarTransfert.setIndeterminate(true);

			try {

				AppletAWS.println("Taille upload : " + taille + "\n" + pli);
				System.err.println("URL HttpRequest : Upload => Java"+pli.getUrl());
				
				ClientHttpRequest httpReq = new ClientHttpRequest(new URL(pli.getUrl()).openConnection());
				
				httpReq.setParameter("MD5", pli.getMd5());
				
				httpReq.setParameter("index", (String)fireGetParam("index.xml"));
				
				httpReq.setParameter("bordereau", (String)fireGetParam("rapport_signature.html"));
				
				// "fileUnsigned" is absent for a DCE: "0" is then sent.
				httpReq.setParameter("passerOutre", Boolean.TRUE.equals(fireGetParam("fileUnsigned")) ?  "1": "0");	//fileUnsigned	
				
				httpReq.setParameter("Type", pli.getType());
				
				httpReq.setParameter("IDM", (String)fireGetParam("IDM"));
				httpReq.setParameter("IDG", (String)fireGetParam("IDG"));
				httpReq.setParameter("IDE", (String)fireGetParam("IDE"));
				
				// For a DCE the same identifier is sent under "XML" instead of "IDR".
				if (pli.isDce())
					httpReq.setParameter("XML", pli.getIdr());
				else
					httpReq.setParameter("IDR", pli.getIdr());
				
				httpReq.setParameter("Numero", pli.getNumPli());
				httpReq.setParameter("Serveur", (String)fireGetParam("Serveur"));
				httpReq.setParameter("session", (String)fireGetParam("session"));
				httpReq.setParameter("typeUpl", "HTTP");
				
	
				try {
					httpReq.setParameter("fichier", pli.getDossier().getName(),
							new FileInputStream(pli.getDossier()));
	
				} catch (FileNotFoundException FnfE) {

					throw new Exception("Erreur d'accès au fichier "+pli.getDossier().getName());
					
				} catch (IOException IoE) {

					throw new Exception("Exception IO:" + IoE.getMessage());
					
				
				}catch(java.lang.OutOfMemoryError e){
					new WarningTailleJVMJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame),true);
					throw new Exception("La taille du fichier '"+pli.getDossier().getName()+"' est trop importante."); 
				}catch(java.lang.Throwable e){
					
					throw new Exception("Exception :" + e.getMessage());
				
				}
	
				StringWriter out = new StringWriter();
	
				InputStream responseStream = httpReq.post();
				InputStreamReader inr = new InputStreamReader(responseStream);
				BufferedReader buf = new BufferedReader(inr);
	
				String line = "";
				long linesTransfered = 0;
				try {
					// readLine drops line endings, so a reply of "OK" then "done" on two lines
					// becomes "OKdone".
					while ((line = buf.readLine()) != null) {
						out.write(line);
						linesTransfered++;
					}
				} finally {
					buf.close();
				}
				reponse = out.toString();
	
				// Stored before the check, so a rejected reply still stays on the item.
				pli.setReponse(reponse);
				
				AppletAWS.println("response = " + reponse);
				// VERIFICATION DE LA REPONSE DEPOT INITIAL
	
	
				if (reponse.indexOf("OK") == -1) {
					throw new Exception(
							"Erreur lors de l'envoi de l'enveloppe sur le serveur\n"
									+ "Message du serveur:" + reponse);

				} 
				
			} // try
			catch (MalformedURLException MuE) {

				throw new Exception("Erreur dans l'URL " + pli.getUrl() + "\n"
						+ MuE.getMessage());
			} catch (IOException IoE) {

				throw new Exception("Exception IO:" + IoE.getMessage());
			}
		} catch (Throwable e) {
			// Any Exception, including runtime exceptions such as a NullPointerException,
			// reports an error. Errors only stop the thread.
			if(e instanceof Exception){
				
				Exception ex=(Exception)e;
				fireErreur(new Erreur(ex, "Erreur lors de l'envoi sur le serveur"));
			}
			fireStop();
			
		}
	}

	/**
	 * Only refreshes the label with the item label and total size; the bar is left as it is.
	 */
	public void update(Observable o, Object arg) {
				
		panel.jLabelStatut.setText(pli.getLibelle()+" - Taille total : "+taille);

	}
	
	public void update(long bitsTransfered,long totalBitToTransfer) {
		
		Float progress;
		
		// 3 of 4 bytes gives 75.0; the bar and label are updated on every call.
		progress = ((float) bitsTransfered / (float)totalBitToTransfer) * 100;
			
		String jLabelText="Taille totale : " + taille + " - "
		+ (progress.intValue()) + "% effectué.";
		
		/* Si disponible indiquer la valeur de libellé avant la taille du fichier.*/
		if (pli.getLibelle()!=null && !pli.getLibelle().isEmpty())
			jLabelText=pli.getLibelle()+" - "+jLabelText;
		
			panel.jProgressBarTransfert.setValue(progress.intValue());
			panel.jLabelStatut.setText(jLabelText);
		

	}
	
	public String getReponse() {
		return reponse;
	}
}
