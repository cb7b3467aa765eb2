package mellemex.listener;

import java.io.File;

/**
 * Adds text display and a get/set File pair to ExecThreadListener's error callbacks.
 */
public interface TestThreadListener extends ExecThreadListener {

	public void affiche(String s);
	
	public void setFichier(File fichier);
	
	public File getFichier();
	
}
