/*
 * Runs a queue of prepared threads strictly one at a time, off the event thread, then passes the
 * panel its finish message on the event thread.
 */
package ui.dce.swingworker;

import mellemex.outil.Divers;

import java.util.ArrayList;

import javax.lang.model.type.NullType;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ui.composent.appletaws.AppletAWS;
import ui.dce.CompactageJPanel;

public class CompactageSwingWorker extends SwingWorker<NullType, NullType>{

	/**
	 * Composant sur lequel on dessine.
	 */
	private CompactageJPanel frame;

	/**
	 * Liste des threads a executer
	 */
	private ArrayList<Thread> threadQueue;

	public CompactageSwingWorker(CompactageJPanel frame, ArrayList<Thread> tExec){
		this.frame = frame;
		this.threadQueue = tExec;
	}

	@Override
	protected NullType doInBackground() {
		try {
			AppletAWS.println("Nb proccess to exec : "+this.threadQueue.size());
			
			Thread t;
			for (int i = 0 ; i < this.threadQueue.size() ; i ++){
				// Checked before each thread, so once the panel records an error the remaining
				// threads are skipped unless continuOnErreurs is set; the loop still runs to its
				// end and the finish message is still queued.
				if(frame.erreurs.isEmpty() || frame.continuOnErreurs){
					frame.jProgressBar.setValue(i);
					t = this.threadQueue.get(i);
					t.start();
					while(t.isAlive()){
						frame.repaint();
						Thread.sleep(1);
					}
				}
			}
			// A la fin de l'exec
			SwingUtilities.invokeLater(() -> frame.onFinish("Processus terminé."));
		}catch (Exception e) {
			Divers.printStackTrace(e);
		}
		return null;
	}

}
