/*
 * Desktop version of the act upload tool. main creates the window, and its constructor loads
 * settings and parameters and then shows the first panel at once. initializationApplication has to
 * run before startApplication, which reads the estEnErreur flag and erreurs list. Parameters come
 * from configuration files through updateParameters and mapParams rather than from an applet page.
 * destroy removes the temporary download folder.
 */
package japplet;

import mellemex.Erreur;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.acte.SelectorLotActesJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;

public class ActeChargementJAppletStandalone extends AppletAWS {
	private static final long serialVersionUID = 3149993498988475278L;
	private static URL _codeBase = null;
    ArrayList<String> listProxys = new ArrayList<String>();
	
	/** Le nom de l'appli (en logique avec le nom de l'applet) */
	private static final String NAME = AppletAWS.getLang("applet.acte.upload.name");
	
	/**
	 * Main
	 */
	public static void main(String[] args) throws Exception, Erreur {
		DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
		// The icon is read from the classpath through SignatureStandalone's class resources.
		ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(SignatureStandalone.class.getResource("/data/image/AWS.jpg")));
		new ImageIcon("src/data/image/logoAWS.gif");

		
		
		ActeChargementJAppletStandalone frame = new ActeChargementJAppletStandalone(args);  
		frame.setIconImage(icon.getImage());
		// The title and close behaviour are set after the constructor has already made the window
		// visible.
		frame.setTitle(NAME + " " + getConfig("aws.application.version.actuelle"));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	
	/**
	 * Constructeur
	 */
	public ActeChargementJAppletStandalone(String[] args) throws Exception, Erreur    {
		
		initializationApplication( args);
		startApplication( args);
	}
	
	protected void initializationApplication(String[] args) throws Exception, Erreur {

		// params is bound to the GestionAppletParams singleton first, and only then do the base
		// initialisation and proxy settings run.
		params = GestionAppletParams.getInstance();
		super.initialisation(args);
		super.proxyFromSettings();
		
		// Chargement des paramètres via les fichiers de config
		AppletAWS.println("Chargement du fichier de configuration pour l'ActeChargement ....");
		// NAME selects the configuration to load; the same value is stored as the applet parameter
		// and appears in the window title.
		this.updateParameters(NAME, args);
		
		// Affichage des infos sur l'exécution
		infosExecution();		
		
		try {

			params.addParams("applet", NAME);
			params.addParams("testConfig", Boolean.valueOf(true));

			if (!estEnErreur) {
				
				// SignMethod and ecole are removed from params when mapParams lacks them, and
				// checkSequestreBaseParameterExists handles sequestreBase.
				if (mapParams.get("SignMethod") ==null) {
					this.removeParams("SignMethod");
				} 
				if (mapParams.get("ecole") == null) {
					this.removeParams("ecole");
				}
				
                checkSequestreBaseParameterExists(mapParams);	

			}
		} catch (Exception e) {
			// Signalement des erreurs
			
			this.addErreur(new Erreur(e, "L'application a rencontré un problème et ne peut continuer son exécution :" + "<br />" + "&nbsp;&nbsp;" + e.getMessage() + "<br />" + "Veuillez contacter un administrateur."));
		}
	}
	
	/**
	 * Lorsque l'application est démarrée
	 */
	public void startApplication(String[] args) {
		super.startApplication();
		
		this.getContentPane().add(mainpanel);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setVisible(true);

		AppletAWS.hideAide();
		
		JPanel firstJPanel = null;
		if (!estEnErreur) {
			firstJPanel = new SelectorLotActesJPanel(this, 1);
			
			// checkSuppression receives the command-line arguments only when no error was
			// recorded.
			checkSuppression(args);
		} else {
			firstJPanel = new RapportErreurJPanel(this, erreurs);
		}
		mainpanel.changePanel(firstJPanel);
		
		setVisible(true);
	}
	
	

	
	/** {@inheritDoc} */
	public void destroy() {
		try {
			// On supprime le sequestre temporaire crée pour le download
			File depotTmpDir = (File)params.getParamValue("depot_temp");
			if (depotTmpDir != null) {
				mellemex.outil.Divers.deleteDir(depotTmpDir);
			}
		} catch (Erreur e) {
			mellemex.outil.Divers.printStackTrace(e);
		}
		super.destroy();
	}


}
