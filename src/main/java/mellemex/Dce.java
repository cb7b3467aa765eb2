package mellemex;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Divers;
import mellemex.outil.xmlparser.Dce_XMLParser;
import mellemex.thread.ExecThread;

import java.io.File;
import java.util.ArrayList;

/**
 * One envelope (candidature or offre) identified by IDM. It collects the files of the selected
 * folder or file and records them in an XML parser.
 */
public class Dce
{
	private String IDM;
	private String typeDoc;
	private String libelle;
	private String numero;
	private String numAcheteur;
	private File fichier;
	private File zip;
	private ArrayList<File> content;
	private Dce_XMLParser parser;
	private boolean _fileIsRaccourci;
	private boolean _fileHasTild;

	/**
	 * Constructeur de classe
	 * 
	 * @param IDM correspond à l'identifiant dans mentions de la candidature/Offre
	 */
	public Dce(String IDM)
	{
		this.IDM = IDM;
		content = new ArrayList<File>();
		_fileIsRaccourci = false;
		_fileHasTild = false;
		parser = new Dce_XMLParser();
		// The parser is created once here and recreated only by reset().
		parser.create();
	}

	/**
	 * Renvoie l'IDM
	 * 
	 * @return l'IDM
	 */
	public String getIDM()
	{
		return IDM;
	}

	/**
	 * Permet d'initialiser le nom de la candidature/offre lue dans mentions
	 * 
	 * @param libelle, à partir du libellé "1773|ENVELOPPE 1", modifie le libellé (ENVELOPPE 1) et le numéro de
	 *          l'acheteur(1773)
	 * @throws Exception, Renvoie une exception si le libelle n'est pas au bon format
	 */
	public void setLibelle(String libelle) throws Exception
	{
		// Splits on the first "|" only. "1773|ENVELOPPE 1" gives numAcheteur "1773" and libelle
		// "ENVELOPPE 1", and any later "|" stays in the libelle. Without "|" it throws and leaves
		// both fields unchanged.
		int index = libelle.indexOf("|");
		if (index != -1)
		{
			this.libelle = libelle.substring(index + 1);
			numAcheteur = libelle.substring(0, index);
		} else
			throw new Exception("le paramêtre 'libelle' n'est pas au bon format.");
	}

	/**
	 * Renvoie le libellé de la candidature/Offre
	 * 
	 * @return le libellé
	 */
	public String getLibelle()
	{
		return libelle;
	}

	/**
	 * Renvoie le numéro de l'acheteur de la candidature
	 * 
	 * @return le numéro d'acheteur
	 */
	public String getNumAcheteur()
	{
		return numAcheteur;
	}

	/**
	 * Permet d'initialiser le type de la candidature/Offre lue dans mentions
	 * 
	 * @param typeDoc, à partir du type "CANDIDATURE|1", modifie le type (CANDIDATURE) et le numéro d'ordre (1)
	 */
	public void setTypeDoc(String typeDoc)
	{
		int index = typeDoc.indexOf("|");
		// Without "|" the order number becomes "0", which makes calculateZipName leave out the
		// buyer number.
		if (index == -1)
		{
			numero = "0";
			this.typeDoc = typeDoc;
		} else
		{
			numero = typeDoc.substring(index + 1);
			this.typeDoc = typeDoc.substring(0, index);
		}
	}

	/**
	 * Renvoie le type de la candidature/Offre
	 * 
	 * @return le type
	 */
	public String getTypeDoc()
	{
		return typeDoc;
	}

	/**
	 * Permet d'initialiser le numéro d'ordre sous lequel est stocké l'enveloppe
	 * 
	 * @param numero correspond au numéro d'ordre de l'enveloppe
	 */
	public void setNumero(String numero)
	{
		this.numero = numero;
	}

	/**
	 * Récupère le numéro d'ordre
	 * @return le numéro d'ordre
	 */
	public String getNumero()
	{
		return numero;
	}

	/**
	 * Permet d'initialiser le pathname du fichier zip résultant de la fusion de l'ensemble des fichiers ajoutés via la
	 * fonction _setContent
	 * 
	 * @param zip le zip qui est une copie de la candidature/offre
	 */
	public void setZip(File zip)
	{
		this.zip = zip;
	}

	/**
	 * Renvoie le fichier zip pour ensuite le déposer dans le répertoire temporaire
	 * 
	 * @return le fichier zip au format File
	 */
	public File getZip()
	{
		return zip;
	}

	/**
	 * Vérifie que l'enveloppe n'a pas de raccourci
	 * @return true or false
	 */
	public boolean containsRaccourci()
	{
		return _fileIsRaccourci;
	}

	/**
	 * Vérifie que l'enveloppe n'a pas de fichier qui se termine par un ~
	 * @return true or false
	 */
	public boolean hasFileWithTild()
	{
		return _fileHasTild;
	}

	/**
	 * Calcul le nom du fichier zip
	 * 
	 * @param serveur correspond au serveur de destination du fichier zip
	 * @return le nom du fichier zip
	 */
	public String calculateZipName(String serveur)
	{
		// Needs numero set first and numAcheteur from setLibelle. For example, "CANDIDATURE",
		// numero "1", acheteur "1773", serveur "S1", IDM "42" give "CANDIDATURE_1773_S1_42". With
		// numero "0" the result is "CANDIDATURE_S1_42".
		String name = typeDoc;
		if (!numero.equals("0"))
			name += "_" + numAcheteur;
		name += "_" + serveur + "_" + IDM;

		return name;
	}

	/**
	 * Renvoie le fichier ou le dossier correspondant à la candidature.
	 * @return le fichier correspondant au dossier selectionné dans l'arborescence branche enveloppe (la candidature)
	 */
	public File getFichier()
	{
		return fichier;
	}

	/**
	 * Sauvegarde le chemin du dossier correspondant à la candidature
	 * 
	 * @param fichier dossier qui correspond à la candidature
	 * @throws Exception
	 */
	public void setFichier(File fichier) throws Exception
	{
		this.fichier = fichier;
		try
		{
			// Files are appended to content, not replaced, so calling this twice accumulates them.
			// A null file clears the list instead. The parser is written only after the files are
			// collected.
			if (this.fichier != null)
			{
				if (this.fichier.isDirectory())
					_setContent(this.fichier);
				else
					_addFileToContent(this.fichier);
				parser.writeContent(this);
			} else
				content = new ArrayList<File>();
		} catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Ajoute un fichier au contenu de la candidature
	 * 
	 * @param fileToAdd fichier à ajouter
	 */
	private void _setContent(File fileToAdd) throws Exception
	{
		// Recurses into directories unless checkFileName returns 1 (FILE_IS_RACCOURCI). In that
		// case the directory goes to _addFileToContent and only sets the shortcut flag.
		File[] files = fileToAdd.listFiles();
		if (files == null)
			throw new Exception("Dossier illisible : " + fileToAdd.getAbsolutePath());
		for (File file : files)
			if (file.isDirectory() && Divers.checkFileName(file) != Constantes.FILE_IS_RACCOURCI)
				_setContent(file);
			else
				_addFileToContent(file);
	}

	/**
	 * Ajoute un fichier à la candidature
	 * 
	 * @param file correspond au fichier directory à ajouter
	 */
	private void _addFileToContent(File file)
	{
		// Only FILE_IS_OK files are kept. Shortcuts and tilde files set a flag, and every other
		// code drops the file silently.
		switch (Divers.checkFileName(file))
		{
		case Constantes.FILE_IS_OK:
			content.add(file);
			break;
		case Constantes.FILE_IS_RACCOURCI:
			_fileIsRaccourci = true;
			break;
		case Constantes.FILE_HAS_TILD:
			_fileHasTild = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Attribut la liste de tous les fichiers (présent dans le dossier File) à la variable content pour ensuite l'envoyer
	 * au parser
	 * 
	 * @param content correspond à la liste de tous les fichiers de la candidature à ajouter
	 */
	public void setContent(ArrayList<File> content)
	{
		this.content = content;
	}

	public ArrayList<File> getContent()
	{
		return content;
	}

	/**
	 * Recherche un fichier dans content
	 * 
	 * @param nomFichier chemin absolu du fichier à chercher
	 * @return le fichier si trouvé, null sinon
	 */
	public File searchFichier(String nomFichier)
	{
		// The path match follows the case rules of the file system, and the first match wins.
		for (int i = 0; i < content.size(); i++)
			if (content.get(i).getAbsoluteFile().equals(new File(nomFichier)))
				return content.get(i);

		return null;
	}

	/**
	 * Copie une candidature de façon propre
	 * 
	 * @param threadListeners interface
	 * @param appletListener interface
	 * @param dce objet courant de type Dce
	 * @param destDir correspond au dossier de destination de la candidature
	 * @return le thread exécutable afin d'ajouter les enveloppes dans le dossier temporaire
	 * @throws Exception
	 */
	public static Thread copyDce(ExecThreadListener threadListeners, AppletAWS_Listener appletListener, final Dce dce,
			final File destDir) throws Exception
	{
		// Returns the thread without starting it, so the caller must start it. Failures are
		// reported through fireErreur, not thrown.
		final Dce ledce = dce;
		final File dest = destDir;

		final ExecThread t = new ExecThread(threadListeners, appletListener)
		{
			public void run()
			{
				try
				{
					// The destination folder is named from calculateZipName with the "Serveur"
					// parameter.
					File rootFolder = new File(dest.getPath() + System.getProperty("file.separator")
							+ ledce.calculateZipName((String) appletListener.getParams("Serveur")));
					rootFolder.mkdir();
					rootFolder.setReadable(true);
					rootFolder.setWritable(true);
					rootFolder.setExecutable(true);

					if (ledce.getFichier().isFile())
					{
						Thread t = null;
						// A single .zip is copied as <root>/<rootname>.zip and becomes this Dce's
						// zip. Any other single file is copied into the root folder.
						if (ledce.isZip())
						{
							File newFile = new File(rootFolder.getAbsolutePath() + System.getProperty("file.separator")
									+ rootFolder.getName() + ".zip");
							t = Divers.copyFile(ledce.getFichier(), newFile);
							ledce.setZip(newFile);
						} else
							t = Divers.copyFile(ledce.getFichier(), rootFolder);
						t.start();
						// Polls every millisecond until the copy finishes, so the copies run one
						// after another.
						while (t.isAlive())
							Thread.sleep(1);
					} else
					{
						// Les fichiers situés hors du dossier racine sont copiés directement
						String rootPath = ledce.getFichier().getPath();
						String tmp = "";

						for (int i = 0; i < ledce.getContent().size(); i++)
						{
							tmp = ledce.getContent().get(i).getParentFile().getPath();

							// Content files that are not under the selected folder are copied flat
							// into the root. The rest are copied by copyDceDir, which keeps the
							// tree structure.
							if (!tmp.startsWith(rootPath))
							{
								Thread t = Divers.copyFile(ledce.getContent().get(i), rootFolder);
								t.start();
								while (t.isAlive())
									Thread.sleep(1);
							}
						}

						copyDceDir(ledce, ledce.getFichier(), rootFolder);
					}
				} catch (Erreur er)
				{
					fireErreur(er);
				} catch (Exception e)
				{
					fireErreur(new Erreur(e, "Erreur lors de la copie de l'enveloppe " + ledce.getLibelle()));
				}
			}
		};

		return t;
	}

	/**
	 * Copie un DCE
	 * 
	 * @param dce correspond à la candidature
	 * @param root root
	 * @param dest chemin de destinattion
	 * @throws Erreur
	 */
	private static void copyDceDir(Dce dce, File root, File dest) throws Erreur
	{
		// Mirrors the tree and copies only non-hidden files found in content, so files filtered
		// out earlier are skipped. Every subdirectory is created even when nothing is copied into
		// it.
		File[] list = root.listFiles();

		for (int i = 0; i < list.length; i++)
		{
			if (list[i].isFile()) // copy du fichier
			{
				if (!list[i].isHidden())
				{
					File fichier = dce.searchFichier(list[i].getAbsolutePath());
					if (fichier != null)
						try
						{
							Thread t = Divers.copyFile(fichier, dest);
							t.start();
							while (t.isAlive())
								Thread.sleep(1);
						} catch (Exception e)
						{
							throw new Erreur(e, "Erreur lors de la copie de l'enveloppe " + dce.getLibelle());
						}
				}
			} else
			if (list[i].isDirectory())
			{
				try
				{
					File tmp = new File(dest.getPath() + System.getProperty("file.separator") + list[i].getName());
					tmp.mkdir();
					// At JVM exit the directory is deleted only if it is empty by then.
					tmp.deleteOnExit();
					tmp.setWritable(true);
					copyDceDir(dce, list[i], tmp);
				} catch (Exception e)
				{
					throw new Erreur(e, "Erreur lors de la copie de l'enveloppe " + dce.getLibelle());
				}
			}
		}
	}

	/**
	 * Renvoie le contenu XML généré par le parser
	 * @return la chaine XML du contenu
	 * @throws Exception
	 */
	public String getXml() throws Exception
	{
		return parser.getXmlString();
	}

	/**
	 * Réinitialise le contenu et le parser
	 */
	public void reset()
	{
		// Clears the flags and the content and recreates the parser. The file, zip, names and
		// numbers are kept.
		_fileIsRaccourci = false;
		_fileHasTild = false;
		content = new ArrayList<File>();
		parser.create();
	}

	public String toString()
	{
		return libelle;
	}

	public boolean isZip()
	{
		// Needs fichier to be set. The extension check ignores case.
		return fichier.isFile() && fichier.getName().toLowerCase().endsWith(".zip");
	}
}
