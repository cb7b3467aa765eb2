/*
 * Starts each queued thread in turn for a DepotBrowserJPanel, waits for it to end and then calls
 * changeValue, with a wait cursor shown for the whole run.
 */
package ui.entreprise.swingworker;

import java.awt.Cursor;
import java.util.ArrayList;

import javax.lang.model.type.NullType;
import javax.swing.SwingWorker;

import ui.entreprise.DepotBrowserJPanel;

public class DepotBrowserSwingWorker extends SwingWorker<NullType, NullType> {

	private DepotBrowserJPanel frame;
	private ArrayList<Thread> threadQueue;


	public DepotBrowserSwingWorker(DepotBrowserJPanel frame, ArrayList<Thread> tExec) {
		this.frame = frame;
		threadQueue = tExec;
	}

	@Override
	protected NullType doInBackground() {

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


		for (int i = 0; i < threadQueue.size(); i++) {
			Thread t = threadQueue.get(i);
			t.start();
			// Spins without sleeping, repainting the frame, until the thread ends.
			while (t.isAlive()) {
				frame.repaint();
			}
			frame.changeValue();
		}

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return null;
	}
}
