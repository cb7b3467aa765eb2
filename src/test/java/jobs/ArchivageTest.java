package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;

import org.junit.ClassRule;
import org.junit.Test;

import fixture.Plateforme;
import ui.composent.appletaws.DisplayInfosTransfertPli;
import ui.composent.appletaws.RapportErreurJPanel;

/**
 * Le travail archivage lancé par le programme avec stubs/samples/archivage.aws contre la plateforme
 * locale : l'archive de la consultation 2 est téléchargée dans le séquestre et la page de fin s'affiche ;
 * avec un md5 qui n'est pas celui de l'archive, le rapport d'erreurs le dit.
 */
public class ArchivageTest
{
	@ClassRule
	public static final Plateforme plateforme = new Plateforme(true);

	@Test
	public void archiveDansLeSequestre() throws Throwable
	{
		byte[] archive = new URL("http://127.0.0.1:8765/archivage?IDM=2").openStream().readAllBytes();
		File sequestre = lance(Ecrans.md5(archive));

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
		File sequestre = plateforme.newFolder();
		List<String> lignes = new ArrayList<>();
		for (String ligne : Files.readAllLines(new File(Ecrans.STUBS, "samples/archivage.aws").toPath(), StandardCharsets.UTF_8))
			lignes.add(ligne.startsWith("md5=") ? "md5=" + md5 : ligne.startsWith("Sequestre=") ? "Sequestre=" + sequestre : ligne);
		File aws = new File(plateforme.getRoot(), "archivage.aws");
		Files.write(aws.toPath(), lignes, StandardCharsets.UTF_8);
		Ecrans.lancer(aws);
		return sequestre;
	}
}
