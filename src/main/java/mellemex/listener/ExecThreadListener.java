package mellemex.listener;

import mellemex.Erreur;

import java.util.EventListener;

/**
 * Callbacks that report one Erreur, or an array of them, raised in a given Thread, together with a
 * blocking flag.
 */
public interface ExecThreadListener extends EventListener {
	
	public void erreurdetecte(Thread t,Erreur erreur, boolean bloq);

	public void erreurdetecte(Thread t,Erreur[] erreurs, boolean bloq);
}
