/*
 * Starts a SessionThread for the applet from the worker's background thread. It returns null right
 * after starting the thread without waiting, so the worker completes while the session keeps
 * running. Errors while starting the thread go to Divers.printStackTrace.
 */
package ui.composent.swingworker;

import mellemex.outil.Divers;
import mellemex.thread.SessionThread;

import javax.lang.model.type.NullType;
import javax.swing.SwingWorker;

import ui.composent.appletaws.AppletAWS;

public class AppletAWSSwingWorker  extends SwingWorker<NullType, NullType> {
		
		private AppletAWS applet;
		
		public AppletAWSSwingWorker(AppletAWS applet){
			this.applet = applet;
		}

		@Override
		protected NullType doInBackground() {
			try {
				Thread t = new SessionThread(applet);
				t.start();
			} catch (Exception e) {
				Divers.printStackTrace(e);
			}
			return null;
		}
		
}
