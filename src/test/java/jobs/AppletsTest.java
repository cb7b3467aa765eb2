/*
 * Runs each applet that has no standalone job through AppletHost, with a parameter file built by
 * Ecrans.parametres, against the local Plateforme serving HTTP and HTTPS. Every test starts
 * through lance, which closes open screens and empties the shared GestionAppletParams singleton.
 * It then clicks through the panels and checks console output, platform journal files or stored
 * files. Console checks record the size of AppletAWS.pipeOut before an action, so only output
 * produced afterwards is examined.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JEditorPane;
import javax.swing.JTextPane;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fixture.Plateforme;
import japplet.AppletHost;
import japplet.OuvertureJApplet;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.MD5;
import ui.TestJPanel;
import ui.acheteur.ValidCandidatureJPanel;
import ui.acheteur.VerifDocumentJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.dce.RapportDCEDownloadAllJPanel;
import ui.dce.SelectorDceDownloadAllJPanel;
import ui.definirsequestre.DefinirSequestreJPanel;
import ui.helios.LoadDocumentsJPanel;
import ui.testconfig.TestConfigJPanel;

/**
 * Les applets sans travail autonome, lancées par l'hôte d'exemple (japplet.AppletHost) avec un fichier
 * de paramètres, contre la plateforme locale (HTTP sur 8765, HTTPS sur 8443).
 */
public class AppletsTest
{
	/**
	 * Base of every platform URL passed to the applets in these tests.
	 */
	private static final String URL = "http://127.0.0.1:8765";
	@ClassRule
	public static final Plateforme plateforme = new Plateforme(true);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * HTTPS is started once for the class; only the Helios export targets port 8443.
	 */
	@BeforeClass
	public static void https() throws Exception
	{
		plateforme.server.startHttps(8443);
	}

	/**
	 * Closing screens and emptying the parameter singleton first keeps one test's state from
	 * leaking into the next.
	 */
	private AppletAWS lance(String classe, String... lignes) throws Exception
	{
		Ecrans.fermer();
		GestionAppletParams.getInstance().videParams();
		return AppletHost.lance(classe, Ecrans.parametres(tmp.getRoot(), classe, lignes));
	}

	@Test
	public void definirSequestre() throws Exception
	{
		File sequestre = tmp.newFolder("sequestre");
		lance("DefinirSequestreJApplet", "urlTransfert=" + URL + "/sequestre?IDA=1", "urlFin=" + URL + "/fin?IDA=1",
				"sequestreActuel=" + sequestre);
		// Output written before this point is ignored when looking for the called URL.
		int debut = AppletAWS.pipeOut.size();
		Ecrans.clic(Ecrans.bouton(Ecrans.attend(DefinirSequestreJPanel.class), "Valider"));
		assertTrue(Ecrans.console(debut, "URL appelée").contains("URL appelée : \"" + URL + "/fin?IDA=1\""));
		String journal = Ecrans.lit(new File(plateforme.stockage, "journal/sequestre.log"), "chemin=");
		// The platform journal must record the absolute path of the chosen sequestre.
		assertTrue(journal, journal.contains("chemin=" + sequestre.getAbsolutePath()));
	}

	@Test
	public void exportHelios() throws Exception
	{
		// dossier figé de l'applet, relatif au dossier courant sous Linux
		File helios = new File("C:\\Sequestres\\Helios");
		// The applet reads this fixed folder; it is created here, then emptied and removed in
		// finally whatever the outcome.
		helios.mkdirs();
		try
		{
			Files.write(new File(helios, "PES_1.xml").toPath(), "<PES_Aller><IdBord V=\"1\"/></PES_Aller>".getBytes());
			Files.write(new File(helios, "PES_2.xml").toPath(), "<PES_Aller><IdBord V=\"2\"/></PES_Aller>".getBytes());
			lance("ExportHeliosJApplet");
			// l'adresse https figée de l'applet, nommée vers la plateforme locale
			GestionAppletParams.getInstance().addParams("urlTransfert", "https://127.0.0.1:8443/helios/helios/uploadfiles");
			LoadDocumentsJPanel documents = Ecrans.attend(LoadDocumentsJPanel.class);
			Ecrans.clic(Ecrans.bouton(documents, "Tout signer"));
			Ecrans.choisitCertificat("bidder");
			// Each XML file must get a .p7s signature beside it before Suivant sends them.
			for (File f : helios.listFiles())
				if (f.getName().endsWith(".xml"))
					Ecrans.recu(new File(f.getPath() + ".p7s"));
			Ecrans.clic(Ecrans.bouton(documents, "Suivant"));
			// The platform stores each received file under its MD5, so each local file's checksum
			// names the stored file that is expected.
			for (File f : helios.listFiles())
				if (f.getName().endsWith(".xml"))
					Ecrans.recu(new File(plateforme.stockage, "helios/" + MD5.checkSumMD5(f)));
			// la plateforme note l'envoi au journal après avoir rangé le fichier
			String journal = Ecrans.lit(new File(plateforme.stockage, "journal/helios.log"), "certificat client");
			assertTrue(journal, journal.contains("certificat client CN=AWS Legalite client"));
		} finally
		{
			for (File f : helios.listFiles())
				f.delete();
			helios.delete();
		}
	}

	@Test
	public void verifSequestre() throws Exception
	{
		// dossier du pli (plis_chiffres : le pli importé), ouvert : config.xml, index.xml, enveloppe Offre
		File pli = tmp.newFolder("seq", "AVIS-1", "pli_1001");
		tmp.newFolder("seq", "AVIS-1", "pli_1001", "plis_chiffres");
		File acte = new File(tmp.newFolder("seq", "AVIS-1", "pli_1001", "Offre_1001"), "acte.txt");
		Files.write(acte.toPath(), "acte d'engagement".getBytes());
		Files.write(new File(pli, "config.xml").toPath(), ("<depotconfig nbEnveloppe=\"1\" IDE=\"1\" Entreprise=\"Entreprise Exemple\">"
				+ "<reponse ref=\"1\" libelle=\"Offre\" cryptage=\"SIMPLE\"/></depotconfig>").getBytes());
		// The index records the MD5 and size that the check compares against; 17 is the byte
		// length of the text "acte d'engagement".
		String index = "<depotcontenu Entreprise=\"Entreprise Exemple\" nbReponse=\"1\"><reponse libelle=\"Offre\" ref=\"1\">"
				+ "<document fichier=\"acte.txt\" md5=\"" + MD5.checkSumMD5(acte) + "\" taille=\"17\"/></reponse></depotcontenu>";
		Files.write(new File(pli, "index.xml").toPath(), index.getBytes());
		lance("VerifSequestreJApplet", "Sequestre=" + tmp.getRoot() + "/seq", "IDM=1", "DossierAvis=AVIS-1", "typePli=OFFRE",
				"urlFin=" + URL + "/fin?IDM=1", "session=S1", "nb_entreprise=1", "ent0_dossier=pli_1001", "ent0_numPli=1001",
				"ent0_nbEnv=1", "ent0_ref0=1");
		VerifDocumentJPanel verif = Ecrans.attend(VerifDocumentJPanel.class);
		int debut = AppletAWS.pipeOut.size();
		// jButton1 starts the check; the console from debut up to OK or FAIL is what gets
		// compared.
		Ecrans.clic(Ecrans.bouton(verif, "jButton1"));
		String sortie = Ecrans.console(debut, "\nOK");
		assertTrue(sortie, sortie.contains("NOMBRE DE FICHIERS A TROUVER : 1") && !sortie.contains("FAIL"));

		// un fichier modifié après le dépôt (l'index, rangé par la vérification, est remis)
		Files.write(acte.toPath(), "acte modifié".getBytes());
		Files.write(new File(pli, "index.xml").toPath(), index.getBytes());
		// The copy of the index left in plis_chiffres by the first run is removed before the
		// second run.
		new File(pli, "plis_chiffres/index.xml").delete();
		debut = AppletAWS.pipeOut.size();
		Ecrans.clic(Ecrans.bouton(verif, "jButton1"));
		assertTrue(Ecrans.console(debut, "\nFAIL").contains("\nFAIL"));

		// l'index laissé dans plis_chiffres par la vérification précédente est encore lu
		debut = AppletAWS.pipeOut.size();
		// Third run without touching the files: the count line must still appear.
		Ecrans.clic(Ecrans.bouton(verif, "jButton1"));
		sortie = Ecrans.console(debut, "\nFAIL");
		assertTrue(sortie, sortie.contains("NOMBRE DE FICHIERS A TROUVER : 1"));
	}

	@Test
	public void valideCandidature() throws Exception
	{
		lance("ValideCandidatureJApplet", "IDA=1", "IDM=1", "typeCert=Service", "typeValidation=candidature",
				"urlFin=" + URL + "/fin?IDA=1");
		ValidCandidatureJPanel panneau = Ecrans.attend(ValidCandidatureJPanel.class);
		Ecrans.clic(Ecrans.bouton(panneau, "Valider la candidature"));
		Ecrans.message();
		Ecrans.choisitCertificat("bidder");
		// The bidder certificate does not match the one on record, so validation stops with this
		// message; the buyer attempt below reaches the end URL.
		assertTrue(Ecrans.message().contains("ne correspond pas au certificat enregistré"));

		int debut = AppletAWS.pipeOut.size();
		Ecrans.clic(Ecrans.bouton(panneau, "Valider la candidature"));
		Ecrans.message();
		Ecrans.choisitCertificat("buyer");
		assertTrue(Ecrans.console(debut, "URL appelée").contains("URL appelée : \"" + URL + "/fin?IDA=1\""));
	}

	@Test
	public void pliStrategy() throws Exception
	{
		// Platform-side pli and its properties file, which the import step fetches.
		File plis = new File(plateforme.stockage, "consultations/1/plis/1001");
		plis.mkdirs();
		Files.write(new File(plis, "pli.zip").toPath(), "pli de test".getBytes());
		Files.write(new File(plis, "champs.properties").toPath(), "fichier_recu=pli.zip\n".getBytes());
		// The import must leave a file with this same checksum in the sequestre.
		String md5 = MD5.checkSumMD5(new File(plis, "pli.zip"));
		String[] communs = { "Sequestre=" + tmp.getRoot(), "IDM=1", "DossierAvis=AVIS-1", "typePli=OFFRE", "session=S1",
				"urlFin=" + URL + "/fin?IDM=1" };

		// casPli=1 : l'import range le pli dans le séquestre
		String[] importe = { "casPli=1", "urlTransfert=" + URL + "/import?IDM=1&", "urlNotification=" + URL + "/notification?IDM=1",
				"nb_pli=1", "typeDep_0=Electronique", "numPli_0=1001", "dossier_0=pli_1001", "IDR_0=1001", "IDE_0=1", "md5_0=" + md5 };
		lance("PliStrategyJApplet", concat(communs, importe));
		Ecrans.recu(new File(plateforme.stockage, "journal/notification.log"));
		// The import writes the pli as OFFRE_ followed by its number, with the .mpi extension,
		// under plis_chiffres of the avis folder, byte for byte the platform file.
		assertEquals(md5, MD5.checkSumMD5(new File(tmp.getRoot(), "AVIS-1/pli_1001/plis_chiffres/OFFRE_1001.mpi")));

		// casPli=0 : l'ouverture, dans sa fenêtre, à la place de celle de la stratégie
		lance("PliStrategyJApplet", concat(communs, new String[] { "casPli=0", "nb_entreprise=1", "ent0_dossier=pli_1001",
				"ent0_numPli=1001", "ent0_nbEnv=1", "ent0_ref0=1" }));
		Ecrans.attend(OuvertureJApplet.class);
		// After casPli=0 the applet parameter holds the opening applet's localized name.
		assertEquals(AppletAWS.getLang("applet.acheteur.pli.ouverture.name"), GestionAppletParams.getInstance().getParamValue("applet"));

		// casPli qui n'est pas un nombre : le rapport d'erreur, et aucune ouverture
		lance("PliStrategyJApplet", concat(communs, new String[] { "casPli=x" }));
		Ecrans.attend(RapportErreurJPanel.class);
		// A non-numeric casPli ends on the error report, and no opening window is shown.
		assertTrue(Ecrans.montres(OuvertureJApplet.class).isEmpty());
	}

	/**
	 * Joins a then b into a new array; for example {x} and {y, z} give {x, y, z}.
	 */
	private static String[] concat(String[] a, String[] b)
	{
		String[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	@Test
	public void testConfig() throws Exception
	{
		lance("TestConfigJApplet");
		String texte = Ecrans.composant(Ecrans.attend(TestConfigJPanel.class), JEditorPane.class).getText();
		// The configuration report must include the version of the running Java runtime.
		assertTrue(texte, texte.contains("Votre configuration Java est valide.") && texte.contains(System.getProperty("java.version")));
	}

	@Test
	public void testConfiguration() throws Exception
	{
		File essai = tmp.newFile("essai.txt");
		Files.write(essai.toPath(), "fichier d'essai".getBytes());
		// The expected MD5 for the download is taken from the local copy of the image the platform
		// serves.
		File image = new File(Ecrans.STUBS, "testdata/platform/www/pades.decor/default.jpg");
		lance("TestConfigurationJApplet", "urlAffichage=" + URL + "/version", "urlDownload=" + URL + "/pades.decor/default.jpg",
				"md5Download=" + MD5.checkSumMD5(image), "urlUpload=" + URL + "/testconfig");
		Ecrans.message();
		Ecrans.choisitFichier(essai);
		Ecrans.choisitCertificat("bidder");
		JTextPane resume = Ecrans.composant(Ecrans.attend(TestJPanel.class), JTextPane.class);
		// Polls up to 600 times at 100 ms for the summary to report the end of the process.
		for (int i = 0; i < 600 && !resume.getText().contains("Processus terminé"); i++)
			Thread.sleep(100);
		assertTrue(resume.getText(), resume.getText().contains("Test de communication avec le serveur : OK")
				&& resume.getText().contains("Test de téléchargement depuis le serveur : OK"));
		// The uploaded test file must arrive unchanged on the platform.
		assertEquals(MD5.checkSumMD5(essai), MD5.checkSumMD5(new File(plateforme.stockage, "testconfig/essai.txt")));
	}

	@Test
	public void dceDownloadAll() throws Exception
	{
		File dest = tmp.newFolder("dce");
		// One file to download, with sequestre_dce as the default destination, so Suivant can be
		// clicked without choosing a folder.
		lance("DCEDownloadAllJAppelt", "IDM=2", "nbFilesToDL=1", "file_0=" + URL + "/dce/fichier?IDM=2&Type=DCE&Numero=1",
				"name_0=DCE_Test_2.zip", "sequestre_dce=" + dest);
		Ecrans.clic(Ecrans.bouton(Ecrans.attend(SelectorDceDownloadAllJPanel.class), "Suivant"));
		Ecrans.attend(RapportDCEDownloadAllJPanel.class);
		// The downloaded file must match the platform's copy by MD5.
		assertEquals(MD5.checkSumMD5(new File(plateforme.stockage, "consultations/2/dce/DCE_1/DCE_Test_2.zip")),
				MD5.checkSumMD5(new File(dest, "DCE_Test_2.zip")));
	}
}
