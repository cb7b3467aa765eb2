package jobs;

import static jobs.Ecrans.attend;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.ClassRule;
import org.junit.Test;

import fixture.Plateforme;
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
	@ClassRule
	public static final Plateforme plateforme = new Plateforme(true);

	@Test
	public void verdicts() throws Throwable
	{
		File aws = new File(plateforme.getRoot(), "testcertificats.aws");
		Files.copy(new File(Ecrans.STUBS, "samples/testcertificats.aws").toPath(), aws.toPath());
		Ecrans.lancer(aws);
		TestCertificatsJPanel panel = attend(TestCertificatsJPanel.class);

		String html = teste(panel, new File(Ecrans.STUBS, "testdata/bidder.p12"), "bidder-pass");
		assertTrue(html, html.contains("Valide !") && html.contains("CN=Jean Soumissionnaire")
				&& html.contains("Signature numérique") && html.contains("CN=AC Test Plateforme Locale"));

		KeyPair cles = Ecrans.paire();
		html = teste(panel, p12("CN=Paul Autosigné", cles, "CN=Paul Autosigné", cles.getPrivate()), Ecrans.PASS);
		assertTrue(html, html.contains("Autosigné !") && html.contains("CN=Paul Autosigné"));

		cles = Ecrans.paire();
		html = teste(panel, p12("CN=Marie Inconnue", cles, "CN=AC Inconnue", Ecrans.paire().getPrivate()), Ecrans.PASS);
		assertTrue(html, html.contains("Inconnu !") && html.contains("CN=AC Inconnue"));
		assertTrue(Ecrans.lit(new File(plateforme.stockage, "journal/ajoutAC.log"), "Dn=").contains("Dn=CN=AC Inconnue"));
	}

	/** Choisit le fichier PKCS#12 dans le dialogue de certificat comme l'utilisateur ; rend le texte affiché ensuite. */
	private static String teste(TestCertificatsJPanel panel, File p12, String motDePasse) throws Exception
	{
		JEditorPane infos = Ecrans.composant(panel, JEditorPane.class);
		SwingUtilities.invokeAndWait(() -> infos.setText(""));
		Ecrans.clic(Ecrans.bouton(panel, AppletAWS.getLang("testCertificatsJPanel.jButtonSelCert.text")));
		Ecrans.choisitCertificat(p12, motDePasse);
		for (int i = 0; i < 600 && !infos.getText().contains("Validation du certificat"); i++)
			Thread.sleep(100);
		return infos.getDocument().getText(0, infos.getDocument().getLength());
	}

	/** PKCS#12 d'un certificat de signature de ce DN pour cette paire, émis par emetteur (signé de sa clé). */
	private static File p12(String dn, KeyPair cles, String emetteur, PrivateKey cleEmetteur) throws Exception
	{
		X509Certificate cert = Ecrans.certificat(dn, cles.getPublic(), new X500Name(emetteur), cleEmetteur, KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
		return Ecrans.p12(plateforme.getRoot(), cles.getPrivate(), cert);
	}
}
