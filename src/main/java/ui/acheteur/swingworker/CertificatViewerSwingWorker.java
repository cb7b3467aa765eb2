/*
 * Runs a list of prepared threads strictly one after another, off the event thread, with a wait
 * cursor on the panel until the last one has ended.
 */
package ui.acheteur.swingworker;

import java.awt.Cursor;
import java.util.ArrayList;

import javax.lang.model.type.NullType;
import javax.swing.SwingWorker;

import ui.acheteur.CertificatViewerJPanel;

public class CertificatViewerSwingWorker extends SwingWorker<NullType, NullType>
{
	private CertificatViewerJPanel frame ;
	private ArrayList<Thread> threadQueue;
	
	public CertificatViewerSwingWorker(CertificatViewerJPanel frame, ArrayList<Thread> tExec)
	{
		this.frame = frame;
		this.threadQueue = tExec;
	}

	@Override
	protected NullType doInBackground()
	{
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
	    
		for(int i=0; i < threadQueue.size(); i++)
		{
			Thread t = threadQueue.get(i);
			t.start();
			// Busy-polls without sleeping, repainting each pass, so the next thread starts only
			// once this one is dead.
			while(t.isAlive())
			{
				frame.repaint();
			}
		}
	    
	    frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
	    return null;
	}

}
