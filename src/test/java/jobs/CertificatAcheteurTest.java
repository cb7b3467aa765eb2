package jobs;

import static jobs.Ecrans.STUBS;
import static jobs.Ecrans.attend;
import static jobs.Ecrans.choisitCertificat;
import static jobs.Ecrans.clic;
import static jobs.Ecrans.descendants;
import static jobs.Ecrans.montres;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import fixture.Plateforme;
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
	@ClassRule
	public static final Plateforme plateforme = new Plateforme(true);
	private static CertificatViewerJPanel ecran;

	@BeforeClass
	public static void premierEcran() throws Throwable
	{
		File sample = new File(plateforme.getRoot(), "certificatacheteur.aws");
		Files.copy(new File(STUBS, "samples/certificatacheteur.aws").toPath(), sample.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Ecrans.lancer(sample);
		ecran = attend(CertificatViewerJPanel.class);
	}

	@Test
	public void nouveauCertificatDeServiceEnregistre() throws Throwable
	{
		assertEquals("aucun rapport d'erreurs", 0, montres(RapportErreurJPanel.class).size());
		assertEquals("certificats Service et CAO de l'IDA 1 lus sur la plateforme", 2, textes("CN=Service Achats Exemple"));

		clic(bouton(0));
		choisitCertificat(p12("CN=Nouveau Service Achats", KeyUsage.keyEncipherment | KeyUsage.dataEncipherment), Ecrans.PASS);

		for (int i = 0; i < 600 && textes("CN=Nouveau Service Achats") == 0; i++)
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
		choisitCertificat(p12("CN=Signature Seulement", KeyUsage.digitalSignature), Ecrans.PASS);

		JOptionPane refus = attend(JOptionPane.class);
		assertEquals("Ce certificat n'est pas prévu pour le chiffrement des donnéees.", refus.getMessage());
		Plateforme.boucleModale();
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
		try (InputStream in = new URL("http://127.0.0.1:8765/cert/" + type + "?&IDA=1&Serveur=Test").openStream())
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
		KeyPair cles = Ecrans.paire();
		PrivateKey cleAc;
		try (PEMParser pem = new PEMParser(new FileReader(new File(STUBS, "testdata/ca.key"))))
		{
			cleAc = new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) pem.readObject());
		}
		X509Certificate ac;
		try (InputStream in = new FileInputStream(new File(STUBS, "testdata/ca.pem")))
		{
			ac = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		X509Certificate cert = Ecrans.certificat(dn + ", O=Acheteur Exemple, C=FR", cles.getPublic(),
				X500Name.getInstance(ac.getSubjectX500Principal().getEncoded()), cleAc, usages);
		return Ecrans.p12(plateforme.getRoot(), cles.getPrivate(), cert, ac);
	}
}
