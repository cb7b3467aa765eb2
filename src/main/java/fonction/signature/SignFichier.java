/*
 * Signs one file with the certificate already held by the encryption info listener, choosing
 * between PAdES, XAdES and CAdES signing threads. The choice comes from the optional SignMethod
 * parameter, or from the file extension when that parameter is absent. A PDF gets PAdES only if it
 * opens and is neither encrypted nor decrypted. The chosen signing thread is started and this
 * thread waits for it, so run returns only after signing ends.
 */
package fonction.signature;

import SecureBlackbox.PDF.TElPDFDocument;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.CryptageInfoListener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.signature.pades.PADES;
import mellemex.outil.signature.pades.SignFile_SignThread;
import mellemex.thread.CryptageThread;
import mellemex.thread.SignThread;

import java.io.File;

import ui.composent.appletaws.AppletAWS;

public class SignFichier extends CryptageThread{
	private File fichier ;
	private TextAreaListener textListener;
	
	public SignFichier(ExecThreadListener threadListener, AppletAWS_Listener appletListener, CryptageInfoListener cryptListener,TextAreaListener textListener,File fichier) throws Exception {
		super(threadListener, appletListener, cryptListener);
		this.textListener = textListener;
		this.fichier = fichier;
	}
	public void run(){
		try {
			Certificats certif = fireGetCertificatAcheteur();
			// rename is passed unchanged to every signing thread and is always true here.
			boolean rename = true;
			SignThread t = null;
			if(fireParamExist("SignMethod")){
				String signMethod = (String)fireGetParam("SignMethod");
				AppletAWS.println("Type de signature demandé = "+signMethod);
				boolean padesPossible = false;
				if(signMethod.equals("PAdES")){
					TElPDFDocument pdfDoc = null;
					try{
						pdfDoc = PADES.openPDF(this.fichier);
						// A PDF that fails to open leaves padesPossible false, so the file still
						// gets a signature of another type instead of an error.
						padesPossible = pdfDoc.getOpened() && !pdfDoc.getEncrypted() && !pdfDoc.getDecrypted();
					}catch(Exception e){
						Divers.printStackTrace(e);
					}finally{
						PADES.closePDF(pdfDoc);
					}
				}
				// When PAdES was asked but is not possible, signMethod is "PAdES", the XAdES test
				// fails and the file falls through to CAdES; any value other than PAdES or XAdES
				// also gives CAdES.
				if(padesPossible){
					AppletAWS.println("Signature PAdES.");
					t = new SignFile_SignThread(threadListener, appletListener,textListener,fichier,certif,rename);
				}else if(signMethod.equals("XAdES")){
					AppletAWS.println("Signature XAdES.");
					t = new mellemex.outil.signature.xades.SignFile_SignThread(threadListener, appletListener,textListener,fichier,certif,rename);
				}else{
					AppletAWS.println("Signature CAdES.");
					t = new mellemex.outil.signature.cades.SignFile_SignThread(threadListener, appletListener,textListener,fichier,certif,rename);
				}
			}else{
				AppletAWS.println("Aucun type de signature spécifié.");
				if(fichier.getName().toLowerCase().endsWith(".pdf")){
					TElPDFDocument pdfStream = PADES.openPDF(fichier);
					if(pdfStream.getOpened() && !pdfStream.getEncrypted() && !pdfStream.getDecrypted()){
						AppletAWS.println("Signature PAdES.");
						t = new SignFile_SignThread(threadListener, appletListener,textListener,fichier,certif,rename);
					}else{
						AppletAWS.println("Fichier PDF encrypté OU impossible à signer en PAdES ==> signature CAdES.");
						t = new mellemex.outil.signature.cades.SignFile_SignThread(threadListener, appletListener,textListener,fichier,certif,rename);
					}
					if(pdfStream!=null){pdfStream.close(false);}
				}else{
					AppletAWS.println("Signature CAdES.");
					t = new mellemex.outil.signature.cades.SignFile_SignThread(threadListener, appletListener,textListener,fichier,certif,rename);
				}
			}
			t.start();
			// Polling with 1 ms sleeps keeps run blocked until the signing thread ends; an
			// interrupt is reported but the wait goes on.
			while (t.isAlive()) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					this.fireErreur(new Erreur(e,"Processus interrompu inopinément."));
				}
			}
		}catch (Exception e) {
			Divers.printStackTrace(e);
			this.fireErreur(new Erreur(e,"Signature impossible."));
		}
	}
}
