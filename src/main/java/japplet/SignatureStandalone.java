/*
 * Runs the electronic-signature window as a standalone program. main only builds the window and
 * sets its icon and title, while the constructor does the work in a fixed order:
 * initializationApplication reads the argument file, picks a look and feel and fills defaults into
 * both mapParams and the shared parameter store, then startApplication shows the window with an
 * initialisation panel. Failures inside these steps are not thrown but added to erreurs with
 * estEnErreur set. The constructor checks that flag to replace the initialisation panel with
 * either SignMenuJPanel or the error report.
 */
package japplet;

import aws.quaqua.QuaquaManager;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.date.DateUtil;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.LogFile;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.InitialisationJPanel;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.signature.SignMenuJPanel;

/**
 * La classe SignatureStandalone gère l'apparition de la gestion de la signature électronique.
 * 
 */
public class SignatureStandalone extends AppletAWS{
	private static final long serialVersionUID = 3788425123887200742L;
	/**
	 * File count taken from the nbrFichiers parameter and handed to SignMenuJPanel; it stays 0
	 * when the argument file has no such entry.
	 */
	int nbrFichiers;
	ArrayList<File> fichiers;
	private static URL _codeBase;

	/**
	 * Contient tous les paramètres de l'applet.
	 */
	HashMap<String, Object> mapParams = new HashMap<String, Object>(); 

	ArrayList<String> listProxys = new ArrayList<String>();

	/**
	 * The constructor already shows the window, so the icon and title below are applied to a
	 * visible frame; the title joins the configured name and the current version with a space.
	 */
	public static void main (String...args ) throws Exception
	{
    	DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer(); 
		ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(SignatureStandalone.class.getResource("/data/image/AWS.jpg")));
		SignatureStandalone frame = new SignatureStandalone(args);
		ImageIcon img = new ImageIcon("src/data/image/logoAWS.gif");
		frame.setIconImage(icon.getImage());
		
		frame.setTitle(AppletAWS.getConfig("nom") + " " + AppletAWS.getConfig("aws.application.version.actuelle"));

		// Closing the window only hides it; nothing here disposes it or ends the program.
		frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}

	/**
	 * initializationApplication must run first, because startApplication reads mapParams and the
	 * shared parameters that it fills.
	 */
	public SignatureStandalone(String args[]) throws Exception {
		initializationApplication(args);
		startApplication();

		
		changeAide("Séléctionner vos fichiers ensuite vérifier vos signatures.");
		hideAide();

		//vérification de l'heure de l'ordinateur
		if(!DateUtil.isComputerDateCorrect()){
			erreurs.add(new Erreur(new Exception("Votre ordinateur a plus d'une heure de décalage avec l'heure réelle. Corrigez cette dernière puis actualisez la page.")));
			estEnErreur= true;
		}

		JPanel nextJPanel = null;
		if(!estEnErreur){
			nextJPanel = new SignMenuJPanel(this, nbrFichiers);


			// This branch is reached only with no error flagged, and by then Serveur has its
			// default MPI. For an instance of this class itself the canonical name contains
			// SignatureStandalone, so the .aws files are kept; only a subclass with another name,
			// on a server whose name lacks Grenoble, deletes them.
			if(!mapParams.get("Serveur").toString().contains("Grenoble") && !getClass().getCanonicalName().contains("SignatureStandalone"))//si le serveur ne conserve pas les fichiers et qu'on n'est pas en standalone on supprime les fichiers .aws
			{
				suppressionFichierAws(args);
			}
			else
			{
				AppletAWS.println(" > On garde les fichiers .aws");
			}
		}
		else
		{
			changeEtape(AppletAWS.getLang("dceselectorjpanel.etape"));
			changeAide(AppletAWS.getLang("dceselectorjpanel.aide.frame"));
			nextJPanel = new RapportErreurJPanel(this, this.erreurs);	    				
		}
		// The chosen panel replaces the InitialisationJPanel that startApplication put up.
		this.mainpanel.changePanel(nextJPanel);
	}

	/**
	 * Steps run in order: shared parameter store, SecureBlackbox, base initialisation, proxy, then
	 * the argument file. An exception from reading that file is not caught here and reaches the
	 * constructor and main.
	 */
	public void initializationApplication(String args[]) throws Exception{
		this.params = GestionAppletParams.getInstance();
		//initialisation de la SecureBlackBox
		super._initSecureBlackbox(); 
		super.initialisation(args);

		super.proxyFromSettings();

    	DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer(); 
		ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/AWS.jpg")));
		
		AppletAWS.println("Chargement du fichier de configuration ....");


		//récupère les paramètres du fichier passé en argument
		mapParams = fetchArgFileParameters(args);
		//on initialise avec tous les params
		for(Map.Entry<String, Object> keyValue : mapParams.entrySet()){
			// Every entry of the argument file reaches the shared parameters, including keys the
			// code below never handles by name.
			addParams(keyValue.getKey(), keyValue.getValue());
		}


		String osName = System.getProperty( "os.name" );
		try { 
			String lookAndFeel="";
			
			// On macOS the Quaqua look is used only when installing its library returns a
			// non-empty result, and then only for the five listed UI parts; otherwise the
			// cross-platform look is used. Other systems get their native look, and any failure
			// falls back to the cross-platform look.
			if(osName.contains("Mac OS"))
			{
				if(!installLib(getConfig("lib.mac.look&feel.url"),getConfig("lib.mac.look&feel.name")).isEmpty())
				{
					Set<String> includes = new HashSet<String>();
		    		includes.add("FileChooser");
		    		includes.add("Component");
		    		includes.add("Browser");
		    		includes.add("Tree");
		    		includes.add("SplitPane");
		    		QuaquaManager.setIncludedUIs(includes);

					lookAndFeel = "aws.quaqua.QuaquaLookAndFeel";
				}
				else
				{
					lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName() ;
				}
			}
			else{
				lookAndFeel = UIManager.getSystemLookAndFeelClassName();
			}
			
			

			javax.swing.UIManager.setLookAndFeel(lookAndFeel);
			// The swing.boldMetal key switches off bold fonts in the cross-platform Metal look, so
			// it is set only when that look is active.
			if(lookAndFeel.equals(UIManager.getCrossPlatformLookAndFeelClassName()))
				UIManager.put("swing.boldMetal", Boolean.FALSE);

		} catch(Exception e) {
			Divers.printStackTrace(e);
			try {
				javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getCrossPlatformLookAndFeelClassName());
				javax.swing.UIManager.put("swing.boldMetal", Boolean.FALSE);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}



		try 
		{	 
			// Initialisation affichage
			setBackground(Color.white);
			System.setProperty("file.encoding","UTF-8");

			// Debug output is on only when the configured mode is exactly debug.
			if(getConfig("mode").equals("debug"))
			{
				debug = true;
			}
			else
			{
				debug = false;
			} 
			
			
			

			// on garde une réference sur cette instance applet
			frame = this;
			log_console = new LogFile(Constantes.logfile);

			
			
			infosExecution();



			// A PAdES image URL from the file is passed on; without one, the configured default
			// goes to the shared parameters only, and mapParams keeps no entry.
			if(mapParams.get("urlImgPades")!=null)
			{
				mapParams.put("urlImgPades", mapParams.get("urlImgPades"));
				addParams("urlImgPades", mapParams.get("urlImgPades"));
			}
			else{
				addParams("urlImgPades", AppletAWS.getConfig("url.img.pades.decor.default"));
			}


			// Each signature placement value is copied when present and removed from the shared
			// parameters when absent. Because the store is a shared instance, this keeps no
			// earlier value in place.
			if(mapParams.get("sigOffsetX")!=null)
			{
				mapParams.put("sigOffsetX", mapParams.get("sigOffsetX"));
				addParams("sigOffsetX", mapParams.get("sigOffsetX"));
			}
			else
				removeParams("sigOffsetX");

			//placement de la signature : sigOffsetY
			if(mapParams.get("sigOffsetY")!=null)
			{
				mapParams.put("sigOffsetY", mapParams.get("sigOffsetY"));
				addParams("sigOffsetY", mapParams.get("sigOffsetY"));
			}
			else
				removeParams("sigOffsetY");

			//placement de la signature : sigWidth
			if(mapParams.get("sigWidth")!=null)
			{
				mapParams.put("sigWidth", mapParams.get("sigWidth"));
				addParams("sigWidth", mapParams.get("sigWidth"));
			}
			else
				removeParams("sigWidth");

			//placement de la signature : sigHeight
			if(mapParams.get("sigHeight")!=null)
			{
				mapParams.put("sigHeight", mapParams.get("sigHeight"));
				addParams("sigHeight", mapParams.get("sigHeight"));
			}
			else
				removeParams("sigHeight");

			// navigateur, execution, Serveur, testConfig and token each get a default when absent,
			// written to both maps, so the reads of browser, executionMode and server below see a
			// value. For example, a file without Serveur gives server MPI.
			if(mapParams.get("navigateur")==null)
			{
				mapParams.put("navigateur", "default");
				addParams("navigateur", "default");
			}else{
				mapParams.put("navigateur", mapParams.get("navigateur"));
				addParams("navigateur", mapParams.get("navigateur"));
			}

			if(mapParams.get("execution")==null)
			{
				mapParams.put("execution", "getdown");
				addParams("execution", "getdown");
			}else
			{
				mapParams.put("execution", mapParams.get("execution"));
				addParams("execution", mapParams.get("execution"));
			}

			if(mapParams.get("Serveur")==null)
			{
				//Automatiquement MPI
				mapParams.put("Serveur", "MPI"); 
				addParams("Serveur", "MPI");
			}else
			{
				mapParams.put("Serveur", mapParams.get("Serveur"));
				addParams("Serveur", mapParams.get("Serveur"));
			}

			if(mapParams.get("testConfig")==null)
			{
				//Par défaut : false
				mapParams.put("testConfig", false); 
				addParams("testConfig", false);
			}else
			{
				mapParams.put("testConfig", mapParams.get("testConfig"));
				addParams("testConfig", mapParams.get("testConfig"));
			}
			if(mapParams.get("token")==null)
			{
				//Par défaut : false
				mapParams.put("token", false); 
				addParams("token", false);
			}else
			{
				mapParams.put("token", mapParams.get("token"));
				addParams("token", mapParams.get("token"));
			}

			// nbrFichiers must be a numeric String; otherwise the cast or parse throws and the
			// outer catch flags the error. With nbrFichiers 2, the entries num_fichier_0 and
			// num_fichier_1 are copied.
			if(mapParams.get("nbrFichiers")!= null){
				nbrFichiers = Integer.parseInt((String)mapParams.get("nbrFichiers"));

				for(int i = 0;i<nbrFichiers;i++)
				{
					addParams("num_fichier_"+i, (String)mapParams.get("num_fichier_"+i));
					System.out.println("NOM DU FICHIER "+(String)mapParams.get("num_fichier_"+i));
					System.out.println("Fichier ajouté.");
				}
				addParams("fichiers", fichiers);
				addParams("nbrFichiers", mapParams.get("nbrFichiers"));
			}

			browser = (String)mapParams.get("navigateur");
			executionMode= (String)mapParams.get("execution");   

			println("JWSRUNNIGN CHECK = " + jwsRunning);
			
			
			
			
			// String.valueOf accepts a non-String value from the file, unlike the casts used for
			// navigateur and execution.
			server= String.valueOf(mapParams.get("Serveur"));

			//Création d'une list d'EVENTS
			addParams("listEvents", new ArrayList<Object>());

			try 
			{ 
				mapParams.put("applet", getLang("applet.parapheur.signature.name"));
				// This overrides the testConfig default and any value from the file with true in
				// both maps.
				mapParams.put("testConfig", true);
				mapParams.put("sig", (String)mapParams.get("sig"));

				//des paramètres
				addParams("applet", getLang("applet.parapheur.signature.name"));
				addParams("testConfig", true);
				addParams("sig",getParameter("sig")); 

				if(!estEnErreur)
				{
					String signMethod;
					
					signMethod=(String)mapParams.get("SignMethod");
					System.err.println("methode de signature :"+signMethod);

					// A missing signature method is removed from both maps, so no null value is
					// stored under SignMethod.
					if(signMethod==null){
						mapParams.remove("SignMethod");
						removeParams("SignMethod"); 
					} 
					else
						addParams("SignMethod", mapParams.get("SignMethod"));

					String urlImgPades=(String)mapParams.get("urlImgPades");


					if(urlImgPades==null){
						addParams("urlImgPades", AppletAWS.getConfig("url.img.pades.decor.default"));

					}


					String sigOffsetX=(String)mapParams.get("sigOffsetX");
					String sigOffsetY=(String)mapParams.get("sigOffsetY");
					String sigWidth=(String)mapParams.get("sigWidth");
					String sigHeight=(String)mapParams.get("sigHeight");

					if(sigOffsetX==null){
						mapParams.remove("sigOffsetX");
					}
					if(sigOffsetY ==null){
						mapParams.remove("sigOffsetY");
					}
					if(sigWidth ==null){
						mapParams.remove("sigWidth");
					}
					if(sigHeight ==null){
						mapParams.remove("sigHeight");
					}

				}
			}
			catch (Exception e) 
			{
				println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur.\n");
				erreurs.add(new Erreur(e, "L'application a rencontré un problème et ne peut continuer sont éxécution :<br />&nbsp;&nbsp;" + e.getMessage() + "<br />Veuillez contacter un administrateur."));
				estEnErreur= true;
			}
		}
		catch (Exception e) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur Exception\n");
			erreurs.add(new Erreur(e, "L'application a rencontré un problème et ne peut continuer son exécution :<br />&nbsp;&nbsp;" + e.getMessage() + "<br />veuillez contacter un administrateur."));
			estEnErreur= true;
		}
	}

	public void startApplication() {
		// The main panel is added and the window is shown only after the base start-up has run.
		super.startApplication();

		try {
			// recherche du look Nimbus (non appliqué)
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					break;
				}
			}
		} catch (Exception e) 
		{
		}


		getContentPane().add(this.mainpanel);
		this.setVisible(true);






		try{

			JPanel init = new InitialisationJPanel();		
			// The initialisation panel stays on screen while the configuration test and
			// showCommande run, until the constructor swaps in the final panel.
			this.mainpanel.changePanel(init);

			mapParams.put("testConfig", false);

			this.params = GestionAppletParams.getInstance();
			// test de la configuration si demandé
			if((Boolean)mapParams.get("testConfig")) _testConfig();

			showCommande();

		}
		catch (Exception exc) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur exc.\n");
			erreurs.add(new Erreur(exc, "L'application a rencontrée un probléme :<br />&nbsp;&nbsp;" + exc.getMessage()));
			estEnErreur= true;
		} catch (Erreur er) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur err.\n");

			erreurs.add(er);

			estEnErreur= true;
		}
	}	
}
