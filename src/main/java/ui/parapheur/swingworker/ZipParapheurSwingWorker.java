/*
 * Runs a queue of prepared threads one at a time, off the event thread. It starts the next thread
 * only while the panel's continu flag is set and either no errors are recorded or errors are
 * allowed. When the loop ends, it calls onFinish on the event thread.
 */
package ui.parapheur.swingworker;

import mellemex.outil.Divers;

import java.util.ArrayList;

import javax.lang.model.type.NullType;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ui.composent.appletaws.AppletAWS;
import ui.parapheur.ZipParapheurJPanel;

public class ZipParapheurSwingWorker extends SwingWorker<NullType, NullType>{

	private ZipParapheurJPanel frame;
	private ArrayList<Thread> threadQueue;
	
	public ZipParapheurSwingWorker (ZipParapheurJPanel frame, ArrayList<Thread> tExec) {
		this.frame = frame;
		threadQueue = tExec;
	}
	
	@Override
	protected NullType doInBackground() {
		try {
			AppletAWS.println("\nNb proccess to exec : "+threadQueue.size());
	    	for (int i=0; i<threadQueue.size(); i++) {
	    		if ((frame.erreurs.isEmpty() || frame.continuOnErreurs) && frame.continu) {
				    Thread t = threadQueue.get(i);
				    t.start();
					// The progress bar is set before each thread runs, so three threads show 0, 1
					// and 2.
					frame.jProgressBar.setValue(i);
					// Polls until the thread ends, so threads never overlap.
					while(t.isAlive()) {
						frame.repaint();
						Thread.sleep(1);
					}
	    		} else {
	    			// Setting the index to the size stops the loop, so no later thread starts.
	    			i=threadQueue.size();
	    		}
	    	}
			SwingUtilities.invokeLater(() -> frame.onFinish("Processus termin\u00e9."));
	    	
		} catch (Exception e) {
			Divers.printStackTrace(e);
		}
		
		return null;
	}

}
