/*
 * Runs a given thread from a SwingWorker and repaints a panel once per second until that thread
 * ends. Any exception is logged, and the worker then returns null.
 */
package ui.swingworker;

import mellemex.outil.Divers;

import javax.lang.model.type.NullType;
import javax.swing.SwingWorker;

import ui.test.HttpProxyTimeoutJPanel;

public class HttpProxyTimeoutSwingWorker extends SwingWorker<NullType, NullType> {

    private HttpProxyTimeoutJPanel frame;
    private Thread exec;

    public HttpProxyTimeoutSwingWorker(HttpProxyTimeoutJPanel frame, Thread exec) {
        this.frame = frame;
        this.exec = exec;
    }

    @Override
    protected NullType doInBackground() {
        try {
            // DEMARRE LE THREAD QUI VA EFFECTUER LE TEST
            exec.start();

            // RAFRAICHI L'INTERFACE TANT QUE LE THREAD EST EN ROUTE
            while (exec.isAlive()) {
                // Sleep comes before repaint, so each pass repaints after the wait, including the
                // pass in which the thread ends.
                Thread.sleep(1000);
                frame.repaint();
            }
            return null;
        } catch (Exception e) {
            Divers.printStackTrace(e);
            return null;
        }
    }
}
