package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import localserver.PlatformServer;
import ui.composent.FileChooseJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.DisplayInfosTransfertPli;
import ui.dce.DceBrowserJPanel;
import ui.dce.SelectorDceJPanel;

/**
 * Le travail dce lancé par le programme avec stubs/samples/dce.aws contre la plateforme locale (HTTP et
 * FTP) : deux pièces, la petite envoyée en HTTP, celle qui dépasse sizeMaxBeforeFTP par FTP, chacune en
 * zip avec son index XML ; puis les règles de noms de fichiers du choix des dossiers.
 */
public class DceTest
{
	private static File work;
	private static File stockage;
	private static PlatformServer server;

	@BeforeClass
	public static void plateforme() throws Exception
	{
		Assume.assumeFalse("écran requis (xvfb-run)", GraphicsEnvironment.isHeadless());
		work = Files.createTempDirectory("dce-test").toFile();
		stockage = new File(work, "plateforme");
		server = Ecrans.plateforme(stockage);
		server.startFtp(2121, "aws", "aws");
	}

	@After
	public void fermeture()
	{
		Ecrans.fermeTout();
	}

	@AfterClass
	public static void arret()
	{
		if (server != null)
			server.stop();
	}

	@Test
	public void deuxPiecesHttpEtFtp() throws Throwable
	{
		Random r = new Random(9);
		File reglement = dossier("reglement", r, "RC.txt", 39, "CCAP.txt", 31, "AE.txt", 18);
		File plans = dossier("plans", r, "plan-masse.bin", 40000, "annexes/coupe.bin", 30000, "notice.txt", 17);

		SelectorDceJPanel selecteur = lance();
		choisit(selecteur, reglement, plans);
		Ecrans.clic(Ecrans.bouton(selecteur, AppletAWS.getLang("applet.depot.JButton.suivant.txt")));
		Ecrans.clic(Ecrans.bouton(Ecrans.attend(DceBrowserJPanel.class), AppletAWS.getLang("dcebrowser.jButtonSuivant.text")));
		String accuse = Ecrans.composant(Ecrans.attend(DisplayInfosTransfertPli.class), JEditorPane.class).getText();

		// la pièce sous le seuil (20000 octets) par HTTP, l'autre déposée par FTP puis annoncée
		Properties http = recu("DCE_1", "DCE_1_Test_1.zip", reglement, accuse);
		Properties ftp = recu("PLANS_2", "PLANS_2_Test_1.zip", plans, accuse);
		assertNotEquals("FTP", http.getProperty("typeUpl"));
		assertEquals("FTP", ftp.getProperty("typeUpl"));
		assertTrue(ftp.getProperty("XML"), ftp.getProperty("XML").contains("<Dossier libelle=\"annexes\">"));
		assertEquals("rien ne reste dans le dossier FTP", 0, new File(stockage, "ftp").list().length);
	}

	@Test
	public void nomsDeFichiersRefuses() throws Throwable
	{
		File raccourci = dossier("raccourci", null, "RC.lnk", 0);
		File interdits = dossier("interdits", null, "Thumbs.db", 1, ".DS_Store", 1, ".cache", 1, "plan:v2.pdf", 1, "devis?.txt", 1);
		File melange = dossier("melange", null, "RC.txt", 1, "Thumbs.db", 1, ".cache", 1, "plan*v2.pdf", 1);

		SelectorDceJPanel selecteur = lance();
		choisit(selecteur, raccourci);
		Ecrans.clic(Ecrans.bouton(selecteur, AppletAWS.getLang("applet.depot.JButton.suivant.txt")));
		assertEquals(AppletAWS.getLang("verifdocumentsjpanel.erreur.raccourci"), message());

		// un dossier dont tous les noms sont écartés est vide
		choisit(selecteur, interdits);
		Ecrans.clic(Ecrans.bouton(selecteur, AppletAWS.getLang("applet.depot.JButton.suivant.txt")));
		assertEquals(AppletAWS.getLang("fileselectorjpanel.erreurs.emptyFolder") + "\n- " + interdits.getAbsolutePath(), message());

		// ailleurs ces noms sont seulement écartés de la pièce
		choisit(selecteur, melange);
		Ecrans.clic(Ecrans.bouton(selecteur, AppletAWS.getLang("applet.depot.JButton.suivant.txt")));
		JTable contenu = Ecrans.composant(Ecrans.attend(DceBrowserJPanel.class), JTable.class);
		assertEquals(1, contenu.getRowCount());
		assertEquals("RC.txt", contenu.getValueAt(0, 0));
	}

	private static SelectorDceJPanel lance() throws Throwable
	{
		File aws = new File(work, "dce.aws");
		Files.copy(new File(Ecrans.STUBS, "samples/dce.aws").toPath(), aws.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Ecrans.lancer(aws);
		return Ecrans.attend(SelectorDceJPanel.class);
	}

	/** Ce que la plateforme a rangé pour la pièce : le zip (les fichiers du dossier), son MD5, l'index XML. */
	private static Properties recu(String piece, String zip, File dossier, String accuse) throws Exception
	{
		File rangee = new File(stockage, "consultations/1/dce/" + piece);
		Properties champs = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(rangee, "champs.properties")), StandardCharsets.UTF_8))
		{
			champs.load(in);
		}
		byte[] octets = Files.readAllBytes(new File(rangee, zip).toPath());
		assertEquals(md5(octets), champs.getProperty("MD5"));
		assertTrue("accusé de réception", accuse.contains(md5(octets)));

		TreeMap<String, byte[]> attendus = new TreeMap<>();
		Path racine = dossier.toPath();
		for (Path f : (Iterable<Path>) Files.walk(racine).filter(Files::isRegularFile)::iterator)
		{
			attendus.put(racine.relativize(f).toString(), Files.readAllBytes(f));
			String nom = f.getFileName().toString();
			assertTrue(nom, champs.getProperty("XML").contains("fichier=\"" + nom + "\" md5=\"" + md5(Files.readAllBytes(f)) + "\""));
		}
		TreeMap<String, byte[]> zippes = new TreeMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(octets)))
		{
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				if (!e.isDirectory())
					zippes.put(e.getName(), in.readAllBytes());
		}
		assertEquals(attendus.keySet(), zippes.keySet());
		for (String nom : attendus.keySet())
			assertArrayEquals(nom, attendus.get(nom), zippes.get(nom));
		return champs;
	}

	/** Saisit le chemin de chaque dossier dans la ligne de sa pièce (les autres vidées) et le valide par Entrée. */
	private static void choisit(SelectorDceJPanel selecteur, File... dossiers) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			List<Component> lignes = new ArrayList<>();
			for (Component c : Ecrans.descendants(selecteur))
				if (c instanceof FileChooseJPanel)
					lignes.add(c);
			for (int i = 0; i < lignes.size(); i++)
			{
				JTextField champ = Ecrans.composant((Container) lignes.get(i), JTextField.class);
				champ.setText(i < dossiers.length ? dossiers[i].getAbsolutePath() : "");
				champ.dispatchEvent(new KeyEvent(champ, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			}
		});
	}

	/** Dossier de fichiers (chemin, taille), d'octets tirés au hasard, ou de lettres sans générateur. */
	private static File dossier(String nom, Random r, Object... fichiersEtTailles) throws Exception
	{
		File d = new File(work, nom);
		for (int i = 0; i < fichiersEtTailles.length; i += 2)
		{
			byte[] contenu = new byte[(Integer) fichiersEtTailles[i + 1]];
			if (r != null)
				r.nextBytes(contenu);
			else
				Arrays.fill(contenu, (byte) 'x');
			File f = new File(d, (String) fichiersEtTailles[i]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), contenu);
		}
		return d;
	}

	/** Message de la boîte de dialogue affichée, qu'on referme. */
	private static String message() throws Exception
	{
		JOptionPane pane = Ecrans.attend(JOptionPane.class);
		String texte = String.valueOf(pane.getMessage());
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		while (pane.isShowing())
			Thread.sleep(50);
		return texte;
	}

	private static String md5(byte[] octets) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(octets))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
