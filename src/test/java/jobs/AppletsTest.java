package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import SecureBlackbox.Base.TElX509Certificate;
import japplet.AppletHost;
import japplet.OuvertureJApplet;
import localserver.PlatformServer;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.MD5;
import ui.TestJPanel;
import ui.acheteur.ValidCandidatureJPanel;
import ui.acheteur.VerifDocumentJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.dce.RapportDCEDownloadAllJPanel;
import ui.dce.SelectorDceDownloadAllJPanel;
import ui.definirsequestre.DefinirSequestreJPanel;
import ui.dialog.SelectCertifJDialog;
import ui.helios.LoadDocumentsJPanel;
import ui.testconfig.TestConfigJPanel;

/**
 * Les applets sans travail autonome, lancées par l'hôte d'exemple (japplet.AppletHost) avec un fichier
 * de paramètres, contre la plateforme locale (HTTP sur 8765, HTTPS sur 8443).
 */
public class AppletsTest
{
	private static final String URL = "http://127.0.0.1:8765";
	private static File stockage;
	private static PlatformServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void plateforme() throws Exception
	{
		Assume.assumeFalse("écran requis (xvfb-run)", java.awt.GraphicsEnvironment.isHeadless());
		stockage = Files.createTempDirectory("plateforme-applets").toFile();
		server = Ecrans.plateforme(stockage);
		server.startHttps(8443);
	}

	@After
	public void fermer()
	{
		Ecrans.fermer();
	}

	@AfterClass
	public static void arret()
	{
		if (server != null)
			server.stop();
	}

	private AppletAWS lance(String classe, String... lignes) throws Exception
	{
		GestionAppletParams.getInstance().videParams();
		return AppletHost.lance(classe, Ecrans.parametres(tmp.getRoot(), classe, lignes));
	}

	/** Ce que l'applet a écrit dans sa console depuis {@code depuis} (octets), une fois {@code attendu} écrit. */
	private static String console(int depuis, String attendu) throws InterruptedException
	{
		String texte = "";
		for (int i = 0; i < 600 && !texte.contains(attendu); i++, Thread.sleep(100))
		{
			byte[] tout = AppletAWS.pipeOut.toByteArray();
			texte = new String(tout, depuis, tout.length - depuis, StandardCharsets.UTF_8);
		}
		return texte;
	}

	private static void certificat(String p12, String motDePasse) throws Exception
	{
		SelectCertifJDialog dialogue = Ecrans.attendre(SelectCertifJDialog.class);
		TElX509Certificate cert = new TElX509Certificate();
		assertEquals(0, cert.loadFromFileAuto(new File(Ecrans.STUBS, "testdata/" + p12).getPath(), motDePasse));
		SwingUtilities.invokeLater(() -> dialogue.finish(cert));
	}

	@Test
	public void definirSequestre() throws Exception
	{
		File sequestre = tmp.newFolder("sequestre");
		lance("DefinirSequestreJApplet", "urlTransfert=" + URL + "/sequestre?IDA=1", "urlFin=" + URL + "/fin?IDA=1",
				"sequestreActuel=" + sequestre);
		int debut = AppletAWS.pipeOut.size();
		Ecrans.cliquer(Ecrans.bouton(Ecrans.attendre(DefinirSequestreJPanel.class), "Valider"));
		assertTrue(console(debut, "URL appelée").contains("URL appelée : \"" + URL + "/fin?IDA=1\""));
		String journal = new String(Files.readAllBytes(new File(stockage, "journal/sequestre.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(journal, journal.contains("chemin=" + sequestre.getAbsolutePath()));
	}

	@Test
	public void exportHelios() throws Exception
	{
		// dossier figé de l'applet, relatif au dossier courant sous Linux
		File helios = new File("C:\\Sequestres\\Helios");
		helios.mkdirs();
		try
		{
			Files.write(new File(helios, "PES_1.xml").toPath(), "<PES_Aller><IdBord V=\"1\"/></PES_Aller>".getBytes());
			Files.write(new File(helios, "PES_2.xml").toPath(), "<PES_Aller><IdBord V=\"2\"/></PES_Aller>".getBytes());
			lance("ExportHeliosJApplet");
			// l'adresse https figée de l'applet, nommée vers la plateforme locale
			GestionAppletParams.getInstance().addParams("urlTransfert", "https://127.0.0.1:8443/helios/helios/uploadfiles");
			LoadDocumentsJPanel documents = Ecrans.attendre(LoadDocumentsJPanel.class);
			Ecrans.cliquer(Ecrans.bouton(documents, "Tout signer"));
			certificat("bidder.p12", "bidder-pass");
			for (File f : helios.listFiles())
				if (f.getName().endsWith(".xml"))
					Ecrans.recu(new File(f.getPath() + ".p7s"));
			Ecrans.cliquer(Ecrans.bouton(documents, "Suivant"));
			for (File f : helios.listFiles())
				if (f.getName().endsWith(".xml"))
					Ecrans.recu(new File(stockage, "helios/" + MD5.checkSumMD5(f)));
			String journal = new String(Files.readAllBytes(new File(stockage, "journal/helios.log").toPath()), StandardCharsets.UTF_8);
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
		String index = "<depotcontenu Entreprise=\"Entreprise Exemple\" nbReponse=\"1\"><reponse libelle=\"Offre\" ref=\"1\">"
				+ "<document fichier=\"acte.txt\" md5=\"" + MD5.checkSumMD5(acte) + "\" taille=\"17\"/></reponse></depotcontenu>";
		Files.write(new File(pli, "index.xml").toPath(), index.getBytes());
		lance("VerifSequestreJApplet", "Sequestre=" + tmp.getRoot() + "/seq", "IDM=1", "DossierAvis=AVIS-1", "typePli=OFFRE",
				"urlFin=" + URL + "/fin?IDM=1", "session=S1", "nb_entreprise=1", "ent0_dossier=pli_1001", "ent0_numPli=1001",
				"ent0_nbEnv=1", "ent0_ref0=1");
		VerifDocumentJPanel verif = Ecrans.attendre(VerifDocumentJPanel.class);
		int debut = AppletAWS.pipeOut.size();
		Ecrans.cliquer(Ecrans.bouton(verif, "jButton1"));
		String sortie = console(debut, "\nOK");
		assertTrue(sortie, sortie.contains("NOMBRE DE FICHIERS A TROUVER : 1") && !sortie.contains("FAIL"));

		// un fichier modifié après le dépôt (l'index, rangé par la vérification, est remis)
		Files.write(acte.toPath(), "acte modifié".getBytes());
		Files.write(new File(pli, "index.xml").toPath(), index.getBytes());
		new File(pli, "plis_chiffres/index.xml").delete();
		debut = AppletAWS.pipeOut.size();
		Ecrans.cliquer(Ecrans.bouton(verif, "jButton1"));
		assertTrue(console(debut, "\nFAIL").contains("\nFAIL"));
	}

	@Test
	public void valideCandidature() throws Exception
	{
		lance("ValideCandidatureJApplet", "IDA=1", "IDM=1", "typeCert=Service", "typeValidation=candidature",
				"urlFin=" + URL + "/fin?IDA=1");
		ValidCandidatureJPanel panneau = Ecrans.attendre(ValidCandidatureJPanel.class);
		Ecrans.cliquer(Ecrans.bouton(panneau, "Valider la candidature"));
		Ecrans.message();
		certificat("bidder.p12", "bidder-pass");
		assertTrue(Ecrans.message().contains("ne correspond pas au certificat enregistré"));

		int debut = AppletAWS.pipeOut.size();
		Ecrans.cliquer(Ecrans.bouton(panneau, "Valider la candidature"));
		Ecrans.message();
		certificat("buyer.p12", "buyer-pass");
		assertTrue(console(debut, "URL appelée").contains("URL appelée : \"" + URL + "/fin?IDA=1\""));
	}

	@Test
	public void pliStrategy() throws Exception
	{
		File plis = new File(stockage, "consultations/1/plis/1001");
		plis.mkdirs();
		Files.write(new File(plis, "pli.zip").toPath(), "pli de test".getBytes());
		Files.write(new File(plis, "champs.properties").toPath(), "fichier_recu=pli.zip\n".getBytes());
		String md5 = MD5.checkSumMD5(new File(plis, "pli.zip"));
		String[] communs = { "Sequestre=" + tmp.getRoot(), "IDM=1", "DossierAvis=AVIS-1", "typePli=OFFRE", "session=S1",
				"urlFin=" + URL + "/fin?IDM=1" };

		// casPli=1 : l'import range le pli dans le séquestre
		String[] importe = { "casPli=1", "urlTransfert=" + URL + "/import?IDM=1&", "urlNotification=" + URL + "/notification?IDM=1",
				"nb_pli=1", "typeDep_0=Electronique", "numPli_0=1001", "dossier_0=pli_1001", "IDR_0=1001", "IDE_0=1", "md5_0=" + md5 };
		lance("PliStrategyJApplet", concat(communs, importe));
		Ecrans.recu(new File(stockage, "journal/notification.log"));
		assertEquals(md5, MD5.checkSumMD5(new File(tmp.getRoot(), "AVIS-1/pli_1001/plis_chiffres/OFFRE_1001.mpi")));
		Ecrans.fermer();

		// casPli=0 : l'ouverture, dans sa fenêtre, à la place de celle de la stratégie
		lance("PliStrategyJApplet", concat(communs, new String[] { "casPli=0", "nb_entreprise=1", "ent0_dossier=pli_1001",
				"ent0_numPli=1001", "ent0_nbEnv=1", "ent0_ref0=1" }));
		Ecrans.attendre(OuvertureJApplet.class);
		assertEquals(AppletAWS.getLang("applet.acheteur.pli.ouverture.name"), GestionAppletParams.getInstance().getParamValue("applet"));
	}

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
		String texte = Ecrans.composant(Ecrans.attendre(TestConfigJPanel.class), JEditorPane.class).getText();
		assertTrue(texte, texte.contains("Votre configuration Java est valide.") && texte.contains(System.getProperty("java.version")));
	}

	@Test
	public void testConfiguration() throws Exception
	{
		File essai = tmp.newFile("essai.txt");
		Files.write(essai.toPath(), "fichier d'essai".getBytes());
		File image = new File(Ecrans.STUBS, "testdata/platform/www/pades/default.jpg");
		lance("TestConfigurationJApplet", "urlAffichage=" + URL + "/version", "urlDownload=" + URL + "/pades/default.jpg",
				"md5Download=" + MD5.checkSumMD5(image), "urlUpload=" + URL + "/testconfig");
		Ecrans.message();
		JFileChooser choix = Ecrans.attendre(JFileChooser.class);
		SwingUtilities.invokeLater(() -> {
			choix.setSelectedFile(essai);
			choix.approveSelection();
		});
		certificat("bidder.p12", "bidder-pass");
		JTextPane resume = Ecrans.composant(Ecrans.attendre(TestJPanel.class), JTextPane.class);
		for (int i = 0; i < 600 && !resume.getText().contains("Processus terminé"); i++)
			Thread.sleep(100);
		assertTrue(resume.getText(), resume.getText().contains("Test de communication avec le serveur : OK")
				&& resume.getText().contains("Test de téléchargement depuis le serveur : OK"));
		assertEquals(MD5.checkSumMD5(essai), MD5.checkSumMD5(new File(stockage, "testconfig/essai.txt")));
	}

	@Test
	public void dceDownloadAll() throws Exception
	{
		File dest = tmp.newFolder("dce");
		lance("DCEDownloadAllJAppelt", "IDM=2", "nbFilesToDL=1", "file_0=" + URL + "/dce/fichier?IDM=2&Type=DCE&Numero=1",
				"name_0=DCE_Test_2.zip", "sequestre_dce=" + dest);
		Ecrans.cliquer(Ecrans.bouton(Ecrans.attendre(SelectorDceDownloadAllJPanel.class), "Suivant"));
		Ecrans.attendre(RapportDCEDownloadAllJPanel.class);
		assertEquals(MD5.checkSumMD5(new File(stockage, "consultations/2/dce/DCE_1/DCE_Test_2.zip")),
				MD5.checkSumMD5(new File(dest, "DCE_Test_2.zip")));
	}
}
