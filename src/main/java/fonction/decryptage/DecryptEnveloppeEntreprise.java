package fonction.decryptage;

import aws.apache.commons.compress.archivers.ArchiveEntry;
import aws.apache.commons.compress.archivers.ArchiveInputStream;
import aws.apache.commons.compress.archivers.ArchiveStreamFactory;
import aws.apache.commons.compress.utils.IOUtils;

import mellemex.CleCryptage;
import mellemex.Constantes;
import mellemex.Entreprises;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.CryptageInfoListener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.CryptoOutils;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.thread.ExecThread;

import fonction.signature.SelectCertificatSign;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import ui.composent.appletaws.AppletAWS;

/**
 * Décryptage d'une enveloppe (indice dans les enveloppes de l'entreprise) du pli extrait : la clé de
 * l'enveloppe (config.xml) est déchiffrée avec le certificat de l'acheteur, choisi au premier besoin,
 * puis chaque fichier du zip de l'enveloppe (référence.zip) est déchiffré dans le dossier "final", sous
 * un dossier nommé comme DecryptageJPanel l'attend.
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
		String sep = System.getProperty("file.separator");
		Enveloppe env = ent.getEnveloppes().get(indexEnveloppe);
		File tmpFolder = (File) fireGetParam("ent" + ent.getNumPli() + "_temp");

		try
		{
			AppletAWS.println("Déchiffrement de l'enveloppe \"" + env.getLibelle() + "\" de l'entreprise \"" + ent.getLibelle() + "\"", true);

			CryptoOutils outils = new CryptoOutils();
			byte[] cle = _getCle(env, outils);

			File envTmp = new File(tmpFolder.getPath() + sep + env.getReference());
			_extraire(new File(envTmp.getPath() + ".zip"), envTmp);

			// Plis de négociation, MAP, REP et AU : fichiers dans un dossier nommé par le numéro du pli ;
			// autres plis : dossier nommé par le libellé de l'enveloppe et le numéro du pli.
			String typePli = (String) fireGetParam("typePli");
			String dossier = ent.getNumPli();
			if (!typePli.equals(AppletAWS.getConfig("ouverture.typePli.nego")) && !typePli.equals(AppletAWS.getConfig("ouverture.typePli.MAP"))
					&& !typePli.equals(AppletAWS.getConfig("ouverture.typePli.REP")) && !typePli.equals(AppletAWS.getConfig("ouverture.typePli.AU")))
				dossier = env.getFormattedLibelle() + "_" + ent.getNumPli();
			String envFinal = tmpFolder.getPath() + sep + "final" + sep + dossier;

			String ext = AppletAWS.getConfig("fichier.ext.crypt");
			ArrayList<File> fichiers = new ArrayList<File>();
			Divers.getArrayListFileFromDir(envTmp, fichiers);
			for (File fichier : fichiers)
			{
				String chemin = fichier.getPath().substring(envTmp.getPath().length());
				if (chemin.endsWith(ext))
					chemin = chemin.substring(0, chemin.length() - ext.length());
				File clair = new File(envFinal + chemin);
				clair.getParentFile().mkdirs();

				AppletAWS.println("Déchiffrement du fichier " + fichier.getPath());
				outils.decryptFichier(fichier, clair, cle);
			}
		}
		catch (Erreur er)
		{
			fireErreur(er);
		}
		catch (Exception e)
		{
			fireErreur(new Erreur(e, "Déchiffrement de l'enveloppe \"" + env.getLibelle() + "\" de l'entreprise \"" + ent.getLibelle() + "\"."));
		}
	}

	/**
	 * Clé de l'enveloppe : en clair en cryptage simple, sinon la première des clés chiffrées que le
	 * certificat de l'acheteur ouvre.
	 */
	private byte[] _getCle(Enveloppe env, CryptoOutils outils) throws Exception, Erreur
	{
		if (env.getListCleCryptage().isEmpty())
			throw new Exception("Aucune clé de chiffrement pour l'enveloppe \"" + env.getLibelle() + "\" dans le fichier de configuration du pli.");
		if (env.getCryptageLevel() == Constantes.CRYPT_SIMPLE)
			return env.getListCleCryptage().get(0).getCleCrypt();

		if (cryptListener.getCertificatAcheteur() == null)
		{
			Thread select = new SelectCertificatSign(threadListener, appletListener, cryptListener);
			select.start();
			select.join();
		}
		Certificats certif = cryptListener.getCertificatAcheteur();
		if (certif == null)
			throw new Exception("Aucun certificat sélectionné.");

		Erreur erreur = null;
		for (CleCryptage ck : env.getListCleCryptage())
		{
			try
			{
				if (certif.getTElCertificate() != null)
					return outils.decryptCleV9(ck.getCleCrypt(), certif);
				return outils.decryptDataV11(ck.getCleCrypt(), certif.getPrivateKey());
			}
			catch (Erreur er)
			{
				erreur = er;
			}
		}
		throw erreur;
	}

	/**
	 * Extrait le zip de l'enveloppe en gardant les noms des fichiers, qui sont ceux de l'index.
	 */
	private static void _extraire(File zip, File dossier) throws Exception
	{
		String racine = dossier.getCanonicalPath() + File.separator;
		InputStream in = new FileInputStream(zip);
		try
		{
			ArchiveInputStream inZip = new ArchiveStreamFactory().createArchiveInputStream("zip", in);
			ArchiveEntry entry;
			while ((entry = inZip.getNextEntry()) != null)
			{
				File out = new File(dossier, entry.getName());
				if (!out.getCanonicalPath().startsWith(racine))
					throw new Exception("Chemin incorrect dans le zip de l'enveloppe : " + entry.getName());
				if (entry.isDirectory())
					out.mkdirs();
				else
				{
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try
					{
						IOUtils.copy(inZip, os);
					}
					finally
					{
						os.close();
					}
				}
			}
		}
		finally
		{
			in.close();
		}
	}
}
