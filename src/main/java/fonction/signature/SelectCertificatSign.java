/*
 * Lets the user pick a signing certificate on a worker thread: run opens the certificate selection
 * dialog with this object as its listener, and when the dialog reports a choice through
 * certificatSelected the certificate is forwarded to the encryption info listener with
 * fireCertificatAcheteur.
 */
package fonction.signature;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.CryptageInfoListener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.SelectCertifListener;
import mellemex.outil.certificat.Certificats;
import mellemex.thread.CryptageThread;

import javax.swing.JOptionPane;

import ui.composent.appletaws.AppletAWS;
import ui.dialog.SelectCertifJDialog;

public class SelectCertificatSign extends CryptageThread implements SelectCertifListener{
									 
	public SelectCertificatSign(ExecThreadListener threadListener, AppletAWS_Listener appletListener,CryptageInfoListener cryptListener) throws Exception {
		super(threadListener, appletListener, cryptListener);
	}
	public void run(){		
		new SelectCertifJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame),this,appletListener);
	}
	@Override
	public void certificatSelected(Certificats certificats) {
		fireCertificatAcheteur(certificats);
	}
}
