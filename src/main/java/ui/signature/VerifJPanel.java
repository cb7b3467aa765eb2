/*
 * Signature verification step panel. Its constructor has an InitThread build the inherited toExec
 * list for verification and polls every millisecond until that thread ends. It then sets the
 * progress bar maximum to the list size and starts this panel's run() on a new thread.
 */
package ui.signature;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.thread.InitThread;

import java.awt.Cursor;

import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.Pkcs7JPanel;

public class VerifJPanel extends Pkcs7JPanel {
	private static final long serialVersionUID = 1L;
	
	
	public VerifJPanel(AppletAWS_Listener listener) {
		super(listener);
		ParserDelegator parserDelegator = new ParserDelegator();
		jLabel1.setText(AppletAWS.getLang("verifjpanel.label"));
        jButtonEnd.setEnabled(false);
        jProgressBar.setValue(0);
    	try {
    		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	// Unlike the signing panel, no certificate listener is passed; null takes that
        	// position.
        	InitThread init = InitThread.getInstance(this, listener, null, null, this);
    		init.setVecteur(toExec);
        	init.init(InitThread.VERIFSIGN_THREAD);
        	while(init.isAlive()) {
	    		try {
	    			Thread.sleep(1);
				} catch (Exception e){
					Divers.printStackTrace(e);
				}
        	}
        	toExec = init.getVecteur();
        	
    		jProgressBar.setMaximum(toExec.size());
    		Thread start=new Thread(this);
    		start.start();
    		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    	} catch (Exception e) {
    		// The failure is recorded in erreurs instead of being thrown, and the cursor is reset
    		// either way.
    		erreurs.add(new Erreur(e));
    		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    	}
	}
	
}
