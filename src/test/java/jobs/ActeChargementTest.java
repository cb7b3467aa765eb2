/*
 * Tests the act-batch upload end to end, then the folder rules of
 * SelectorLotActesJPanel.checkFolderLotActes. The end-to-end test launches the program with
 * ACTECHARGEMENT parameters against the local Plateforme and drives the screens through Ecrans. It
 * then inspects the zip the platform stored. The other tests build batch folders with the lot
 * helper and call checkFolderLotActes directly, expecting either the envelope references or one
 * specific localized error message.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.ClassRule;
import org.junit.Test;

import fixture.Plateforme;
import mellemex.Enveloppe;
import ui.acte.ActesBrowserJPanel;
import ui.acte.SelectorLotActesJPanel;
import ui.composent.FileChooseJPanel;
import ui.composent.appletaws.AppletAWS;

/**
 * Chargement d'un lot d'actes (ACTECHARGEMENT) lancé par le programme contre la plateforme locale :
 * dossier du lot choisi, pièces signées, lot zippé et envoyé, puis sortie par l'URL de fin (le
 * programme se termine) ; ensuite les règles du dossier du lot (dossiers N- et pc-, fichier
 * principal, fichier CSV et son nombre de lignes).
 */
public class ActeChargementTest
{
	/**
	 * One platform serves the whole class; its stockage folder receives uploads and newFolder
	 * supplies a fresh batch folder for each call of lot.
	 */
	@ClassRule
	public static final Plateforme plateforme = new Plateforme(true);

	@Test
	public void lotDeDeuxActesEnvoye() throws Throwable
	{
		// Two act folders and a two-line CSV make a batch that passes every folder check.
		File lot = lot(2, 2);
		// Taken before launch so the program's exit status can be observed; statut stays null
		// until the program exits.
		Ecrans.Sortie sortie = Ecrans.retiensLaSortie();
		try
		{
			Ecrans.lancer(Ecrans.parametres(plateforme.getRoot(), "ACTECHARGEMENT", "idClient=1", "idEvenement=1", "lotObjet=Lot de test",
					"urlTransfert=http://127.0.0.1:8765/actes", "urlFin=http://127.0.0.1:8765/fin?idClient=1&idEvenement=1"));
			SelectorLotActesJPanel selecteur = Ecrans.attend(SelectorLotActesJPanel.class);
			FileChooseJPanel choix = Ecrans.composant(selecteur, FileChooseJPanel.class);
			SwingUtilities.invokeAndWait(() -> choix.setFile(lot));
			Ecrans.clic(Ecrans.bouton(selecteur, AppletAWS.getLang("applet.depot.JButton.suivant.txt")));
			Ecrans.clic(Ecrans.bouton(Ecrans.attend(ActesBrowserJPanel.class), AppletAWS.getLang("depotbrowser.bouton.toutsigner.2")));
			Ecrans.choisitCertificat("bidder");

			File recu = Ecrans.recu(new File(plateforme.stockage, "actes/1/1/pli.zip"));
			// Polls up to 600 times at 100 ms, about one minute, for the exit that follows the end
			// URL.
			for (int i = 0; i < 600 && sortie.statut == null; i++)
				Thread.sleep(100);
			assertEquals("le programme se termine après l'URL de fin", Integer.valueOf(0), sortie.statut);
			try (ZipFile zip = new ZipFile(recu))
			{
				TreeSet<String> noms = new TreeSet<>();
				zip.stream().forEach(e -> noms.add(e.getName()));
				// The TreeSet sorts entry names, so the expected string does not depend on zip
				// order. Each annex and the pc- file get a .p7s beside them, while main PDFs have
				// none.
				assertEquals("[1-acte/annexe.txt, 1-acte/annexe.txt.p7s, 1-acte/p-acte.pdf, 2-acte/annexe.txt, "
						+ "2-acte/annexe.txt.p7s, 2-acte/p-acte.pdf, lot.csv, pc-communes/plan.txt, pc-communes/plan.txt.p7s]",
						noms.toString());
				try (PDDocument doc = Loader.loadPDF(zip.getInputStream(zip.getEntry("2-acte/p-acte.pdf")).readAllBytes()))
				{
					// The main file carries its signature inside the PDF: exactly one signature
					// dictionary.
					assertEquals("fichier principal signé en PAdES", 1, doc.getSignatureDictionaries().size());
				}
			}
		} finally
		{
			// Runs even when an assertion fails, removing any security manager set during the run
			// so that later tests are unaffected.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void lotAccepte() throws Throwable
	{
		File lot = lot(2, 2);
		// numéro d'ordre à deux chiffres ; un dossier pc- n'a pas de ligne dans le CSV
		new File(lot, "2-acte").renameTo(new File(lot, "12-acte"));
		List<String> refs = new ArrayList<>();
		for (Enveloppe env : SelectorLotActesJPanel.checkFolderLotActes(lot))
			refs.add(env.getReference());
		refs.sort(null);
		// Sorted references: one for each act folder, built from its number prefix, plus one for
		// the CSV and one for the pc- folder.
		assertEquals("[acte_1, acte_12, csv, pc]", refs.toString());
	}

	@Test
	public void lotsRefuses() throws Throwable
	{
		// The CSV line count must equal the number of act folders: three lines, or one line, for
		// two acts are both refused.
		File lot = lot(2, 3);
		refuse(lot, AppletAWS.getLang("selectoreLotActesJPanel.erreur.inco.ligneDossier"));
		lot = lot(2, 1);
		refuse(lot, AppletAWS.getLang("selectoreLotActesJPanel.erreur.inco.ligneDossier"));

		lot = lot(2, 2);
		new File(lot, "lot.csv").delete();
		refuse(lot, AppletAWS.getLang("selectoreLotActesJPanel.erreur.file.noCSVFile"));

		lot = lot(2, 2);
		// A second p- prefixed file gives the act two main files.
		Files.writeString(new File(lot, "1-acte/p-second.pdf").toPath(), "second");
		refuse(lot, AppletAWS.getLang("selectoreLotActesJPanel.erreur.file.acte.multiPrinc").replace("__var__", "1-acte"));

		lot = lot(2, 2);
		new File(lot, "divers").mkdir();
		refuse(lot, AppletAWS.getLang("selectoreLotActesJPanel.erreur.folder.wrongName").replace("__var__", "divers"));

		lot = lot(2, 2);
		Files.writeString(new File(lot, "note.txt").toPath(), "note");
		refuse(lot, AppletAWS.getLang("selectoreLotActesJPanel.erreur.file.inLotFolder").replace("__var__", "note.txt"));
	}

	/**
	 * Passes only when the check throws with exactly this message. If the batch is accepted, fail
	 * throws an AssertionError, which is not an Exception, so the catch does not swallow it.
	 */
	private static void refuse(File lot, String message) throws Throwable
	{
		try
		{
			SelectorLotActesJPanel.checkFolderLotActes(lot);
			fail("lot accepté : " + message);
		} catch (Exception e)
		{
			assertEquals(message, e.getMessage());
		}
	}

	/** Lot de {@code actes} dossiers N-acte (fichier principal et annexe), un dossier pc- et un CSV de {@code lignes} actes. */
	private static File lot(int actes, int lignes) throws Exception
	{
		// Fresh folder for each call, so the refusal cases never see changes made for another
		// case.
		File lot = plateforme.newFolder();
		for (int i = 1; i <= actes; i++)
		{
			File acte = new File(lot, i + "-acte");
			acte.mkdir();
			Ecrans.pdf(new File(acte, "p-acte.pdf"), "Acte " + i);
			Files.writeString(new File(acte, "annexe.txt").toPath(), "annexe " + i);
		}
		new File(lot, "pc-communes").mkdir();
		Files.writeString(new File(lot, "pc-communes/plan.txt").toPath(), "plan");
		// A header line, then one numero;objet line for each act, numbered from 1; for example
		// lignes 2 gives three lines in all.
		StringBuilder csv = new StringBuilder("numero;objet\n");
		for (int i = 1; i <= lignes; i++)
			csv.append(i).append(";Acte ").append(i).append('\n');
		Files.writeString(new File(lot, "lot.csv").toPath(), csv);
		return lot;
	}
}
