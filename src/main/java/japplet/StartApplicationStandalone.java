/*
 * Starts the desktop application. main first shows an undecorated splash window and starts a
 * LoaderThread that is given the splash's progress bar and label, and only then inspects the first
 * argument. A missing or nonexistent file opens NoArgsAwsPanel. Otherwise the file text is read as
 * a signed JWT whose applicationType claim names the module, or, if it is not a JWT, scanned for
 * '#' header keywords. The module name picks which standalone frame is built with the same
 * arguments, and each failure opens an ErrorStandalone window with a message for its cause.
 */
package japplet;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.outil.GestionAppletParams;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureException;

import japplet.loading.LoaderThread;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.composent.appletaws.AppletAWS;

public class StartApplicationStandalone extends AppletAWS {
	
	private static final long serialVersionUID = 5446925101931292305L;
	
	/**
	 * Single instance created when the class loads; main drives it, and initStartApp hands this
	 * same object to LoaderThread, then positions and shows it.
	 */
	static StartApplicationStandalone frame = new StartApplicationStandalone();
	private JPanel contentPane;

	/**
	 * Order matters: the splash and its loader thread are running before the argument file is read
	 * and the module frame is chosen and built.
	 */
	public static void main(final String[] args) throws Throwable {
		frame.initStartApp();
		frame.checkFileExistAndRun(args);
	}

	public void initStartApp() {
		setResizable(false);
		setBounds(100, 100, 774, 400);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		JLabel lblEditeur = new JLabel("EXEMPLE LOGICIEL");
		lblEditeur.setHorizontalAlignment(SwingConstants.CENTER);
		lblEditeur.setForeground(new Color(255, 255, 255));
		lblEditeur.setFont(new Font("Century Gothic", Font.BOLD, 46));
		lblEditeur.setBounds(39, 113, 695, 86);
		contentPane.add(lblEditeur);
		JLabel lblAdresse = new JLabel("12 Allée des Exemples, 00000 Villexemple");
		lblAdresse.setForeground(new Color(211, 211, 211));
		lblAdresse.setFont(new Font("Century Gothic", Font.PLAIN, 14));
		lblAdresse.setBounds(39, 349, 346, 40);
		contentPane.add(lblAdresse);

		// Reads build.date from the data/version bundle on the classpath; getBundle throws
		// MissingResourceException when the bundle is absent, and getString throws when the key
		// is.
		final ResourceBundle version = ResourceBundle.getBundle("data/version");
		if (debug) {
			println("Log : " + Constantes.logfile.getAbsolutePath());
		}
		final String ver = "V." + getConfig("aws.application.version.actuelle") + " -" + getConfig("build.version") + ".b#" + getConfig("aws.jenkins-build") + " - " + version.getString("build.date");
		
		JLabel lblVersion = new JLabel(ver);
		lblVersion.setHorizontalAlignment(SwingConstants.RIGHT);
		lblVersion.setForeground(new Color(211, 211, 211));
		lblVersion.setFont(new Font("Century Gothic", Font.PLAIN, 14));
		lblVersion.setBounds(442, 356, 292, 26);
		contentPane.add(lblVersion);
		JLabel lblSlogan = new JLabel("Éditeur de logiciel dématérialisé");
		lblSlogan.setForeground(new Color(192, 192, 192));
		lblSlogan.setFont(new Font("Century Gothic", Font.PLAIN, 20));
		lblSlogan.setHorizontalAlignment(SwingConstants.CENTER);
		lblSlogan.setBounds(163, 181, 462, 31);
		contentPane.add(lblSlogan);
		JLabel lblLogo = new JLabel("New label");
		lblLogo.setIcon(new ImageIcon(StartApplicationStandalone.class.getResource("/data/image/AWS.jpg")));
		lblLogo.setBounds(321, 11, 112, 99);
		contentPane.add(lblLogo);
		JProgressBar progressBar = new JProgressBar();
		progressBar.setForeground(new Color(0, 128, 0));
		progressBar.setBounds(39, 261, 695, 19);
		contentPane.add(progressBar);
		JLabel label = new JLabel("");
		label.setForeground(new Color(211, 211, 211));
		label.setFont(new Font("Century Gothic", Font.PLAIN, 14));
		label.setBounds(39, 279, 695, 31);
		contentPane.add(label);
		JLabel lblStatut = new JLabel("");
		lblStatut.setForeground(new Color(211, 211, 211));
		lblStatut.setFont(new Font("Century Gothic", Font.PLAIN, 12));
		lblStatut.setBounds(39, 279, 695, 19);
		contentPane.add(lblStatut);
		// Added last so it sits lowest in Swing's z-order: with a null layout, components added
		// earlier are painted on top, so this full-window image stays behind the texts, logo and
		// progress bar.
		JLabel lblFond = new JLabel("New label");
		lblFond.setIcon(new ImageIcon(Splash.class.getResource("/data/image/aws_splash.png")));
		lblFond.setBounds(0, 0, 774, 400);
		contentPane.add(lblFond);

		// Must run before setVisible, since Swing refuses to change decoration once the frame is
		// displayable.
		setUndecorated(true);
		// The loader receives the panel, progress bar and label it updates while running, and is
		// registered with setLoader once started.
		final LoaderThread loaderThread = new LoaderThread(contentPane, progressBar, label, frame);
		loaderThread.start();
		setLoader(loaderThread);

		System.setProperty("file.encoding", getConfig("aws.application.encoding"));
		System.setProperty("java.version", getConfig("aws.application.builder.java"));
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		
	}	

	/**
	 * Opens one of three windows: NoArgsAwsPanel when there is no argument or args[0] names no
	 * existing path, the module frame chosen by readRunApplication, or an error window if that
	 * call throws.
	 */
	public void checkFileExistAndRun(final String[] args) throws Exception { 


		if (args.length == 0 || !(Paths.get(args[0]).toFile().exists())) {
			final NoArgsAwsPanel frame = new NoArgsAwsPanel(this);

			frame.setTitle(getConfig("nom") + " " + getConfig("aws.application.version.actuelle"));
			loadImageAndSize(frame);
		} else {
			try {
				readRunApplication(args);
			} catch (final Exception e) {
				params = GestionAppletParams.getInstance();
				params.addParams("entCP", "xxx");
				params.addParams("marcheRef", "xxx");
				params.addParams("marcheObjet", "xxxxx");
				params.addParams("marcheSignature", "xxx");
				params.addParams("lotEtablissement", "xxx");
				params.addParams("lotService", "xxx");
				params.addParams("lotObjet", "xxx");
				params.addParams("lotReferent", "xxx");
				params.addParams("nomEntreprise", "xxx");
				final ErrorStandalone frame = new ErrorStandalone("Une erreur est survenue lors du chargement du fichier de paramètres (lancement). Vérifiez le chemin d'accès ou téléchargez-en un nouveau.<br/><div style='color:red;'><strong>StackTrace :</strong>" + e.getMessage() + "</div>");
				frame.setTitle("Erreur");
				loadImageAndSize(frame);
			}
		}
	}
	/**
	 * Only sets the window icon, from the classpath resource named by the aws.application.logo
	 * config key; the DefaultTreeCellRenderer serves just to reach an AWT Toolkit, and the frame's
	 * size is not changed.
	 */
	private void loadImageAndSize(final JFrame frame) {
		final DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
		final ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(SignatureStandalone.class.getResource(getConfig("aws.application.logo"))));
		frame.setIconImage(icon.getImage());
	}

	/**
	 * Verifies the signature with the UTF-8 bytes of the configured secret; parseClaimsJws throws
	 * SignatureException on mismatch, ExpiredJwtException when exp has passed, and
	 * MalformedJwtException when the text is not a JWT.
	 */
	private String readApplicationTypeFromJwt(final String token) throws UnsupportedEncodingException {
		final Jws<Claims> claimsJws = Jwts.parser()
				.setSigningKey(getConfig("aws.application.jwtsecret").getBytes("UTF-8"))
				.parseClaimsJws(token);
		// A token without an exp claim is rejected as if expired, so readRunApplication shows the
		// expired-file message for it too.
		if (claimsJws.getBody().get("exp") == null)
			throw new ExpiredJwtException(null, null, null);
		return getRunApplication((String) claimsJws.getBody().get("applicationType"));
	}

	/**
	 * Returns the mapping of the first '#' line that contains a known keyword, or null if there is
	 * none; read errors are logged and rethrown.
	 */
	private String readApplicationTypeFromAws(final String path) throws IOException {
		String sCurrentLine;
		try (BufferedReader br = new BufferedReader(new FileReader(path))) {
			while ((sCurrentLine = br.readLine()) != null) {
				if (sCurrentLine.startsWith("#") && !sCurrentLine.equals("") && getRunApplication(sCurrentLine) != null) {
					return getRunApplication(sCurrentLine);
				}
			}
		} catch (final IOException e) {
			println(e.getMessage());
			throw e;
		}
		return null;
	}

	private String readApplicationType(final String[] args) throws IOException {
		// The whole file is decoded with the platform default charset, and that same text is first
		// tried as a JWT.
		final byte[] bytes = Files.readAllBytes(Paths.get(args[0]));
		final String token = new String(bytes);
		String type = null;
		try {
			type = readApplicationTypeFromJwt(token);
		} catch (final MalformedJwtException e) {
			// Not a JWT: read the type from the "#" header lines of a plain parameter file
			String runApplication = "";
			// Every '#' line is checked and later matches overwrite earlier ones, so the last
			// keyword found wins. Within a line, TESTCERTIFICATS is tested after CERTIFICAT, so
			// #TESTCERTIFICATS ends as testcertificats. With no match the result stays the empty
			// string, which launchApplication treats as an incorrect file.
			if (args.length != 0 && Files.exists(Paths.get(args[0]))) {
				try (BufferedReader br = new BufferedReader(new FileReader(args[0]))) {
					String sCurrentLine;
					while ((sCurrentLine = br.readLine()) != null) {
						if (sCurrentLine.startsWith("#") && !sCurrentLine.equals("")) {
							if (sCurrentLine.contains("DEPOT")) {
								runApplication = "depot";
							}
							if (sCurrentLine.contains("SIGNATURE")) {
								runApplication = "signature";
							}
							if (sCurrentLine.contains("PARAPHEUR")) {
								runApplication = "parapheur";
							}
							if (sCurrentLine.contains("ARCHIVAGE")) {
								runApplication = "archivage";
							}
							if (sCurrentLine.contains("IMPORT")) {
								runApplication = "import";
							}
							if (sCurrentLine.contains("OUVERTURE")) {
								runApplication = "ouverture";
							}
							if (sCurrentLine.contains("DCE")) {
								runApplication = "dce";
							}
							if (sCurrentLine.contains("CERTIFICAT")) {
								runApplication = "certificatacheteur";
							}							
							if (sCurrentLine.contains("ACTECHARGEMENT")) {
								runApplication = "actechargement";
							}
							if (sCurrentLine.contains("TESTCERTIFICATS")) {
								runApplication = "testcertificats";
							}
						}
					}

				}
			}
			type = runApplication;
		} catch (ExpiredJwtException | SignatureException e) {
			// Logged and rethrown so readRunApplication can show the message for an expired or
			// altered file; other parsing exceptions go straight to its generic handler.
			println(e.getMessage());
			throw e;
		}
		return type;
	}

	/**
	 * Returns the module for the first keyword found in this fixed order, or null when none
	 * matches. TESTCERTIFICATS is tested before CERTIFICAT because it contains it:
	 * #TESTCERTIFICATS gives testcertificats, while #CERTIFICAT gives certificatacheteur.
	 */
	private String getRunApplication(final String typeLine) {
		String runApplication = null;
		if (typeLine.contains("DEPOT")) {
			runApplication = "depot";
		} else if (typeLine.contains("SIGNATURE")) {
			runApplication = "signature";
		} else if (typeLine.contains("PARAPHEUR")) {
			runApplication = "parapheur";
		} else if (typeLine.contains("ARCHIVAGE")) {
			runApplication = "archivage";
		} else if (typeLine.contains("IMPORT")) {
			runApplication = "import";
		} else if (typeLine.contains("OUVERTURE")) {
			runApplication = "ouverture";
		} else if (typeLine.contains("DCE")) {
			runApplication = "dce";
		} else if (typeLine.contains("TESTCERTIFICATS")) {
			runApplication = "testcertificats";
		} else if (typeLine.contains("CERTIFICAT")) {
			runApplication = "certificatacheteur";
		} else if (typeLine.contains("ACTECHARGEMENT")) {
			runApplication = "actechargement";
		}
		return runApplication;
	}

	/**
	 * Turns each failure into an ErrorStandalone window. Expired or exp-less tokens, bad
	 * signatures and Erreur each get their own message, and any other Exception is wrapped in a
	 * one-element Erreur list.
	 */
	public void readRunApplication(final String[] args) throws Exception {

		System.err.println("runApp " + Arrays.toString(args));

		try {
			final String runApplication = readApplicationType(args);
			launchApplication(runApplication, args);
		} catch (final ExpiredJwtException e) {
			final ErrorStandalone frame = new ErrorStandalone("Le fichier de paramètres (lancement) est expiré. Téléchargez-en un nouveau.<br/><div style='color:red;'><strong>StackTrace : </strong><code>"+e.getMessage()+"</code></div>");
			frame.setTitle("Erreur");
			loadImageAndSize(frame);
		} catch (final SignatureException e) {
			final ErrorStandalone frame = new ErrorStandalone("La signature du fichier de paramètres (lancement) est invalide, il a pu être modifié et n'est plus digne de confiance. Téléchargez-en un nouveau.<br/><div style='color:red;'><strong>StackTrace :</strong><code>"+e.getMessage()+"</code></div>");
			frame.setTitle("Erreur");
			loadImageAndSize(frame);
		}
		catch(final Erreur e)
		{
			final ErrorStandalone frame = new ErrorStandalone("Une erreur est survenue lors du chargement du fichier de paramètres (lancement). Vérifiez le chemin d'accès ou téléchargez-en un nouveau.<br/><strong>StackTrace : </strong><code>"+e.getMessage()+"</code>");
			frame.setTitle("Erreur");
			loadImageAndSize(frame);
		} catch (final Exception e) {
			e.printStackTrace();
			
			final ArrayList<Erreur> list = new ArrayList<>(Arrays.asList(new Erreur(e)));
			
			final ErrorStandalone frame = new ErrorStandalone(list);
			frame.setTitle("Erreur");
			loadImageAndSize(frame);
		}
	}
	/**
	 * Each known name builds its standalone frame from the original arguments and sets the
	 * application name and version as its title, plus the configured icon. Any other value,
	 * including the empty string from a header scan that found nothing, opens an error window
	 * asking for another parameter file.
	 */
	public void launchApplication(String runApplication, String[] args) throws Exception, Erreur  {

		final String title = getConfig("nom") + " " + getConfig("aws.application.version.actuelle");

		if (runApplication == "depot") {
			final DepotJAppletStandalone frame = new DepotJAppletStandalone(args);
			frame.setTitle(title);
			loadImageAndSize(frame);

		} else if (runApplication == "archivage") {
			final ArchivageJAppletStandalone frame = new ArchivageJAppletStandalone(args);
			frame.setTitle(title);
			loadImageAndSize(frame);
		} else if (runApplication == "ouverture") {
			final OuvertureJAppletStandalone frame = new OuvertureJAppletStandalone(args);
			frame.setTitle(title);
			loadImageAndSize(frame);
		} else if (runApplication == "parapheur") {
			final ChargementParapheurStandalone frame = new ChargementParapheurStandalone(args);

			frame.setTitle(title);
			loadImageAndSize(frame);
		} else if (runApplication == "import") {
			final ImportJAppletStandalone frame = new ImportJAppletStandalone(args);
			frame.setTitle(title);
			loadImageAndSize(frame);
		} else if (runApplication == "dce") {
			final DceJAppletStandalone frame = new DceJAppletStandalone(args);
			frame.setTitle(title);
			loadImageAndSize(frame);
		} else if (runApplication == "signature") {
			final SignatureStandalone frame = new SignatureStandalone(args);

			frame.setTitle(title);
			loadImageAndSize(frame);
		} else if (runApplication == "testcertificats") {
			final TestCertificatsJAppletStandalone frame = new TestCertificatsJAppletStandalone(args);
			frame.setTitle(title);
			loadImageAndSize(frame);
		} else if (runApplication == "certificatacheteur") {
			final CertificatAcheteurStandalone frame = new CertificatAcheteurStandalone(args);
			frame.setTitle(title);
			loadImageAndSize(frame);
		} else if (runApplication == "actechargement") {
			final ActeChargementJAppletStandalone frame = new ActeChargementJAppletStandalone(args);
			frame.setTitle(title);
			loadImageAndSize(frame);
			
		} else {
			final ErrorStandalone frame = new ErrorStandalone("Fichier de paramètres incorrect. Téléchargez-en un autre ou contactez le support.");
			frame.setTitle(getConfig("nom") + " Erreur !");
			loadImageAndSize(frame);
		}
	}
}
