package jobs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Permission;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Assume;

import fixture.Plateforme;
import japplet.StartApplicationStandalone;
import mellemex.outil.GestionAppletParams;
import ui.composent.FileChooseJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.dialog.certificat.MagasinBrowserJPanel;
import ui.dialog.certificat.PassJPanel;

/**
 * Outils des tests de travaux : lancement du programme, écrans affichés, boutons, messages, choix du
 * certificat dans un fichier PKCS#12, console et fin du programme.
 */
final class Ecrans
{
	static final File STUBS = Plateforme.STUBS;
	/** Mot de passe des PKCS#12 faits par p12. */
	static final String PASS = "test-pass";
	private static final long DELAI = 60000;

	private Ecrans()
	{
	}

	/** Attend qu'une fenêtre ou un composant de ce type soit affiché. */
	static <T> T attend(Class<T> type) throws InterruptedException
	{
		for (long fin = System.currentTimeMillis() + DELAI; System.currentTimeMillis() < fin; Thread.sleep(100))
		{
			List<T> vus = montres(type);
			if (!vus.isEmpty())
				return vus.get(0);
		}
		throw new AssertionError(type.getSimpleName() + " n'apparaît pas");
	}

	/** Fenêtres et composants affichés de ce type. */
	static <T> List<T> montres(Class<T> type)
	{
		List<T> vus = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
			{
				List<Component> tous = descendants(w);
				tous.add(0, w);
				for (Component c : tous)
					if (type.isInstance(c) && c.isShowing())
						vus.add(type.cast(c));
			}
		return vus;
	}

	static List<Component> descendants(Container racine)
	{
		List<Component> tous = new ArrayList<>();
		for (Component c : racine.getComponents())
		{
			tous.add(c);
			if (c instanceof Container)
				tous.addAll(descendants((Container) c));
		}
		return tous;
	}

	/** Bouton (affiché ou non) placé dans ce panneau, dont le texte contient celui-ci. */
	static AbstractButton bouton(Container racine, String texte)
	{
		return (AbstractButton) descendants(racine).stream()
				.filter(c -> c instanceof AbstractButton && ((AbstractButton) c).getText().contains(texte)).findFirst()
				.orElseThrow(() -> new AssertionError("pas de bouton « " + texte + " »"));
	}

	static <T> T composant(Container racine, Class<T> type)
	{
		for (Component c : descendants(racine))
			if (type.isInstance(c))
				return type.cast(c);
		throw new AssertionError("pas de " + type.getSimpleName());
	}

	/** Clic dans le fil de l'interface, sans l'attendre (un dialogue modal peut s'ouvrir). */
	static void clic(AbstractButton b)
	{
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Choisit ce fichier dans le sélecteur de fichier affiché, comme l'utilisateur. */
	static void choisitFichier(File f) throws Exception
	{
		JFileChooser choix = attend(JFileChooser.class);
		Plateforme.boucleModale();
		SwingUtilities.invokeLater(() -> {
			choix.setSelectedFile(f.getAbsoluteFile());
			choix.approveSelection();
		});
	}

	/** Choisit, dans le dialogue de certificat affiché, ce fichier PKCS#12 et donne son mot de passe, comme l'utilisateur. */
	static void choisitCertificat(File p12, String motDePasse) throws Exception
	{
		MagasinBrowserJPanel magasin = attend(MagasinBrowserJPanel.class);
		Plateforme.boucleModale();
		clic(bouton(magasin, "fichier"));
		choisitFichier(p12);
		PassJPanel pass = attend(PassJPanel.class);
		SwingUtilities.invokeAndWait(() -> composant(pass, JPasswordField.class).setText(motDePasse));
		clic(bouton(pass, "Valider"));
	}

	/** PKCS#12 des données de test (stubs/testdata/nom.p12, mot de passe nom-pass) choisi dans le dialogue de certificat. */
	static void choisitCertificat(String nom) throws Exception
	{
		choisitCertificat(new File(STUBS, "testdata/" + nom + ".p12"), nom + "-pass");
	}

	/** Texte du message affiché par JOptionPane, que l'on ferme (OK) ; rendu une fois le message fermé. */
	static String message() throws Exception
	{
		JOptionPane pane = attend(JOptionPane.class);
		Plateforme.boucleModale();
		String texte = String.valueOf(pane.getMessage());
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		for (long fin = System.currentTimeMillis() + DELAI; pane.isShowing() && System.currentTimeMillis() < fin;)
			Thread.sleep(50);
		return texte;
	}

	/** Saisit le chemin de chaque dossier dans une ligne de choix du panneau (les autres vidées) et le valide par Entrée, comme l'utilisateur. */
	static void choisit(Container selecteur, File... dossiers) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			int i = 0;
			for (Component c : descendants(selecteur))
				if (c instanceof FileChooseJPanel)
				{
					JTextField champ = composant((Container) c, JTextField.class);
					champ.setText(i < dossiers.length ? dossiers[i].getAbsolutePath() : "");
					i++;
					champ.dispatchEvent(new KeyEvent(champ, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
				}
		});
	}

	static void fermer()
	{
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** Fichier de paramètres au format simple (Serveur=Test : le programme le garde). */
	static File parametres(File dossier, String application, String... lignes) throws Exception
	{
		File aws = new File(dossier, application.toLowerCase() + ".aws");
		Files.write(aws.toPath(), ("#PARAMETRES " + application + "\nServeur=Test\nexecution=standalone\n"
				+ String.join("\n", lignes) + "\n").getBytes(StandardCharsets.UTF_8));
		return aws;
	}

	/** Démarre le programme comme un poste neuf : les fenêtres et paramètres d'un travail précédent de la JVM sont oubliés. */
	static void lancer(File aws) throws Throwable
	{
		fermer();
		GestionAppletParams.getInstance().videParams();
		StartApplicationStandalone.main(new String[] { aws.getAbsolutePath() });
	}

	/** Ce que le programme a écrit dans sa console (AppletAWS.pipeOut) depuis {@code depuis} (octets), une fois {@code attendu} écrit. */
	static String console(int depuis, String attendu) throws InterruptedException
	{
		String texte = "";
		for (long fin = System.currentTimeMillis() + DELAI; !texte.contains(attendu) && System.currentTimeMillis() < fin; Thread.sleep(100))
		{
			byte[] tout = AppletAWS.pipeOut.toByteArray();
			texte = new String(tout, depuis, tout.length - depuis, StandardCharsets.UTF_8);
		}
		return texte;
	}

	/** Texte d'un fichier (journal de la plateforme) une fois qu'il contient {@code attendu}. */
	static String lit(File f, String attendu) throws Exception
	{
		String texte = "";
		for (long fin = System.currentTimeMillis() + DELAI; !texte.contains(attendu) && System.currentTimeMillis() < fin; Thread.sleep(100))
			texte = f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		return texte;
	}

	/** Attend qu'un fichier apparaisse (ce que la plateforme a reçu). */
	static File recu(File f) throws InterruptedException
	{
		for (long fin = System.currentTimeMillis() + DELAI; !f.isFile() && System.currentTimeMillis() < fin;)
			Thread.sleep(100);
		if (!f.isFile())
			throw new AssertionError("rien reçu : " + f);
		return f;
	}

	static String md5(byte[] octets) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(octets))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	static File pdf(File f, String texte) throws Exception
	{
		try (PDDocument doc = new PDDocument())
		{
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page))
			{
				cs.beginText();
				cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
				cs.newLineAtOffset(72, 700);
				cs.showText(texte);
				cs.endText();
			}
			doc.save(f);
		}
		return f;
	}

	static KeyPair paire() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/** Certificat de ce DN et de cette clé, émis par emetteur (signé de sa clé), valable un jour, avec ces usages de clé. */
	static X509Certificate certificat(String dn, PublicKey cle, X500Name emetteur, PrivateKey cleEmetteur, int usages) throws Exception
	{
		long maintenant = System.currentTimeMillis();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(emetteur, BigInteger.valueOf(maintenant), new Date(maintenant - 60_000),
				new Date(maintenant + 86_400_000L), new X500Name(dn), cle);
		b.addExtension(Extension.keyUsage, true, new KeyUsage(usages));
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(cleEmetteur)));
	}

	/** PKCS#12 (mot de passe PASS) de cette clé et de cette chaîne de certificats, dans ce dossier. */
	static File p12(File dossier, PrivateKey cle, X509Certificate... chaine) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("certificat", cle, PASS.toCharArray(), chaine);
		File f = File.createTempFile("certificat", ".p12", dossier);
		try (OutputStream out = new FileOutputStream(f))
		{
			ks.store(out, PASS.toCharArray());
		}
		return f;
	}

	/** Retient la fin du programme (System.exit) au lieu de terminer la JVM des tests. */
	static class Sortie extends SecurityManager
	{
		volatile Integer statut;

		@Override
		public void checkPermission(Permission perm)
		{
		}

		@Override
		public void checkPermission(Permission perm, Object context)
		{
		}

		@Override
		public void checkExit(int status)
		{
			// JFrame.setDefaultCloseOperation(EXIT_ON_CLOSE) passe aussi par ici : seul System.exit compte
			if (StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getClassName().equals("java.lang.Runtime") && f.getMethodName().equals("exit"))))
			{
				statut = status;
				throw new FinDuProgramme(status);
			}
		}
	}

	/** Une Error, comme la fin de la JVM : les catch (Exception) du programme ne la prennent pas pour une erreur. */
	static class FinDuProgramme extends Error
	{
		FinDuProgramme(int status)
		{
			super("fin du programme : " + status);
		}
	}

	/** Installe une Sortie (à retirer par System.setSecurityManager(null)) ; le test est ignoré par une JVM sans SecurityManager. */
	static Sortie retiensLaSortie()
	{
		Sortie sortie = new Sortie();
		try
		{
			System.setSecurityManager(sortie);
		} catch (UnsupportedOperationException e)
		{
			Assume.assumeNoException("JVM sans SecurityManager : la fin du programme ne peut être retenue", e);
		}
		return sortie;
	}
}
