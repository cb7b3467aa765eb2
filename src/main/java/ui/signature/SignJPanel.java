/*
 * Signing step panel. Its constructor shows the step text and has an InitThread fill the inherited
 * toExec list for signing. It waits for that thread to end, sets the progress bar maximum to the
 * list size, then starts this panel's run() on a new thread. It also acts as the
 * CryptageInfoListener that stores the chosen certificate; key and crypto-tool callbacks are
 * ignored.
 */
package ui.signature;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.CryptageInfoListener;
import mellemex.outil.CryptoOutils;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.thread.InitThread;

import java.awt.Cursor;

import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.Pkcs7JPanel;

public class SignJPanel extends Pkcs7JPanel implements CryptageInfoListener {

	private Certificats certif;
	
	public SignJPanel (AppletAWS_Listener listener) {
		super(listener);
		ParserDelegator parserDelegator = new ParserDelegator();
        AppletAWS.changeEtape(AppletAWS.getLang("decryptagejpanel.etape"));
        AppletAWS.println(AppletAWS.getLang("decryptagejpanel.etape"), true);
        AppletAWS.changeAide(AppletAWS.getLang("decryptagejpanel.aide.frame"));
        
        jButtonEnd.setEnabled(false);
        
        jProgressBar.setValue(0);
    	try {
    		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    		AppletAWS.println("signature du fichier ...");  
        	InitThread init = InitThread.getInstance(this, listener, this, null, this);
    		init.setVecteur(toExec);
        	init.init(InitThread.SIGN_THREAD);
        	// Busy-waits in steps of 10 ms on the calling thread, so toExec is read back only
        	// after initialisation has ended.
        	while(init.isAlive()) {
	    		try {
	    			Thread.sleep(10);
				} catch (Exception e){
					Divers.printStackTrace(e);
				}
        	}
        	toExec = init.getVecteur();
        	// One progress step per queued entry; for example, 4 entries give a maximum of 4.
        	jProgressBar.setMaximum(toExec.size());
    		Thread start=new Thread(this);
    		start.start();
    		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    	} catch (Exception e) {
    		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    		// The failure is recorded in the inherited erreurs list instead of being thrown, so
    		// the panel is still built.
    		erreurs.add(new Erreur(e));
    	}
	}

	@Override
	public void changeCertificatAcheteur(Certificats certif) {
		AppletAWS.println("Certificat selectionne :\n"+certif);
		// Returned as-is by getCertificatAcheteur; each later call replaces it.
		this.certif = certif;
	}

	@Override
	public Certificats getCertificatAcheteur() {
		return certif;
	}

	@Override
	public void changeCryptoOutils(CryptoOutils outils) {}

	@Override
	public void changeCleCryptage(byte[] cle) {}

}
