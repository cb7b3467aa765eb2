/*
 * Runs a queue of threads one after another in the background for a CryptageJPanel, then reports
 * completion through its onFinish.
 */
package ui.entreprise.swingworker;

import mellemex.outil.Divers;

import java.util.ArrayList;

import javax.lang.model.type.NullType;
import javax.swing.SwingWorker;

import ui.composent.appletaws.AppletAWS;
import ui.entreprise.CryptageJPanel;

public class CryptageSwingWorker extends SwingWorker <NullType, NullType>
{
    private CryptageJPanel frame;
    private ArrayList <Thread> threadQueue;


    public CryptageSwingWorker(CryptageJPanel frame, ArrayList <Thread> tExec)
    {
        this.frame		= frame;
	this.threadQueue	= tExec;
    }

    @Override
    protected NullType doInBackground()
    {
        try {


            AppletAWS.println("\nNb proccess to exec : " + threadQueue.size());


            for (int i = 0; i < threadQueue.size(); i++)
            {
                // Each step rechecks the frame's shared fields. It goes on only while continu is
                // set and either no error is recorded or continuOnErreurs allows it; otherwise i
                // jumps to the size, which ends the loop.
                if ((frame.erreurs.isEmpty() || frame.continuOnErreurs) && frame.continu) {
                    Thread t = threadQueue.get(i);
                    t.start();
                    // The bar gets the index while the thread runs, so it shows how many threads
                    // have already finished.
                    frame.jProgressBar.setValue(i);
                    while (t.isAlive()) {
                        frame.repaint();
                        Thread.sleep(1);
                    }
                }
                else
                    i = threadQueue.size();
            }

            frame.onFinish("Processus terminé.");
            return null;
        }
        catch (Exception e)
        {
        // An exception skips onFinish and is only printed.
        Divers.printStackTrace(e);
        return null;
        }
    }
}
