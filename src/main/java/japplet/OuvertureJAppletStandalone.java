/*
 * Standalone window version of the bid-opening workflow, launched from main with command-line
 * arguments. The constructor runs initializationApplication, which reads values from mapParams
 * after updateParameters and registers them through addParams. It then runs startApplication and
 * installs either the StartJPanel (after checkSuppression) or an error report. Unlike the applet,
 * required keys are not checked one by one: a missing count or Sequestre path throws out of
 * initializationApplication and out of the constructor.
 */
package japplet;

import mellemex.Constantes;
import mellemex.Entreprises;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.exception.StopExecutionErreur;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.LogFile;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.acheteur.StartJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.InitialisationJPanel;
import ui.composent.appletaws.RapportErreurJPanel;

public class OuvertureJAppletStandalone extends AppletAWS {
	private static final long serialVersionUID = 3788425123887200742L;
	int nbrFichiers;
	ArrayList<File> fichiers;
	
	private static URL _codeBase;
	
	/**
	 * Resolved once, when the class is loaded, through the static getLang.
	 */
	private static final String NAME = getLang("applet.acheteur.pli.ouverture.name");

	/**
	 * The constructor already shows the frame, so the icon, title and close operation are applied
	 * to a visible window.
	 */
	public static void main(String[] args) throws Exception {
		DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer(); // gets the image from the JAR
		ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(SignatureStandalone.class.getResource("/data/image/AWS.jpg")));

		OuvertureJAppletStandalone frame = new OuvertureJAppletStandalone(args);
		ImageIcon img = new ImageIcon("src/data/image/logoAWS.gif");

		frame.setIconImage(icon.getImage());
		frame.setTitle(getConfig("nom") + " " + getConfig("aws.application.version.actuelle"));
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

	}
	/**
	 * checkSuppression receives the raw args and runs only when initialisation recorded no error.
	 */
	public OuvertureJAppletStandalone(String[] args) throws Exception {

		initializationApplication(args);		
		startApplication();
		
		AppletAWS.hideAide();
		
		System.out.println();
		System.out.println("B42\n\n Ouverture \n\nB42");
		JPanel nextJPanel = null;
		if (!estEnErreur) {
			nextJPanel = new StartJPanel(this, "ouverture");
			checkSuppression(args);
		} else {
			changeEtape(getLang("ouverture.etape"));
			changeAide(getLang("ouverture.aide.frame"));
			nextJPanel = new RapportErreurJPanel(this, erreurs);
		}
		
		mainpanel.changePanel(nextJPanel);
	}

	/**
	 * If initialisation or the proxy setup has already set estEnErreur, loading is skipped and
	 * only a StopExecutionErreur naming this class is added.
	 */
	protected void initializationApplication(String[] args) throws Exception{
		
		params = GestionAppletParams.getInstance();
		initialisation(args); // depuis la classe parrente
		
		super.proxyFromSettings();
		
		updateParameters(NAME, args);
		addParams("applet", NAME);
		if (!estEnErreur) {

 			DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer(); // gets the image from the JAR
 			ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/AWS.jpg")));
 			
			println("Chargement du fichier de configuration ....");
			setupLookAndFeel();
			Divers.verifVersionJVM();

			setBackground(Color.white);
			if(getConfig("mode").equals("debug"))
				debug = true;
			else
				debug =false;

			frame = this;

			params = GestionAppletParams.getInstance();
			log_console = new LogFile(Constantes.logfile);

			infosExecution();

			mapParams.put("cert_expire", true);
			addParams("cert_expire", true);
			// Each flag is true only when its value equals "1"; an absent value, "0" or "true" all
			// give false.
			addParams("ContinuOnErreurs", (mapParams.get("ContinuOnErreurs") != null && mapParams.get("ContinuOnErreurs").equals("1")));
			addParams("AffConsole", (mapParams.get("AffConsole") != null && mapParams.get("AffConsole").equals("1")));
			addParams("updateLib", (mapParams.get("updateLib") != null && mapParams.get("updateLib").equals("1")));
			// When navigateur is absent, "default" is registered through addParams.
			if (mapParams.get("navigateur") == null) addParams("navigateur","default");
			addParams("application", "ouverture");
			
			browser = (String) mapParams.get("navigateur");

			executionMode = (String) mapParams.get("execution");

			println("JWSRUNNIGN CHECK = " + jwsRunning);

			server = (String) mapParams.get("Serveur"); 


			println("\nBrowser : " + browser);
			println("Running as : " + mapParams.get("execution"));
			println("Started from : " + _codeBase);
			println("Server : " + server+"\n");

			
			addParams("testConfig", Boolean.valueOf(true));
			addParams("listEvents", new ArrayList<>());

			// Integer.parseInt throws NumberFormatException on an absent or non-numeric count, and
			// nothing here catches it.
			int nbent = Integer.parseInt((String) mapParams.get("nb_entreprise"));
			addParams("nb_entreprise", Integer.valueOf(nbent));

			DecimalFormat df = new DecimalFormat("0");
			ArrayList<Entreprises> vectEnt = new ArrayList<>();
			for (Integer i = 0; i < nbent; i++) {
				ArrayList<Enveloppe> vect = new ArrayList<>();
				// The raw per-company strings are registered as they are; ent N _nbEnv is
				// registered again below as the parsed int.
				addParams("ent" + df.format(i) + "_nbEnv", mapParams.get("ent" + df.format(i) + "_nbEnv"));
				addParams("ent" + df.format(i) + "_dossier", mapParams.get("ent" + df.format(i) + "_dossier"));
				addParams("ent" + df.format(i) + "_numPli",  mapParams.get("ent" + df.format(i) + "_numPli"));

				String dossier = (String) mapParams.get("ent" + df.format(i) + "_dossier");
				// An absent Sequestre value makes endsWith throw a NullPointerException, which
				// propagates out of this method.
				String path = (String) mapParams.get("Sequestre");
				if (!path.endsWith(System.getProperty("file.separator"))) {
					path += System.getProperty("file.separator");
				}
				File sequestreDir = new File(path);
				path += mapParams.get("DossierAvis") + System.getProperty("file.separator") + dossier;
				File entDir = new File(path);
				// The same canonical-path containment check as the applet, run before the
				// directory is created.
				verifierDansSequestre(sequestreDir, entDir);
				if (!entDir.exists()) {
					entDir.mkdirs();
				}

				int nbEnv = Integer.parseInt((String) mapParams.get("ent" + df.format(i) + "_nbEnv"));
				addParams("ent" + df.format(i) + "_nbEnv", nbEnv);
				for (Integer j = 0; j < nbEnv; j++) {

					String parameterName = "ent" + df.format(i) + "_ref" + df.format(j);
					// Unlike the applet, a missing ref key is not checked; the value from
					// mapParams goes straight to Enveloppe.
					Enveloppe env = new Enveloppe((String) mapParams.get(parameterName));
					vect.add(env);
				}
				Entreprises ent = new Entreprises(dossier, entDir);
				ent.setEnveloppes(vect);
				ent.setNumPli((String) mapParams.get("ent" + df.format(i) + "_numPli"));
				vectEnt.add(ent);
			}
			addParams("Entreprises", vectEnt);
			
			addParams("listEvents", new ArrayList<>());
			
		} else {
			addErreur(new StopExecutionErreur(getClass().getSimpleName()));
		}
	}
	/**
	 * Rejects any dir whose canonical path is neither base nor below base plus a separator, e.g.
	 * "/srv/seq2" against base "/srv/seq".
	 */
	private static void verifierDansSequestre(File base, File dir) throws Exception {
		String basePath = base.getCanonicalPath();
		String dirPath = dir.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!dirPath.equals(basePath) && !dirPath.startsWith(prefix)) {
			throw new Exception("Dossier hors du répertoire Sequestre : " + dir.getPath());
		}
	}

	/**
	 * Shows the frame at 750x750 with the initialisation panel, then calls showCommande. Only
	 * Erreur is caught and recorded through addErreur; unchecked exceptions propagate to the
	 * constructor.
	 */
	public void startApplication() {
		super.startApplication();
		getContentPane().add(mainpanel);

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		setBounds(100, 100, 750, 750);

		setVisible(true);

		try {
			JPanel init = new InitialisationJPanel();
			mainpanel.changePanel(init);
			
			mapParams.put("testConfig", false);
			
			params = GestionAppletParams.getInstance();

			// Verification de la connexion
			if ((Boolean) mapParams.get("testConfig")) _testConfig();

			showCommande();

		} catch(Erreur er) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur err.\n");

			addErreur(er);
		}
	}
}
