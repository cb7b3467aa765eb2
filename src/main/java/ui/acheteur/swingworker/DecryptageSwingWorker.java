/*
 * Runs a queue of threads one after another from a SwingWorker, moving the panel's progress bar
 * and repainting while each runs, then reports completion through the panel's onFinish. Any
 * exception is printed through Divers, and onFinish is then skipped.
 */
package ui.acheteur.swingworker;

import mellemex.outil.Divers;

import java.util.ArrayList;

import javax.lang.model.type.NullType;
import javax.swing.SwingWorker;

import ui.acheteur.DecryptageJPanel;
import ui.composent.appletaws.AppletAWS;

public class DecryptageSwingWorker extends SwingWorker<NullType, NullType>
{
	private DecryptageJPanel frame ;
	private ArrayList<Thread> threadQueue;
	
	public DecryptageSwingWorker(DecryptageJPanel frame, ArrayList<Thread> tExec)
	{
		this.frame = frame;
		this.threadQueue = tExec;
	}

	@Override
	protected NullType doInBackground()
	{
		try
		{
	    AppletAWS.println("Nb proccess to exec : "+threadQueue.size());
	    
		for(int i=0; i < threadQueue.size(); i++)
		{
			// Once the panel holds errors and continuOnErreurs is false, i jumps to the queue size
			// so the loop ends and later threads are never started.
			if((!frame.erreurs.isEmpty())&&(!frame.continuOnErreurs))
			{
				i=threadQueue.size();
			}
			else
			{
				Thread t = threadQueue.get(i);
				t.start();
				// The bar gets the index of the thread just started, so the first thread shows 0.
				frame.jProgressBar.setValue(i);
				
				while(t.isAlive())
				{
					frame.repaint();
					Thread.sleep(1);
				}
			}
		}
	    frame.onFinish("Processus terminé.");
	    
	    return null ;
	    
		}
		catch(Exception e)
		{
			Divers.printStackTrace(e);
			return null ;
		}
	}

}
