package fonction.decryptage;

import mellemex.Entreprises;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Zip;
import mellemex.outil.signature.pkcs7.PKCS7;
import mellemex.thread.ExecThread;

import java.io.File;
import java.util.HashMap;

import ui.composent.appletaws.AppletAWS;

/**
 * Extraction du pli de l'entreprise (dossier de l'entreprise / path.pli_crypte / typePli_numPli.mpi)
 * dans son dossier temporaire (paramètre "ent" + numéro du pli + "_temp"). L'index signé (renommé à
 * l'extraction) et le rapport de signature vont dans le sous-dossier "final", que CopyEnveloppeFinal
 * recopie dans le dossier de l'entreprise ; l'index est noté dans le paramètre listIndex (numéro du
 * pli -> index), que DecryptageJPanel lit pour vérifier les fichiers.
 */
public class ExtractTemp extends ExecThread
{
	private Entreprises ent;

	public ExtractTemp(ExecThreadListener event, AppletAWS_Listener appletListener, Entreprises ent) throws Exception
	{
		super(event, appletListener);
		this.ent = ent;
	}

	@SuppressWarnings("unchecked")
	public void run()
	{
		String sep = System.getProperty("file.separator");
		File tmpFolder = (File) fireGetParam("ent" + ent.getNumPli() + "_temp");
		File pli = new File(ent.getDossier().getPath() + sep + AppletAWS.getConfig("path.pli_crypte") + sep
				+ fireGetParam("typePli") + "_" + ent.getNumPli() + ".mpi");

		try
		{
			AppletAWS.println("Extraction du pli " + pli.getPath() + " dans le dossier temporaire : " + tmpFolder.getPath(), true);

			Erreur[] erreurs = Zip.extraireArchive(pli.getPath(), tmpFolder.getPath());
			if (erreurs.length != 0)
				fireErreur(erreurs);

			File finalFolder = new File(tmpFolder.getPath() + sep + "final");
			finalFolder.mkdirs();

			HashMap<String, File> listIndex = (HashMap<String, File>) fireGetParam("listIndex");
			if (listIndex == null)
				listIndex = new HashMap<String, File>();

			String indexName = AppletAWS.getConfig("fichier.pli.index.renamed");
			for (File file : tmpFolder.listFiles())
			{
				String name = file.getName();
				if (name.startsWith(indexName) || name.contains(AppletAWS.getConfig("fichier.pli.rapportSign.name")))
				{
					File dest = new File(finalFolder.getPath() + sep + name);
					if (!file.renameTo(dest))
						throw new Exception("Impossible de déplacer le fichier " + name + " dans " + finalFolder.getPath());

					// la signature de l'index porte le nom de l'index suivi de son extension
					if (name.startsWith(indexName) && !PKCS7.fileIsCadesSignature(name))
						listIndex.put(ent.getNumPli(), dest);
				}
			}
			fireAddParam("listIndex", listIndex);
		}
		catch (Exception e)
		{
			fireErreur(new Erreur(e, "Extraction du pli de l'entreprise \"" + ent.getNomDossier() + "\" : " + pli.getPath()));
		}
	}
}
