/*
 * Starts one SelectCertificatValid thread from a SwingWorker, repaints the panel every 10 ms until
 * it ends, then calls the panel's onFinish. An exception, including an interrupt during the sleep,
 * is printed through Divers and returns without calling onFinish.
 */
package ui.acheteur.swingworker;

import mellemex.outil.Divers;

import fonction.certificat.SelectCertificatValid;

import javax.lang.model.type.NullType;
import javax.swing.SwingWorker;

import ui.acheteur.ValidCandidatureJPanel;

public class ValidCandidatureSwingWorker extends SwingWorker<NullType, NullType>
{
	private ValidCandidatureJPanel panel ;
	private SelectCertificatValid toExec;

	
	public ValidCandidatureSwingWorker(ValidCandidatureJPanel panel, SelectCertificatValid toExec)
	{
		this.panel = panel;
		this.toExec = toExec;
	}

	@Override
	protected NullType doInBackground()
	{
		try
		{
		toExec.start();
		
		while(toExec.isAlive())
		{
			panel.repaint();
			Thread.sleep(10);
		}
		panel.onFinish();
	    
	    return null ;
	    
		}
		catch(Exception e)
		{
			Divers.printStackTrace(e);
			return null ;
		}
	}

}
