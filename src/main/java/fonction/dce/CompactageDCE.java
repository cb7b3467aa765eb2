/*
 * Zips a DCE's temporary folder on a worker thread unless the DCE already has a zip. The folder is
 * dce_temp plus the name calculated from the Serveur parameter. The archive sits beside the folder
 * with a .zip suffix and is attached to the DCE even when archive errors were reported.
 */
package fonction.dce;

import mellemex.Dce;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Zip;
import mellemex.thread.ExecThread;

import java.io.File;

import ui.composent.appletaws.AppletAWS;

public class CompactageDCE extends ExecThread
{
  /**
   * Set only inside run; it holds the folder being archived.
   */
  private File pliTmp;
  private Dce dce;
  
  
	public CompactageDCE(ExecThreadListener event, AppletAWS_Listener appletListener, Dce dce) throws Exception 
	{
		super(event, appletListener);
		
		this.dce = dce;
	}
  
  
  public void run()
  {
    try
    {
      AppletAWS.println("Création du zip.", true);
      
      if (!dce.isZip())
      {
        pliTmp = new File(((File) fireGetParam("dce_temp")).getPath() + System.getProperty("file.separator") + dce.calculateZipName((String) appletListener.getParams("Serveur")));
        
        File zipArchive = new File(pliTmp.getPath() + ".zip");
        
        Erreur[] erreurs = Zip.faireArchive(zipArchive, pliTmp, pliTmp.getPath() + System.getProperty("file.separator"));
        
        if (erreurs.length != 0)
          fireErreur(erreurs);

        dce.setZip(zipArchive);
      }
    }
    catch (Exception e)
    {
      fireErreur(new Erreur(e));
    }
  }
  
  
}
