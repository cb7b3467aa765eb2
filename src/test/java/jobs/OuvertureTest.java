package jobs;

import static jobs.Ecrans.STUBS;
import static jobs.Ecrans.attend;
import static jobs.Ecrans.montres;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import fixture.Plateforme;
import japplet.DepotJAppletStandalone;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.outil.GestionAppletParams;
import ui.acheteur.DecryptageJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.entreprise.CryptageJPanel;
import ui.entreprise.CryptageRapportJPanel;

/**
 * Le travail ouverture lancé par le programme sur des plis faits par le code du dépôt (CryptageJPanel et
 * sa file fonction.cryptage, enveloppes Candidature au certificat Service et Offre au certificat CAO de
 * l'IDA 1), rangés dans le séquestre comme l'import les range
 * (DossierAvis/dossier/plis_chiffres/typePli_numPli.mpi) : avec le certificat de l'acheteur, les fichiers
 * de chaque enveloppe sortent en clair dans le dossier du soumissionnaire, identiques aux fichiers déposés,
 * et l'URL de fin est appelée ; avec un autre certificat, la clé ne s'ouvre pas et le rapport d'erreurs
 * le dit.
 */
public class OuvertureTest
{
	@ClassRule
	public static final Plateforme plateforme = new Plateforme(true);
	private static File depots;
	private static File plis;

	@BeforeClass
	public static void plisDeposes() throws Throwable
	{
		// en fin d'ouverture le programme ouvre l'URL de fin puis appelle System.exit(0) : pas pendant le test
		Ecrans.retiensLaSortie();
		depots = plateforme.newFolder();
		Random r = new Random(8);
		fichier("A/cand/kbis.pdf", r, 20000);
		fichier("A/cand/annexes/DC1 signé.txt", r, 26);
		fichier("A/offre/Mémoire technique.pdf", r, 12345);
		fichier("A/offre/vide.txt", r, 0);
		fichier("B/cand/dc2.pdf", r, 777);
		fichier("B/offre/offre B.pdf", r, 99999);
		plis = plateforme.newFolder();
		depose("1001", "1", "Entreprise Exemple", "A");
		depose("1002", "2", "Entreprise Seconde", "B");
	}

	@AfterClass
	public static void arret()
	{
		System.setSecurityManager(null);
	}

	@Test
	public void deuxPlisOuvertsAvecLeCertificatDeLAcheteur() throws Throwable
	{
		File sequestre = plateforme.newFolder();
		int debut = AppletAWS.pipeOut.size();
		DecryptageJPanel ouverture = ouvre(sequestre, "buyer", "1001", "1002");

		// la console de cette JVM (le journal fichier, nommé à la seconde, peut être celui d'une autre)
		String console = Ecrans.console(debut, "URL appelée");
		assertTrue(ouverture.erreurs.toString(), ouverture.erreurs.isEmpty() && montres(RapportErreurJPanel.class).isEmpty());
		assertTrue("URL de fin appelée", console.contains("URL appelée : \"http://127.0.0.1:8765/fin?IDM=1\""));

		File avis = new File(sequestre, "AVIS-1");
		compare("A/cand", new File(avis, "pli_1001/Candidature_1001"));
		compare("A/offre", new File(avis, "pli_1001/Offre_1001"));
		compare("B/cand", new File(avis, "pli_1002/Candidature_1002"));
		compare("B/offre", new File(avis, "pli_1002/Offre_1002"));
		// le pli chiffré, l'index signé vérifié et sa signature
		assertEquals(3, new File(avis, "pli_1001/plis_chiffres").list().length);
	}

	@Test
	public void fichierEnTropDansLeSequestre() throws Throwable
	{
		File sequestre = plateforme.newFolder();
		File enTrop = new File(sequestre, "AVIS-1/pli_1002/Offre_1002/ajout.txt");
		enTrop.getParentFile().mkdirs();
		Files.write(enTrop.toPath(), "ajouté après le dépôt".getBytes(StandardCharsets.UTF_8));
		int debut = AppletAWS.pipeOut.size();
		ouvre(sequestre, "buyer", "1002");

		String console = Ecrans.console(debut, "URL appelée");
		assertTrue(console, console.contains("URL appelée : \"http://127.0.0.1:8765/fin?IDM=1&surplusFichier=1\""));
	}

	@Test
	public void certificatQuiNEstPasCeluiDeLAcheteur() throws Throwable
	{
		File sequestre = plateforme.newFolder();
		DecryptageJPanel ouverture = ouvre(sequestre, "bidder", "1001");

		attend(RapportErreurJPanel.class);
		Erreur cle = ouverture.erreurs.get(0);
		assertEquals(AppletAWS.getLang("erreurs.cryptooutils.decrytcle"), cle.getMessage());
		assertTrue(cle.getException().getMessage(), cle.getException().getMessage().startsWith("8194"));
		assertFalse("rien en clair", new File(sequestre, "AVIS-1/pli_1001/Candidature_1001").exists());
	}

	/**
	 * Lance l'ouverture des plis numPlis rangés dans le séquestre et choisit le certificat (PKCS#12 des
	 * données de test) quand le déchiffrement le demande ; rend l'écran de déchiffrement.
	 */
	private static DecryptageJPanel ouvre(File sequestre, String p12, String... numPlis) throws Throwable
	{
		File avis = new File(sequestre, "AVIS-1");
		List<String> lignes = new ArrayList<>();
		for (String ligne : Files.readAllLines(new File(STUBS, "samples/ouverture.aws").toPath(), StandardCharsets.UTF_8))
			if (!ligne.startsWith("ent0_") && !ligne.startsWith("nb_entreprise") && !ligne.startsWith("Sequestre"))
				lignes.add(ligne);
		lignes.add("Sequestre=" + sequestre.getPath());
		lignes.add("nb_entreprise=" + numPlis.length);
		for (int i = 0; i < numPlis.length; i++)
		{
			File mpi = new File(avis, "pli_" + numPlis[i] + "/plis_chiffres/OFFRE_" + numPlis[i] + ".mpi");
			mpi.getParentFile().mkdirs();
			Files.copy(new File(plis, numPlis[i] + ".zip").toPath(), mpi.toPath());
			lignes.add("ent" + i + "_dossier=pli_" + numPlis[i]);
			lignes.add("ent" + i + "_numPli=" + numPlis[i]);
			lignes.add("ent" + i + "_nbEnv=2");
			lignes.add("ent" + i + "_ref0=1");
			lignes.add("ent" + i + "_ref1=2");
		}
		File aws = File.createTempFile("ouverture", ".aws", plateforme.getRoot());
		Files.write(aws.toPath(), lignes, StandardCharsets.UTF_8);

		Ecrans.lancer(aws);
		DecryptageJPanel ouverture = attend(DecryptageJPanel.class);
		Ecrans.choisitCertificat(p12);
		return ouverture;
	}

	/** Un pli fait par le code du dépôt (échantillon depot.aws, pli IDR) pour les dossiers dossier/cand et dossier/offre. */
	private static void depose(String idr, String ide, String entreprise, String dossier) throws Throwable
	{
		List<String> lignes = new ArrayList<>();
		for (String ligne : Files.readAllLines(new File(STUBS, "samples/depot.aws").toPath(), StandardCharsets.UTF_8))
			lignes.add(ligne.replace("IDR=1001", "IDR=" + idr).replaceFirst("^IDE=.*", "IDE=" + ide)
					.replaceFirst("^nomEntreprise=.*", "nomEntreprise=" + entreprise));
		File aws = File.createTempFile("depot", ".aws", plateforme.getRoot());
		Files.write(aws.toPath(), lignes, StandardCharsets.UTF_8);

		Ecrans.fermer();
		GestionAppletParams params = GestionAppletParams.getInstance();
		params.videParams();
		DepotJAppletStandalone depot = new DepotJAppletStandalone(new String[] { aws.getAbsolutePath() });
		@SuppressWarnings("unchecked")
		List<Enveloppe> enveloppes = (List<Enveloppe>) params.getParamValue("enveloppes");
		enveloppes.get(0).setDossier(new File(depots, dossier + "/cand"));
		enveloppes.get(1).setDossier(new File(depots, dossier + "/offre"));
		// ce que DepotBrowserJPanel note avant de passer au chiffrement
		params.addParams("fileUnsigned", true);
		params.addParams("allSigsValid", true);
		CryptageJPanel cryptage = new CryptageJPanel(depot);
		depot.changePanel(cryptage);
		attend(CryptageRapportJPanel.class);
		assertTrue(cryptage.erreurs.toString(), cryptage.erreurs.isEmpty());
		Files.copy(((File) params.getParamValue("depot")).toPath(), new File(plis, idr + ".zip").toPath());
	}

	private static void fichier(String chemin, Random r, int taille) throws Exception
	{
		byte[] contenu = new byte[taille];
		r.nextBytes(contenu);
		Path f = new File(depots, chemin).toPath();
		Files.createDirectories(f.getParent());
		Files.write(f, contenu);
	}

	/** Le dossier ouvert contient exactement les fichiers déposés, à l'octet près. */
	private static void compare(String depose, File ouvert) throws Exception
	{
		Path racine = new File(depots, depose).toPath();
		List<Path> fichiers = new ArrayList<>();
		Files.walk(racine).filter(Files::isRegularFile).forEach(fichiers::add);
		assertEquals(ouvert.getPath(), fichiers.size(), Files.walk(ouvert.toPath()).filter(Files::isRegularFile).count());
		for (Path f : fichiers)
			assertEquals(f.toString(), -1L, Files.mismatch(f, ouvert.toPath().resolve(racine.relativize(f))));
	}
}
