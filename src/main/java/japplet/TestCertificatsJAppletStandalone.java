/*
 * Runs the certificate test as a standalone window. The constructor first prepares parameters,
 * look and feel and logging, then starts the base application, which forces testConfig on so
 * _testConfig runs. It finally shows either TestCertificatsJPanel or an error report. Problems are
 * collected with addErreur rather than ending construction, and checkSuppression runs only when no
 * error was recorded.
 */
package japplet;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.exception.StopExecutionErreur;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.LogFile;

import java.awt.Color;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.InitialisationJPanel;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.testcertificat.TestCertificatsJPanel;

public class TestCertificatsJAppletStandalone extends AppletAWS {
	private static final long serialVersionUID = 7560058163489855855L;

	private static URL _codeBase = null;

	/**
	 * Resolved once at class initialisation; it is passed to updateParameters and stored as the
	 * applet parameter.
	 */
	private static final String NAME = getLang("applet.cert.test.name");

	public static void main(final String[] args) throws Exception, Erreur {
		final DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();

		ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(SignatureStandalone.class.getResource("/data/image/AWS.jpg")));

		new ImageIcon("src/data/image/logoAWS.gif");
		TestCertificatsJAppletStandalone frame = new TestCertificatsJAppletStandalone(args);
		frame.setIconImage(icon.getImage());
		frame.setTitle(getConfig("nom") + " " + getConfig("aws.application.version.actuelle"));

		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	/**
	 * Order matters: initializationApplication fills the parameters and error state before
	 * startApplication runs the configuration test, and estEnErreur is checked only after both.
	 */
	public TestCertificatsJAppletStandalone(final String[] args) throws Exception, Erreur {
		initializationApplication(args);
		startApplication();
		
		System.err.println(certif);
		hideAide();
		System.out.println();
		System.out.println("B42\n\n TestCertificat \n\nB42");

		if (!estEnErreur) {
			println("Aucune erreur.");
			mainpanel.changePanel(new TestCertificatsJPanel(this));
			checkSuppression(args);
		} else {
			changeEtape(getLang("dceselectorjpanel.etape"));
			changeAide(getLang("dceselectorjpanel.aide.frame"));
			mainpanel.changePanel(new RapportErreurJPanel(this, erreurs));
		}
	}

	protected void initializationApplication(final String[] args) throws Exception {
		params = GestionAppletParams.getInstance();
		initialisation(args);
		proxyFromSettings();
		updateParameters(NAME, args);
		
		addParams("applet", NAME);
		// The setup below runs only when initialisation reported no error; otherwise a
		// StopExecutionErreur naming this class is recorded.
		if (!estEnErreur) {
			final DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
 			new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/AWS.jpg")));
			setupLookAndFeel();
			Divers.verifVersionJVM();
			setBackground(Color.white);
			
			System.setProperty("file.encoding", "UTF-8");
			if (getConfig("mode").equals("debug")) {
				debug = true;
			} else {
				debug = false;
			}

			AppletAWS.frame = this;
			params = GestionAppletParams.getInstance();

			log_console = new LogFile(Constantes.logfile);
			infosExecution();
			// Each flag is true only when its parameter is present and equal to "1"; a missing key
			// or any other value gives false.
			addParams("ContinuOnErreurs", mapParams.get("ContinuOnErreurs") != null && mapParams.get("ContinuOnErreurs").equals("1"));
			
			addParams("AffConsole", mapParams.get("AffConsole") != null && mapParams.get("AffConsole").equals("1"));
			addParams("updateLib", mapParams.get("updateLib") != null && mapParams.get("updateLib").equals("1"));

			browser = (String) mapParams.get("navigateur");
			executionMode = (String) mapParams.get("execution");
			println("JWSRUNNIGN CHECK = " + jwsRunning);
			server = (String) mapParams.get("Serveur");
			
			println("\nBrowser : " + browser);
			println("Running as : " + executionMode);
			println("Started from : " + _codeBase);
			println("Server : " + server + "\n");
			addParams("listEvents", new ArrayList<>());
		} else {
			addErreur(new StopExecutionErreur(this.getClass().getSimpleName()));
		}
	}

	@Override
	public void startApplication() {
		super.startApplication();
		getContentPane().add(mainpanel);
		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		try {

			JPanel init = new InitialisationJPanel();
			mainpanel.changePanel(init);

			// testConfig is set to true just before it is read, so _testConfig always runs in this
			// frame; the cast needs the stored value to be a Boolean.
			mapParams.put("testConfig", true);

			params = GestionAppletParams.getInstance();

			if ((Boolean) mapParams.get("testConfig")) {
				_testConfig();
			}

			showCommande();

		} catch (Exception e) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur exc.\n");
			this.addErreur(new Erreur(e, "L'application a rencontré un problème :<br />&nbsp;&nbsp;" + e.getMessage()));
		} catch (Erreur er) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur err.\n");
			this.addErreur(er);
		}
	}
}
