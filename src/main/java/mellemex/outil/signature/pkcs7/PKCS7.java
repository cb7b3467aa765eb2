package mellemex.outil.signature.pkcs7;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.signature.SignatureAbstract;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe permettant de signer et vérifier
 */
public class PKCS7 extends SignatureAbstract
{
	/*--------------------------------------------------------*/
	/*				Description des constantes					*/
	/*--------------------------------------------------------*/
	/**
	 * Extension des fichiers de signature
	 */
	public static final String		SIG_EXTENSION		= "p7s";

	/**
	 * Les extensions PKCS#7 dans lesquelles on peut trouver des signatures
	 */
	public static final String[]	CADES_EXTENSIONS	= new String[] { ".p7s", ".P7S", ".p7S", ".P7s",
			".p7b", ".P7B", ".p7B", ".P7b",
			".p7f", ".P7F", ".p7F", ".P7f", ".sig", ".pk7.sig" };

	/*--------------------------------------------------------*/
	/*			 MEthodes necessaires au Singleton			 */
	/*--------------------------------------------------------*/
	/**
	 * Constructeur prive
	 */
	private PKCS7()
	{}

	/**
	 * Recupere L'unique instance de la classe PKCS7
	 *
	 * @return l'unique instance de la classe si la classe a deja ete appelle, sinon il la cree.
	 */
	public static PKCS7 getInstance()
	{
		return PKCS7Holder.INSTANCE;
	}

	/**
	 * Holder design pattern utilisé afin de limite la concurrence d'accès à l'instance unique.
	 */
	private static class PKCS7Holder
	{
		private static final PKCS7	INSTANCE	= new PKCS7();
	}

	/*--------------------------------------------------------*/
	/*					Gestion de la signature				 */
	/*--------------------------------------------------------*/

	/**
	 * Gestion des signatures multiples pour un même fichier
	 *
	 * @param fichier
	 *            Fichier dont on souhaite connaitre le nombre de signature
	 * @return Le nombre de signatures déjà apposées à ce fichier
	 */
	public static int iterationNumberOfSignForFile(File fichier)
	{
		int nb = 0;
		File dossier = fichier.getAbsoluteFile().getParentFile();
		Pattern pSig = Pattern.compile("(.*)((\\.p7s)|(\\.pkcs7))");

		for (File file : dossier.listFiles())
		{
			try
			{
				Matcher m = pSig.matcher(file.getName());

				if (m.matches() && m.group(1).startsWith(fichier.getName())) nb++;
			}
			catch (Exception e)
			{
				Divers.printStackTrace(e);
				return -1;
			}
		}
		return nb;
	}

	/**
	 * Verification de la signature d'un fichier donné
	 *
	 * @param threadListener
	 *            Listener permettant de transmettre à l'interface les évènements survenant dans le thread
	 * @param appletListener
	 *            Listener appelant la méthodes correspondant à l'exécution de la Java applet (methode js)
	 * @param textListener
	 *            le listener pour l'afficher la pre les messages d'erreurs.
	 * @param fichier
	 *            le fichier signé
	 * @param signFile
	 *            signature utiliser pour la v&eacute;rification
	 * @return {@link ArrayList<Object>} List d'objets contenant le r&eacute;sultat de la validit&eacute; de la
	 *         signature
	 */
	@Override
	public ArrayList<Object> verifSign(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, File fichier, File signFile) throws Exception
	{
		try
		{
			VerifSignFile_SignThread t =
					new VerifSignFile_SignThread(threadListener, appletListener, textListener, fichier, signFile);
			t.start();
			while (t.isAlive())
			{
				Thread.sleep(10);
			}
			ArrayList<Object> aValues = new ArrayList<Object>();
			aValues.add(t.getValidity());
			aValues.add(t.getSignStatus());
			return aValues;
		}
		catch (Exception e)
		{
			Divers.printStackTrace(e);
			throw e;
		}
	}

	/**
	 * Signature d'un fichier donné
	 *
	 * @param threadListener
	 *            Listener permettant de transmettre à l'interface les évènements survenant dans le thread
	 * @param appletListener
	 *            Listener appelant la méthodes correspondant à l'exécution de la Java applet (methode js)
	 * @param textListener
	 *            le listener pour l'afficher la pre les messages d'erreurs.
	 * @param certif
	 *            &Eacute;léments constituant un certificat : le certificat X509, la clef privée et l'origine du
	 *            certificat.
	 * @param signFile
	 *            fichier à signer
	 *
	 * @return {@link Boolean} indiquant la validité de la signtaure
	 */
	@Override
	public boolean sign(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, Certificats certif, File signFile) throws Exception
	{
		try
		{
			SignFile_SignThread t =
					new SignFile_SignThread(threadListener, appletListener, textListener, signFile, certif);
			t.start();
			while (t.isAlive())
			{
				Thread.sleep(10);
			}
			return t.getValidity();
		}
		catch (Exception e)
		{
			Divers.printStackTrace(e);
			throw e;
		}
	}

	/**
	 * M&eacute;thode statique permettant la v&eacute;rification d'un fichier (en fonction de son extension) avec la
	 * liste des extensions approuv&eacute;es en signature CAdES.
	 *
	 * @param fileNameToVerif
	 *            le nom du fichier dont il faut v&eacute;rifier la signature.
	 * @return boolean &eacute;tat ou non de l'extension en tant que fichier de type CAdES.
	 */
	public static boolean fileIsCadesSignature(String fileNameToVerif)
	{
		for (String ext : CADES_EXTENSIONS)
		{
			if (fileNameToVerif.endsWith(ext)) return true;
		}
		return false;
	}

	/**
	 * M&eacute;thode statique permettant la v&eacute;rification d'un fichier (en fonction de son extension) avec la
	 * liste des extensions approuv&eacute;es en signature CAdES.
	 *
	 * @param fileToCheck
	 *            le fichier dont il faut v&eacute;rifier la signature
	 * @return boolean &eacute;tat ou non de l'extension en tant que fichier de type CAdES.
	 */
	public static boolean fileIsCadesSignature(File fileToCheck)
	{
		return fileIsCadesSignature(fileToCheck.getName());
	}
}
