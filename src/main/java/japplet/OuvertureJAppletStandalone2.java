/*
 * Opens a standalone Swing window for the "ouverture" (opening) step. The constructor first picks
 * a look and feel, loads SecureBlackbox with its native library and reads the argument-file
 * parameters into mapParams. It then checks the required keys, copies them into the shared
 * GestionAppletParams singleton and builds the Entreprises list with each one's Enveloppe list.
 * Most failures are not thrown: they are added to erreurs and set estEnErreur, and that flag
 * decides whether the start panel or the error report is shown. init redoes the checks and the
 * Entreprises list through getParameter, and start repeats the final panel choice.
 */
package japplet;

import SecureBlackbox.Base.JNI;
import SecureBlackbox.Base.SBUtils;
import SecureBlackbox.PDF.SBPDF;
import SecureBlackbox.PDF.SBPDFSecurity;
import SecureBlackbox.PKIPDF.SBPAdES;

import aws.quaqua.QuaquaManager;

import mellemex.Constantes;
import mellemex.Entreprises;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.LogFile;

import data.ResourceGetter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.acheteur.StartJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.InitialisationJPanel;
import ui.composent.appletaws.MenuAppletAWSJPanelV9;
import ui.composent.appletaws.RapportErreurJPanel;

public class OuvertureJAppletStandalone2 extends AppletAWS {

	/**
	 * Raw values from fetchArgFileParameters(args); entries are copied into params through
	 * addParams, and startApplication later stores testConfig=false here.
	 */
	HashMap<String, Object> mapParams = new HashMap<String, Object>();

	private static final long							serialVersionUID	= 4556095562128187316L;
	private PliStrategyJApplet pliStratJApplet;
	private int									casPli;

	/**
	 * Order matters: initializationApplication fills params and may set estEnErreur before
	 * startApplication reads both to choose the panel.
	 */
	public OuvertureJAppletStandalone2(String[] args) throws Exception, Erreur {
		initializationApplication(args);
		startApplication();
	}

	public static void main(String[] args) throws Exception, Erreur {
		System.err.println("IMPORT RUN");
		javax.swing.tree.DefaultTreeCellRenderer custom = new javax.swing.tree.DefaultTreeCellRenderer();
		// The absolute path "/data/image/AWS.jpg" is resolved from the classpath root.
		ImageIcon img = new ImageIcon(custom.getToolkit().createImage(SignatureStandalone.class.getResource("/data/image/AWS.jpg")));
		OuvertureJAppletStandalone2 frame = new OuvertureJAppletStandalone2(args);
		// Icon and title are applied only after the constructor returns, and by then
		// startApplication has already made the window visible.
		frame.setIconImage(img.getImage());
		frame.setTitle("Application de ouverture AWS V11.0-alpha");
	}

	private void initializationApplication(String[] args) throws Exception, Erreur {
		super.initialisation();
		
		params = GestionAppletParams.getInstance();
		
		String osName = System.getProperty("os.name");
		try {	
			String lookAndFeel = new String();
			
			// On macOS, Quaqua is used only when installLib returns a non-empty result, and
			// setIncludedUIs limits it to the listed component kinds; otherwise the cross-platform
			// look and feel is used. Every other OS uses the system look and feel.
			if (osName.contains("Mac OS")) {
				if(!(installLib(getConfig("lib.mac.look&feel.url"),getConfig("lib.mac.look&feel.name")).isEmpty())){
					Set<String> includes=new HashSet<String>();
					includes.add("FileChooser");
					includes.add("Component");
					includes.add("Browser");
					includes.add("Tree");
					includes.add("SplitPane");
					QuaquaManager.setIncludedUIs(includes);				
					lookAndFeel= "aws.quaqua.QuaquaLookAndFeel";
				}else{
					lookAndFeel= UIManager.getCrossPlatformLookAndFeelClassName();
				}
			} else {
				lookAndFeel= UIManager.getSystemLookAndFeelClassName();				
			}
			UIManager.setLookAndFeel(lookAndFeel);
			// boldMetal is turned off only when the chosen look and feel is the cross-platform
			// one; the catch block falls back to that same look and feel and applies the same
			// setting.
			if(lookAndFeel.equals(UIManager.getCrossPlatformLookAndFeelClassName())){
				UIManager.put("swing.boldMetal", Boolean.FALSE); // textes non gras
			}			
		} catch (Exception e) {
			Divers.printStackTrace(e);
			try {
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				UIManager.put("swing.boldMetal", Boolean.FALSE); // textes non gras
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		println("\n--------------- INITIALISATION SECUREBLACKBOX ---------------\n");
		// This call is outside any try, so a SecureBlackbox failure leaves the constructor as an
		// exception instead of being recorded in erreurs.
		this._initSecureBlackbox();
		println("\n--------------- FIN INITIALISATION SECUREBLACKBOX ---------------\n");
		
		
		
		infosExecution();
		params.addParams("applet", AppletAWS.getLang("applet.acheteur.pli.import.name"));
		params.addParams("testConfig", Boolean.valueOf(true));
		
		
				println("Chargement du fichiers de configuration pour le dce ....");
				// Also outside the try below, so a failure to read the argument files propagates
				// out of the constructor.
				mapParams = fetchArgFileParameters(args);
				
		try {
		Divers.verifVersionJVM(); 
		this.setBackground(Color.white);
		if (getConfig("mode").equals("debug"))
			debug = (true);
		else
			debug = (false);

		frame = this;
		this.params = GestionAppletParams.getInstance();
		this.log_console = new LogFile(Constantes.logfile);
		// Each flag is true only when its value is exactly the string "1"; an absent key or any
		// other value gives false.
		this.addParams("ContinuOnErreurs", mapParams.get("ContinuOnErreurs") != null && mapParams.get("ContinuOnErreurs").equals("1"));
		this.addParams("AffConsole", mapParams.get("AffConsole") != null && mapParams.get("AffConsole").equals("1"));
		this.addParams("updateLib", mapParams.get("updateLib") != null && mapParams.get("updateLib").equals("1"));
		// The required keys are checked before anything is copied, so the first missing key aborts
		// the whole block and the catch turns it into an Erreur.
		if (mapParams.get("Serveur") == null)
			throw new Exception("Paramétre Serveur manquant");
		if (mapParams.get("Sequestre") == null)
			throw new Exception("Paramétre Sequestre manquant");
		if (mapParams.get("IDM") == null)
			throw new Exception("Paramétre IDM manquant");
		if (mapParams.get("DossierAvis") == null)
			throw new Exception("Paramétre DossierAvis manquant");
		if (mapParams.get("typePli") == null)
			throw new Exception("Paramétre typePli manquant");
		if (mapParams.get("DossierAvis") == null)
			throw new Exception("Paramétre urlTransfert manquant");
		if (mapParams.get("urlFin") == null)
			throw new Exception("Paramétre urlFin manquant");
		if (mapParams.get("session") == null)
			throw new Exception("Paramétre session manquant");

		String urlSession = (String) mapParams.get("urlSession");
		if (urlSession == null) {
			// optionnel
			removeParams("urlSession");
		}

		// Each block below copies a present value into params (the put back into mapParams leaves
		// it as it was) or removes the key from params when it is absent, so params reflects only
		// this run's arguments.
		if (mapParams.get("marcheAcheteur") != null) {
			mapParams.put("marcheAcheteur", mapParams.get("marcheAcheteur"));
			addParams("marcheAcheteur", mapParams.get("marcheAcheteur"));
		} else {
			// optionnel
			params.removeParams("marcheAcheteur");
		}
		if (mapParams.get("marcheRemiseLimite") != null) {
			// optionnel
			mapParams.put("marcheRemiseLimite", mapParams.get("marcheRemiseLimite"));
			addParams("marcheRemiseLimite", mapParams.get("marcheRemiseLimite"));
		} else {
			params.removeParams("marcheRemiseLimite");
		}
		if (mapParams.get("marcheRef") != null) {
			// optionnel
			mapParams.put("marcheRef", mapParams.get("marcheRef"));
			addParams("marcheRef", mapParams.get("marcheRef"));
		} else {
			params.removeParams("marcheRef");
		}
		if (mapParams.get("marcheObjet") != null) {
			// optionnel
			mapParams.put("marcheObjet", mapParams.get("marcheObjet"));
			addParams("marcheObjet", mapParams.get("marcheObjet"));
		} else {
			params.removeParams("marcheObjet");
		}
		if (mapParams.get("casPli") != null) {
			// optionnel
			mapParams.put("casPli", mapParams.get("casPli"));
			this.addParams("casPli", mapParams.get("casPli"));
		} else {
			params.removeParams("casPli");
		}
		if (mapParams.get("Serveur") != null) {
			// obligatoire
			mapParams.put("Serveur", mapParams.get("Serveur"));
			this.addParams("Serveur", mapParams.get("Serveur"));
		} else {
			params.removeParams("Serveur");
		}
		if (mapParams.get("Sequestre") != null) {
			// obligatoire
			mapParams.put("Sequestre", mapParams.get("Sequestre"));
			this.addParams("Sequestre", mapParams.get("Sequestre"));
		} else {
			params.removeParams("Sequestre");
		}
		if (mapParams.get("IDM") != null) {
			// obligatoire
			mapParams.put("IDM", mapParams.get("IDM"));
			this.addParams("IDM", mapParams.get("IDM"));
		} else {
			params.removeParams("IDM");
		}
		if (mapParams.get("DossierAvis") != null) {
			// obligatoire
			mapParams.put("DossierAvis", mapParams.get("DossierAvis"));
			this.addParams("DossierAvis", mapParams.get("DossierAvis"));
		} else {
			params.removeParams("DossierAvis");
		}
		if (mapParams.get("typePli") != null) {
			// obligatoire
			mapParams.put("typePli", mapParams.get("typePli"));
			this.addParams("typePli", mapParams.get("typePli"));
		} else {
			params.removeParams("typePli");
		}
		// The DossierAvis value is also stored under the key urlTrDossierAvisansfert.
		if (mapParams.get("DossierAvis") != null) {
			mapParams.put("DossierAvis", mapParams.get("DossierAvis"));
			this.addParams("urlTrDossierAvisansfert", mapParams.get("DossierAvis"));
		} else {
			params.removeParams("DossierAvis");
		}
		if (mapParams.get("urlFin") != null) {
			mapParams.put("urlFin", mapParams.get("urlFin"));
			this.addParams("urlFin", mapParams.get("urlFin"));
		} else {
			params.removeParams("urlFin");
		}
		if (mapParams.get("session") != null) {
			mapParams.put("session", mapParams.get("session"));
			this.addParams("session", mapParams.get("session"));
		} else {
			params.removeParams("session");
		}
		if (mapParams.get("nb_entreprise") != null) {
			// obligatoire
			mapParams.put("nb_entreprise", mapParams.get("nb_entreprise"));
			this.addParams("nb_entreprise", mapParams.get("nb_entreprise"));

		} else {
			params.removeParams("nb_entreprise");
		}
		if (mapParams.get("nb_pli") != null) {
			// optionnel

			mapParams.put("nb_pli", mapParams.get("nb_pli"));
			this.addParams("nb_pli", mapParams.get("nb_pli"));
		} else {
			params.removeParams("nb_pli");
		}
		if (mapParams.get("urlSession") != null) {
			// optionnel

			mapParams.put("urlSession", mapParams.get("urlSession"));
			this.addParams("urlSession", mapParams.get("urlSession"));
		} else {
			params.removeParams("urlSession");
		}
		if (mapParams.get("marcheObjet") != null) {
			// optionnel
			mapParams.put("marcheObjet", mapParams.get("marcheObjet"));
			this.addParams("marcheObjet", mapParams.get("marcheObjet"));
		} else {
			params.removeParams("marcheObjet");
		}
		if (mapParams.get("marcheRef") != null) {
			// optionnel

			mapParams.put("marcheRef", mapParams.get("marcheRef"));
			this.addParams("marcheRef", mapParams.get("marcheRef"));
		} else {
			params.removeParams("marcheRef");
		}

		if (mapParams.get("nb_entreprise") == null)
			throw new Exception("Paramétre nb_entreprise manquant");
		// The count is read through getParameter, not mapParams; non-numeric text makes
		// Integer.parseInt throw NumberFormatException, which the catch records.
		int nbent = Integer.parseInt(getParameter("nb_entreprise"));
		params.addParams("nb_entreprise", Integer.valueOf(nbent));
		// Pattern "0" prints indices as plain integers with no grouping, giving keys such as
		// ent0_nbEnv or ent1_ref2.
		DecimalFormat df = new DecimalFormat("0");

		ArrayList<Entreprises> vectEnt = new ArrayList<Entreprises>();

		// Each company index i needs ent{i}_nbEnv, ent{i}_dossier and ent{i}_numPli; with
		// nb_entreprise=2 the loop reads the ent0_* and ent1_* keys.
		for (Integer i = 0; i < nbent; i++) {
			ArrayList<Enveloppe> vect = new ArrayList<Enveloppe>();
			if ((String) mapParams.get("ent" + df.format(i) + "_nbEnv") == null || (String) mapParams.get("ent" + df.format(i) + "_dossier") == null
					|| (String) mapParams.get("ent" + df.format(i) + "_numPli") == null)
				throw new Exception("Paramétre ent" + df.format(i) + "_nbEnv ou ent" + df.format(i) + "_dossier ou ent" + df.format(i)
						+ "_numPli manquant");

			String dossier = (String) mapParams.get("ent" + df.format(i) + "_dossier");

			// Builds Sequestre + separator + DossierAvis + separator + dossier, adding a separator
			// only when Sequestre lacks one; for example Sequestre "/seq", DossierAvis "A1" and
			// dossier "E7" give "/seq/A1/E7" on Unix.
			String path = (String) mapParams.get("Sequestre");
			if (!path.endsWith(System.getProperty("file.separator")))
				path = path + System.getProperty("file.separator");
			String sequestre = path;
			path = path + (String) mapParams.get("DossierAvis") + System.getProperty("file.separator") + dossier;
			// The containment check runs before mkdirs, so a dossier such as "../x" raises
			// IOException and no folder is created outside the sequestre root.
			File entDir = dossierDansSequestre(sequestre, path);
			if (!(entDir.exists()))
				entDir.mkdirs();

			int nbEnv = Integer.parseInt((String) mapParams.get("ent" + df.format(i) + "_nbEnv"));
			params.addParams("ent" + df.format(i) + "_nbEnv", Integer.valueOf(nbEnv));

			// With nbEnv=3 this reads ent{i}_ref0 to ent{i}_ref2, one Enveloppe each; a missing
			// ref aborts the whole initialisation.
			for (Integer j = 0; j < nbEnv; j++) {
				String parameterName = "ent" + df.format(i) + "_ref" + df.format(j);
				if ((String) mapParams.get(parameterName) == null)
					throw new Exception(parameterName + " manquant.");

				Enveloppe env = new Enveloppe((String) mapParams.get(parameterName));

				vect.add(env);
			}

			Entreprises ent = new Entreprises(dossier, entDir);
			ent.setEnveloppes(vect);
			ent.setNumPli((String) mapParams.get("ent" + df.format(i) + "_numPli"));
			vectEnt.add(ent);

		}
		// Stored only after every company has been built, so any failure leaves "Entreprises"
		// unset.
		params.addParams("Entreprises", vectEnt);

		} catch (Exception e) {
			println("Paramétre passé é l'applet : \n" + params);
			println("initialisation de l'applet a échoué. veillez contacter l'administrateur\n");
			Divers.printStackTrace(e);
			// The message is HTML for the error panel; estEnErreur later makes startApplication
			// show RapportErreurJPanel.
			erreurs
					.add(new Erreur(
							e,
							"L'application a rencontrée un probléme et ne peut continuer sont éxécution :<br />&nbsp;&nbsp;"
									+ e.getMessage() + "<br />Veuillez contacter un administrateur."));
			estEnErreur = true;
		}
	}
	
	/**
	 * Sets "applet" to the ouverture label, replacing the import label stored by
	 * initializationApplication. When estEnErreur is already true, all the checks are skipped.
	 * Otherwise it validates the same keys through getParameter and rebuilds the Entreprises list.
	 */
	@Override
	public void init() {
		super.init();
		try {
			params.addParams("applet", AppletAWS.getLang("applet.acheteur.pli.ouverture.name"));
			params.addParams("testConfig", Boolean.valueOf(true));

			if (!estEnErreur) {
				if (getParameter("Serveur") == null)
					throw new Exception("Paramétre \"Serveur\" manquant");
				if (getParameter("Sequestre") == null)
					throw new Exception("Paramétre Sequestre manquant");
				if (getParameter("IDM") == null)
					throw new Exception("Paramétre IDM manquant");
				if (getParameter("DossierAvis") == null)
					throw new Exception("Paramétre DossierAvis manquant");
				if (getParameter("typePli") == null)
					throw new Exception("Paramétre typePli manquant");
				if (getParameter("urlFin") == null)
					throw new Exception("Paramétre urlfin manquant");
				if (getParameter("session") == null)
					throw new Exception("Paramétre session manquant");
				
				getParameter("marcheAcheteur");
				// optionnel

				getParameter("marcheRemiseLimite");
				// optionnel
				
				getParameter("marcheRef");
				// optionnel

				getParameter("marcheObjet");
				// optionnel

				if (getParameter("nb_entreprise") == null)
					throw new Exception("Paramétre nb_entreprise manquant");
				int nbent = Integer.parseInt(getParameter("nb_entreprise"));
				params.addParams("nb_entreprise", Integer.valueOf(nbent));
				DecimalFormat df = new DecimalFormat("0");

				ArrayList<Entreprises> vectEnt = new ArrayList<Entreprises>();
				
				for (Integer i = 0; i < nbent; i++) {
					ArrayList<Enveloppe> vect = new ArrayList<Enveloppe>();
					if (getParameter("ent" + df.format(i) + "_nbEnv") == null || 
							getParameter("ent" + df.format(i) + "_dossier") == null ||
							getParameter("ent" + df.format(i) + "_numPli") == null)
						throw new Exception("Paramétre ent" + df.format(i) + "_nbEnv ou ent" + df.format(i) + "_dossier ou ent" + df.format(i)+ "_numPli manquant");

					String dossier = getParameter("ent" + df.format(i) + "_dossier");

					String path = getParameter("Sequestre");
					if (!path.endsWith(System.getProperty("file.separator")))
						path = path + System.getProperty("file.separator");
					String sequestre = path;
					path = path + getParameter("DossierAvis") + System.getProperty("file.separator") + dossier;
					// Same containment check as in initializationApplication, again before the
					// folder is created.
					File entDir = dossierDansSequestre(sequestre, path);
					if (!(entDir.exists()))
						entDir.mkdirs();

					int nbEnv = Integer.parseInt(getParameter("ent" + df.format(i) + "_nbEnv"));
					params.addParams("ent" + df.format(i) + "_nbEnv", Integer.valueOf(nbEnv));

					for (Integer j = 0; j < nbEnv; j++) {
						String parameterName = "ent" + df.format(i) + "_ref" + df.format(j);
						if (getParameter(parameterName) == null)
							throw new Exception(parameterName + " manquant.");

						Enveloppe env = new Enveloppe(getParameter(parameterName));
						vect.add(env);

					}
					Entreprises ent = new Entreprises(dossier, entDir);
					ent.setEnveloppes(vect);
					ent.setNumPli(getParameter("ent" + df.format(i) + "_numPli"));
					vectEnt.add(ent);
				}
				params.addParams("Entreprises", vectEnt);

			}
		} catch (Exception e) {
			println("Paramétre passé à l'applet :\n" + params);
			println("L'initialisation de l'applet a échoué. Veuillez contacter l'administrateur.\n");
			Divers.printStackTrace(e);
			erreurs.add(new Erreur(e,
					"L'application a rencontré un probléme et ne peut continuer sont exécution :<br />&nbsp;&nbsp;"
							+ e.getMessage() + "<br />Veuillez contacter un administrateur."));
			estEnErreur = true;
		}
	}

	/**
	 * After super.startApplication, mainpanel is replaced by MenuAppletAWSJPanelV9 only when
	 * jwsRunning is true; otherwise the panel already in mainpanel is used. The window is 850x650
	 * at (100,100), and closing it exits the JVM.
	 */
	@Override
	public void startApplication() {
		super.startApplication();
		if(jwsRunning){
			mainpanel = new MenuAppletAWSJPanelV9(this);
		}
		
		changeEtape("");
		changeAide("");
		getContentPane().add(mainpanel);
		

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setBounds(100, 100, 850, 650);

		setVisible(true);
		try {
			// InitialisationJPanel is shown while _testConfig runs. testConfig=false goes into
			// mapParams only, and params keeps the true stored during initialisation.
			JPanel init = new InitialisationJPanel();
			this.mainpanel.changePanel(init);

			mapParams.put("testConfig", false);
			
			params = GestionAppletParams.getInstance();
			_testConfig();
			showCommande();
		} catch (Exception e) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur exc.\n");
			erreurs.add(new Erreur(e, "L'application a rencontr\ufffde un probl\ufffdme :<br />&nbsp;&nbsp;"
					+ e.getMessage()));
			estEnErreur = true;
		} catch (Erreur er) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur err.\n");
			erreurs.add(er);
			estEnErreur = true;
		}

		// cert_expire is set to true whatever the outcome above.
		params.addParams("cert_expire", Boolean.valueOf(true));

		System.out.println();
		System.out.println("B42\n\n start() OuvertureJApplet \n\nB42");
		AppletAWS.hideAide();
		// With no errors the StartJPanel opens in "ouverture" mode; otherwise the step and help
		// texts are set and RapportErreurJPanel lists every collected Erreur.
		if (!estEnErreur)
			mainpanel.changePanel(new StartJPanel(this, "ouverture"));
		else {
			AppletAWS.changeEtape(AppletAWS.getLang("ouverture.etape"));
			AppletAWS.changeAide(AppletAWS.getLang("ouverture.aide.frame"));
			RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this, erreurs);
			mainpanel.changePanel(erreurpanel);
		}
	}

	/**
	 * Repeats the tail of startApplication: sets cert_expire and chooses between the start panel
	 * and the error report from estEnErreur.
	 */
	@Override
	public void start() {
		super.start();
		
		params.addParams("cert_expire", Boolean.valueOf(true));

		System.out.println();
		System.out.println("B42\n\n start() OuvertureJApplet \n\nB42");
		AppletAWS.hideAide();
		if (!estEnErreur)
			mainpanel.changePanel(new StartJPanel(this, "ouverture"));
		else {
			AppletAWS.changeEtape(AppletAWS.getLang("ouverture.etape"));
			AppletAWS.changeAide(AppletAWS.getLang("ouverture.aide.frame"));
			RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this, erreurs);
			mainpanel.changePanel(erreurpanel);
		}

	}
	
	
	/**
	 * Canonicalises both paths, which resolves ".." and symbolic links, then walks up the parents
	 * of path until one equals the root. It returns the path as given, not the canonical one. For
	 * example "/seq/A1/../../etc" becomes "/etc", never meets "/seq", and throws IOException. A
	 * path equal to the root itself is accepted.
	 */
	private static File dossierDansSequestre(String sequestre, String path) throws IOException {
		File baseDir = new File(sequestre).getCanonicalFile();
		for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile()) {
			if (f.equals(baseDir))
				return new File(path);
		}
		throw new IOException("Dossier en dehors du séquestre : " + path);
	}

	/**
	 * Sets the license key from config, then initialises the PDF, PAdES and PDF security modules.
	 * A native library is installed only on Windows (with a name chosen by JVM bitness) or on
	 * macOS; on any other OS dllName stays empty and JNI is not initialised.
	 */
	@Override
	protected void _initSecureBlackbox() throws Exception {
		// Initialisation SecureBlackbox
		SBUtils.setLicenseKey(AppletAWS.getConfig("lib.securebbox.win.licenseKey"));

		SBPDF.initialize();
		SBPAdES.initialize();
		SBPDFSecurity.initialize();
		String dllName="";
		if(System.getProperty("os.name").startsWith("Windows")){
			dllName = AppletAWS.getConfig("lib.securebbox.win.dll."+Divers.getJVMBitness()+".name");
		} 
		if(System.getProperty("os.name").startsWith("Mac OS")){
			dllName = AppletAWS.getConfig("lib.securebbox.macos.so.name");
		}
		if (!(dllName.isEmpty())) {
			File dllFile = null;
			URL urlDLL = null;
			
			// The first two dot-separated parts become the temp-file prefix and suffix; for
			// example "sbb.dll" gives prefix "sbb" and suffix ".dll".
			String[] dllNameParts = dllName.split("\\.");
			
			dllFile = File.createTempFile(dllNameParts[0], "."+dllNameParts[1]);
			// The copied library is removed when the JVM exits.
			dllFile.deleteOnExit();
			AppletAWS.println("Installation de la DLL dans le fichier \""+dllFile.getAbsolutePath()+"\"");
			// Resolved relative to ResourceGetter's package unless dllName starts with "/"; a
			// resource that is not found gives null here.
			urlDLL = ResourceGetter.class.getResource(dllName);
			
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = urlDLL.openStream();
				fos = new FileOutputStream(dllFile.getAbsolutePath());
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1; only the i bytes actually read
				// are written.
				for (int i = is.read(buffer); i != -1; i = is.read(buffer)) {
					fos.write(buffer, 0, i);
				}
			} catch (IOException e) {
				throw e;
			} finally {
				// The nested finally blocks close fos even when flush fails, and close the input
				// stream even when closing fos throws.
				try {
					if (fos != null) {
						try {
							fos.flush();
						} finally {
							fos.close();
						}
					}
				} finally {
					if (is != null) {
						is.close();
					}
				}
			}
			
			if (!(dllFile.exists())) {
				throw new Exception("Erreur lors de l'installation de la DLL requise pour la signature des fichiers.");
			}
			AppletAWS.println("Installation r\ufffdussie. Initialisation...");

			// Loads SecureBlackbox's native part from the copied file's absolute path; this is
			// reached only after the copy finished and the file exists.
			JNI.initialize(dllFile.getAbsolutePath());
			AppletAWS.println("Initialisation r\ufffdussie.");
		}
		
	}

}
