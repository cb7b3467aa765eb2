/*
 * Runs a list of prepared threads one at a time for a Pkcs7DialogJPanel, repainting the panel and
 * moving its progress bar while each runs, then calls the panel's onFinish. Before each thread it
 * reads the panel's erreurs, continuOnErreurs and stop fields, so state written by the panel and
 * its threads decides whether the run goes on.
 */
package ui.composent.swingworker;

import mellemex.outil.Divers;

import java.util.ArrayList;

import javax.lang.model.type.NullType;
import javax.swing.SwingWorker;

import ui.composent.appletaws.AppletAWS;
import ui.composent.dialogaws.Pkcs7DialogJPanel;

public class Pkcs7DialogSwingWorker  extends SwingWorker<NullType, NullType> {
		private Pkcs7DialogJPanel  frame;
		private ArrayList<Thread> threadQueue = null;
		
		public Pkcs7DialogSwingWorker(Pkcs7DialogJPanel  frame, ArrayList<Thread> tExec){
			this.frame = frame;
			this.threadQueue = tExec;
		}

		@Override
		protected NullType doInBackground() {
			try {
				AppletAWS.println("Nb proccess to exec : " + threadQueue.size());
				for(int i=0; i<threadQueue.size(); i++){
					// A thread starts only if no errors are recorded or the panel continues on
					// errors, and stop is not set. Otherwise i jumps to the size, ending the loop
					// while onFinish still runs. For example, with 5 threads and an error recorded
					// by the second, threads 3 to 5 never start.
					if((frame.erreurs.isEmpty() || frame.continuOnErreurs) && !frame.stop){
						// The bar is set to the index before the thread starts, so it reads 0
						// during the first thread.
						frame.jProgressBar.setValue(i);
						Thread t = threadQueue.get(i);
						t.start();
						// Polling every millisecond until the thread dies makes the threads run
						// strictly one after another.
						while (t.isAlive()) {
							frame.repaint();
							Thread.sleep(1);
						}
					}
					else{
						i = threadQueue.size();
					}
				}
				
				frame.onFinish();
			} catch (Exception e) {
				Divers.printStackTrace(e);
			}
			return null;
		}
		
}
