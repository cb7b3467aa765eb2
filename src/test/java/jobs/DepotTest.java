/*
 * Drives the deposit job end to end through the standalone program and the local platform, then
 * checks what the platform received. depot builds two folders, pre-signs one file in each, walks
 * the selector, browser, signing, encryption report and receipt screens, and then unpacks the
 * received pli to decrypt its config, keys and files. selectionRefusee feeds bad selections to the
 * same selector and reads each message. parametresDuProxy points user.home at a temporary folder
 * to check that proxy settings are saved and read back. Each test starts the program afresh
 * through lance, while the class rule keeps one platform for the whole class.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.junit.ClassRule;
import org.junit.Test;

import fixture.Plateforme;
import japplet.ProxyPanelPopup;
import mellemex.outil.GestionAppletParams;
import ui.composent.FileChooseJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.DisplayInfosTransfertPli;
import ui.entreprise.CryptageRapportJPanel;
import ui.entreprise.DepotBrowserJPanel;
import ui.entreprise.SelectorEnveloppeJPanel;

/**
 * Le travail de dépôt lancé par le programme (StartApplicationStandalone) contre la plateforme locale,
 * deux enveloppes (cryptage Aucun, cryptage service avec le certificat de l'acheteur de l'IDA 1) : sélection
 * des dossiers, « TOUT SIGNER » avec le PKCS#12 du soumissionnaire, chiffrement, envoi HTTP et accusé de
 * réception ; puis les règles qui font refuser une sélection d'enveloppes.
 */
public class DepotTest
{
	/**
	 * One platform for all three tests, so folders and parameter files are created under its root
	 * with distinct names.
	 */
	@ClassRule
	public static final Plateforme plateforme = new Plateforme(true);

	@Test
	public void depot() throws Throwable
	{
		// dc1.xml has no ds:Signature, so the index must list it only through the CAdES signature
		// that TOUT SIGNER adds.
		File cand = dossier("candidature", "lettre.txt", "Lettre de candidature\n", "attestation.txt", "Attestation sur l'honneur\n",
				"dc1.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<formulaire><nom>Exemple</nom></formulaire>\n");
		File offre = dossier("offre", "memoire.txt", "Mémoire technique\n", "prix.csv", "stylos;12.50\n");
		// These detached .p7s files exist before the program runs, so TOUT SIGNER must not sign
		// lettre.txt or memoire.txt again; env2 then holds four entries, memoire.txt and prix.csv
		// each with its signature, all ending in .crypt.
		signe(new File(cand, "lettre.txt"));
		signe(new File(offre, "memoire.txt"));

		SelectorEnveloppeJPanel selecteur = lance();
		Ecrans.choisit(selecteur, cand, offre);
		Ecrans.clic(Ecrans.bouton(selecteur, AppletAWS.getLang("applet.depot.JButton.suivant.txt")));

		Ecrans.clic(Ecrans.bouton(Ecrans.attend(DepotBrowserJPanel.class), "TOUT SIGNER"));
		// The soumissionnaire's PKCS#12 from testdata, the same key that signe used.
		Ecrans.choisitCertificat("bidder");

		// la copie de sauvegarde du pli, enregistrée depuis le rapport de chiffrement
		CryptageRapportJPanel rapport = Ecrans.attend(CryptageRapportJPanel.class);
		File copie = new File(plateforme.getRoot(), "copie.zip");
		Ecrans.clic(Ecrans.bouton(rapport, AppletAWS.getLang("rapportcryptage.bouton.sauvegarde")));
		Ecrans.choisitFichier(copie);
		// The backup copy is written in the background, so this polls up to 600 times 50 ms, 30 s,
		// until the lengths match before the byte comparison.
		File sauvegarde = (File) GestionAppletParams.getInstance().getParamValue("copie_sauvegarde");
		for (int i = 0; i < 600 && copie.length() != sauvegarde.length(); i++)
			Thread.sleep(50);
		assertArrayEquals(Files.readAllBytes(sauvegarde.toPath()), Files.readAllBytes(copie.toPath()));
		Ecrans.clic(Ecrans.bouton(rapport, AppletAWS.getLang("rapportcryptage.bouton.suivant.text")));
		DisplayInfosTransfertPli recu = Ecrans.attend(DisplayInfosTransfertPli.class);
		// tous les fichiers signés : l'URL de fin le dit à la plateforme
		assertTrue(GestionAppletParams.getInstance().getParamValue("urlFin").toString().endsWith("&passerOutre=non"));

		// le pli reçu par la plateforme est celui que le client a fait, et l'accusé en montre l'empreinte
		byte[] pli = new URL("http://127.0.0.1:8765/import?IDM=1&IDR=1001").openStream().readAllBytes();
		// The local pli the client built must match, byte for byte, what the platform returns for
		// IDM=1 and IDR=1001.
		File depot = (File) GestionAppletParams.getInstance().getParamValue("depot");
		assertArrayEquals(Files.readAllBytes(depot.toPath()), pli);
		String md5 = Ecrans.md5(pli);
		assertTrue("accusé de réception", Ecrans.composant(recu, JEditorPane.class).getText().contains(md5));

		Map<String, byte[]> entrees = dezippe(pli);
		assertTrue(entrees.keySet().toString(), entrees.keySet().containsAll(Arrays.asList("index.xml", "index.xml.p7s", "config.xml.crypt", "1.zip", "2.zip")));
		// l'index est signé avec le condensé SHA-256
		assertEquals("2.16.840.1.101.3.4.2.1", new CMSSignedData(entrees.get("index.xml.p7s")).getSignerInfos().getSigners().iterator().next().getDigestAlgOID());

		// config : la clé de l'enveloppe 1 en clair, celle de l'enveloppe 2 chiffrée pour le seul acheteur
		String config = new String(dechiffre(AppletAWS.getConfig("cryptage.cle.config").getBytes(), entrees.get("config.xml.crypt")), StandardCharsets.UTF_8);
		// Captures the one-digit ref, the cryptage word and the chaine text of each reponse;
		// DOTALL lets .*? cross line breaks, so the keys become "1SIMPLE" and "2SERVICE".
		Matcher m = Pattern.compile("<reponse ref=\"(\\d)\"[^>]*cryptage=\"(\\w+)\">.*?<chaine>([^<]*)</chaine>", Pattern.DOTALL).matcher(config);
		Map<String, String> cles = new HashMap<>();
		while (m.find())
			cles.put(m.group(1) + m.group(2), m.group(3));
		// Exactly two entries, one per envelope; a third reponse or a missing one fails here, with
		// the config text as the message.
		assertEquals(config, 2, cles.size());
		// Envelope 1 uses cryptage Aucun, yet its key still sits in the config as plain Base64
		// under SIMPLE.
		byte[] cleCandidature = Base64.getDecoder().decode(cles.get("1SIMPLE"));
		// The service key is a CMS enveloped structure; only its first recipient is tried.
		RecipientInformation destinataire = new CMSEnvelopedData(Base64.getDecoder().decode(cles.get("2SERVICE")))
				.getRecipientInfos().getRecipients().iterator().next();
		// Opening with the bidder's key must throw; the empty catch takes that expected failure,
		// and reaching fail means anyone else could read it.
		try
		{
			destinataire.getContent(new JceKeyTransEnvelopedRecipient(cle("bidder")));
			fail("la clé de l'enveloppe service ne s'ouvre qu'avec la clé de l'acheteur");
		} catch (Exception attendu)
		{
		}
		// With the buyer's key the recipient gives the raw DESede key used for envelope 2's files.
		byte[] cleOffre = destinataire.getContent(new JceKeyTransEnvelopedRecipient(cle("buyer")));

		// un XML sans ds:Signature n'est pas signé : l'index ne tient pour lui que la signature CAdES de TOUT SIGNER
		String index = new String(entrees.get("index.xml"), StandardCharsets.UTF_8);
		assertFalse(index, index.contains("<signature fichier=\"dc1.xml\""));
		assertTrue(index, index.contains("<signature fichier=\"dc1.xml.p7s\" type=\"CAdES\" form=\"\" statut=\"1\""));
		Map<String, byte[]> env1 = dezippe(entrees.get("1.zip"));
		Map<String, byte[]> env2 = dezippe(entrees.get("2.zip"));
		assertEquals("déjà signé : pas de nouvelle signature " + env2.keySet(), 4, env2.size());
		assertTrue("signé par TOUT SIGNER", env2.containsKey("prix.csv.p7s.crypt") && env1.containsKey("attestation.txt.p7s.crypt"));
		byte[] memoire = Files.readAllBytes(new File(offre, "memoire.txt").toPath());
		// ISO_8859_1 maps each byte to one char, so searching for a plaintext word works on
		// arbitrary encrypted bytes.
		assertFalse(new String(env2.get("memoire.txt.crypt"), StandardCharsets.ISO_8859_1).contains("technique"));
		assertArrayEquals(memoire, dechiffre(cleOffre, env2.get("memoire.txt.crypt")));
		assertArrayEquals(Files.readAllBytes(new File(cand, "lettre.txt").toPath()), dechiffre(cleCandidature, env1.get("lettre.txt.crypt")));
	}

	@Test
	public void selectionRefusee() throws Throwable
	{
		// Each bad choice below must leave the same selector on screen: empty folder, the same
		// folder twice, then an empty file.
		File cand = dossier("cand", "lettre.txt", "Lettre\n");
		File offre = dossier("off", "offre.txt", "Offre\n");
		File vide = dossier("vide");
		File fichierVide = dossier("avecvide", "annexe.txt", "");
		SelectorEnveloppeJPanel selecteur = lance();
		AbstractButton suivant = Ecrans.bouton(selecteur, AppletAWS.getLang("applet.depot.JButton.suivant.txt"));

		Ecrans.choisit(selecteur, vide, offre);
		Ecrans.clic(suivant);
		assertEquals(AppletAWS.getLang("fileselectorjpanel.erreurs.emptyFolder") + "\n- " + vide.getAbsolutePath() + "\n", Ecrans.message());

		Ecrans.choisit(selecteur, cand, cand);
		Ecrans.clic(suivant);
		String meme = Ecrans.message();
		assertTrue(meme, meme.startsWith("Le dossier \"" + cand.getName() + "\" utilisé dans ") && meme.contains("est le même dossier"));

		Ecrans.choisit(selecteur, fichierVide, offre);
		Ecrans.clic(suivant);
		assertEquals(AppletAWS.getLang("selectorEnveloppe.erreur.fileEmpty").replace("__var__", "annexe.txt"), Ecrans.message());

		assertSame("la sélection reste à l'écran", selecteur, Ecrans.attend(SelectorEnveloppeJPanel.class));

		// dossier sans document à déposer une fois vérifié (Thumbs.db écarté) : retour à la sélection, une ligne par enveloppe
		Ecrans.choisit(selecteur, dossier("vignettes", "Thumbs.db", "x"), offre);
		Ecrans.clic(suivant);
		assertTrue(Ecrans.message().contains("- Candidature\n"));
		SelectorEnveloppeJPanel retour = selecteur;
		// Polls up to 1200 times 50 ms, 60 s, until attend returns a panel other than the old one;
		// the sleep runs in the update part of the loop.
		for (int i = 0; i < 1200 && retour == selecteur; i++, Thread.sleep(50))
			retour = Ecrans.attend(SelectorEnveloppeJPanel.class);
		// One FileChooseJPanel per envelope, so two rows show the rebuilt selector kept both
		// envelopes.
		int lignes = 0;
		for (Component c : Ecrans.descendants(retour))
			if (c instanceof FileChooseJPanel)
				lignes++;
		assertEquals(2, lignes);
	}

	@Test
	public void parametresDuProxy() throws Throwable
	{
		// un poste où Java a laissé son fichier deployment.properties
		File poste = dossier("poste");
		// The program looks for this file under user.home, so creating it here puts the test on a
		// workstation that already has Java deployment settings.
		File deploiement = new File(poste, ".java/deployment/deployment.properties");
		deploiement.getParentFile().mkdirs();
		Files.write(deploiement.toPath(), "deployment.proxy.type=0\n".getBytes(StandardCharsets.UTF_8));
		String home = System.getProperty("user.home");
		// Swapping user.home keeps saved proxy settings in the temporary folder; the finally puts
		// the old value back even when an assertion fails.
		System.setProperty("user.home", poste.getPath());
		try
		{
			Ecrans.clic(Ecrans.bouton(lance().getTopLevelAncestor(), "Proxy"));
			ProxyPanelPopup fenetre = Ecrans.attend(ProxyPanelPopup.class);
			SwingUtilities.invokeAndWait(() -> Ecrans.composant(fenetre, JTextField.class).setText("proxy.exemple"));
			Ecrans.clic(Ecrans.bouton(fenetre, "Enregistrer"));
			assertEquals("Les paramètres du proxy ont été enregistrés.", Ecrans.message());
			// relus à l'ouverture suivante de la fenêtre
			SwingUtilities.invokeAndWait(() -> assertEquals("proxy.exemple", Ecrans.composant(new ProxyPanelPopup(), JTextField.class).getText()));
		} finally
		{
			System.setProperty("user.home", home);
		}
	}

	/** Démarre le programme sur un fichier de paramètres de dépôt : enveloppe 1 sans cryptage, enveloppe 2 cryptée pour le service. */
	private static SelectorEnveloppeJPanel lance() throws Throwable
	{
		// Sets envelope 1 to Aucun and envelope 2 to service; these are literal replacements, so
		// if the sample lacks either text that envelope keeps its value.
		String params = new String(Files.readAllBytes(new File(Ecrans.STUBS, "samples/depot.aws").toPath()), StandardCharsets.UTF_8)
				.replace("env0_cryptage=service", "env0_cryptage=Aucun").replace("env1_cryptage=CAO", "env1_cryptage=service");
		// createTempFile gives a new name on each call, so the three tests never overwrite one
		// another's parameter file.
		File aws = File.createTempFile("depot", ".aws", plateforme.getRoot());
		Files.write(aws.toPath(), params.getBytes(StandardCharsets.UTF_8));
		Ecrans.lancer(aws);
		return Ecrans.attend(SelectorEnveloppeJPanel.class);
	}

	/**
	 * Arguments come in pairs of file name and UTF-8 content; mkdirs runs first, so with no pairs
	 * the result is an empty folder, as for vide.
	 */
	private static File dossier(String nom, String... fichiersEtContenus) throws Exception
	{
		File d = new File(plateforme.getRoot(), nom);
		d.mkdirs();
		for (int i = 0; i < fichiersEtContenus.length; i += 2)
			Files.write(new File(d, fichiersEtContenus[i]).toPath(), fichiersEtContenus[i + 1].getBytes(StandardCharsets.UTF_8));
		return d;
	}

	/**
	 * Each testdata PKCS#12 is opened with the password name followed by "-pass", and cle reads
	 * the key under an alias equal to the name.
	 */
	private static KeyStore p12(String nom) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(Ecrans.STUBS, "testdata/" + nom + ".p12")))
		{
			ks.load(in, (nom + "-pass").toCharArray());
		}
		return ks;
	}

	private static PrivateKey cle(String nom) throws Exception
	{
		return (PrivateKey) p12(nom).getKey(nom, (nom + "-pass").toCharArray());
	}

	/** Signature CAdES détachée faite hors du programme (fichier déjà signé par le soumissionnaire). */
	private static void signe(File f) throws Exception
	{
		// Builds a SHA256withRSA signature with the bidder's certificate embedded; false makes it
		// detached, so the .p7s holds no file content.
		X509Certificate cert = (X509Certificate) p12("bidder").getCertificate("bidder");
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", cle("bidder"), cert));
		gen.addCertificates(new JcaCertStore(Arrays.asList(cert)));
		byte[] p7s = gen.generate(new CMSProcessableByteArray(Files.readAllBytes(f.toPath())), false).getEncoded();
		Files.write(new File(f.getPath() + ".p7s").toPath(), p7s);
	}

	private static byte[] dechiffre(byte[] cle, byte[] donnees) throws Exception
	{
		// Triple DES in CBC mode with eight zero bytes as the IV; if these differ from what the
		// program used, doFinal fails on padding or yields other bytes.
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cle, "DESede"), new IvParameterSpec(new byte[8]));
		return c.doFinal(donnees);
	}

	private static Map<String, byte[]> dezippe(byte[] zip) throws Exception
	{
		// Keeps every entry, directories included, by name; a repeated name keeps only the last
		// entry's bytes.
		Map<String, byte[]> entrees = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
		{
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				entrees.put(e.getName(), in.readAllBytes());
		}
		return entrees;
	}
}
