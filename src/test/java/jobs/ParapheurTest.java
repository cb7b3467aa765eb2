package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.ClassRule;
import org.junit.Test;

import fixture.Plateforme;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.xmlparser.HeliosXMLParser;
import ui.composent.FileChooseJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.DisplayInfosTransfertPli;
import ui.dialog.SelectCertifJDialog;
import ui.parapheur.ParapheurBrowserJPanel;
import ui.parapheur.SelectorParapheurJPanel;

/**
 * Parapheur (PARAPHEUR) lancé par le programme contre la plateforme locale : les pièces sont
 * téléchargées (urlDLFiles), signées (PAdES pour le PDF, CAdES pour l'autre), zippées et envoyées ;
 * puis, sans urlDLFiles, les contrôles d'un dossier HELIOS choisi à la main avec « Suivant » (type de
 * fichier, PES_Aller, NomFic, IdColl et SIRET).
 */
public class ParapheurTest
{
	private static final String SIRET = "21690123100011";
	@ClassRule
	public static final Plateforme plateforme = new Plateforme(true);

	@Test
	public void documentsSignesEtEnvoyes() throws Throwable
	{
		// l'exemple : parapheur 1 (DOCUMENT) dont la plateforme sert les pièces, un PDF et un texte
		File aws = new File(plateforme.getRoot(), "exemple.aws");
		Files.copy(new File(Ecrans.STUBS, "samples/parapheur.aws").toPath(), aws.toPath());
		Ecrans.lancer(aws);

		// « tout signer » part seul : il demande le certificat
		Ecrans.choisitCertificat("bidder");
		DisplayInfosTransfertPli fin = Ecrans.attend(DisplayInfosTransfertPli.class);

		File recu = Ecrans.recu(new File(plateforme.stockage, "parapheurs/1/1/pli.zip"));
		Properties champs = new Properties();
		champs.load(Files.newBufferedReader(new File(recu.getParentFile(), "champs.properties").toPath()));
		assertEquals("DOCUMENT", champs.getProperty("parapheurType"));
		try (ZipFile zip = new ZipFile(recu))
		{
			TreeSet<String> noms = new TreeSet<>();
			zip.stream().forEach(e -> noms.add(e.getName()));
			// signer : seules les pièces signées partent (le texte d'origine est retiré)
			assertEquals("[arrete.pdf, note.txt.p7s]", noms.toString());
			try (PDDocument doc = Loader.loadPDF(zip.getInputStream(zip.getEntry("arrete.pdf")).readAllBytes()))
			{
				assertEquals("signature PAdES dans le PDF", 1, doc.getSignatureDictionaries().size());
			}
		}
		assertTrue(fin.isShowing());
	}

	@Test
	public void controlesHelios() throws Throwable
	{
		File flux = plateforme.newFolder("flux");
		Files.writeString(new File(flux, "lisez-moi.txt").toPath(), "texte");
		Files.writeString(new File(flux, "autre.xml").toPath(), "<?xml version=\"1.0\"?><PES_Retour/>");
		Files.writeString(new File(flux, "sans-nom.xml").toPath(), pes("", SIRET));
		Files.writeString(new File(flux, "autre-coll.xml").toPath(), pes("autre-coll.xml", "21690999900019"));
		File bon = plateforme.newFolder("bon");
		Files.writeString(new File(bon, "bon.xml").toPath(), pes("bon.xml", SIRET));

		Ecrans.lancer(Ecrans.parametres(plateforme.getRoot(), "PARAPHEUR", "idClient=1", "idParapheur=4", "idEvent=1", "typeAction=signer",
				"parapheurType=HELIOS", "SIRET=" + SIRET, "urlTransfert=http://127.0.0.1:8765/parapheur",
				"urlFin=http://127.0.0.1:8765/fin?idClient=1&idParapheur=4"));
		SelectorParapheurJPanel selecteur = Ecrans.attend(SelectorParapheurJPanel.class);
		AbstractButton suivant = Ecrans.bouton(selecteur, AppletAWS.getLang("applet.depot.JButton.suivant.txt"));
		assertTrue("sans urlDLFiles, « Suivant » est affiché", suivant.isShowing());

		// un dossier : toutes les erreurs dans un seul message, l'écran reste
		choisir(selecteur, flux);
		Ecrans.clic(suivant);
		String message = Ecrans.message();
		assertTrue(message, message.contains(lang("selectoreParapheurJPanel.erreur.helios.file.type.incorrect", "lisez-moi.txt")));
		assertTrue(message, message.contains(lang("heliosXMLParser.erreur.PES_Aller", "autre.xml")));
		assertTrue(message, message.contains(lang("heliosXMLParser.erreur.NomFic", "sans-nom.xml")));
		assertTrue(message, message.contains(lang("heliosXMLParser.erreur.IdColl.incorrect", "autre-coll.xml")));
		assertTrue(selecteur.isShowing());

		// SIRET « 0 » : l'IdColl n'est plus comparé
		AppletAWS_Listener appli = (AppletAWS_Listener) SwingUtilities.getWindowAncestor(selecteur);
		GestionAppletParams.getInstance().addParams("SIRET", "0");
		HeliosXMLParser parser = HeliosXMLParser.getInstance(appli);
		parser.parse(new File(flux, "autre-coll.xml"));
		parser.checkXML();
		GestionAppletParams.getInstance().addParams("SIRET", SIRET);

		// un dossier de flux PES_Aller de la collectivité : on passe à la signature
		choisir(selecteur, bon);
		Ecrans.clic(suivant);
		SelectCertifJDialog certificat = Ecrans.attend(SelectCertifJDialog.class);
		assertTrue(Ecrans.attend(ParapheurBrowserJPanel.class).isShowing());
		Plateforme.boucleModale();
		SwingUtilities.invokeAndWait(certificat::dispose);
	}

	private static void choisir(SelectorParapheurJPanel selecteur, File f) throws Exception
	{
		FileChooseJPanel choix = Ecrans.composant(selecteur, FileChooseJPanel.class);
		SwingUtilities.invokeAndWait(() -> choix.setFile(f));
	}

	private static String lang(String cle, String fichier)
	{
		return AppletAWS.getLang(cle).replace("__var__", fichier);
	}

	private static String pes(String nomFic, String idColl)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<n:PES_Aller xmlns:n=\"http://www.minefi.gouv.fr/cp/helios/pes_v2/Rev0/aller\">"
				+ "<Enveloppe><Parametres><NomFic V=\"" + nomFic + "\"/></Parametres></Enveloppe>"
				+ "<EnTetePES><IdColl V=\"" + idColl + "\"/></EnTetePES></n:PES_Aller>\n";
	}
}
