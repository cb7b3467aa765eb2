/*
 * Tests XAdES signing of XML files by the signing thread and the verifier, with signer details
 * from a real XAdESJDialog that is filled once before the tests and given to every signing through
 * the "xadesJDialog" parameter. saisie builds the dialog on a separate thread, polls the open
 * windows until it shows, fills its private fields by reflection on the event thread and clicks
 * the default button. The FutureTask then yields the dialog. Checks cover the Id and properties
 * added to the signed file, verification of two encodings, and rejection after changing signed
 * content or a signed property.
 */
package signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import fixture.Plateforme;
import mellemex.Signature;
import mellemex.outil.signature.xades.SignFile_SignThread;
import mellemex.outil.signature.xades.VerifSignFile_SignThread;
import signature.PadesSignatureTest.Host;
import ui.composent.appletaws.AppletAWS;
import ui.signature.XAdESJDialog;

/**
 * Signature XAdES (Helios) d'un XML par le thread du travail de signature (xades.SignFile_SignThread, avec la
 * vérification qu'il enchaîne) puis vérification par xades.VerifSignFile_SignThread, contre la plateforme
 * locale ; un XML modifié après signature est déclaré invalide. Le dialogue XAdESJDialog s'affiche : il faut
 * un écran (Xvfb).
 */
public class XadesSignatureTest {
	@ClassRule
	public static final Plateforme plateforme = new Plateforme(true);
	private static File work;
	/**
	 * Built once in serveur and reused by every signing in both tests.
	 */
	private static XAdESJDialog dialog;

	@BeforeClass
	public static void serveur() throws Exception {
		work = plateforme.getRoot();
		AppletAWS.server = "MPI";
		// The role and city given here are checked later as ClaimedRole and City in the signed
		// XML.
		dialog = saisie("Mandataire", "Villexemple", "Région Test", "00000");
	}

	/** Ouvre le dialogue du travail (modal), le remplit et le valide comme l'utilisateur. */
	private static XAdESJDialog saisie(String role, String ville, String region, String codePostal) throws Exception {
		// Built on its own thread: the test must go on to find, fill and validate the dialog while
		// the construction is still running.
		FutureTask<XAdESJDialog> ouverture = new FutureTask<XAdESJDialog>(() -> new XAdESJDialog(null, null, null));
		new Thread(ouverture).start();
		XAdESJDialog d = null;
		// Up to 1200 polls, 50 ms apart, so about 60 seconds, for a showing XAdESJDialog among all
		// open windows.
		for (int i = 0; i < 1200 && d == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof XAdESJDialog && w.isShowing())
					d = (XAdESJDialog) w;
		}
		assertNotNull("dialogue XAdES affiché", d);
		Plateforme.boucleModale();
		final XAdESJDialog fenetre = d;
		// Swing components are changed and clicked on the event thread; invokeAndWait returns only
		// once this has run.
		SwingUtilities.invokeAndWait(() -> {
			champ(fenetre, "_signerRoleJTextField").setText(role);
			champ(fenetre, "_cityJTextField").setText(ville);
			champ(fenetre, "_stateOrProvinceJtextField").setText(region);
			champ(fenetre, "_postalCodeJTextField").setText(codePostal);
			fenetre.getRootPane().getDefaultButton().doClick();
		});
		// Fails with a TimeoutException if the dialog is not returned within 60 seconds of
		// validation.
		return ouverture.get(60, TimeUnit.SECONDS);
	}

	private static JTextField champ(XAdESJDialog d, String nom) {
		try {
			// Fields are looked up by their private names; a renamed field ends in an
			// IllegalStateException wrapping the reflective error.
			Field f = XAdESJDialog.class.getDeclaredField(nom);
			f.setAccessible(true);
			return (JTextField) f.get(d);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static File xml(String nom, String contenu) throws Exception {
		File f = new File(work, nom);
		// The bytes follow the prolog's declared encoding: facture.xml, which declares ISO-8859-1,
		// stores "é" as one byte, while the PES files are written as UTF-8.
		Files.write(f.toPath(), contenu.getBytes(contenu.contains("ISO-8859-1") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
		return f;
	}

	/** Flux Helios sans Id sur la racine ni InfoDematerialisee. */
	private static File pes(String nom, String montant) throws Exception {
		// The root has neither an Id nor InfoDematerialisee, so signeEtVerifie can see that
		// signing adds both.
		return xml(nom, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<n:PES_Aller xmlns:n=\"http://www.minefi.gouv.fr/cp/helios/pes_v2/Rev0/aller\">\n"
				+ "  <EnTetePES><LibelleColBud V=\"Commune d'Exemple\"/></EnTetePES>\n"
				+ "  <PES_DepenseAller>\n    <EnTeteDepense><IdVer V=\"2\"/></EnTeteDepense>\n"
				+ "    <Bordereau><Mandat><MtHT V=\"" + montant + "\"/><Objet V=\"Fournitures élémentaires\"/></Mandat></Bordereau>\n"
				+ "  </PES_DepenseAller>\n</n:PES_Aller>\n");
	}

	/** Signe par le thread du travail (avec sa vérification) ; rend le fichier signé. */
	private static File signe(Host host, File f) throws Exception {
		host.addParams("xadesJDialog", dialog);
		SignFile_SignThread t = new SignFile_SignThread(host, host, host, f, PadesSignatureTest.signataire(), true);
		t.start();
		t.join();
		assertTrue("signature vérifiée à la suite : " + host.erreurs, t.getSignatureIsValid());
		// Expected output name: every ".xml" in the name is replaced, e.g. PES_mandat.xml becomes
		// PES_mandat_signed-enveloped.xml.
		File signe = new File(work, f.getName().replace(".xml", "_signed-enveloped.xml"));
		assertTrue(signe.isFile());
		return signe;
	}

	private static VerifSignFile_SignThread verifie(Host host, File original, File signe) throws Exception {
		VerifSignFile_SignThread v = new VerifSignFile_SignThread(host, host, host, original, signe);
		v.start();
		v.join();
		return v;
	}

	@Test
	public void signeEtVerifie() throws Exception {
		File f = pes("PES_mandat.xml", "1250.00");
		File signe = signe(new Host(), f);
		String texte = new String(Files.readAllBytes(signe.toPath()), StandardCharsets.UTF_8);
		assertTrue(texte.contains("Id=\"AWS_DocumentRootID\""));
		assertTrue(texte.contains("<InfoDematerialisee V=\"1\"/>"));
		// The signature Id is the root Id plus "_SIG_1"; the added root Id is AWS_DocumentRootID
		// here, while facture.xml keeps its own F42 and gets F42_SIG_1.
		assertTrue(texte.contains("<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" Id=\"AWS_DocumentRootID_SIG_1\">"));
		assertTrue(texte.contains(">" + AppletAWS.getConfig("sig.xades.helios.policy.id") + "</xad:Identifier>"));
		assertTrue(texte.contains("<xad:SPURI>" + AppletAWS.getConfig("sig.xades.helios.policy.url") + "</xad:SPURI>"));
		assertTrue(texte.contains("<xad:ClaimedRole>Mandataire</xad:ClaimedRole>"));
		assertTrue(texte.contains("<xad:City>Villexemple</xad:City>"));
		assertFalse("UnsignedProperties retirées", texte.contains("UnsignedProperties"));

		Host verif = new Host();
		VerifSignFile_SignThread v = verifie(verif, f, signe);
		assertTrue(verif.erreurs.toString(), v.getValidity());
		assertEquals(1, v.getSignStatus());
		Signature s = v.getDocument().getSignature();
		assertEquals("XAdES-EPES", s.getTypeAsString());
		assertTrue(s.getDn(), s.getDn().contains("Jean Soumissionnaire"));
		assertEquals(1, verif.rapports.size());

		// second fichier, en ISO-8859-1, racine déjà identifiée
		File autre = xml("facture.xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
				+ "<Facture Id=\"F42\"><Ligne>Papier recyclé, Côte-d'Or</Ligne><Total>12.50</Total></Facture>");
		File autreSigne = signe(new Host(), autre);
		assertTrue(new String(Files.readAllBytes(autreSigne.toPath()), StandardCharsets.ISO_8859_1).contains("Id=\"F42_SIG_1\""));
		assertTrue(verifie(new Host(), autre, autreSigne).getValidity());
	}

	@Test
	public void xmlModifieApresSignature() throws Exception {
		File f = pes("PES_modifie.xml", "1250.00");
		File signe = signe(new Host(), f);
		String texte = new String(Files.readAllBytes(signe.toPath()), StandardCharsets.UTF_8);
		Files.write(signe.toPath(), texte.replace("1250.00", "9250.00").getBytes(StandardCharsets.UTF_8));

		Host host = new Host();
		VerifSignFile_SignThread v = verifie(host, f, signe);
		assertFalse(v.getValidity());
		assertEquals(9, v.getSignStatus());
		assertEquals(Integer.valueOf(9), host.statuts.get(0));
		assertFalse(host.erreurs.isEmpty());

		// propriétés signées (rôle) modifiées : la référence SignedProperties ne correspond plus
		Files.write(signe.toPath(), texte.replace(">Mandataire<", ">Ordonnateur<").getBytes(StandardCharsets.UTF_8));
		v = verifie(new Host(), f, signe);
		assertFalse(v.getValidity());
		assertEquals(9, v.getSignStatus());
	}
}
