/*
 * Starts each thread in the list in order from a background worker, with a wait cursor on the
 * panel. While a thread is alive the worker keeps repainting the panel, calls the panel's
 * changeValue once it ends, then starts the next thread.
 */
package ui.helios.swingworker;

import java.awt.Cursor;
import java.util.ArrayList;

import javax.lang.model.type.NullType;
import javax.swing.SwingWorker;

import ui.helios.LoadDocumentsJPanel;

public class LoadDocumentsSwingWorker extends SwingWorker<NullType, NullType> {
    private LoadDocumentsJPanel frame;
    private ArrayList<Thread> threadQueue;

    public LoadDocumentsSwingWorker(LoadDocumentsJPanel f, ArrayList<Thread> tExec) {
        frame = f;
        threadQueue = tExec;
    }

    @Override
    protected NullType doInBackground() {
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        for (Thread t : threadQueue) {
            t.start();
            // Busy-waits on this thread, so at most one thread of the list runs at a time.
            while (t.isAlive()) {
                frame.repaint();
            }
            frame.changeValue();
        }
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return null;
    }
    
}
