/*
 * Copies the final subfolder of one company's temporary folder into that company's own folder on a
 * worker thread, then counts the success on DecryptageJPanel.
 */
package fonction.decryptage;

import mellemex.Entreprises;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Divers;
import mellemex.thread.ExecThread;

import java.io.File;

import ui.acheteur.DecryptageJPanel;
import ui.composent.appletaws.AppletAWS;

public class CopyEnveloppeFinal extends ExecThread 
{
  private Entreprises ent;

  
  public CopyEnveloppeFinal(ExecThreadListener event, AppletAWS_Listener appletListener, Entreprises ent) throws Exception
  {
    super(event, appletListener);
    
    this.ent = ent;
  }
  
  
  public void run()
  {
    // The parameter name embeds the pli number, so pli 3 reads ent3_temp; this lookup sits before
    // the try, so its failures do not go to fireErreur.
    File tmpFolder = (File) fireGetParam("ent" + ent.getNumPli() + "_temp");
    
    try
    {
      AppletAWS.println("Copie du dossier temporaire de l'entreprise \"" + ent.getLibelle() + "\" : " + tmpFolder.getPath());
      
      Divers.copyDir(tmpFolder.getPath() + System.getProperty("file.separator") + "final", ent.getDossier().getPath());
      
      // Reached only when copyDir returns without throwing.
      DecryptageJPanel.incrNbEntOk();
    }
    catch (Exception e)
    {
      fireErreur(new Erreur(e, "Copie du dossier temporaire de l'entreprise \"" + ent.getLibelle() + "\" : " + tmpFolder.getPath()));
    }
  }
}
