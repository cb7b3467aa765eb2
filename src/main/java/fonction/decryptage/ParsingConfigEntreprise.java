package fonction.decryptage;

import mellemex.Entreprises;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.thread.ExecThread;

/**
 * Lecture du config.xml du pli extrait : complète l'entreprise et ses enveloppes (libellé, niveau
 * de cryptage, clés).
 */
public class ParsingConfigEntreprise extends ExecThread
{
	private Entreprises ent;

	public ParsingConfigEntreprise(ExecThreadListener event, AppletAWS_Listener appletListener, Entreprises ent) throws Exception
	{
		super(event, appletListener);
		this.ent = ent;
	}

	public void run()
	{
		throw new UnsupportedOperationException("Lecture du config.xml du pli de l'entreprise \"" + ent.getLibelle()
				+ "\" : pas encore écrite");
	}
}
