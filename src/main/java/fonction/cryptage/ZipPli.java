/*
 * Builds the pli archive on a worker thread and stores it under the depot parameter. The content
 * defaults to the pli_tmp folder unless a file or folder is given at construction. Subfolders are
 * included only for the parapheur and acte upload applets. Archive errors are reported but do not
 * stop depot from being published, while an exception removes depot.
 */
package fonction.cryptage;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Zip;
import mellemex.thread.ExecThread;

import java.io.File;

import ui.composent.appletaws.AppletAWS;

/**
 * Archivage zip du pli. Sauvegarde le fichier zip dans le dossier parent du dossier temporaire.<br/>.<br/>
 *
 * Paramètres requis :<br/>
 * - pli_tmp<br/>
 * - applet<br/>.<br/>
 *
 * Paramètres ajoutés :<br/>
 * - depot (zip du pli)<br/>
 * 
 */
public class ZipPli extends ExecThread 
{
  /**
   * Null means the whole pli_tmp folder is archived; the first run replaces null with that folder.
   */
  private File _archiveContent;
  
  
	public ZipPli(ExecThreadListener event, AppletAWS_Listener appletListener) throws Exception
	{
		super(event, appletListener);
		_archiveContent = null;
	}


  public ZipPli(ExecThreadListener event, AppletAWS_Listener appletListener, File archiveContentInit) throws Exception
  {
    super(event, appletListener);
    _archiveContent = archiveContentInit;
  }
  

	public void run()
	{
		try
		{
		  AppletAWS.println("Constitution du pli.", true);
		  
		  /** récupération des paramètres */
      File depotTmpDir = (File) fireGetParam("pli_tmp");
      // For example, pli_tmp at /tmp/a/pli puts the zip, named by the fichier.pli config entry, in
      // /tmp/a.
      File zipFile = new File(depotTmpDir.getParent() + System.getProperty("file.separator") + AppletAWS.getConfig("fichier.pli"));
      
      if (_archiveContent == null)
        _archiveContent = depotTmpDir;
      
      /** Zip du fichier */
      AppletAWS.println("\nZIP du fichier/dossier " + _archiveContent.getPath() + " ...\n");
      
      // Stays false for every other applet name, so only top-level content goes into the archive.
      boolean addSubFolders = false;
      String appletName = (String)fireGetParam("applet");
      if (appletName.equals(AppletAWS.getLang("applet.parapheur.upload.name"))
          || appletName.equals(AppletAWS.getLang("applet.acte.upload.name")))
        addSubFolders = true;

      Erreur[] erreurs = Zip.faireArchive(zipFile, _archiveContent, _archiveContent.getPath() + System.getProperty("file.separator"), addSubFolders);
      
      // Archive errors are reported, but the zip is still published as depot below.
      if (erreurs.length != 0)
        fireErreur(erreurs);
		  
		  fireAddParam("depot", zipFile);
		}
		catch (Exception e)
		{
		  // depot is removed only if it exists, so a failure before or during fireAddParam leaves
		  // no partial result behind.
		  if (fireParamExist("depot"))
		    fireRemoveParam("depot");
			fireErreur(new Erreur(e, "Erreur lors de la creation du zip du pli (" + AppletAWS.getConfig("fichier.pli") + ")."));
		}
	}
}
