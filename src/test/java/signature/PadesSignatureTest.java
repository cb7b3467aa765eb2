/*
 * Tests that a PDF built with PDFBox is signed by the PAdES signing thread, which also checks the
 * new signature, and then read back by the separate verification thread. Host stands in for all
 * three listener interfaces each thread takes: it is passed three times and records parameters,
 * errors, status codes and reports for the assertions. Every thread is started and then joined
 * before its results are read. A valid file is expected to give status 1 with one and then two
 * signatures, and a byte altered after signing or an appended unsigned revision are expected to
 * give 9.
 */
package signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import SecureBlackbox.Base.TElX509Certificate;
import fixture.Plateforme;
import mellemex.Erreur;
import mellemex.Rapport;
import mellemex.Signature;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.signature.pades.SignFile_SignThread;
import mellemex.outil.signature.pades.VerifSignFile_SignThread;
import ui.composent.appletaws.AppletAWS;

/**
 * Signature PAdES d'un PDF par le thread du travail de signature (pades.SignFile_SignThread, avec la
 * vérification qu'il enchaîne) puis vérification par pades.VerifSignFile_SignThread, contre la
 * plateforme locale (AC connue) ; un PDF modifié après signature est déclaré invalide.
 */
public class PadesSignatureTest {
	/**
	 * Supplies the root folder that serveur stores in work.
	 */
	@ClassRule
	public static final Plateforme plateforme = new Plateforme(false);
	/**
	 * Shared by all tests; each test uses its own PDF name, but the decor image name is reused and
	 * overwritten on every signing.
	 */
	private static File work;

	/** Tient lieu du panneau qui lance les threads : paramètres, erreurs, statuts et rapports reçus. */
	static class Host implements AppletAWS_Listener, ExecThreadListener, TextAreaListener {
		/**
		 * The param accessors are synchronized because the signing thread calls them from its own
		 * thread; the lists below are not, and are read only after join, which makes the thread's
		 * additions visible.
		 */
		final Map<String, Object> params = new HashMap<String, Object>();
		final List<Erreur> erreurs = new ArrayList<Erreur>();
		final List<Integer> statuts = new ArrayList<Integer>();
		final List<Rapport> rapports = new ArrayList<Rapport>();

		Host() {
			// Present from the start, so paramExist("listEvents") is true and getParams returns a
			// list rather than null.
			params.put("listEvents", new ArrayList<Object>());
		}

		public void changePanel(JPanel newP) {}
		public synchronized void addParams(String nom, Object value) { params.put(nom, value); }
		public synchronized void removeParams(String key) { params.remove(key); }
		public synchronized Object getParams(String key) { return params.get(key); }
		public synchronized boolean paramExist(String key) { return params.containsKey(key); }
		public String params() { return params.toString(); }
		public void erreurdetecte(Thread t, Erreur erreur, boolean bloq) { erreurs.add(erreur); }
		public void erreurdetecte(Thread t, Erreur[] e, boolean bloq) { for (Erreur x : e) erreurs.add(x); }
		public void printText(String str) {}
		public void printInfos(String str) {}
		public void printSuccess(String str) {}
		public void printErrors(String str) {}
		public void printWarnings(String str) {}
		/**
		 * Keeps only the code; pdfModifieApresSignature checks that the first code reported is 9.
		 */
		public void printStatus(String fichier, int code, String type) { statuts.add(code); }
		/**
		 * The verification in signeEtVerifie expects exactly one report here, so signing and
		 * verifying use separate Hosts.
		 */
		public void addRapport(Rapport r) { rapports.add(r); }
	}

	@BeforeClass
	public static void serveur() {
		work = plateforme.getRoot();
		// Static state shared with the other signature tests, set before any signing thread reads
		// it.
		AppletAWS.server = "MPI";
	}

	/** Certificat de signature du soumissionnaire (PKCS#12 des données de test). */
	static Certificats signataire() {
		TElX509Certificate cert = new TElX509Certificate();
		// A non-zero return from loadFromFileAuto means the PKCS#12 or its password failed, and
		// the assertion stops the test there.
		assertEquals(0, cert.loadFromFileAuto(new File(Plateforme.STUBS, "testdata/bidder.p12").getPath(), "bidder-pass"));
		return new Certificats(cert);
	}

	/** PDF de plusieurs pages au contenu non compressé. */
	static File pdf(String nom, String texte, int pages) throws IOException {
		File f = new File(work, nom);
		try (PDDocument doc = new PDDocument()) {
			for (int i = 1; i <= pages; i++) {
				PDPage page = new PDPage(PDRectangle.A4);
				doc.addPage(page);
				// The last argument turns compression off, so the text stays readable in the raw
				// bytes; pdfModifieApresSignature depends on this to find "100 EUR" by indexOf.
				try (PDPageContentStream cs = new PDPageContentStream(doc, page, AppendMode.OVERWRITE, false)) {
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
					cs.newLineAtOffset(72, 760);
					// Page i gets "texte - page i", counting from 1.
					cs.showText(texte + " - page " + i);
					cs.endText();
				}
			}
			doc.save(f);
		}
		return f;
	}

	/** Signe par le thread du travail (avec sa vérification) ; le décor vient d'un JPEG local. */
	private static boolean signe(Host host, File f) throws Exception {
		// An RGB image is used for the JPEG decor; the PNG overload below is used for a
		// transparent one.
		return signe(host, f, "jpg", BufferedImage.TYPE_INT_RGB);
	}

	private static boolean signe(Host host, File f, String format, int typeImage) throws Exception {
		BufferedImage img = new BufferedImage(120, 60, typeImage);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.BLUE);
		// Only the top half (120x30) is painted: the bottom half stays at pixel value 0, which is
		// black for TYPE_INT_RGB and fully transparent for TYPE_INT_ARGB.
		g.fillRect(0, 0, 120, 30);
		g.dispose();
		File decor = new File(work, "decor." + format);
		ImageIO.write(img, format, decor);
		// The decor is passed as a file: URL string before the thread is built.
		host.addParams("urlImgPades", decor.toURI().toURL().toString());
		SignFile_SignThread t = new SignFile_SignThread(host, host, host, f, signataire(), true);
		t.start();
		// join waits until run has finished, so getSignatureIsValid and Host's lists hold final
		// values.
		t.join();
		return t.getSignatureIsValid();
	}

	private static VerifSignFile_SignThread verifie(Host host, File f) throws Exception {
		// A PAdES signature is stored inside the PDF, so the same file is given as both document
		// and signature source.
		VerifSignFile_SignThread v = new VerifSignFile_SignThread(host, host, host, f, f);
		v.start();
		v.join();
		return v;
	}

	@Test
	public void signeEtVerifie() throws Exception {
		File f = pdf("offre.pdf", "Offre : 100 EUR", 2);
		long taille = f.length();
		Host host = new Host();
		assertTrue("signature vérifiée à la suite : " + host.erreurs, signe(host, f));
		// The file must grow: the signature is appended as an update rather than written as a new
		// file.
		assertTrue("mise à jour incrémentale", f.length() > taille);

		try (PDDocument doc = Loader.loadPDF(f)) {
			assertEquals(1, doc.getSignatureDictionaries().size());
			PDSignature sig = doc.getSignatureDictionaries().get(0);
			assertEquals("ETSI.CAdES.detached", sig.getSubFilter());
			PDAnnotationWidget widget = doc.getSignatureFields().get(0).getWidgets().get(0);
			// Page index 1 is the second and last page of this two-page PDF, so the widget is
			// expected on the last page.
			assertEquals(doc.getPage(1).getCOSObject(), widget.getPage().getCOSObject());
			assertTrue("widget visible", widget.getRectangle().getWidth() > 0 && widget.getNormalAppearanceStream() != null);
		}

		// A fresh Host keeps errors and reports from the signing out of the counts checked below.
		Host verif = new Host();
		VerifSignFile_SignThread v = verifie(verif, f);
		assertTrue(v.getValidity());
		assertEquals(1, v.getSignStatus());
		assertEquals(1, v.getSigList().size());
		Signature s = v.getSigList().get(0);
		assertEquals("PAdES", s.getTypeAsString());
		assertEquals(1, s.getStatut());
		assertTrue(s.getDn(), s.getDn().contains("Jean Soumissionnaire"));
		assertEquals(1, verif.rapports.size());
		assertTrue(verif.erreurs.isEmpty());

		// deuxième signature, au décor PNG transparent : placée ailleurs, les deux restent valides
		assertTrue(signe(new Host(), f, "png", BufferedImage.TYPE_INT_ARGB));
		v = verifie(new Host(), f);
		assertEquals(2, v.getSigList().size());
		assertTrue(v.getValidity());
	}

	@Test
	public void pdfModifieApresSignature() throws Exception {
		File f = pdf("modifie.pdf", "Offre : 100 EUR", 1);
		assertTrue(signe(new Host(), f));
		byte[] octets = Files.readAllBytes(f.toPath());
		// ISO-8859-1 maps each byte to exactly one char, so the string index found below is also
		// the byte index in octets.
		String texte = new String(octets, StandardCharsets.ISO_8859_1);
		int i = texte.indexOf("100 EUR");
		assertTrue(i > 0);
		// Turns the first "100 EUR" in the uncompressed content stream into "900 EUR", leaving the
		// signature bytes unchanged.
		octets[i] = '9';
		Files.write(f.toPath(), octets);

		Host host = new Host();
		VerifSignFile_SignThread v = verifie(host, f);
		assertFalse(v.getValidity());
		assertEquals(9, v.getSignStatus());
		assertEquals(9, v.getSigList().get(0).getStatut());
		assertEquals(Integer.valueOf(9), host.statuts.get(0));
		assertFalse(host.erreurs.isEmpty());
	}

	@Test
	public void pdfCompleteApresSignature() throws Exception {
		File f = pdf("complete.pdf", "Offre : 100 EUR", 1);
		assertTrue(signe(new Host(), f));
		// révision ajoutée sans signature (page supplémentaire)
		File complete = new File(work, "complete2.pdf");
		try (PDDocument doc = Loader.loadPDF(f); FileOutputStream out = new FileOutputStream(complete)) {
			doc.addPage(new PDPage(PDRectangle.A4));
			// Only objects flagged as needing an update are written by saveIncremental, so the
			// page tree is flagged to include the new page in the appended revision.
			doc.getPages().getCOSObject().setNeedToBeUpdated(true);
			// Written to complete2.pdf; the signed file f is left unchanged.
			doc.saveIncremental(out);
		}
		VerifSignFile_SignThread v = verifie(new Host(), complete);
		assertFalse(v.getValidity());
		assertEquals(9, v.getSignStatus());
	}
}
