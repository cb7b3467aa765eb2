package japplet;

import SecureBlackbox.Base.JNI;
import SecureBlackbox.Base.SBUtils;
import SecureBlackbox.PDF.SBPDF;
import SecureBlackbox.PDF.SBPDFSecurity;
import SecureBlackbox.PKIPDF.SBPAdES;

import mellemex.Erreur;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;

import data.ResourceGetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.acheteur.CertificatViewerJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;

/**
 * 
 * Application installable sur le poste de l'acheteur permettant la visualisation et
 * l'enregistrement de son certificat
 * 
 */
public class CertificatAcheteurStandalone extends AppletAWS {

	private static final long serialVersionUID = 4556095562128187316L;

	private PliStrategyJApplet pliStratJApplet;

	private static final String NAME = AppletAWS.getLang("applet.acheteur.cert.enr.name");

	/**
	 * Constructeur de l'appli
	 * 
	 * @param args
	 *            Paramètres
	 * @throws java.lang.Exception
	 * @throws mellemex.Erreur
	 */
	public CertificatAcheteurStandalone(String[] args) throws Exception, Erreur {
		// Initialisation must run first: startApplication reads estEnErreur to pick the
		// certificate viewer or the error report.
		initializationApplication(args);
		startApplication(args);
	}

	/**
	 * Main de l'application
	 * 
	 * @param args
	 *            Paramètres
	 * @throws java.lang.Exception
	 * @throws mellemex.Erreur
	 */
	public static void main(String[] args) throws Exception, Erreur {

		DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
		ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(
				CertificatAcheteurStandalone.class.getResource("/data/image/AWS.jpg")));
		CertificatAcheteurStandalone frame = new CertificatAcheteurStandalone(args);
		frame.setIconImage(icon.getImage());
		frame.setTitle(AppletAWS.getConfig("nom") + " " + AppletAWS.getConfig("aws.application.version.actuelle"));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Download files are checked and deleted only when initialisation succeeded.
	 */
	public void startApplication(String[] args) {
		super.startApplication();
		getContentPane().add(mainpanel);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setVisible(true);

		// cache aide dynamique
		AppletAWS.hideAide();
		// change etape dynamique
		AppletAWS.changeEtape(AppletAWS.getLang("certificatviewerjpanel.etape"));

		AppletAWS.changeAide(AppletAWS.getLang("certificatviewerjpanel.aide.frame"));

		// si pas d'erreur au démarrage de l'applet, on creer le panel de
		// visualisation du certificat
		if (!estEnErreur) {

			mainpanel.changePanel(new CertificatViewerJPanel(this));
			// check et supprime les ficheirs de téléchargement
			checkSuppression(args);

		} else {
			// sinon on creer un panel d'erreur
			RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this, erreurs);
			mainpanel.changePanel(erreurpanel);
		}
		setVisible(true);
	}

	/**
	 * Initialise les variables de l'appli (les variables ; c'est a dire les textfield etc)
	 * 
	 * @param args
	 *            Paramètres
	 * @throws java.lang.Exception
	 * @throws mellemex.Erreur
	 */

	protected void initializationApplication(String[] args) throws Exception, Erreur {
		params = GestionAppletParams.getInstance();
		super.initialisation(args);

		// The proxy settings are applied before the native SecureBlackbox library is installed.
		super.proxyFromSettings();

		setupLookAndFeel();

		// initialisation secure-blackbox
		AppletAWS.println("\n--------------- INITIALISATION SECUREBLACKBOX ---------------\n");
		_initSecureBlackbox();
		AppletAWS.println("\n--------------- FIN INITIALISATION SECUREBLACKBOX ---------------\n");

		// console a ecran + recup args zone
		infosExecution();

		AppletAWS.println("Chargement du fichier de configuration pour le dce ....");

		updateParameters(NAME, args);
		// Only the parameter registration is inside this try. Earlier steps, including the
		// SecureBlackbox setup, propagate their exceptions to the constructor.
		try {

			params.addParams("applet", NAME);
			params.addParams("testConfig", Boolean.valueOf(true));

			if (!estEnErreur) {

				server = String.valueOf(params.getParamValue("Serveur"));

			}

		} catch (Exception e) {
			AppletAWS.println("initialisation de l'applet a échoué. veillez contacter l'administrateur\n");

			addErreur(new Erreur(e, "L'application a rencontr\u00E9 un probl\u00E8me et ne peut continuer sont "
					+ "ex\u00E9cution :<br />&nbsp;&nbsp;" + e.getMessage() + "<br />Veuillez contacter un administrateur."));
		}

	}

	/**
	 * Initialise la secure-blackbox et installe la bibliothèque native dans un fichier temporaire.
	 */
	@Override
	protected void _initSecureBlackbox() throws Exception {
		// The licence key is set before the PDF, PAdES and PDF security modules are initialised.
		SBUtils.setLicenseKey(getConfig("lib.securebbox.win.licenseKey")); //$NON-NLS-1$
		SBPDF.initialize();
		SBPAdES.initialize();
		SBPDFSecurity.initialize();

		String dllName = "";

		// Only Windows and Mac OS get a native library. On other systems dllName stays empty and
		// the JNI step is skipped. On Windows the config key depends on the JVM bitness.
		if (System.getProperty("os.name").startsWith("Windows")) {
			dllName = getConfig("lib.securebbox.win.dll." + Divers.getJVMBitness() + ".name");
		} else if (System.getProperty("os.name").startsWith("Mac OS")) {
			dllName = getConfig("lib.securebbox.macos.so.name");
		}

		if (!dllName.isEmpty()) {

			File dllFile = null;
			URL urlDLL = null;
			// The name must contain a dot: "sbb.dll" gives prefix "sbb" and suffix ".dll", while
			// "a.b.dll" gives suffix ".b". File.createTempFile also needs a prefix of at least
			// three characters.
			String[] dllNameParts = dllName.split("\\.");
			dllFile = File.createTempFile(dllNameParts[0], "." + dllNameParts[1]);
			dllFile.deleteOnExit();
			AppletAWS.println("Installation de la DLL dans le fichier \"" + dllFile.getAbsolutePath() + "\"");
			// A name without a leading slash is resolved relative to the package of
			// ResourceGetter. A missing resource gives null.
			urlDLL = ResourceGetter.class.getResource(dllName);

			try (InputStream is = urlDLL.openStream(); FileOutputStream fos = new FileOutputStream(dllFile.getAbsolutePath());) {
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1. The IOException is logged and
				// rethrown so initialisation fails.
				for (int i = is.read(buffer); i != -1; i = is.read(buffer)) {
					fos.write(buffer, 0, i);
				}
			} catch (IOException e) {
				AppletAWS.println(e.getMessage());
				throw e;
			}

			if (!dllFile.exists())
				throw new Exception("Erreur lors de l'installation de la DLL requise pour la signature des fichiers.");

			AppletAWS.println("Installation réussie. Initialisation...");

			// The streams are closed by now, so the complete temporary file is what JNI loads.
			JNI.initialize(dllFile.getAbsolutePath());
			AppletAWS.println("Initialisation réussie.");

		}
	}

}
