package fonction.decryptage;

import mellemex.Entreprises;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.thread.ExecThread;

/**
 * Extraction du pli de l'entreprise dans son dossier temporaire (paramètre "ent" + numéro du pli +
 * "_temp").
 */
public class ExtractTemp extends ExecThread
{
	private Entreprises ent;

	public ExtractTemp(ExecThreadListener event, AppletAWS_Listener appletListener, Entreprises ent) throws Exception
	{
		super(event, appletListener);
		this.ent = ent;
	}

	public void run()
	{
		throw new UnsupportedOperationException("Extraction du pli de l'entreprise \"" + ent.getLibelle()
				+ "\" dans son dossier temporaire : pas encore écrite");
	}
}
