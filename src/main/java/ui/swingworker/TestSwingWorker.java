/*
 * Starts the given threads one at a time in list order and waits for each to end before starting
 * the next. Meanwhile it repaints the panel and moves its progress bar, then reports completion
 * through onFinish.
 */
package ui.swingworker;

import mellemex.outil.Divers;

import java.util.ArrayList;

import javax.lang.model.type.NullType;
import javax.swing.SwingWorker;

import ui.TestJPanel;
import ui.composent.appletaws.AppletAWS;

public class TestSwingWorker extends SwingWorker<NullType, NullType> {

    private TestJPanel frame;
    private ArrayList<Thread> threadQueue;

    public TestSwingWorker(TestJPanel frame, ArrayList<Thread> tExec) {
        this.frame = frame;
        this.threadQueue = tExec;
    }

    @Override
    protected NullType doInBackground() {
        try {
            AppletAWS.println("Nb proccess to exec : " + threadQueue.size());

            for (int i = 0; i < this.threadQueue.size(); i++) {
                Thread t = this.threadQueue.get(i);
                t.start();
                // The bar gets the zero-based index as each thread starts, so with 3 threads it
                // shows 0, then 1, then 2.
                frame.jProgressBar.setValue(i);

                // RAFRAICHI L'INTERFACE TANT QUE LE THREAD EST EN ROUTE
                while (t.isAlive()) {
                    frame.repaint();
                    Thread.sleep(1);
                }
            }

            // Reached only when no exception occurred in the loop.
            frame.onFinish("Processus terminé.");
            return null;
        } catch (Exception e) {
            Divers.printStackTrace(e);
            return null;
        }
    }
}
