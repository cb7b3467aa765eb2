/*
 * Runs the signature test: the library check comes first and, only if it passes, the test file
 * from the listener is loaded, a certificate is chosen in the selection dialog, and a PKCS7
 * document signing thread is run to completion. Every failure, including a Java Error, is turned
 * into an Erreur for the test listener.
 */
package fonction.testconfig;

import mellemex.Documents;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.SelectCertifListener;
import mellemex.listener.TestThreadListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.signature.pkcs7.SignDocument_SignThread;
import mellemex.test.TestConfig;
import mellemex.thread.TestThread;

import java.io.File;

import javax.swing.JOptionPane;

import ui.composent.appletaws.AppletAWS;
import ui.dialog.SelectCertifJDialog;

public class Signature extends TestThread implements SelectCertifListener {
	
	private Certificats certif;
	
	public Signature(TestThreadListener testListener,AppletAWS_Listener appletListener) throws Exception {
		super(testListener,appletListener);
	}
	
	@Override
	public void certificatSelected(Certificats certificats) {
		// certif is only set here, by the dialog's callback; run fails with an Erreur if it is
		// still null after the dialog is created.
		this.certif = certificats;
	}
	@Override
	public void run() {
		boolean continu = true;
		
		// ___ TEST BOUNCYCASTLE   __________________________________________________________________________
		try {
			this.fireAffiche("Test des librairies : ");
			TestConfig.bouncycastle();
			this.fireAffiche("OK\n");
			
		} catch (Erreur e) {
			continu = false;
			e.setMessage(e.getMessage()+"\nLe test de signautre ne sera pas effectué");
			this.fireErreur(e);
		}
	
		if(continu){
			
		this.fireAffiche("Test de signature : ");
		try {
			
			File test = this.fireGetFichier();
			Documents doc = new Documents(test);
			
			
			new SelectCertifJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame),this,appletListener);
			if(certif == null) throw new Erreur(new Exception("ceritficats null"),"Aucun certificats sélectionner.");
			
			// The signing thread gets no text area listener; run polls every millisecond until it
			// ends, then reports OK.
			Thread t1 = new SignDocument_SignThread(this.threadListener,appletListener,null,doc,certif);
			t1.start();
			while ( t1.isAlive() ) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					Divers.printStackTrace(e);
				}
			}
			this.fireAffiche("OK\n");
		} catch (Error e) {
			this.fireAffiche("Erreur detecté\n");
			this.fireErreur(new Erreur(new Exception(e),e.getMessage()));
		} catch (Erreur e) {
			this.fireErreur(e);
		}catch (Exception e) {
			this.fireErreur(new Erreur(e,e.getMessage()));
		}
		}
	}
}
