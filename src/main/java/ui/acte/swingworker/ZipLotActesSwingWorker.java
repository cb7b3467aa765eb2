/*
 * Runs a list of prepared threads off the event thread, one at a time: each starts only after the
 * previous one has died, and the panel's progress bar moves to that thread's index. Before each
 * start it reads the panel's erreurs, continuOnErreurs and continu fields, so the panel can stop
 * the run between threads. The panel's onFinish then runs on the event thread.
 */
package ui.acte.swingworker;

import mellemex.outil.Divers;

import java.util.ArrayList;

import javax.lang.model.type.NullType;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ui.acte.ZipLotActesJPanel;
import ui.composent.appletaws.AppletAWS;

public class ZipLotActesSwingWorker
extends SwingWorker<NullType, NullType> {

    private ZipLotActesJPanel frame;
    private ArrayList<Thread>   threadQueue;

    public ZipLotActesSwingWorker(
            ZipLotActesJPanel frm, ArrayList<Thread> tExec) {

        super();
        frame       = frm;
        threadQueue = tExec;}

    @Override
    protected NullType doInBackground() {

        try {
            AppletAWS.println("\nNb proccess to exec : " + threadQueue.size());

            for (int i = 0; i < threadQueue.size(); i++) {

                if ( (!frame.erreurs.isEmpty() && !frame.continuOnErreurs) || !frame.continu) {

                    // Setting i to the size ends the loop, so threads not yet started never run.
                    i = threadQueue.size();
                } else {

                    Thread t = threadQueue.get (i);
                    t.start();

                    frame.jProgressBar.setValue(i);

                    while (t.isAlive()) {

                        frame.repaint();
                        Thread.sleep(1L);
                    }
                }
            }
            SwingUtilities.invokeLater(() -> frame.onFinish("Processus terminé."));
            return null;
        } catch (Exception e) {

            Divers.printStackTrace(e);
            return null;
        }
    }
}
