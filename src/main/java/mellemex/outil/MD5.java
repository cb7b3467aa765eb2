package mellemex.outil;

import mellemex.Constantes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * L'objectif de cette classe utilitaire est de retourner le MD5 d'un fichier donné en paramètre
 */
public class MD5
{	
	/**
	 * 
	 * @param inName représente le fichier en entrée pour calculer son CheckSum.
	 * @return retourne un string contenant le CheckSum du fichier en entrée.
	 * @throws Exception en cas d'erreur de lecture ou de calcul
	 */
	public static String checkSumMD5(File inName) throws Exception
	{
		MessageDigest md5D 			= null;
		BufferedInputStream inFile 	= null;
		
		// On sauvegarde le CheckSum dans la variable digest
		byte[] digest;

		//mutex
		Constantes.MUTEX.lock();
		try
		{
			// On indique à la variable md5D que l'on compte utiliser l'algorithme de hashage MD5
			md5D = MessageDigest.getInstance("MD5");
			
			// On lit le contenu du fichier inName, ces données seront à envoyer à md5D
			inFile = new BufferedInputStream(new FileInputStream(inName));
	        byte[] inblock  = new byte[1024];
			int inL;
			
			// Lecture par blocs pour ne pas charger tout le fichier en mémoire
	      	while((inL = inFile.read(inblock, 0, inblock.length)) > 0)
	      	{
	        	md5D.update(inblock, 0, inL);
	        }
	      	digest = md5D.digest();
	      	
	      	String md5 = "";
	      	for(int n=0; n<digest.length; ++n)
	      	{
			    int b = digest[n] & 0xFF;
			    String hex = Integer.toHexString(b);
			    if(hex.length() == 1) hex = "0"+hex;
			    md5 += hex;
	      	}
	      	
	       	return md5;
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(inFile != null)
				inFile.close();
			Constantes.MUTEX.unlock();
		}
	}
}
