package mellemex.outil;

import mellemex.Constantes;
import mellemex.Documents;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.Signature;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.file.Folder_FileFilter;
import mellemex.outil.singleton.Singleton;
import mellemex.thread.ExecThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.composent.appletaws.AppletAWS;

/**
 * regroupe des méthodes utiles
 */
public class Divers
{
	/**
	 * Must be assigned before copyFile meets a checksum mismatch, since that path calls addParams
	 * on it.
	 */
	public static GestionAppletParams checkSauve = null;

	// bornes des caractères accentués gérés par sansAccent
	private static final int MIN = 192;
	/**
	 * Range U+00C0 to U+00FF. sansAccent replaces these with entries from map and copies every
	 * other character unchanged.
	 */
	private static final int MAX = 255;

	/**
	 * transforme un <code>byte[]</code> en chaine de caractères affichable
	 * 
	 * @param digest
	 * @return
	 */
	public static String byte2String(byte digest[])
	{
		String reponse = "";
		// converti le tableau de byte en String lisible
		for (int n = 0; n < digest.length; n++)
		{
			// Masking avoids sign extension, so each byte becomes two lowercase hex digits. For
			// example, -1 gives "ff" and 10 gives "0a".
			int b = digest[n] & 0xff;

			String hex = java.lang.Integer.toHexString(b);

			if (hex.length() == 1)
				hex = "0" + hex;

			reponse += hex;
		}
		return reponse;
	}

	public static byte[] stringHex2Byte(String str)
	{
		byte buffer[] = new byte[str.length() / 2];
		int c2 = 0;
		// Reads pairs of hex digits. For example, "0aff" gives {10, -1}. A trailing odd character
		// is ignored.
		for (int c1 = 0; c1 < str.length() - 1; c1 += 2)
			buffer[c2++] = Integer.valueOf(str.substring(c1, c1 + 2), 16)
					.byteValue();
		return buffer;
	}

	/**
	 * transforme un timestamp (<code>long</code> provenant de
	 * <code>System.currentTimeMillis()</code> par exemple) par une chaine de
	 * caractères exprimant une date
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String long2Date(long timestamp)
	{
		Date date = new Date(timestamp);
		// Formats in the JVM's default time zone.
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy - HH:mm:ss");

		return dateFormat.format(date);
	}

	/**
	 * logarithme en base 1024
	 * 
	 * @param x
	 * @return
	 */
	public static double log1024(long x)
	{
		// For example, 1048576 gives 2.0. For 0 the result is negative infinity, so callers keep x
		// > 0.
		return (Math.log(x) / Math.log(1024));
	}

	public static String long2HumanSize(long size)
	{
		String tmpS = null;
		String[] unite =
		{ "o", "Ko", "Mo", "Go", "To" };

		if (size > 0)
		{
			int indice;
			// Picks the unit from the magnitude, capped at "To". For example, 1536 gives log1024
			// about 1.06, so the unit is Ko and the value 1.5 gives "1.5 Ko".
			int i = (int) log1024(size);

			if (unite.length <= i)
				indice = unite.length - 1;
			else
				indice = i;

			double tmp = ((double) size / Math.pow(1024, indice));

			tmpS = Double.toString(tmp);

			// Keeps at most four characters. For example, 1536000 bytes gives 1.4648... Mo, shown
			// as "1.46 Mo". A trailing "." is dropped, as in "1023." giving "1023".
			if (tmpS.length() > 4)
			{
				tmpS = tmpS.substring(0, 4);
				if (tmpS.endsWith("."))
					tmpS = tmpS.substring(0, 3);
			}

			tmpS += " " + unite[indice];
		}

		// Null when size is zero or negative.
		return tmpS;
	}

	/**
	 * supprime un dossier et son contenu (sous-dossiers, fichiers)
	 * 
	 * @param dir
	 *            dossier à supprimer
	 * @throws Erreur
	 */
	public static void deleteDir(File dir) throws Erreur
	{
		if (dir.exists())
		{
			AppletAWS.println("\nSuppression du dossier temporaire : "
					+ dir.getAbsolutePath());
			boolean semHeld = false;
			try
			{
				if (!dir.isDirectory() || dir.list().length == 0)
				{
					AppletAWS.println("Suppression du dossier " + dir.getName()
							+ ".");

					// bloque le sémaphore pour suppression
					// question dossier
					Constantes.SEM.acquire();
					semHeld = true;

					int retry = 0;
					// Up to 3 attempts 100 ms apart while holding SEM; after that the entry is
					// left in place.
					while (!dir.delete()) // essaie plusieurs fois la
											// suppression
					{
						retry++;
						Thread.sleep(100);
						if (retry == 3)
							break;
					}
					Constantes.SEM.release();
					semHeld = false;
				}
				else
				{
					boolean noMoreFiles = false;

					// Relists until the directory is empty, because deleting subfolders changes
					// its content.
					while (!noMoreFiles)
					{
						File children[] = dir.listFiles();

						if (children.length == 0)
							noMoreFiles = true;

						for (int i = 0; i < children.length; i++)
						{
							if (children[i].isDirectory())
							{
								Divers.deleteDir(children[i]);
								if (children[i].exists())
									noMoreFiles = true;
							}
							else
							{
								if (children[i].exists())
								{
									AppletAWS.println("Suppression du fichier "
											+ children[i].getAbsolutePath()
											+ ".");
									Constantes.SEM.acquire();
									semHeld = true;
									int retry = 0;
									while (!children[i].delete()) // essaie plusieurs
															// fois la
															// suppression
									{
										retry++;
										Thread.sleep(100);
										if (retry == 3)
										{
											// Stops the relisting when a file cannot be deleted,
											// so the loop does not spin forever.
											noMoreFiles = true;
											break;
										}
									}
									Constantes.SEM.release();
									semHeld = false;
								}
							}
						}
					}
					if (dir.list().length == 0)
						Divers.deleteDir(dir);
				}
			}
			catch (Exception e)
			{
				throw new Erreur(e);
			}
			finally
			{
				if (semHeld)
					Constantes.SEM.release();
			}
		}
	}

	/**
	 * effectue une copie du fichier de {@link Documents} ainsi que les
	 * éventuels fichiers de signature
	 * 
	 * @param doc
	 *            document à copier
	 * @param destDir
	 *            dossier de destination où sera déposée la copie
	 * @throws Exception
	 */
	public static void copyDocuments(Documents doc, File destDir)
			throws Exception
	{
		Thread t = null; // thread de copie
		try
		{
			File destFile = new File(destDir.getPath()
					+ System.getProperty("file.separator")
					+ doc.getFichier().getName());
			// gestion des droits en lecture/écriture
			destFile.setReadable(true);
			destFile.setWritable(true);
			destFile.setExecutable(true);

			t = copyFile(doc.getFichier(), destFile);
			t.start();

			// Polls until the copy thread finishes, because copyFile reports no result.
			while (t.isAlive())
				Thread.sleep(1);

			String newFileCheckSum = MD5.checkSumMD5(destFile);
			// dans le cas où le fichier copié est différent
			if (!newFileCheckSum.equalsIgnoreCase(doc.getCheckSum()))
				throw new Exception("Erreur : MD5 diff\u00e9rent.");
			else
			{
				doc.setFichierTemp(destFile);
				List<Signature> sigList = doc.getSignatureList();
				if (!sigList.isEmpty())
					for (Signature sig : sigList) // s'il y a une signature
													// associée
					{
						// à copier
						destFile = new File(destDir.getPath()
								+ System.getProperty("file.separator")
								+ sig.getFile().getName());
						t = copyFile(sig.getFile(), destFile);
						t.start();
						// attend la fin de la copie
						while (t.isAlive())
							Thread.sleep(1);
					}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * effectue une copie d'une {@link Enveloppe} dans un thread
	 * <code>ExecThread</code>
	 * 
	 * @param threadListeners
	 *            interface listener du Thread Java
	 * @param appletListener
	 *            interface listener sur quelques méthodes de l'applet
	 * @param env
	 *            enveloppe à copier
	 * @param destDir
	 *            dossier de destination de la copie
	 * @return thread
	 * @throws Exception
	 */
	public static Thread copyEnveloppe(
			final ExecThreadListener threadListeners,
			final AppletAWS_Listener appletListener, final Enveloppe env,
			final File destDir) throws Exception
	{
		final Enveloppe enveloppe = env;
		final File dest = destDir;

		ExecThread t = new ExecThread(threadListeners, appletListener)
		{
			public void run()
			{
				try
				{
					// création du dossier parent pour la copie
					// nommé par la référence de l'enveloppe
					File rootFolder = new File(dest.getPath()
							+ System.getProperty("file.separator")
							+ enveloppe.getReference());

					rootFolder.mkdir();
					// gestion des droits en lecture/écriture
					rootFolder.setReadable(true);
					rootFolder.setWritable(true);
					rootFolder.setExecutable(true);

					String rootPath = enveloppe.getDossier().getPath();
					ArrayList<Documents> listDocs = enveloppe.getContent();

					// liste les documents directement dans l'enveloppe
					for (int i = 0; i < listDocs.size(); i++)
					{
						// si le fichier n'est pas dans le dossier de
						// l'enveloppe
						String tmp = listDocs.get(i).getFichier()
								.getParentFile().getPath();
						// Documents stored outside the enveloppe folder are copied directly into
						// rootFolder. Those inside it are handled by copyEnveloppeDir, which keeps
						// the subfolder layout.
						if (!tmp.startsWith(rootPath))
							Divers.copyDocuments(listDocs.get(i), rootFolder);
					}

					// liste les dossiers et fichiers du dossier principal
					// de l'enveloppe
					Divers.copyEnveloppeDir(enveloppe, enveloppe.getDossier(),
							rootFolder);
				}
				catch (Erreur er)
				{
					fireErreur(er);
				}
				catch (Exception e)
				{
					fireErreur(new Erreur(e,
							"Erreur lors de la copie de l'enveloppe : "
									+ enveloppe.getReference()));
				}
			}
		};

		return t;
	}

	/**
	 * effectue une copie d'une {@link Enveloppe} au format HELIOS dans un
	 * thread <code>ExecThread</code>
	 * 
	 * @param threadListeners
	 *            interface listener du Thread Java
	 * @param appletListener
	 *            interface listener sur quelques méthodes de l'applet
	 * @param env
	 *            enveloppe à copier
	 * @param destDir
	 *            dossier de destination de la copie
	 * @return thread
	 * @throws Exception
	 */
	public static Thread copyEnveloppeHelios(
			final ExecThreadListener threadListeners,
			final AppletAWS_Listener appletListener, final Enveloppe env,
			final File destDir, final Date date) throws Exception
	{
		final Enveloppe enveloppe = env;
		final File dest = destDir;
		final Date laDate = date;

		ExecThread t = new ExecThread(threadListeners, appletListener)
		{
			@Override
			public void run()
			{
				try
				{
					int i = 1;
					for (Documents doc : enveloppe.getContent())
					{
						// Zero-padded to three digits: 1 gives 001, 12 gives 012. From 1000 on, no
						// padding is added.
						String numOrdreEnvoi = Integer.toString(i);
						if (numOrdreEnvoi.length() == 1)
							numOrdreEnvoi = "00" + numOrdreEnvoi;
						else if (numOrdreEnvoi.length() == 2)
							numOrdreEnvoi = "0" + numOrdreEnvoi;

						File fileToCopy = doc.getFichier();
						// A file name without "." makes lastIndexOf return -1, so substring
						// throws. The catch below turns this into fireErreur.
						String fileExt = fileToCopy.getName().substring(
								fileToCopy.getName().lastIndexOf("."));

						// Produces
						// PESALR2_<SIRET>_<yyMMdd>_<nnn>__<Id_Client>_<Id_Etablissement>_<md5><ext>.
						File fileDest = new File(dest.getAbsolutePath()
								+ System.getProperty("file.separator")
								+ "PESALR2_" + (String) fireGetParam("SIRET")
								+ "_"
								+ new SimpleDateFormat("yyMMdd").format(laDate)
								+ "_" + numOrdreEnvoi + "__"
								+ (String) fireGetParam("Id_Client") + "_"
								+ (String) fireGetParam("Id_Etablissement")
								+ "_" + MD5.checkSumMD5(fileToCopy) + fileExt);

						Thread t = Divers.copyFile(fileToCopy, fileDest);
						t.start();
						t.join();

						i++;
					}
				}
				catch (Exception e)
				{
					fireErreur(new Erreur(e,
							"Erreur lors de la copie de l'enveloppe : "
									+ enveloppe.getReference()));
				}
			}
		};

		return t;
	}

	/**
	 * méthode récursive utilisée par la méthode <code>copyEnveloppe</code> pour
	 * gérer les sous-dossiers
	 * 
	 * @param env
	 *            enveloppe dont sa copie est en cours
	 * @param root
	 *            dossier racine de l'enveloppe
	 * @param dest
	 *            dossier de destination ou déposera la copie des fichiers
	 * @throws Erreur
	 */
	private static void copyEnveloppeDir(Enveloppe env, File root, File dest)
			throws Erreur
	{
		// liste les fichiers et sous-dossiers dans le
		// dossier courant (root)
		File[] list = root.listFiles();

		for (int i = 0; i < list.length; i++)
		{
			if (list[i].isFile())
			{
				// et s'il ne fait pas partie des fichiers de signature
				// et s'il est contrôlé par l'applet
				Documents doc = null;
				// Signature files (.p7s, .pkcs7) and hidden files are skipped. Other files are
				// copied only if env.searchDoc finds them.
				if (!list[i].getName().endsWith(".p7s")
						&& !list[i].getName().endsWith(".pkcs7")
						&& !list[i].isHidden())
				{
					doc = env.searchDoc(list[i].getAbsolutePath(), false);
					if (doc != null)
						try
						{
							// copie le fichier
							Divers.copyDocuments(doc, dest);
						}
						catch (Exception e)
						{
							throw new Erreur(e,
									"Erreur lors de la copie de l'enveloppe "
											+ env.getReference());
						}
				}
			}
			// si c'est un sous-dossier
			else if (list[i].isDirectory())
			{
				try
				{
					File tmp = new File(dest.getPath()
							+ System.getProperty("file.separator")
							+ list[i].getName());
					// Subfolders are created even when nothing in them gets copied, and they are
					// marked for deletion when the JVM exits.
					tmp.mkdir();
					tmp.deleteOnExit();
					tmp.setWritable(true);
					copyEnveloppeDir(env, list[i], tmp);
				}
				catch (Exception e)
				{
					throw new Erreur(e,
							"Erreur lors de la copie de l'enveloppe "
									+ env.getReference());
				}
			}
		}
	}

	/**
	 * effectue une copie d'un dossier complet
	 * 
	 * @param org
	 *            dossier original
	 * @param dest
	 *            dossier de destination
	 * @throws Exception
	 */
	public static void copyDir(String org, String dest) throws Exception
	{
		try
		{
			// A trailing separator is required so that dest + child name below forms a valid path.
			if (!org.endsWith(System.getProperty("file.separator")))
				org += System.getProperty("file.separator");
			if (!dest.endsWith(System.getProperty("file.separator")))
				dest += System.getProperty("file.separator");

			File dOrg = new File(org);

			// si le dossier existe et est un objet File
			if (dOrg.isDirectory())
			{
				// les fichiers et dossiers contenus dans le dossier root
				File children[] = dOrg.listFiles();

				// création du dossier si besoin
				File dDest = new File(dest);
				dDest.mkdir();
				dDest.deleteOnExit();
				dDest.setReadable(true);
				dDest.setWritable(true);
				dDest.setExecutable(true);

				// boucle la méthode pour chaque fichier et sous-dossier
				for (int i = 0; i < children.length; i++)
					if (children[i].isDirectory()) // si c'est un dossier
						copyDir(children[i].getPath(),
								dest + children[i].getName()); // appel
																// récursif
																// de la
																// méthode
					else // c'est un fichier
					{
						Thread t = copyFile(children[i], new File(dest
								+ children[i].getName()));
						t.start();
						while (t.isAlive())
							Thread.sleep(1);
					}
			}
			else
				throw new Exception(AppletAWS
						.getLang("erreurs.divers.copydir.notDir")
						+ dOrg.getAbsolutePath());
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * méthode utilisée pour copier un fichier
	 * 
	 * @param org
	 * @param dest
	 * @return
	 */
	public static Thread copyFile(File org, File dest)
	{
		if (dest.isDirectory())
			dest = new File(dest.getAbsolutePath()
					+ System.getProperty("file.separator") + org.getName());

		final File in = org;
		final File out = dest;

		Thread t = new Thread()
		{
			public void run()
			{
				AppletAWS.println("Copie du fichier " + in.getAbsolutePath()
						+ " vers le dossier " + out.getParent()
						+ " avec le nom " + out.getName());

				out.setReadable(true);
				out.setWritable(true);
				out.setExecutable(true);

				FileInputStream fInS = null;
				FileOutputStream fOutS = null;
				int l;
				try
				{
					// Holds Constantes.SEM for the whole checksum-copy-checksum sequence; the
					// finally below releases it.
					Constantes.SEM.acquire();

					// vérification du checkSum
					// on s'assure que le fichier est accessible
					String inMD5 = MD5.checkSumMD5(in);

					fInS = new FileInputStream(in);
					fOutS = new FileOutputStream(out);

					byte buffer[] = new byte[2048];

					while ((l = fInS.read(buffer, 0, buffer.length)) != -1)
						fOutS.write(buffer, 0, l);

					fOutS.flush();
					fOutS.close();
					fInS.close();

					// on vérifie le checkSum du fichier de sortie, avec
					// l'original
					String outMD5 = MD5.checkSumMD5(out);
					// s'ils sont différents on envoie une Erreur
					if (!inMD5.equals(outMD5)) 
					{
						// on met à jour l'erreur de checkSauve
						Divers.checkSauve.addParams("checkSauve",
								AppletAWS.getLang("erreurs.divers.copyfile.md5"));
						
						throw new Exception(AppletAWS.getLang("erreurs.divers.copyfile.md5"));
					}
					
				}
				catch (Exception e)
				{
					// Failures are only logged and never leave this thread, so callers check the
					// result themselves. copyDocuments compares the copy's MD5 with the document's
					// checksum for this reason.
					Divers.printStackTrace(e);
				}
				finally
				{
					try
					{
						if (fInS != null)
							fInS.close();
						if (fOutS != null)
							fOutS.close();
					}
					catch (IOException e)
					{
						Divers.printStackTrace(e);
					}
					Constantes.SEM.release();
				}
			}
		};

		return t;
	}

	/**
	 * détermine si un fichier passé en paramètre se trouve bien dans le dossier
	 * passé à la commande
	 * 
	 * @param fileLookedFor
	 *            fichier à trouver
	 * @param dir
	 *            dossier dans lequel doit se trouver le fichier
	 * @return vrai si trouvé faux sinon
	 */
	public static boolean isFileInDir(File fileLookedFor, File dir)
	{
		// tous les fichiers et dossiers dans le dossier passé à la commande
		File[] filesInDir = dir.listFiles();
		boolean found = false; // s'il ne se trouve pas dans le dossier

		// Compares names only, at any depth, and returns on the first match.
		for (File f : filesInDir)
		{
			if (f.isDirectory())
			{
				// appel récursif pour trouver le fichier dans tous
				// les sous-dossiers
				found = Divers.isFileInDir(fileLookedFor, f);
				if (found)
					return found;
			}
			else
			// c'est un fichier, on compare
			if (fileLookedFor.getName().equals(f.getName()))
			{
				found = true; // s'il se trouve bien dans le dossier d'origine
				return found; // fin, le code continue d'être executé si
									// on ne trouve pas le fichier
			}
		}

		return found;
	}

	/**
	 * alimente un ArrayList<File> avec l'ensemble des fichiers se trouvant dans
	 * le dossier passé en paramètre
	 * 
	 * @param root
	 * @param vect
	 */
	public static void getArrayListFileFromDir(File root, ArrayList<File> vect)
	{
		File[] list = root.listFiles();

		// tant que l'objet File n'est pas null
		if (list != null)
			for (int i = 0; i < list.length; i++)
				if (list[i].isDirectory()) // si c'est un dossier
					getArrayListFileFromDir(list[i], vect);
				else if (list[i].isFile()) // si c'est un fichier (et pas
											// seulement un objet)
					vect.add(list[i]);
	}

	/**
	 * alimente un ArrayList<File> avec l'ensemble des fichiers se trouvant dans
	 * le dossier passé en paramètre suivant un filtre
	 * 
	 * @param root
	 * @param vect
	 * @param filter
	 */
	public static void getArrayListFileFromDir(File root, ArrayList<File> vect,
			FileFilter filter)
	{
		File[] list = root.listFiles();

		// tant que l'objet File n'est pas null
		if (list != null)
			for (int i = 0; i < list.length; i++)
				// accepte le fichier à travers le filtre et si c'est un dossier
				if (list[i].isDirectory())
					getArrayListFileFromDir(list[i], vect, filter);
				else if (filter.accept(list[i]))
					vect.add(list[i]);
	}

	/**
	 * retourne un tableau <code>File[]</code> de l'ensemble des fichiers se
	 * trouvant dans le dossier passé en paramètre
	 * 
	 * @param root
	 * @return
	 */
	public static File[] getListFileFromDir(File root)
	{
		ArrayList<File> vect = new ArrayList<File>();

		Divers.getArrayListFileFromDir(root, vect);
		File[] list = new File[vect.size()];

		for (int i = 0; i < vect.size(); i++)
			list[i] = vect.get(i);

		return list;
	}

	/**
	 * compte le nombre de fichier dans un dossier, les sous-dossiers dépendent
	 * du paramètre
	 * 
	 * @param folder
	 * @param countSubFolders
	 * @return
	 */
	public static int countFilesInFolder(File folder, boolean countSubFolders)
	{
		// A plain file counts as 1. In folders, the file named by fichier.copiesauvegarde is not
		// counted.
		if (folder.isFile())
			return 1;

		int nbFilesInFolder = 0;

		for (File file : folder.listFiles())
		{
			if (file.isDirectory())
			{
				if (countSubFolders)
					nbFilesInFolder += Divers.countFilesInFolder(file,
							countSubFolders);
			}
			else if (!file.getName().equals(
					AppletAWS.getConfig("fichier.copiesauvegarde")))
			{
				AppletAWS.println("- " + file.getAbsolutePath());
				nbFilesInFolder++;
			}
		}

		return nbFilesInFolder;
	}

	/**
	 * compte le nombre de fichiers dans un dossier, inclu les sous-dossiers
	 * 
	 * @param folder
	 * @return
	 */
	public static int countFilesInFolder(File folder)
	{
		return Divers.countFilesInFolder(folder, true);
	}

	/**
	 * vérifie que la version de la JVM utilisée est supérieure ou égal à 1.6,
	 * le processus est arrêté dans le cas contraire
	 * 
	 * @throws Exception
	 */
	public static void verifVersionJVM() throws Exception
	{
		// Keeps the first three characters of a 1.x version. For example, 1.8.0_202 gives "1.8",
		// which parses as 1.8. Later versions keep their leading number, such as 17.
		String VMversion = System.getProperty("java.version");
		if (VMversion.startsWith("1."))
			VMversion = VMversion.substring(0, 3);
		else
			VMversion = VMversion.split("[^0-9]")[0];
		if (Float.parseFloat(VMversion) < 1.6)
			throw new Exception(AppletAWS.getLang("erreurs.divers.vmversion")
					+ VMversion);
	}

	/**
	 * vérifie si la date du serveur est bien identique à la date système DU POSTE
	 * Cependant on tolère un écart d'un jour
	 * 
	 * @param local
	 * @param server
	 * @return
	 */
	public static boolean isAcceptableDate(Date local, Date server)
	{
		Calendar localCalendar = Calendar.getInstance();
		Calendar serverCalendar = Calendar.getInstance();

		localCalendar.setTime(local);
		serverCalendar.setTime(server);

		int diff = 0;

		// Whole calendar days between the two dates are compared. For example, the 15th against
		// the 14th gives diff 1, which is accepted.
		for (Calendar c : new Calendar[] { localCalendar, serverCalendar })
		{
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		if (localCalendar.after(serverCalendar))
			diff = (int) Math.round((localCalendar.getTimeInMillis()
					- serverCalendar.getTimeInMillis()) / 86400000.0);
		else
			diff = (int) Math.round((serverCalendar.getTimeInMillis() - localCalendar
					.getTimeInMillis()) / 86400000.0);

		if (diff <= 1)
			return true;
		else
			return false;
	}

	/**
	 * Entries must stay in code-point order starting at U+00C0, since sansAccent reads them by
	 * offset from MIN.
	 */
	private static final ArrayList<String> map = initMap();

	private static ArrayList<String> initMap()
	{
		ArrayList<String> Result = new ArrayList<String>();

		String car = null;

		car = "A";
		Result.add(car); // '\u00C0'
		Result.add(car); // '\u00C1'
		Result.add(car); // '\u00C2'
		Result.add(car); // '\u00C3'
		Result.add(car); // '\u00C4'
		Result.add(car); // '\u00C5'
		car = "AE";
		Result.add(car); // '\u00C6'
		car = "C";
		Result.add(car); // '\u00C7'
		car = "E";
		Result.add(car); // '\u00C8'
		Result.add(car); // '\u00C9'
		Result.add(car); // '\u00CA'
		Result.add(car); // '\u00CB'
		car = "I";
		Result.add(car); // '\u00CC'
		Result.add(car); // '\u00CD'
		Result.add(car); // '\u00CE'
		Result.add(car); // '\u00CF'
		car = "D";
		Result.add(car); // '\u00D0'
		car = "N";
		Result.add(car); // '\u00D1'
		car = "O";
		Result.add(car); // '\u00D2'
		Result.add(car); // '\u00D3'
		Result.add(car); // '\u00D4'
		Result.add(car); // '\u00D5'
		Result.add(car); // '\u00D6'
		car = "*";
		Result.add(car); // '\u00D7'
		car = "0";
		Result.add(car); // '\u00D8'
		car = "U";
		Result.add(car); // '\u00D9'
		Result.add(car); // '\u00DA'
		Result.add(car); // '\u00DB'
		Result.add(car); // '\u00DC'
		car = "Y";
		Result.add(car); // '\u00DD'
		car = "\u00de";
		Result.add(car); // '\u00DE'
		car = "B";
		Result.add(car); // '\u00DF'
		car = "a";
		Result.add(car); // '\u00E0'
		Result.add(car); // '\u00E1'
		Result.add(car); // '\u00E2'
		Result.add(car); // '\u00E3'
		Result.add(car); // '\u00E4'
		Result.add(car); // '\u00E5'
		car = "ae";
		Result.add(car); // '\u00E6'
		car = "c";
		Result.add(car); // '\u00E7'
		car = "e";
		Result.add(car); // '\u00E8'
		Result.add(car); // '\u00E9'
		Result.add(car); // '\u00EA'
		Result.add(car); // '\u00EB'
		car = "i";
		Result.add(car); // '\u00EC'
		Result.add(car); // '\u00ED'
		Result.add(car); // '\u00EE'
		Result.add(car); // '\u00EF'
		car = "d";
		Result.add(car); // '\u00F0'
		car = "n";
		Result.add(car); // '\u00F1'
		car = "o";
		Result.add(car); // '\u00F2'
		Result.add(car); // '\u00F3'
		Result.add(car); // '\u00F4'
		Result.add(car); // '\u00F5'
		Result.add(car); // '\u00F6'
		car = "/";
		Result.add(car); // '\u00F7'
		car = "0";
		Result.add(car); // '\u00F8'
		car = "u";
		Result.add(car); // '\u00F9'
		Result.add(car); // '\u00FA'
		Result.add(car); // '\u00FB'
		Result.add(car); // '\u00FC'
		car = "y";
		Result.add(car); // '\u00FD'
		car = "\u00fe";
		Result.add(car); // '\u00FE'
		car = "y";
		Result.add(car);
		Result.add(car); // '\u00FF'

		return Result;
	}

	/**
	 * retourne une chaine ne comportant pas d'accents ou caractères spéciaux
	 * 
	 * @param chaine
	 * @return
	 */
	public static String sansAccent(String chaine)
	{
		int carVal;
		StringBuffer Result = new StringBuffer();
		String newVal;

		// construit une nouvelle chaîne, certains remplacements faisant
		// plus d'un caractère
		for (int bcl = 0; bcl < chaine.length(); bcl++)
		{
			carVal = chaine.charAt(bcl);

			if (carVal >= MIN && carVal <= MAX)
			{
				// Index is the code point minus MIN. For example, 'é' (233) gives 233 - 192 = 41,
				// and entry 41 is "e". Some entries, such as "AE", replace one character with two.
				newVal = map.get(carVal - MIN);
				Result.append(newVal);
			}
			else
				Result.append((char) carVal);
		}

		return Result.toString();
	}

	/**
	 * retourne le nom sans espaces en bordure ni accents
	 * 
	 * @param name
	 * @return
	 */
	public static String getCleanName(String name)
	{
		String new_name = name;

		// Trims before removing accents, so the surrounding whitespace is judged on the original
		// characters.
		new_name = new_name.trim();

		// on efface accents
		new_name = Divers.sansAccent(new_name);

		return new_name;
	}

	/**
	 * retourne le nom du fichier (sans extension) et son extension
	 * 
	 * @param file_name
	 * @return
	 */
	public static String[] fileNameInfos(String file_name)
	{
		String[] retour = new String[2];

		// The extension is 1 to 5 letters or digits after the last dot. For example, a.tar.gz
		// gives ["a.tar", "gz"]. With no match, both entries stay null.
		Pattern pSig = Pattern.compile("^(.+)\\.([a-zA-Z0-9]{1,5})$");
		Matcher m = pSig.matcher(file_name);

		if (m.matches())
		{
			retour[0] = m.group(1);
			retour[1] = m.group(2);
		}

		return retour;
	}

	/**
	 * retourne la plus grande imbrication de sous-dossier
	 * 
	 * @param folder
	 * @param lvl
	 * @return
	 */
	public static int subfolderDepthFromFolder(File folder, int lvl)
	{
		int tmplvl = lvl;
		FileFilter filter = new Folder_FileFilter();
		File[] listDossier = folder.listFiles(filter);

		if (listDossier.length > 0)
		{
			lvl++; // un niveau de profondeur en plus
			int base = lvl;

			for (int i = 0; i < listDossier.length; i++)
			{
				// vérifie récursivement!!
				tmplvl = Divers.subfolderDepthFromFolder(listDossier[i], base);
				// Keeps the deepest level over all subfolders. For example, a folder containing
				// a/b returns lvl + 2.
				if (tmplvl > lvl)
					lvl = tmplvl;
			}
		}

		return lvl;
	}

	/**
	 * télécharge un fichier par protocole http depuis une url passée en
	 * paramètre
	 * 
	 * @param host
	 *            l'adresse où se trouve le fichier à télécharger
	 * @param destFolder
	 *            dossier de destination où sera déposé le fichier téléchargé
	 * @return retourne vrai si executé correctement, faux sinon
	 * @throws Erreur
	 */
	@SuppressWarnings("finally")
	public static boolean dlLibsFile(String host, String destFolder)
			throws Erreur
	{
		InputStream input = null;
		FileOutputStream writeFile = null;
		boolean exec = false;

		try
		{
			URL url = new URL(host);
			URLConnection connection = url.openConnection();
			int fileLength = connection.getContentLength();

			// invalidité de l'adresse / du fichier
			if (fileLength == -1)
				throw new Erreur(
						new Exception(
								"URL ou fichier invalide, la taille est de -1."),
						"Le fichier et/ou l'adresse est (sont) invalide(s).");

			input = connection.getInputStream();
			// on récupère le nom du fichier contenu dans l'url
			String fileName = new File(url.getFile().substring(
					url.getFile().lastIndexOf('/') + 1)).getName();

			writeFile = new FileOutputStream(destFolder
					+ System.getProperty("file.separator") + fileName);

			byte[] buffer = new byte[1024];
			int read;

			while ((read = input.read(buffer)) > 0)
				writeFile.write(buffer, 0, read);

			writeFile.flush();

			exec = true;
		}
		catch (IOException e)
		{
			throw new Erreur(e, "Erreur lors du t\u00e9l\u00e9chargement du fichier.");
		}
		finally
		{
			// libère les ressources si besoin
			try
			{
				if (writeFile != null)
					writeFile.close();

				if (input != null)
					input.close();

				// Because this return sits in finally, it replaces any exception thrown in the try
				// block. A failed download therefore yields false, and only a failure while
				// closing the streams reaches the caller as Erreur.
				return exec;
			}
			catch (IOException e)
			{
				throw new Erreur(e,
						"Erreur lors de l'\u00e9criture du fichier sur le disque.");
			}
		}
	}

	public static String formaterDn(String unDn, boolean isAc, String format)
	{
		if (format.isEmpty())
			format = "html"; // par défaut (si c'est pour affichage)

		// Fix des &quot;
		unDn = unDn.replaceAll("&quot;", "\"");

		String arrDn[];
		// Splits on commas outside double quotes. The lookahead requires an even number of quotes
		// up to the end. For example, CN="Doe, J",O=Org gives two parts.
		arrDn = unDn.split("(?=(([^\"]*\"){2})*[^\"]*$),+");

		String organisation = "";
		String cn = "";

		for (int i = 0; i < arrDn.length; i++)
		{
			String section[] = arrDn[i].trim().split("=", 2);

			// Any key containing O but not OU counts as the organisation. A later match overwrites
			// an earlier one.
			if (section[0].contains("O") && !section[0].contains("OU"))
				organisation = section[1];

			if (section[0].contains("CN"))
				cn = section[1];
		}

		String stringSep = "";

		if (format.equals("html"))
		{
			stringSep = "<br />";
		}
		else if (format.equals("text"))
		{
			stringSep = "\n";
		}

		// A format other than html or text gives an empty separator.
		return organisation + stringSep + cn;
	}

	public static String replaceInConfigOrLangVar(String langOrConfig,
			String varName, String value)
	{
		String alteredVar = "";
		// Any langOrConfig other than lang or config starts from an empty string.
		if (langOrConfig.equals("lang"))
			alteredVar = AppletAWS.getLang(varName);
		else if (langOrConfig.equals("config"))
			alteredVar = AppletAWS.getConfig(varName);

		// Values joined by ¤ fill __var0__, __var1__... in order. For example, "a¤b" puts a in
		// __var0__ and b in __var1__.
		if (value.contains("\u00a4"))
		{
			String[] values = value.split("\u00a4");
			for (int i = 0; i < values.length; i++)
				// application de remplacement à la chaîne d'origine, en
				// s'assurant de bien remplacer les __var1__, __var2__...
				// correctement
				alteredVar = alteredVar.replace("__var" + i + "__", values[i]);
		}
		else if (alteredVar.contains("__var__"))
			alteredVar = alteredVar.replace("__var__", value);

		return alteredVar;
	}

	/**
	 * vérifie que le nom du fichier dans la chaîne passée à la fonction ne
	 * rentre pas dans les cas particuliers
	 * 
	 * @param fileNameToCheck
	 * @return
	 */
	public static int checkFileName(String fileNameToCheck)
	{
		if (fileNameToCheck.contains("~"))
			return 0;
		else if (fileNameToCheck.toLowerCase().endsWith(".lnk"))
			return Constantes.FILE_IS_RACCOURCI;
		else if (fileNameToCheck.startsWith("."))
			return Constantes.FILE_WITH_DOT;
		else if (fileNameToCheck.toLowerCase().equals("thumbs.db"))
			return Constantes.FILE_THUMBSDB;
		else if (fileNameToCheck.equals(".DS_STORE"))
			return Constantes.FILE_DSSTORE;
		else
		{
			// Matches any of \ / : * ? " < > |.
			Pattern pSig = Pattern.compile("[\\\\/:\\*\\?\\\"<>\\|]");
			Matcher m = pSig.matcher(fileNameToCheck);

			// s'il y a des caractères spéciaux ...
			if (m.find())
				return Constantes.FILE_WINDOWSCARAC;
			else if (fileNameToCheck.contains(":"))
				return 7;
		}

		return Constantes.FILE_IS_OK;
	}

	public static int checkFileName(File fileToCheck)
	{
		return Divers.checkFileName(fileToCheck.getName());
	}

	/**
	 * vérifie qu'une liste d'{@link Enveloppe} est valide
	 * 
	 * @param listeEnvs
	 *            la liste des enveloppes
	 * @return retourne une chaîne vide si la liste est valide, un texte avec la
	 *         liste des erreurs retrouvées sinon
	 */
	public static String verifEnveloppes(ArrayList<Enveloppe> listeEnvs)
	{
		final String ERROR_LIB = "Les erreurs suivantes ont \u00e9t\u00e9 recontr\u00e9es :\n\n";
		String errorMsg = "";

		// An empty enveloppe is reported once, and none of its documents are checked.
		for (Enveloppe env : listeEnvs)
			if (env.getContent().isEmpty())
				errorMsg += "- l'enveloppe \"" + env.getLibelle()
						+ "\" est vide\n";
			else
				for (Documents doc : env.getContent())
				{
					File fileInEnv = doc.getFichier();
					Signature docSign = doc.getSignature();

					if (!fileInEnv.exists())
						errorMsg += "- fichier " + fileInEnv.getName()
								+ " introuvable (enveloppe "
								+ env.getLibelle() + ")\n";

					if (docSign != null && !docSign.exists())
						errorMsg += "- fichier de signature "
								+ docSign.getFile().getName()
								+ " introuvable (enveloppe " + env.getLibelle()
								+ ")\n";
				}

		if (!errorMsg.isEmpty())
		{
			errorMsg += "\nVeuillez recharger vos dossiers.";
			return ERROR_LIB + errorMsg;
		}

		// An empty string means every enveloppe passed.
		return "";
	}

	/**
	 * remet à zéro les dossiers de toutes les enveloppes d'une liste
	 * 
	 * @param listeEnvs
	 */
	public static void resetDossierEnvs(ArrayList<Enveloppe> listeEnvs)
	{
		for (Enveloppe env : listeEnvs)
			try
			{
				// A failure is logged, and the remaining enveloppes are still reset.
				env.setDossier(null);
			}
			catch (Erreur er)
			{
				AppletAWS.println(er);
			}
	}

	public static void printStackTrace(Throwable e)
	{
		// Only this throwable's own frames are listed; causes are not included.
		String stackTrace = e + "\n";
		StackTraceElement[] trace = e.getStackTrace();
		for (StackTraceElement st : trace)
			stackTrace += "\tat " + st + "\n";
		AppletAWS.println(stackTrace + "\n");
	}
	
	public static String getOSBitness()
	{		
		try
		{
			// On Windows, PROCESSOR_ARCHITEW6432 is set for a 32-bit process running on a 64-bit
			// system.
			String arch = System.getenv("PROCESSOR_ARCHITECTURE");
			String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
			 
			AppletAWS.println("\n" + arch);
			AppletAWS.println(wow64Arch + "\n");
			 
			return (arch.endsWith("64") || (wow64Arch != null && wow64Arch.endsWith("64")) ? "64" : "32");
		}
		catch(Exception e)
		{
			String osVersion = System.getProperty("os.name");
			
			if(osVersion.startsWith("Mac OS"))
			{
				return "64";
			}
			
			return "";
		}
	}
	
	/**
	 * récupère l'architecture JVM (32 ou 64 bits)
	 * @return
	 */
	public static String getJVMBitness()
	{
		String arch = System.getProperty("os.arch");
		 
		// Only "x86" is reported as 32; every other os.arch value counts as 64.
		return (arch.equals("x86") ? "32" : "64");
	}
	
	/**
	 * télécharge un fichier
	 * 
	 * @param fileURL url pour télécharger le fichier
	 * @param fileDestinationPath dossier où déposer le fichier téléchargé
	 * @param fileName nom de notre fichier
	 * @return fichier téléchargé
	 * @throws Exception
	 */
	private static File fileInFolder(File folder, String name) throws IOException
	{
		File file = new File(folder.getAbsoluteFile(), new File(name).getName());
		File parent = file.getCanonicalFile().getParentFile();
		// The name is reduced to its last path component, and its canonical parent must be exactly
		// the folder. For example, a name of ".." resolves to the folder's parent and is rejected
		// with IOException.
		if (parent == null || !parent.equals(folder.getCanonicalFile()))
			throw new IOException("Nom de fichier invalide : " + name);
		return file;
	}

	public static File downloadFile(String fileURL, String fileDestinationPath, String fileName) throws Exception
	{
		File outFile = new File(fileDestinationPath
				+ System.getProperty("file.separator") + fileName);
		
		FileOutputStream out = null;
		InputStream in = null;
		BufferedReader reader = null;
		
		try
		{
			// Downloads that lock on the same Singleton instance run one at a time.
			synchronized(Singleton.getInstance())
			{
				// récupération du fichier
				URL url = new URL(fileURL);
				HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
				int contentLength = httpConn.getContentLength();
				
				String disposition = httpConn.getHeaderField("Content-Disposition");
				
				String taille = Divers.long2HumanSize(contentLength);
				
				in = httpConn.getInputStream();
				reader = new BufferedReader(new InputStreamReader(in));
				
				// si la destination est un dossier, on détermine le nom du fichier
				AppletAWS.println("\noutFile = " + outFile.getAbsolutePath());
				AppletAWS.println("disposition = " + disposition);
				if(outFile.isDirectory())
				{	
					if(disposition != null)
					{
						// recherche du nom du fichier téléchargé
						int index = disposition.indexOf("filename=");
						if(index > 0)
							fileName = disposition.substring(index + 9).split(";")[0].trim().replace("\"", "");
					}
					else fileName = "archive_" + Math.round(Math.random() * 10000000) + ".zip";
					
					// Only reached when the destination is a directory; otherwise outFile stays
					// the path built from the given name.
					outFile = Divers.fileInFolder(outFile, fileName);
					
					AppletAWS.println("fileName = " + fileName + "\n");
				}
				
				out = new FileOutputStream(outFile);
				
				AppletAWS.println("Taille download Drivers : " + taille);
				
				int l;
				byte[] buffer = new byte[1024];
				
				while((l = in.read(buffer, 0, buffer.length)) != -1) out.write(buffer, 0, l);
			}
			
			return outFile;
		}
		finally
		{
			if(out != null)
			{
				out.flush();
				out.close();
			}
			
			if(in != null)
				in.close();
			
			if(reader != null)
				reader.close();
		}
	}
}
