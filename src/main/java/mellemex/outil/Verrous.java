package mellemex.outil;

import mellemex.Erreur;

import java.io.File;
import java.io.FileOutputStream;

import ui.composent.appletaws.AppletAWS;

public class Verrous 
{

	private File lockFile;
	private FileOutputStream streamer;
	
	private static Verrous instance;
	
	private Verrous(){}
	
	/**
	 * 
	 * @return l'instance unique de la classe des verrous
	 */
	public static Verrous getInstance()
	{
		if(instance == null)
			instance = new Verrous();
		return instance;
	}
	
	/**
	 * Permet de verrouiller un dossier.
	 * @param pathtolock
	 * @return true si le dossier a été verrouillé
	 * @throws Erreur
	 */
	public boolean lock(String pathtolock) throws Erreur
	{
		boolean ok = true;
		try
		{
			lockFile = new File(pathtolock+AppletAWS.getConfig("fichier.verrous"));
			
			if(!new File(pathtolock).isDirectory())
			{
				ok = false;
				throw new Exception("le chemin en paramètre n'est pas un dossier. Impossible de vérouiller");
			}
			else if(isLocked(pathtolock))
			{
				ok = false;
				throw new Exception("Dossier déjà verrouillé");
			}
			
			lockFile.deleteOnExit();
			
			streamer 	= new FileOutputStream(lockFile);
			
			streamer.write(Divers.long2Date(System.currentTimeMillis()).getBytes());
			
			streamer.close();
			AppletAWS.println("Verroulliage du dossier "+pathtolock+" à "+Divers.long2Date(System.currentTimeMillis()));
			
		}
		catch(Exception e)
		{
			ok = false;
			throw new Erreur(e,"Erreur lors de la création du verrous");
		}
		return ok;
	}
	
	/**
	 * Permet de déverouiller un dossier
	 * 
	 * @return true si le dossier a été déverouillé correctement.
	 */
	public boolean unlock(String pathtolock)
	{
		boolean ok = lockFile.delete();
		lockFile = null;
		return ok;
	}
	
	/**
	 * Pour savoir si le dossier est verrouillé 
	 * @return true si le fichier verrou existe
	 */
	public boolean isLocked(String path)
	{
		File tmp = new File(path+AppletAWS.getConfig("fichier.verrous"));
		return tmp.exists();
	}
	
}
