/*
 * Deletes, on its own thread, the temporary folder kept for one company's submission. The folder
 * is looked up in the shared parameters under a key built from getNumPli(), and any failure is
 * passed to the error listener rather than thrown.
 */
package fonction.decryptage;

import mellemex.Entreprises;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Divers;
import mellemex.thread.ExecThread;

import java.io.File;

import ui.composent.appletaws.AppletAWS;

public class SupprTempEntreprise extends ExecThread{
	
	private Entreprises _ent;
	
	public SupprTempEntreprise(ExecThreadListener event,AppletAWS_Listener appletListener, Entreprises ent) throws Exception {
		super(event,appletListener);
		_ent = ent;
	}
	@Override
	public void run() {
		File _dossier = null;	
		// Destruction du dossier temporaire de l'entreprise
		_dossier = (File) this.fireGetParam("ent"+_ent.getNumPli()+"_temp");
		try {
			AppletAWS.println("Nettoyage du dosier temporaire de l'entreprise \""+_ent.getLibelle()+"\" : "+_dossier.getPath(),true);
			Divers.deleteDir(_dossier);
		} catch (Erreur e) {
			e.setMessage("Nettoyage du dossier temporaire de l'entreprise \""+_ent.getLibelle()+"\" : "+_dossier.getPath());
			fireErreur(e);
		}catch (Exception e) {
			fireErreur(new Erreur(e,"Nettoyage du dossier temporaire de l'entreprise \""+_ent.getLibelle()+"\" : "+_dossier.getPath()));
		}
	}
}
