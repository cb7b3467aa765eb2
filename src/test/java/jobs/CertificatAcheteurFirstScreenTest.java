package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import japplet.StartApplicationStandalone;
import localserver.PlatformServer;
import ui.acheteur.CertificatViewerJPanel;
import ui.composent.appletaws.RapportErreurJPanel;

/**
 * Le travail certificatacheteur lancé par le programme (StartApplicationStandalone) avec le fichier
 * d'exemple stubs/samples/certificatacheteur.aws, contre la plateforme locale : son premier écran est
 * CertificatViewerJPanel et il montre les certificats Service et CAO que la plateforme a enregistrés
 * pour l'IDA 1 (le certificat de test de l'acheteur), pas le rapport d'erreurs.
 */
public class CertificatAcheteurFirstScreenTest
{
	private static final int PORT = 8765;
	private static PlatformServer server;

	@BeforeClass
	public static void plateforme() throws Exception
	{
		Assume.assumeFalse("écran requis (xvfb-run)", GraphicsEnvironment.isHeadless());
		File stubs = new File("stubs").isDirectory() ? new File("stubs") : new File("../stubs");
		server = new PlatformServer(Files.createTempDirectory("plateforme-test").toFile());
		server.seed(new File(stubs, "testdata/platform"));
		try
		{
			server.startHttp(PORT);
		} catch (BindException e)
		{
			// une plateforme locale écoute déjà sur ce port, amorcée avec les mêmes données de test
			server = null;
		}
	}

	@AfterClass
	public static void arret()
	{
		for (Frame f : Frame.getFrames())
			f.dispose();
		if (server != null)
			server.stop();
	}

	@Test
	public void premierEcran() throws Throwable
	{
		File stubs = new File("stubs").isDirectory() ? new File("stubs") : new File("../stubs");
		File sample = File.createTempFile("certificatacheteur", ".aws");
		Files.copy(new File(stubs, "samples/certificatacheteur.aws").toPath(), sample.toPath(), StandardCopyOption.REPLACE_EXISTING);

		StartApplicationStandalone.main(new String[] { sample.getAbsolutePath() });

		List<Component> viewers = find(CertificatViewerJPanel.class);
		assertEquals("aucun rapport d'erreurs", 0, find(RapportErreurJPanel.class).size());
		assertEquals("un écran de certificats", 1, viewers.size());
		assertTrue(viewers.get(0).isShowing());
		int shown = 0;
		for (Component c : descendants((Container) viewers.get(0), new ArrayList<>()))
			if (c instanceof JTextComponent && ((JTextComponent) c).getText().contains("Service Achats Exemple"))
				shown++;
		assertEquals("certificats Service et CAO de l'IDA 1 lus sur la plateforme", 2, shown);
	}

	private static List<Component> find(Class<?> type)
	{
		List<Component> found = new ArrayList<>();
		for (Frame f : Frame.getFrames())
			if (f.isVisible())
				for (Component c : descendants(f, new ArrayList<>()))
					if (type.isInstance(c))
						found.add(c);
		return found;
	}

	private static List<Component> descendants(Container root, List<Component> acc)
	{
		for (Component c : root.getComponents())
		{
			acc.add(c);
			if (c instanceof Container)
				descendants((Container) c, acc);
		}
		return acc;
	}
}
