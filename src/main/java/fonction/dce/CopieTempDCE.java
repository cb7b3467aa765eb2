/*
 * Copies each DCE from the dces parameter into the dce_temp folder on a worker thread, running one
 * copy thread at a time.
 */
package fonction.dce;

import mellemex.Dce;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.thread.ExecThread;

import java.io.File;
import java.util.ArrayList;

import ui.composent.appletaws.AppletAWS;

public class CopieTempDCE extends ExecThread 
{
  /**
   * This is read in the constructor, so dce_temp must be set before this object is created, not
   * just before run.
   */
  private File depotTmpDir;
  
  
	public CopieTempDCE(ExecThreadListener event, AppletAWS_Listener appletListener) throws Exception 
	{
		super(event, appletListener);
		
    /** récupération des paramètres nécessaires */
    depotTmpDir = (File) fireGetParam("dce_temp");
	}


	public void run()
	{
		try
		{
		  AppletAWS.println("Copie temporaire du pli.", true);
		  
      /** copie des fichiers dans le dossier temp */            
      ArrayList<Dce> vct = (ArrayList<Dce>)fireGetParam("dces");
      for(int i=0;i<vct.size();++i)
      {
        Thread t = Dce.copyDce(threadListener, appletListener, vct.get(i), depotTmpDir);
        // Polling isAlive every millisecond blocks until this copy finishes, so copies never
        // overlap.
        t.start();
        
        // on attend que le thread ai fini
        while(t.isAlive())
          Thread.sleep(1);
      }
		}
		catch(Exception e)
		{
			fireErreur(new Erreur(e, "Erreur à la constituion du dossier temporaire."));
		}
	}

}
