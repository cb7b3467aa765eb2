/*
 * Checks the start-up parameter validation of each application by writing the parameters to a
 * temporary file, loading it into a ParamFiles.App frame through updateParameters, and reading
 * back the errors that frame recorded. The last test skips the frame and calls ParamsFactory
 * directly.
 */
package unit_tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

import mellemex.outil.param.ParamException;
import mellemex.outil.param.ParamsFactory;
import ui.composent.appletaws.AppletAWS;

/** The checks of a job's parameters (mandatory and unknown keys), as each application runs them at start. */
public class TestAssertionsAws {

	/**
	 * Gives "" when no error was recorded, otherwise only the first error's message. The deposit
	 * test expects both of its findings in that one message, separated by "<br/>".
	 */
	private static String checked(String application, String fileContent) throws Exception {
		File file = ParamFiles.write(fileContent);
		ParamFiles.App app = new ParamFiles.App();
		app.updateParameters(AppletAWS.getLang(application), new String[] { file.getPath() });
		List<mellemex.Erreur> erreurs = app.erreurs();
		// The list is taken before disposing. Disposing keeps this frame out of
		// ParamFiles.errorsShownBy, which only reads frames that are still displayable.
		app.dispose();
		return erreurs.isEmpty() ? "" : erreurs.get(0).getMessage();
	}

	@Test
	public void depotNeedsEveryEnvelopeParameterAndRefusesUnknownOnes() throws Exception {
		String report = checked("applet.entreprise.depot.name", "#DEPOT\nServeur=MPI\nIDA=1\nIDE=2\nIDG=3\nIDM=4\nIDR=5\n"
				+ "urlFin=u\nlotsSel=1\nnomEntreprise=E\ntypePli=OFFRE\nsession=s\nurlTransfert=t\nnb_enveloppe=2\n"
				+ "env0_signature=1\nenv0_libelle=A\nenv0_ref=R0\nenv0_cryptage=1\n"
				+ "env1_signature=1\nenv1_libelle=B\nenv1_cryptage=2\ncouleur=bleu\n");
		assertTrue(report, report.contains("Paramètre obligatoire \"env1_ref\" manquant"));
		assertTrue(report, report.contains("Paramètre \"couleur\" inconnu"));
		// nb_enveloppe=2 makes env0_* and env1_* mandatory. env0 has all four keys, but env1 lacks
		// ref, so that finding plus the unknown "couleur" give exactly two parts.
		assertEquals(report, 2, report.split("<br/>").length);
	}

	@Test
	public void signatureTakesServeurAsOptional() throws Exception {
		// Serveur may be given or left out for the signature application, and both files pass with
		// no error.
		assertEquals("", checked("applet.parapheur.signature.name", "#SIGNATURE\nSignMethod=PAdES\nServeur=MPI\n"));
		assertEquals("", checked("applet.parapheur.signature.name", "#SIGNATURE\nSignMethod=CAdES\n"));
	}

	@Test
	public void everyOtherApplicationNeedsServeur() throws Exception {
		// Even an empty ARCHIVAGE section must report the missing Serveur key.
		assertTrue(checked("applet.acheteur.archivage.name", "#ARCHIVAGE\n").contains("\"Serveur\" manquant"));
	}

	@Test(expected = ParamException.class)
	public void unknownApplicationHasNoParameters() throws Exception {
		// The name matches no application, so the factory throws even with an empty parameter map.
		ParamsFactory.getParams("applet inconnue", new java.util.HashMap<>());
	}
}
