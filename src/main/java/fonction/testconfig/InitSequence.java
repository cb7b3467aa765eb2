/*
 * Asks the user to pick a test file for the later signature tests and hands it to the test
 * listener with fireSetFichier. The chooser reopens until the selection is a visible regular file
 * of at most 1048576 bytes from which a Documents can be built.
 */
package fonction.testconfig;

import mellemex.Documents;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.TestThreadListener;
import mellemex.outil.Divers;
import mellemex.thread.TestThread;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import ui.composent.appletaws.AppletAWS;

public class InitSequence extends TestThread{
	
	public InitSequence(TestThreadListener testListener,AppletAWS_Listener appletListener) throws Exception {
		super(testListener,appletListener);
	}
	
	public void run(){
		JOptionPane.showMessageDialog(AppletAWS.frame,AppletAWS.getLang("test.signature.selection_fichier"),"Rapport d'erreur", JOptionPane.INFORMATION_MESSAGE);
		
		File select = null;
		Documents doc = null;
		 // Create a file chooser
		JFileChooser chooser = new JFileChooser();
		
		try {
			// Cancelling the dialog leaves select null, so the chooser simply opens again; only an
			// acceptable file or an exception ends the loop.
			while(select == null || select.length()>1048576L){
				
				// Show open dialog
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				int returnVal = chooser.showOpenDialog(AppletAWS.frame);
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					AppletAWS.println("Vous avez sélectionné le fichier : "+ chooser.getSelectedFile().getName()
				    );
					select = chooser.getSelectedFile();
					// Nettoie les fichier caché
					if(select.isHidden() || !select.isFile()){
						select = null;
						continue;
					}
					// An unreadable file is reported and another one is asked for.
					try {
						doc = new Documents(select);
					} catch (Exception e) {
						Divers.printStackTrace(e);
						// The error is sent with true as its second argument and select is reset,
						// so the loop asks again.
						this.fireErreur(new Erreur(e, "Le fichier de test \"" + select.getName() + "\" est illisible."), true);
						select = null;
					}
				}
			}
		} catch (Exception e) {
			Divers.printStackTrace(e);
		}
		
		this.fireSetFichier(select);
	}
}
