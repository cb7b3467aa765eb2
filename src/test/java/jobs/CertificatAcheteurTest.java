package jobs;

import static jobs.Ecrans.attend;
import static jobs.Ecrans.choisitCertificat;
import static jobs.Ecrans.clic;
import static jobs.Ecrans.descendants;
import static jobs.Ecrans.montres;
import static jobs.Ecrans.stubs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import japplet.StartApplicationStandalone;
import localserver.PlatformServer;
import ui.acheteur.CertificatViewerJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;

/**
 * Le travail certificatacheteur lancé par le programme (StartApplicationStandalone) avec le fichier
 * d'exemple stubs/samples/certificatacheteur.aws, contre la plateforme locale : l'écran montre les
 * certificats Service et CAO que la plateforme a enregistrés pour l'IDA 1 ; « Changer » avec un PKCS#12 de
 * chiffrement (émis par l'AC de test) l'enregistre sur la plateforme après l'aller-retour chiffrement /
 * déchiffrement, et l'écran le montre ; un certificat sans usage de chiffrement est refusé.
 */
public class CertificatAcheteurTest
{
	private static final int PORT = 8765;
	private static final char[] PASS = "test-pass".toCharArray();
	private static PlatformServer server;
	private static CertificatViewerJPanel ecran;

	@BeforeClass
	public static void premierEcran() throws Throwable
	{
		Assume.assumeFalse("écran requis (xvfb-run)", GraphicsEnvironment.isHeadless());
		server = new PlatformServer(Files.createTempDirectory("plateforme-test").toFile());
		server.seed(new File(stubs(), "testdata/platform"));
		try
		{
			server.startHttp(PORT);
		} catch (BindException e)
		{
			// le test enregistre des certificats : pas sur une plateforme qui n'est pas la sienne
			server = null;
			Assume.assumeTrue("port " + PORT + " occupé", false);
		}
		File sample = File.createTempFile("certificatacheteur", ".aws");
		Files.copy(new File(stubs(), "samples/certificatacheteur.aws").toPath(), sample.toPath(), StandardCopyOption.REPLACE_EXISTING);
		StartApplicationStandalone.main(new String[] { sample.getAbsolutePath() });
		ecran = attend(CertificatViewerJPanel.class);
	}

	@AfterClass
	public static void arret()
	{
		Ecrans.fermeTout();
		if (server != null)
			server.stop();
	}

	@Test
	public void nouveauCertificatDeServiceEnregistre() throws Throwable
	{
		assertEquals("aucun rapport d'erreurs", 0, montres(RapportErreurJPanel.class).size());
		assertEquals("certificats Service et CAO de l'IDA 1 lus sur la plateforme", 2, textes("CN=Service Achats Exemple"));

		clic(bouton(0));
		choisitCertificat(p12("CN=Nouveau Service Achats", KeyUsage.keyEncipherment | KeyUsage.dataEncipherment), new String(PASS));

		for (int i = 0; i < 300 && textes("CN=Nouveau Service Achats") == 0; i++)
			Thread.sleep(100);
		assertEquals("l'écran montre le nouveau certificat", 1, textes("CN=Nouveau Service Achats"));
		assertTrue("certificat Service enregistré sur la plateforme", plateforme("service").contains("CN=Nouveau Service Achats"));
		assertTrue("certificat CAO inchangé", plateforme("cao").contains("CN=Service Achats Exemple"));
	}

	@Test
	public void certificatSansUsageDeChiffrementRefuse() throws Throwable
	{
		String avant = plateforme("cao");
		clic(bouton(1));
		choisitCertificat(p12("CN=Signature Seulement", KeyUsage.digitalSignature), new String(PASS));

		JOptionPane refus = attend(JOptionPane.class);
		assertEquals("Ce certificat n'est pas prévu pour le chiffrement des donnéees.", refus.getMessage());
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(refus).dispose());
		assertEquals("rien d'enregistré", avant, plateforme("cao"));
	}

	/** Bouton « Changer » / « Ajouter » : 0 pour le certificat de service (le plus haut), 1 pour la CAO. */
	private static AbstractButton bouton(int rang)
	{
		List<AbstractButton> boutons = new ArrayList<>();
		for (Component c : descendants(ecran))
			if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(AppletAWS.getLang("certificatviewerjpanel.boutton.changer")))
				boutons.add((AbstractButton) c);
		boutons.sort((a, b) -> a.getY() - b.getY());
		return boutons.get(rang);
	}

	/** Nombre de zones de l'écran dont le texte contient ce nom. */
	private static int textes(String nom)
	{
		int n = 0;
		for (Component c : descendants(ecran))
			if (c instanceof JTextComponent && ((JTextComponent) c).getText().contains(nom))
				n++;
		return n;
	}

	/** Le sujet du certificat que la plateforme rend à url.cert_SERVICE / url.cert_CAO pour l'IDA 1 (DER en hexadécimal). */
	private static String plateforme(String type) throws Exception
	{
		String hex;
		try (InputStream in = new URL("http://127.0.0.1:" + PORT + "/cert/" + type + "?&IDA=1&Serveur=Test").openStream())
		{
			hex = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
		byte[] der = new byte[hex.length() / 2];
		for (int i = 0; i < der.length; i++)
			der[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		return cert.getSubjectX500Principal().getName("RFC1779");
	}

	/** Un PKCS#12, dans un dossier temporaire, d'un certificat émis par l'AC de test (stubs/testdata/ca.pem, ca.key) avec ces usages de clé. */
	private static File p12(String dn, int usages) throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair cles = g.generateKeyPair();
		PrivateKey cleAc;
		try (PEMParser pem = new PEMParser(new FileReader(new File(stubs(), "testdata/ca.key"))))
		{
			cleAc = new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) pem.readObject());
		}
		X509Certificate ac = lit("ca.pem");
		long maintenant = System.currentTimeMillis();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ac, BigInteger.valueOf(maintenant), new Date(maintenant - 60_000),
				new Date(maintenant + 86_400_000L), new X500Name(dn + ", O=Acheteur Exemple, C=FR"), cles.getPublic());
		b.addExtension(Extension.keyUsage, true, new KeyUsage(usages));
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(cleAc)));

		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("certificat", cles.getPrivate(), PASS, new X509Certificate[] { cert, ac });
		File f = new File(Files.createTempDirectory("certificat").toFile(), "certificat.p12");
		try (OutputStream out = new FileOutputStream(f))
		{
			ks.store(out, PASS);
		}
		return f;
	}

	private static X509Certificate lit(String pem) throws Exception
	{
		try (InputStream in = new FileInputStream(new File(stubs(), "testdata/" + pem)))
		{
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}
}
