/*
 * Builds a standalone desktop window on top of AppletAWS that needs no command-line arguments. The
 * constructor sets the icon and title from configuration, runs initializationApplication and then
 * startApplication, applies proxy settings, checks the computer clock and finally installs a
 * StandalonePanelNoArgs. Failures in these phases are not thrown: they are appended to the
 * inherited erreurs list and set estEnErreur, which later steps read. Parameters live in two
 * places: the local mapParams map and the GestionAppletParams singleton held in params, which
 * selected values are copied into.
 */
package japplet;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.date.DateUtil;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.LogFile;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.InitialisationJPanel;

public class NoArgsAwsPanel extends AppletAWS {
	private static final long serialVersionUID = 3296088862748933705L;
	private static URL _codeBase;
	
	/**
	 * Local parameter map that both phases read and write; only some of its keys are mirrored into
	 * params.
	 */
	HashMap<String, Object> mapParams = new HashMap<String, Object>();
		
	/**
	 * Order matters: startApplication adds mainpanel to the frame and shows it, so the final
	 * changePanel runs on a visible window. Errors recorded by either phase are not rethrown here,
	 * and the constructor goes on to install the next panel.
	 */
	public NoArgsAwsPanel(AppletAWS_Listener listener) throws Exception {
		
		setIconImage(Toolkit.getDefaultToolkit().getImage(NoArgsAwsPanel.class.getResource("/data/image/AWS.jpg")));
		
		setTitle(getConfig("nom") + " " + getConfig("aws.application.version.actuelle"));
		
		initializationApplication(null);		
		startApplication();
		
		AppletAWS.hideAide();
		
		AppletAWS.showConsole();

		super.proxyFromSettings();
		
		// A failed clock check is only recorded as an Erreur; construction continues and the panel
		// below is still installed.
		if(!DateUtil.isComputerDateCorrect()){
			erreurs.add(new Erreur(
					new Exception("Votre ordinateur a plus d'une heure de décalage avec l'heure réelle. Corrigez cette dernière puis actualisez la page.")
			));
			estEnErreur = true;
		}
		
		JPanel nextJPanel = new StandalonePanelNoArgs(this);
		
		// This replaces the EXIT_ON_CLOSE set in startApplication, so closing this window disposes
		// it instead of ending the JVM.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 750, 720);
		
		mainpanel.changePanel(nextJPanel);			
	}
	
	/**
	 * The args parameter is not used; the parent's no-argument initialisation is called. Two
	 * nested try blocks record failures: the outer one covers setup (JVM check, SecureBlackbox),
	 * the inner one covers parameter copying. Both add an Erreur with an HTML message and set
	 * estEnErreur instead of throwing.
	 */
	public void initializationApplication(String[] args) throws IOException, URISyntaxException{
		
		params = GestionAppletParams.getInstance();
		initialisation(); // depuis la classe parrente


		DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer(); // gets the image from the JAR
		ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/AWS.jpg")));

		setupLookAndFeel();
		try {
			Divers.verifVersionJVM();

			setBackground(Color.white);
			// A null mode value throws a NullPointerException here, which the outer handler
			// records as an initialisation failure.
			if(getConfig("mode").equals("debug"))
				debug = true;
			else
				debug =false;

			frame = this;

			params = GestionAppletParams.getInstance();
			log_console = new LogFile(Constantes.logfile);

			println("\n--------------- INITIALISATION SECUREBLACKBOX ---------------\n");

			_initSecureBlackbox();		
			
			println("\n--------------- FIN INITIALISATION SECUREBLACKBOX ---------------\n");
			infosExecution();
			
			
			browser = (String) mapParams.get("navigateur");

			executionMode = (String) mapParams.get("execution");

			println("JWSRUNNIGN CHECK = " + jwsRunning);

			// String.valueOf turns a missing key into the text "null", whereas the casts above
			// leave browser and executionMode as null.
			server = String.valueOf(mapParams.get("Serveur"));

			params.addParams("listEvents", new ArrayList());
			try{
				mapParams.put("applet", getLang("applet.parapheur.signature.name"));		 
				mapParams.put("testConfig", true);		 
				mapParams.put("sig", (String) mapParams.get("sig"));
				
				
				params.addParams("applet", getLang("applet.parapheur.signature.name"));
				params.addParams("testConfig", Boolean.valueOf(true));
				params.addParams("sig", getParameter("sig"));
				
				if (!estEnErreur) { 

					String signMethod = (String)mapParams.get("SignMethod");
					System.err.println("methode de signature :"+ signMethod);
					// A missing SignMethod is removed from both maps so that later readers find no
					// key; when present it is copied into the shared params.
					if (signMethod == null) {
						mapParams.remove("SignMethod");
						params.removeParams("SignMethod");
					} else {
						params.addParams("SignMethod", mapParams.get("SignMethod"));
					}

					String urlImgPades = (String)mapParams.get("urlImgPades");
					println("urlImgPades = "+ urlImgPades);				
					// urlImgPades is removed from both maps when absent; when present it is not
					// copied into params here.
					if (urlImgPades == null) { 
						mapParams.remove("urlImgPades");
						params.removeParams("urlImgPades");
					}

					// The four signature-image geometry values are pruned only from mapParams;
					// params is left untouched.
					String sigOffsetX = (String)mapParams.get("sigOffsetX");
					String sigOffsetY = (String)mapParams.get("sigOffsetY");
					String sigWidth = (String)mapParams.get("sigWidth");
					String sigHeight = (String)mapParams.get("sigHeight");

					// retrait des parametres d'image absents
					if (sigOffsetX == null) { 
						mapParams.remove("sigOffsetX");
					}
					if (sigOffsetY == null) { 
						mapParams.remove("sigOffsetY");
					}
					if (sigWidth == null) { 
						mapParams.remove("sigWidth");
					}
					if (sigHeight == null) { 
						mapParams.remove("sigHeight");
					}
				}							
			} catch(Exception e) {
				println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur.\n");

				erreurs.add(new Erreur(e, "L'application a rencontré un problème " +
				"et ne peut continuer sont éxécution :<br />&nbsp;&nbsp;" +
				e.getMessage()+"<br />" +
				"Veuillez contacter un administrateur."));
				estEnErreur = true;
			}	

		} catch(Exception e) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur Exception\n");
			erreurs.add(new Erreur(e, "L'application a rencontré un probléme " +
			"et ne peut continuer sont exécution :<br />&nbsp;&nbsp;" +
			e.getMessage()+"<br />veuillez contacter un administrateur."));
			estEnErreur = true;
		}
	}
		
	/**
	 * Adds mainpanel, shows the frame at 750x720 with the initialisation panel and then calls
	 * showCommande. Erreur is caught separately after Exception, which compiles only because
	 * Erreur is not a subclass of Exception. Both handlers record the failure instead of throwing.
	 */
	public void startApplication() {
		super.startApplication();
		try {
			for(UIManager.LookAndFeelInfo info:UIManager.getInstalledLookAndFeels()){
				if("Nimbus".equals(info.getName())){ break;}
			}
		}catch (Exception e) {
		}

		getContentPane().add(mainpanel);

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		setBounds(100, 100, 750, 720);

		setVisible(true);
		try {		
			JPanel init = new InitialisationJPanel();
			mainpanel.changePanel(init);
			mapParams.put("testConfig", false);
			
			params = GestionAppletParams.getInstance();

			// Verification de la connexion
			if ((Boolean) mapParams.get("testConfig")) _testConfig();

			showCommande();

		} catch(Exception e) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur exc.\n");

			erreurs.add(new Erreur(e, "L'application a rencontré un problème :<br />&nbsp;&nbsp;" +
					e.getMessage()));
			estEnErreur = true;

		} catch(Erreur er) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur err.\n");
			erreurs.add(er);
			estEnErreur = true;
		}
	}	
}
