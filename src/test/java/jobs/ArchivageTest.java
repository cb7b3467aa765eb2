package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import localserver.PlatformServer;
import ui.composent.appletaws.DisplayInfosTransfertPli;
import ui.composent.appletaws.RapportErreurJPanel;

/**
 * Le travail archivage lancé par le programme avec stubs/samples/archivage.aws contre la plateforme
 * locale : l'archive de la consultation 2 est téléchargée dans le séquestre et la page de fin s'affiche ;
 * avec un md5 qui n'est pas celui de l'archive, le rapport d'erreurs le dit.
 */
public class ArchivageTest
{
	private static File work;
	private static PlatformServer server;

	@BeforeClass
	public static void plateforme() throws Exception
	{
		Assume.assumeFalse("écran requis (xvfb-run)", GraphicsEnvironment.isHeadless());
		work = Files.createTempDirectory("archivage-test").toFile();
		server = Ecrans.plateforme(new File(work, "plateforme"));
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
	public void archiveDansLeSequestre() throws Throwable
	{
		byte[] archive = new URL("http://127.0.0.1:8765/archivage?IDM=2").openStream().readAllBytes();
		File sequestre = lance(md5(archive));

		String fin = Ecrans.composant(Ecrans.attend(DisplayInfosTransfertPli.class), JEditorPane.class).getText().replaceAll("\\s+", " ");
		assertTrue(fin, fin.contains("consultation 2"));
		assertArrayEquals(archive, Files.readAllBytes(new File(sequestre, "AVIS-2/archive-2.zip").toPath()));
	}

	@Test
	public void md5QuiNEstPasCeluiDeLArchive() throws Throwable
	{
		File sequestre = lance("00000000000000000000000000000000");

		String rapport = Ecrans.composant(Ecrans.attend(RapportErreurJPanel.class), JEditorPane.class).getText().replaceAll("\\s+", " ");
		assertTrue(rapport, rapport.contains("Somme MD5 invalide pour " + new File(sequestre, "AVIS-2/archive-2.zip").getPath()));
		assertTrue(Ecrans.montres(DisplayInfosTransfertPli.class).isEmpty());
	}

	/** Démarre le travail sur l'échantillon, avec un séquestre neuf et ce md5 attendu ; rend le séquestre. */
	private static File lance(String md5) throws Throwable
	{
		File sequestre = Files.createTempDirectory(work.toPath(), "sequestre").toFile();
		List<String> lignes = new ArrayList<>();
		for (String ligne : Files.readAllLines(new File(Ecrans.STUBS, "samples/archivage.aws").toPath(), StandardCharsets.UTF_8))
			lignes.add(ligne.startsWith("md5=") ? "md5=" + md5 : ligne.startsWith("Sequestre=") ? "Sequestre=" + sequestre : ligne);
		File aws = new File(work, "archivage.aws");
		Files.write(aws.toPath(), lignes, StandardCharsets.UTF_8);
		Ecrans.lancer(aws);
		return sequestre;
	}

	private static String md5(byte[] octets) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(octets))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
