package mellemex;

import mellemex.outil.signature.pkcs7.PKCS7;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Une enveloppe d'un pli ou d'un dépôt : libellé, référence, mode de signature (1 facultatif,
 * 2 complet, 3 contraint), niveau de cryptage (1 aucun/simple, 2 service, 3 CAO), le dossier
 * choisi, les documents qu'il contient et les clés de cryptage.
 */
public class Enveloppe
{
	private String libelle;
	private String reference;
	private int signatureMode;
	private int cryptageLevel;
	private File dossier;
	private ArrayList<Documents> content;
	private List<CleCryptage> listCleCryptage;

	/**
	 * Côté ouverture : seule la référence est connue, le reste vient du config.xml du pli.
	 */
	public Enveloppe(String reference)
	{
		this(reference, reference, 0, 0);
	}

	public Enveloppe(String libelle, String reference, int signatureMode, int cryptageLevel)
	{
		this.libelle = libelle;
		this.reference = reference;
		this.signatureMode = signatureMode;
		this.cryptageLevel = cryptageLevel;
		content = new ArrayList<Documents>();
		listCleCryptage = new ArrayList<CleCryptage>();
	}

	/**
	 * Sans liste de documents fournie, le contenu est lu dans le dossier.
	 */
	public Enveloppe(File dossier, String libelle, String reference, int signatureMode, int cryptageLevel,
			ArrayList<Documents> content) throws Erreur
	{
		this(libelle, reference, signatureMode, cryptageLevel);
		if (content != null)
		{
			this.dossier = dossier;
			this.content = content;
		} else
			setDossier(dossier);
	}

	public String getLibelle()
	{
		return libelle;
	}

	public void setLibelle(String libelle)
	{
		this.libelle = libelle;
	}

	/**
	 * Libellé utilisable dans un nom de dossier : blancs en "_", barres obliques en "-".
	 */
	public String getFormattedLibelle()
	{
		return libelle.replaceAll("[\\s]", "_").replaceAll("[\\/\\\\]", "-");
	}

	public String getReference()
	{
		return reference;
	}

	public int getSignatureMode()
	{
		return signatureMode;
	}

	public int getCryptageLevel()
	{
		return cryptageLevel;
	}

	public void setCryptageLevel(int cryptageLevel)
	{
		this.cryptageLevel = cryptageLevel;
	}

	public File getDossier()
	{
		return dossier;
	}

	/**
	 * Remplace le contenu par les documents du dossier (ou par le fichier s'il en est un), sous-dossiers
	 * compris ; les fichiers de signature sont rattachés à leur document lors de la vérification et ne
	 * sont pas pris comme documents. null vide l'enveloppe.
	 */
	public void setDossier(File dossier) throws Erreur
	{
		this.dossier = dossier;
		content = new ArrayList<Documents>();
		if (dossier != null)
			_addToContent(dossier);
	}

	/**
	 * Dossier HELIOS : seuls les fichiers placés directement dans le dossier sont pris. Chaque
	 * sous-dossier ignoré est rendu sous la forme de deux noms consécutifs, le sous-dossier puis le
	 * dossier qui le contient.
	 */
	public ArrayList<String> setDossierHelios(File dossier) throws Erreur
	{
		ArrayList<String> subFolders = new ArrayList<String>();
		this.dossier = dossier;
		content = new ArrayList<Documents>();
		File[] list = dossier.listFiles();
		if (list == null)
			throw new Erreur(new Exception("Dossier illisible : " + dossier.getAbsolutePath()),
					"Le dossier \"" + dossier.getName() + "\" est introuvable ou illisible.");
		for (File file : list)
			if (file.isDirectory())
			{
				subFolders.add(file.getName());
				subFolders.add(dossier.getName());
			} else
				_addToContent(file);
		return subFolders;
	}

	/**
	 * Ajoute un fichier (ou le contenu d'un dossier) aux documents de l'enveloppe.
	 */
	public void addFileToContent(File file) throws Erreur
	{
		_addToContent(file);
	}

	private void _addToContent(File file) throws Erreur
	{
		if (file.isDirectory())
		{
			File[] list = file.listFiles();
			if (list != null)
				for (File child : list)
					_addToContent(child);
		} else if (!PKCS7.fileIsCadesSignature(file.getName()) && !file.getName().endsWith(".pkcs7"))
			try
			{
				content.add(new Documents(file));
			} catch (Exception e)
			{
				throw new Erreur(e, "Erreur lors de la lecture du fichier \"" + file.getName() + "\" de l'enveloppe "
						+ libelle);
			}
	}

	public ArrayList<Documents> getContent()
	{
		return content;
	}

	public void setContent(ArrayList<Documents> content)
	{
		this.content = content;
	}

	/**
	 * Recherche un document par chemin absolu.
	 * 
	 * @param temp true pour comparer avec la copie temporaire du document, false avec le fichier d'origine
	 * @return le document, null si absent
	 */
	public Documents searchDoc(String absolutePath, boolean temp)
	{
		for (Documents doc : content)
		{
			File file = temp ? doc.getFichierTemp() : doc.getFichier();
			if (file != null && file.getAbsoluteFile().equals(new File(absolutePath)))
				return doc;
		}
		return null;
	}

	/**
	 * Vrai si l'enveloppe contient des documents et qu'ils sont tous signés.
	 */
	public boolean isAllSigned()
	{
		if (content.isEmpty())
			return false;
		for (Documents doc : content)
			if (!doc.isSigned())
				return false;
		return true;
	}

	/**
	 * Une enveloppe en cryptage simple ne peut porter qu'une clé.
	 */
	public boolean isCoherante()
	{
		return cryptageLevel != Constantes.CRYPT_SIMPLE || listCleCryptage.size() <= 1;
	}

	public void setCleCryptage(CleCryptage cle)
	{
		listCleCryptage.add(cle);
	}

	public List<CleCryptage> getListCleCryptage()
	{
		return listCleCryptage;
	}

	public void clearCleCryptage()
	{
		listCleCryptage.clear();
	}

	public String toString()
	{
		return libelle;
	}
}
