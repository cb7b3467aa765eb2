/*
 * Deletes the per-envelope temporary folders under the pli_tmp directory on a worker thread, one
 * folder for each envelope reference in the enveloppes parameter. Any failure goes to fireErreur.
 */
package fonction.cryptage;

import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Divers;
import mellemex.thread.ExecThread;

import java.io.File;
import java.util.ArrayList;

import ui.composent.appletaws.AppletAWS;

public class SupprTemp extends ExecThread
{
	public SupprTemp(ExecThreadListener event, AppletAWS_Listener appletListener) throws Exception 
	{
		super(event, appletListener);
	}


	public void run()
	{
		try
		{
		  AppletAWS.println("Nettoyage des fichiers temporaires.", true);
		  
      File depotTmpDir = (File) fireGetParam("pli_tmp");
      
      // au départ le fichier est stocké dans le répertoire des fichiers temporaire de l'enveloppe. On le supprime donc.

      ArrayList<Enveloppe> lesEnvs = (ArrayList<Enveloppe>) fireGetParam("enveloppes");
      for(int i=0;i<lesEnvs.size();++i)
      {
        // The folder path is pli_tmp plus the envelope reference, so reference ENV1 gives
        // pli_tmp/ENV1.
        File envFolder = new File(depotTmpDir.getPath() + System.getProperty("file.separator") + lesEnvs.get(i).getReference());
        boolean ok = false;
        // The loop body runs once because ok becomes true right after deleteDir; an exception from
        // deleteDir leaves the loop and skips the remaining envelopes.
        while(!ok)
        {
          Divers.deleteDir(envFolder);
          ok = true;
        }
      }
		}
		catch (Exception e)
		{
			fireErreur(new Erreur(e));
		}
		catch(Erreur er)
		{
			fireErreur(er);
		}
	}  

}
