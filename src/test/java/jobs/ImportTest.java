package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.JEditorPane;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import fixture.Plateforme;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.DisplayInfosTransfertPli;
import ui.composent.appletaws.RapportErreurJPanel;

/**
 * Le travail import lancé par le programme avec stubs/samples/import.aws contre la plateforme locale, qui
 * tient trois plis électroniques de la consultation 1 rangés comme un dépôt les range : chaque pli absent
 * du séquestre ou d'un autre MD5 y est téléchargé (DossierAvis/dossier/plis_chiffres/typePli_numPli.mpi),
 * la plateforme en est notifiée et la page de fin s'affiche ; un pli téléchargé qui n'a pas le MD5 annoncé
 * est signalé ; avec casPli=2, l'ouverture suit le téléchargement.
 */
public class ImportTest
{
	@ClassRule
	public static final Plateforme plateforme = new Plateforme(true);
	private static final Map<String, byte[]> plis = new HashMap<>();

	@BeforeClass
	public static void plisDeposes() throws Exception
	{
		Random r = new Random(10);
		for (String idr : new String[] { "1001", "1002", "1003" })
		{
			byte[] pli = new byte[20000 + r.nextInt(10000)];
			r.nextBytes(pli);
			plis.put(idr, pli);
			// ce que la plateforme range à la réception d'un dépôt (PlatformServer.upload)
			File rangee = new File(plateforme.stockage, "consultations/1/plis/" + idr);
			rangee.mkdirs();
			Files.write(new File(rangee, "pli.zip").toPath(), pli);
			Files.write(new File(rangee, "champs.properties").toPath(), ("IDM=1\nIDR=" + idr + "\nType=OFFRE\nfichier_recu=pli.zip\nmd5_recu="
					+ Ecrans.md5(pli) + "\nrecu=17/12/2026 10\\:00\\:00\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void plisAbsentsOuDifferentsTelecharges() throws Throwable
	{
		File sequestre = plateforme.newFolder();
		Files.createDirectories(mpi(sequestre, "1002").getParentFile().toPath());
		Files.createDirectories(mpi(sequestre, "1003").getParentFile().toPath());
		Files.write(mpi(sequestre, "1002").toPath(), "ancien pli".getBytes(StandardCharsets.UTF_8));
		Files.write(mpi(sequestre, "1003").toPath(), plis.get("1003"));
		lance(sequestre, "1", "1001", Ecrans.md5(plis.get("1001")), "1002", Ecrans.md5(plis.get("1002")), "1003", Ecrans.md5(plis.get("1003")));

		Ecrans.attend(DisplayInfosTransfertPli.class);
		for (String idr : plis.keySet())
			assertArrayEquals(idr, plis.get(idr), Files.readAllBytes(mpi(sequestre, idr).toPath()));
		String notifications = notifications();
		assertTrue(notifications, notifications.contains("IDR=1001") && notifications.contains("IDR=1002"));
		assertFalse("pli 1003 déjà dans le séquestre", notifications.contains("IDR=1003"));
	}

	@Test
	public void pliTelechargeDUnAutreMd5() throws Throwable
	{
		File sequestre = plateforme.newFolder();
		lance(sequestre, "1", "1003", "00000000000000000000000000000000");

		String rapport = Ecrans.composant(Ecrans.attend(RapportErreurJPanel.class), JEditorPane.class).getText().replaceAll("\\s+", " ");
		assertTrue(rapport, rapport.contains("Somme MD5 invalide pour " + mpi(sequestre, "1003").getPath()));
		assertFalse(notifications().contains("IDR=1003"));
	}

	@Test
	public void casPli2EnchaineLOuverture() throws Throwable
	{
		File sequestre = plateforme.newFolder();
		lance(sequestre, "2", "1002", Ecrans.md5(plis.get("1002")));

		// l'ouverture prend le pli téléchargé (ici un pli qui n'est pas un dépôt : elle le refuse)
		Ecrans.attend(RapportErreurJPanel.class);
		assertArrayEquals(plis.get("1002"), Files.readAllBytes(mpi(sequestre, "1002").toPath()));
		List<String> etapes = new ArrayList<>();
		for (JLabel l : Ecrans.montres(JLabel.class))
			etapes.add(l.getText());
		assertTrue(etapes.toString(), etapes.contains(AppletAWS.getLang("decryptagejpanel.etape")));
	}

	/**
	 * Démarre le travail sur l'échantillon avec ce séquestre, ce casPli et les plis (numéro, MD5 annoncé) ;
	 * avec casPli=2, chaque pli est aussi une entreprise à ouvrir.
	 */
	private static void lance(File sequestre, String casPli, String... plisEtMd5) throws Throwable
	{
		List<String> lignes = new ArrayList<>();
		for (String ligne : Files.readAllLines(new File(Ecrans.STUBS, "samples/import.aws").toPath(), StandardCharsets.UTF_8))
			if (!ligne.matches("(nb_pli|typeDep_|numPli_|dossier_|IDR_|IDE_|MD5_|Sequestre|casPli).*"))
				lignes.add(ligne);
		lignes.add("Sequestre=" + sequestre);
		lignes.add("casPli=" + casPli);
		int n = plisEtMd5.length / 2;
		lignes.add("nb_pli=" + n);
		if (casPli.equals("2"))
			lignes.add("nb_entreprise=" + n);
		for (int i = 0; i < n; i++)
		{
			String idr = plisEtMd5[2 * i];
			lignes.addAll(List.of("typeDep_" + i + "=Electronique", "numPli_" + i + "=" + idr, "dossier_" + i + "=pli_" + idr,
					"IDR_" + i + "=" + idr, "IDE_" + i + "=1", "MD5_" + i + "=" + plisEtMd5[2 * i + 1]));
			if (casPli.equals("2"))
				lignes.addAll(List.of("ent" + i + "_dossier=pli_" + idr, "ent" + i + "_numPli=" + idr, "ent" + i + "_nbEnv=1", "ent" + i + "_ref0=1"));
		}
		File aws = new File(plateforme.getRoot(), "import.aws");
		Files.write(aws.toPath(), lignes, StandardCharsets.UTF_8);
		Ecrans.lancer(aws);
	}

	private static File mpi(File sequestre, String idr)
	{
		return new File(sequestre, "AVIS-1/pli_" + idr + "/plis_chiffres/OFFRE_" + idr + ".mpi");
	}

	private static String notifications() throws Exception
	{
		File journal = new File(plateforme.stockage, "journal/notification.log");
		return journal.isFile() ? new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8) : "";
	}
}
