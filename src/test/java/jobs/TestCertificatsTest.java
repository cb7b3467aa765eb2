package jobs;

import static jobs.Ecrans.attend;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import localserver.PlatformServer;
import ui.composent.appletaws.AppletAWS;
import ui.testcertificat.TestCertificatsJPanel;

/**
 * Le travail testcertificats lancé par le programme avec stubs/samples/testcertificats.aws, contre la
 * plateforme locale : un certificat choisi dans le dialogue (fichier PKCS#12 et mot de passe) reçoit le
 * verdict de cert.verify, affiché avec ses détails. Le certificat du soumissionnaire (AC de la plateforme)
 * est valide, un certificat auto-signé est refusé, l'AC inconnue d'un autre est envoyée à ajoutAC.
 */
public class TestCertificatsTest
{
	private static final char[] PASS = "test-pass".toCharArray();
	private static File stockage;
	private static PlatformServer server;

	@BeforeClass
	public static void plateforme() throws Exception
	{
		Assume.assumeFalse("écran requis (xvfb-run)", GraphicsEnvironment.isHeadless());
		stockage = Files.createTempDirectory("plateforme-test").toFile();
		server = Ecrans.plateforme(stockage);
	}

	@AfterClass
	public static void arret()
	{
		Ecrans.fermeTout();
		if (server != null)
			server.stop();
	}

	@Test
	public void verdicts() throws Throwable
	{
		File aws = new File(stockage, "testcertificats.aws");
		Files.copy(new File(Ecrans.STUBS, "samples/testcertificats.aws").toPath(), aws.toPath());
		Ecrans.lancer(aws);
		TestCertificatsJPanel panel = attend(TestCertificatsJPanel.class);

		String html = teste(panel, new File(Ecrans.STUBS, "testdata/bidder.p12"), "bidder-pass");
		assertTrue(html, html.contains("Valide !") && html.contains("CN=Jean Soumissionnaire")
				&& html.contains("Signature numérique") && html.contains("CN=AC Test Plateforme Locale"));

		KeyPair cles = paire();
		html = teste(panel, p12(certificat("CN=Paul Autosigné", cles, "CN=Paul Autosigné", cles.getPrivate()), cles.getPrivate()), new String(PASS));
		assertTrue(html, html.contains("Autosigné !") && html.contains("CN=Paul Autosigné"));

		cles = paire();
		html = teste(panel, p12(certificat("CN=Marie Inconnue", cles, "CN=AC Inconnue", paire().getPrivate()), cles.getPrivate()), new String(PASS));
		assertTrue(html, html.contains("Inconnu !") && html.contains("CN=AC Inconnue"));
		assertTrue(new String(Files.readAllBytes(new File(stockage, "journal/ajoutAC.log").toPath()), StandardCharsets.UTF_8)
				.contains("Dn=CN=AC Inconnue"));
	}

	/** Choisit le fichier PKCS#12 dans le dialogue de certificat comme l'utilisateur ; rend le texte affiché ensuite. */
	private static String teste(TestCertificatsJPanel panel, File p12, String motDePasse) throws Exception
	{
		JEditorPane infos = Ecrans.composant(panel, JEditorPane.class);
		SwingUtilities.invokeAndWait(() -> infos.setText(""));
		Ecrans.clic(Ecrans.bouton(panel, AppletAWS.getLang("testCertificatsJPanel.jButtonSelCert.text")));
		Ecrans.choisitCertificat(p12, motDePasse);
		for (int i = 0; i < 200 && !infos.getText().contains("Validation du certificat"); i++)
			Thread.sleep(100);
		return infos.getDocument().getText(0, infos.getDocument().getLength());
	}

	private static KeyPair paire() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	private static X509Certificate certificat(String dn, KeyPair cles, String emetteur, PrivateKey cleEmetteur) throws Exception
	{
		long maintenant = System.currentTimeMillis();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(emetteur), BigInteger.valueOf(maintenant),
				new Date(maintenant - 60_000), new Date(maintenant + 86_400_000L), new X500Name(dn), cles.getPublic());
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(cleEmetteur)));
	}

	private static File p12(X509Certificate cert, PrivateKey cle) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("certificat", cle, PASS, new X509Certificate[] { cert });
		File f = File.createTempFile("certificat", ".p12", stockage);
		try (OutputStream out = new FileOutputStream(f))
		{
			ks.store(out, PASS);
		}
		return f;
	}
}
