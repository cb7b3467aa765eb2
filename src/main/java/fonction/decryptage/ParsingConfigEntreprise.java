/*
 * Reads the pli's encrypted configuration from the company's temporary folder, decrypts it next to
 * itself, parses it and copies the company details and the details of each of its envelopes into
 * the shared Entreprises object. The temporary folder is read from the parameter "ent" + pli
 * number + "_temp", so it must already hold a File before run is called. Failures are reported
 * through fireErreur and never thrown to the caller.
 */
package fonction.decryptage;

import mellemex.Entreprises;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.CryptoOutils;
import mellemex.outil.xmlparser.Config_XMLParser;
import mellemex.thread.ExecThread;

import java.io.File;

import ui.composent.appletaws.AppletAWS;

/**
 * Lecture du config.xml du pli extrait (déchiffré avec la clé cryptage.cle.config, comme
 * CryptageConfigXML l'a chiffré) : complète l'entreprise (nom, IDE) et ses enveloppes (libellé,
 * niveau de cryptage, clés).
 */
public class ParsingConfigEntreprise extends ExecThread
{
	private Entreprises ent;

	public ParsingConfigEntreprise(ExecThreadListener event, AppletAWS_Listener appletListener, Entreprises ent) throws Exception
	{
		super(event, appletListener);
		this.ent = ent;
	}

	public void run()
	{
		String sep = System.getProperty("file.separator");
		File tmpFolder = (File) fireGetParam("ent" + ent.getNumPli() + "_temp");
		File config = new File(tmpFolder.getPath() + sep + AppletAWS.getConfig("fichier.pli.config"));
		// The encrypted name is the clear name followed by the encryption extension from the
		// config, so both files sit side by side in the temporary folder.
		File configCrypt = new File(config.getPath() + AppletAWS.getConfig("fichier.ext.crypt"));

		try
		{
			AppletAWS.println("Lecture du fichier de configuration du pli : " + configCrypt.getPath(), true);

			// The clear config file written here is the one the parser reads next, so decryption
			// must come first.
			new CryptoOutils().decryptFichierConfig(configCrypt, config, AppletAWS.getConfig("cryptage.cle.config"));

			Config_XMLParser parser = Config_XMLParser.getInstance(appletListener);
			parser.parse(config);
			if (!parser.isXmlCorrect())
				throw new Exception("Le fichier de configuration du pli est incorrect.");

			parser.getEntrepriseConfig(ent);
			// Only the envelopes already in the company are filled in, each one looked up by the
			// parser.
			for (Enveloppe env : ent.getEnveloppes())
				parser.getEnveloppesConfig(env);

			AppletAWS.println("Config : \n" + parser.getXmlString());
		}
		catch (Erreur er)
		{
			// An Erreur from decryption or parsing is passed on unchanged; any other exception is
			// wrapped with the path of the encrypted file.
			fireErreur(er);
		}
		catch (Exception e)
		{
			fireErreur(new Erreur(e, "Lecture du fichier de configuration du pli de l'entreprise \"" + ent.getNomDossier() + "\" : "
					+ configCrypt.getPath()));
		}
	}
}
