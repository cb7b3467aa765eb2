package fonction.decryptage;

import mellemex.Entreprises;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.CryptageInfoListener;
import mellemex.listener.ExecThreadListener;
import mellemex.thread.ExecThread;

/**
 * Décryptage d'une enveloppe (indice dans les enveloppes de l'entreprise) du pli extrait, avec le
 * certificat de l'acheteur.
 */
public class DecryptEnveloppeEntreprise extends ExecThread
{
	private CryptageInfoListener cryptListener;
	private Entreprises ent;
	private int indexEnveloppe;

	public DecryptEnveloppeEntreprise(ExecThreadListener event, AppletAWS_Listener appletListener,
			CryptageInfoListener cryptListener, Entreprises ent, int indexEnveloppe) throws Exception
	{
		super(event, appletListener);
		this.cryptListener = cryptListener;
		this.ent = ent;
		this.indexEnveloppe = indexEnveloppe;
	}

	public void run()
	{
		throw new UnsupportedOperationException("Décryptage de l'enveloppe " + indexEnveloppe + " de l'entreprise \""
				+ ent.getLibelle() + "\" (certificat acheteur via " + cryptListener + ") : pas encore écrit");
	}
}
