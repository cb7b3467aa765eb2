package signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import SecureBlackbox.Base.TElX509Certificate;
import fixture.Plateforme;
import mellemex.listener.DialogAWSListener;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.signature.cades.SignFile_SignThread;
import mellemex.outil.signature.cades.VerifSignFile_SignThread;
import signature.PadesSignatureTest.Host;
import ui.composent.appletaws.AppletAWS;
import ui.dialog.certificat.PassJPanel;

/**
 * Signature CAdES détachée d'un fichier par le thread du travail de signature (cades.SignFile_SignThread, avec la
 * vérification qu'il enchaîne contre la plateforme locale), vérification par cades.VerifSignFile_SignThread ; un fichier
 * modifié après signature est déclaré invalide ; le panneau de mot de passe du dialogue de certificat refuse un mauvais
 * mot de passe.
 */
public class CadesSignatureTest {
	@ClassRule
	public static final Plateforme plateforme = new Plateforme(false);
	private static File work;

	@BeforeClass
	public static void serveur() {
		work = plateforme.getRoot();
		AppletAWS.server = "MPI";
	}

	private static File fichier(String nom, String contenu) throws Exception {
		File f = new File(work, nom);
		Files.write(f.toPath(), contenu.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Signe comme le travail de signature (vérification de la nouvelle signature comprise) ; rend sa validité. */
	private static boolean signe(File f) throws Exception {
		Host host = new Host();
		SignFile_SignThread t = new SignFile_SignThread(host, host, host, f, PadesSignatureTest.signataire(), true);
		t.run();
		return t.getSignatureIsValid();
	}

	private static VerifSignFile_SignThread verifie(File f, File sig) throws Exception {
		Host host = new Host();
		VerifSignFile_SignThread t = new VerifSignFile_SignThread(host, host, host, f, sig);
		t.run();
		return t;
	}

	@Test
	public void signeEtVerifie() throws Exception {
		File f = fichier("offre.txt", "Offre de prix : 1000 EUR\n");
		assertTrue(signe(f));
		File p7s = new File(work, "offre.txt.p7s");
		assertTrue(p7s.isFile());

		VerifSignFile_SignThread v = verifie(f, p7s);
		assertTrue(v.getValidity());
		assertEquals(1, v.getSignStatus());
		assertTrue(v.getDocument().getSignature().getDn().contains("Jean Soumissionnaire"));

		// une deuxième signature du même fichier va dans offre.txt.1.p7s
		assertTrue(signe(f));
		assertTrue(verifie(f, new File(work, "offre.txt.1.p7s")).getValidity());
	}

	@Test
	public void fichierModifieInvalide() throws Exception {
		File f = fichier("memoire.txt", "Mémoire technique\n");
		assertTrue(signe(f));
		Files.write(f.toPath(), "Mémoire technique modifié\n".getBytes(StandardCharsets.UTF_8));

		VerifSignFile_SignThread v = verifie(f, new File(work, "memoire.txt.p7s"));
		assertFalse(v.getValidity());
		assertEquals(9, v.getSignStatus());
	}

	/** Dialogue de certificat : seul le bon mot de passe du PKCS#12 termine la sélection. */
	static class Dialogue implements DialogAWSListener {
		TElX509Certificate choisi;
		public void changePanel(JPanel newP) {}
		public void finish(X509Certificate cert, PrivateKey key, String provider, boolean genAllias) {}
		public void finish(TElX509Certificate cert) { choisi = cert; }
		public void finish(Certificats cert) {}
		public void finishSignOptionSelect(int signOption) {}
		public void close() {}
	}

	@Test
	public void mauvaisMotDePasseRefuse() throws Exception {
		Host host = new Host();
		host.addParams("Certificat", new File(Plateforme.STUBS, "testdata/bidder.p12"));
		Dialogue dialogue = new Dialogue();
		PassJPanel panel = new PassJPanel(dialogue, host);

		saisit(panel, "mauvais");
		assertNull(dialogue.choisi);

		saisit(panel, "bidder-pass");
		assertTrue(dialogue.choisi.getPrivateKeyExists());
	}

	private static void saisit(Container panel, String motDePasse) {
		for (Component c : panel.getComponents())
			if (c instanceof JPasswordField)
				((JPasswordField) c).setText(motDePasse);
		for (Component c : panel.getComponents())
			if (c instanceof JButton)
				((JButton) c).doClick();
	}
}
