package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import SecureBlackbox.Base.TElX509Certificate;
import japplet.StartApplicationStandalone;
import localserver.PlatformServer;
import mellemex.outil.GestionAppletParams;
import ui.dialog.SelectCertifJDialog;
import ui.dialog.certificat.MagasinBrowserJPanel;
import ui.dialog.certificat.PassJPanel;

/**
 * Outils des tests de travaux : écrans affichés, boutons, choix du certificat dans un fichier PKCS#12.
 */
final class Ecrans
{
	static final File STUBS = stubs();
	private static final long DELAI = 60000;

	private Ecrans()
	{
	}

	static File stubs()
	{
		return new File("stubs").isDirectory() ? new File("stubs") : new File("../stubs");
	}

	static <T> T attend(Class<T> type) throws InterruptedException
	{
		for (int i = 0; i < 600; i++)
		{
			List<T> vus = montres(type);
			if (!vus.isEmpty())
				return vus.get(0);
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " n'apparaît pas");
	}

	static <T> List<T> montres(Class<T> type)
	{
		List<T> vus = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				for (Component c : descendants(w))
					if (type.isInstance(c) && c.isShowing())
						vus.add(type.cast(c));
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

	static AbstractButton bouton(Container racine, String texte)
	{
		for (Component c : descendants(racine))
			if (c instanceof AbstractButton && ((AbstractButton) c).getText().contains(texte))
				return (AbstractButton) c;
		throw new AssertionError("pas de bouton « " + texte + " »");
	}

	static <T> T composant(Container racine, Class<T> type)
	{
		for (Component c : descendants(racine))
			if (type.isInstance(c))
				return type.cast(c);
		throw new AssertionError("pas de " + type.getSimpleName());
	}

	static void clic(AbstractButton b)
	{
		SwingUtilities.invokeLater(b::doClick);
	}

	static void choisitCertificat(File p12, String motDePasse) throws Exception
	{
		clic(bouton((Container) attend(MagasinBrowserJPanel.class), "fichier"));
		JFileChooser choix = attend(JFileChooser.class);
		SwingUtilities.invokeLater(() -> {
			choix.setSelectedFile(p12);
			choix.approveSelection();
		});
		PassJPanel pass = attend(PassJPanel.class);
		SwingUtilities.invokeAndWait(() -> composant(pass, JPasswordField.class).setText(motDePasse));
		clic(bouton(pass, "Valider"));
	}

	static void fermeTout()
	{
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	/** Plateforme locale sur le port des URL de la configuration, qui stocke dans {@code stockage}. */
	static PlatformServer plateforme(File stockage) throws Exception
	{
		PlatformServer server = new PlatformServer(stockage);
		server.seed(new File(STUBS, "testdata/platform"));
		server.startHttp(8765);
		return server;
	}

	/** Fichier de paramètres au format simple (Serveur=Test : le programme le garde). */
	static File parametres(File dossier, String application, String... lignes) throws Exception
	{
		File aws = new File(dossier, application.toLowerCase() + ".aws");
		Files.write(aws.toPath(), ("#PARAMETRES " + application + "\nServeur=Test\nexecution=standalone\n"
				+ String.join("\n", lignes) + "\n").getBytes(StandardCharsets.UTF_8));
		return aws;
	}

	/** Démarre le programme comme un poste neuf : les paramètres d'un travail précédent de la JVM sont oubliés. */
	static void lancer(File aws) throws Throwable
	{
		GestionAppletParams.getInstance().videParams();
		StartApplicationStandalone.main(new String[] { aws.getAbsolutePath() });
	}

	static void fermer()
	{
		for (Window w : Window.getWindows())
			w.dispose();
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

	/** Attend qu'un composant de ce type soit affiché dans une fenêtre. */
	static <T extends Component> T attendre(Class<T> type) throws InterruptedException
	{
		long fin = System.currentTimeMillis() + DELAI;
		while (System.currentTimeMillis() < fin)
		{
			for (Component c : affiches(type))
				return type.cast(c);
			Thread.sleep(100);
		}
		fail("écran attendu : " + type.getSimpleName());
		return null;
	}

	static List<Component> affiches(Class<?> type)
	{
		List<Component> trouves = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
			{
				if (type.isInstance(w))
					trouves.add(w);
				for (Component c : descendants(w, new ArrayList<>()))
					if (type.isInstance(c) && c.isShowing())
						trouves.add(c);
			}
		return trouves;
	}

	static List<Component> descendants(Container racine, List<Component> acc)
	{
		for (Component c : racine.getComponents())
		{
			acc.add(c);
			if (c instanceof Container)
				descendants((Container) c, acc);
		}
		return acc;
	}

	/** Bouton de ce type (affiché ou non) placé dans ce panneau, reconnu à son texte quand il est donné. */
	static <T extends AbstractButton> T bouton(Container panneau, Class<T> type, String texte)
	{
		for (Component c : descendants(panneau, new ArrayList<>()))
			if (type.isInstance(c) && (texte == null || texte.equals(((AbstractButton) c).getText())))
				return type.cast(c);
		fail("bouton absent : " + texte);
		return null;
	}

	/** Clic dans le fil de l'interface, sans l'attendre (un dialogue modal peut s'ouvrir). */
	static void cliquer(AbstractButton b)
	{
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Texte du message affiché par JOptionPane, que l'on ferme ensuite (OK). */
	static String message() throws Exception
	{
		JOptionPane pane = attendre(JOptionPane.class);
		String texte = String.valueOf(pane.getMessage());
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		return texte;
	}

	/** Choisit, dans le dialogue de sélection du certificat, le certificat de signature des données de test. */
	static void choisirCertificat() throws Exception
	{
		SelectCertifJDialog dialogue = attendre(SelectCertifJDialog.class);
		TElX509Certificate cert = new TElX509Certificate();
		assertEquals(0, cert.loadFromFileAuto(new File(STUBS, "testdata/bidder.p12").getPath(), "bidder-pass"));
		SwingUtilities.invokeLater(() -> dialogue.finish(cert));
	}

	/** Attend qu'un fichier apparaisse (ce que la plateforme a reçu). */
	static File recu(File f) throws InterruptedException
	{
		long fin = System.currentTimeMillis() + DELAI;
		while (!f.isFile() && System.currentTimeMillis() < fin)
			Thread.sleep(100);
		if (!f.isFile())
			fail("rien reçu : " + f);
		return f;
	}
}
