/*
 * Checks the XAdES signature of one document on a worker thread, warning first when the file name
 * has an archive extension. When the document carries a signature, a XAdES verification thread is
 * started and this thread polls until it finishes. Otherwise only a zero status is sent to the
 * text listener.
 */
package fonction.verifdocument;

import mellemex.Documents;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;
import mellemex.outil.signature.xades.VerifSignFile_SignThread;
import mellemex.thread.ExecThread;

import javax.swing.JOptionPane;

import ui.composent.appletaws.AppletAWS;

public class VerifDocumentXml extends ExecThread {
	
	private TextAreaListener textListener;
	
	private Documents doc;
	
	public VerifDocumentXml(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, Documents doc) throws Exception {
		
		super(threadListener, appletListener);

		this.textListener = textListener;
		this.doc = doc;
	}
	
	public void run() {
		String fichier = doc.getFichier().getName();
				// The test is case sensitive, so only the listed spellings raise the warning;
				// verification continues either way.
				if (fichier.endsWith(".zip") || fichier.endsWith(".rar") || fichier.endsWith(".7z") || fichier.endsWith(".ZIP") || fichier.endsWith(".RAR")) {
			JOptionPane.showMessageDialog(AppletAWS.frame, AppletAWS.getLang("verifdocumentsjpanel.erreur.zip"),	"Warning", JOptionPane.WARNING_MESSAGE);
		}

		if (doc.getSignature() != null) {
			try {
				Thread t = new VerifSignFile_SignThread(threadListener, appletListener, textListener, doc);
				t.start();
				// Polls with 1 ms sleeps instead of join; an interruption is reported through
				// fireErreur and polling resumes.
				while (t.isAlive()) {
					try {
						Thread.sleep(1);
					} catch(Exception e) {
						fireErreur(new Erreur(e, "Processus interrompu inopinément."));
					}
				}
			} catch (Exception e) {
				Divers.printStackTrace(e);
			}
		} else {
			// Envoi du statut au TextAreaListener
			textListener.printStatus(fichier, 0, "");
		}
	}
}
