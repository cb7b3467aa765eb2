package jobs;

import static jobs.Ecrans.attend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import japplet.SignatureStandalone;
import japplet.StandalonePanelNoArgs;
import japplet.StartApplicationStandalone;
import mellemex.outil.GestionAppletParams;
import ui.signature.SignMenuJPanel;

/**
 * Le programme lancé sans fichier de paramètres ouvre le lanceur (NoArgsAwsPanel, StandalonePanelNoArgs) ; son
 * bouton CADES écrit un fichier de paramètres de signature et ouvre sur lui la fenêtre de signature, en CAdES.
 */
public class NoArgsLauncherTest
{
	@Test
	public void boutonCades() throws Throwable
	{
		Assume.assumeFalse("écran requis (xvfb-run)", GraphicsEnvironment.isHeadless());
		GestionAppletParams.getInstance().videParams();
		StartApplicationStandalone.main(new String[0]);
		SwingUtilities.invokeAndWait(Ecrans.bouton(attend(StandalonePanelNoArgs.class), "CADES")::doClick);

		SignMenuJPanel menu = attend(SignMenuJPanel.class);
		assertTrue(SwingUtilities.getWindowAncestor(menu) instanceof SignatureStandalone);
		assertEquals("CAdES", GestionAppletParams.getInstance().getParamValue("SignMethod"));
	}
}
