package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JEditorPane;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import fixture.Plateforme;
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
	@ClassRule
	public static final Plateforme plateforme = new Plateforme(true);

	@BeforeClass
	public static void ftp() throws Exception
	{
		plateforme.server.startFtp(2121, "aws", "aws");
	}

	@Test
	public void deuxPiecesHttpEtFtp() throws Throwable
	{
		Random r = new Random(9);
		// rc.txt et RC.txt, noms qui ne diffèrent que par la casse, sont deux pièces
		File reglement = dossier("reglement", r, "RC.txt", 39, "rc.txt", 12, "CCAP.txt", 31, "AE.txt", 18);
		File plans = dossier("plans", r, "plan-masse.bin", 40000, "annexes/coupe.bin", 30000, "notice.txt", 17);

		SelectorDceJPanel selecteur = lance();
		Ecrans.choisit(selecteur, reglement, plans);
		Ecrans.clic(Ecrans.bouton(selecteur, AppletAWS.getLang("applet.depot.JButton.suivant.txt")));
		Ecrans.clic(Ecrans.bouton(Ecrans.attend(DceBrowserJPanel.class), AppletAWS.getLang("dcebrowser.jButtonSuivant.text")));
		String accuse = Ecrans.composant(Ecrans.attend(DisplayInfosTransfertPli.class), JEditorPane.class).getText();

		// la pièce sous le seuil (20000 octets) par HTTP, l'autre déposée par FTP puis annoncée
		Properties http = recu("DCE_1", "DCE_1_Test_1.zip", reglement, accuse);
		Properties ftp = recu("PLANS_2", "PLANS_2_Test_1.zip", plans, accuse);
		assertNotEquals("FTP", http.getProperty("typeUpl"));
		assertEquals("FTP", ftp.getProperty("typeUpl"));
		assertTrue(ftp.getProperty("XML"), ftp.getProperty("XML").contains("<Dossier libelle=\"annexes\">"));
		assertEquals("rien ne reste dans le dossier FTP", 0, new File(plateforme.stockage, "ftp").list().length);
	}

	@Test
	public void nomsDeFichiersRefuses() throws Throwable
	{
		File raccourci = dossier("raccourci", null, "RC.lnk", 0);
		File interdits = dossier("interdits", null, "Thumbs.db", 1, ".DS_Store", 1, ".cache", 1, "plan:v2.pdf", 1, "devis?.txt", 1);
		File melange = dossier("melange", null, "RC.txt", 1, "Thumbs.db", 1, ".cache", 1, "plan*v2.pdf", 1);

		SelectorDceJPanel selecteur = lance();
		Ecrans.choisit(selecteur, raccourci);
		Ecrans.clic(Ecrans.bouton(selecteur, AppletAWS.getLang("applet.depot.JButton.suivant.txt")));
		assertEquals(AppletAWS.getLang("verifdocumentsjpanel.erreur.raccourci"), Ecrans.message());

		// un dossier dont tous les noms sont écartés est vide
		Ecrans.choisit(selecteur, interdits);
		Ecrans.clic(Ecrans.bouton(selecteur, AppletAWS.getLang("applet.depot.JButton.suivant.txt")));
		assertEquals(AppletAWS.getLang("fileselectorjpanel.erreurs.emptyFolder") + "\n- " + interdits.getAbsolutePath(), Ecrans.message());

		// ailleurs ces noms sont seulement écartés de la pièce
		Ecrans.choisit(selecteur, melange);
		Ecrans.clic(Ecrans.bouton(selecteur, AppletAWS.getLang("applet.depot.JButton.suivant.txt")));
		JTable contenu = Ecrans.composant(Ecrans.attend(DceBrowserJPanel.class), JTable.class);
		assertEquals(1, contenu.getRowCount());
		assertEquals("RC.txt", contenu.getValueAt(0, 0));
	}

	private static SelectorDceJPanel lance() throws Throwable
	{
		File aws = new File(plateforme.getRoot(), "dce.aws");
		Files.copy(new File(Ecrans.STUBS, "samples/dce.aws").toPath(), aws.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Ecrans.lancer(aws);
		return Ecrans.attend(SelectorDceJPanel.class);
	}

	/** Ce que la plateforme a rangé pour la pièce : le zip (les fichiers du dossier), son MD5, l'index XML. */
	private static Properties recu(String piece, String zip, File dossier, String accuse) throws Exception
	{
		File rangee = new File(plateforme.stockage, "consultations/1/dce/" + piece);
		Properties champs = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(rangee, "champs.properties")), StandardCharsets.UTF_8))
		{
			champs.load(in);
		}
		byte[] octets = Files.readAllBytes(new File(rangee, zip).toPath());
		assertEquals(Ecrans.md5(octets), champs.getProperty("MD5"));
		assertTrue("accusé de réception", accuse.contains(Ecrans.md5(octets)));

		TreeMap<String, byte[]> attendus = new TreeMap<>();
		Path racine = dossier.toPath();
		for (Path f : (Iterable<Path>) Files.walk(racine).filter(Files::isRegularFile)::iterator)
		{
			attendus.put(racine.relativize(f).toString(), Files.readAllBytes(f));
			String nom = f.getFileName().toString();
			assertTrue(nom, champs.getProperty("XML").contains("fichier=\"" + nom + "\" md5=\"" + Ecrans.md5(Files.readAllBytes(f)) + "\""));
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

	/** Dossier de fichiers (chemin, taille), d'octets tirés au hasard, ou de lettres sans générateur. */
	private static File dossier(String nom, Random r, Object... fichiersEtTailles) throws Exception
	{
		File d = new File(plateforme.getRoot(), nom);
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
}
