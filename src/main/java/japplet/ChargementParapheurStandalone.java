/*
 * Runs the parapheur loading tool as a desktop window rather than inside a browser. The
 * constructor calls initializationApplication and then startApplication, in that order, because
 * startApplication reads paraType and estEnErreur, which initialization sets. Initialization reads
 * the values gathered in mapParams, checks them, and copies them into the shared
 * GestionAppletParams instance (params). The start step then shows either the parapheur selector
 * or an error report.
 */
package japplet;

import mellemex.Erreur;
import mellemex.outil.GestionAppletParams;

import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.parapheur.SelectorParapheurJPanel;

public class ChargementParapheurStandalone extends AppletAWS {
	
	private static final long serialVersionUID = 785466518614771501L;
	
	public static String PARAPHEUR_TYPE_ACTE = "ACTE";
	public static String PARAPHEUR_TYPE_HELIOS = "HELIOS";
	public static String PARAPHEUR_TYPE_DOCUMENT = "DOCUMENT";
	private String paraType;

	private static URL _codeBase = null;
	ArrayList<String> listProxys = new ArrayList<String>();
	
	private static final String NAME = getLang("applet.parapheur.upload.name");

	
	public static void main(String[] args) throws Exception, Erreur{
		DefaultTreeCellRenderer renderer=new DefaultTreeCellRenderer();
		// The window icon is loaded from a classpath resource located through
		// SignatureStandalone's class.
		ImageIcon icon = new ImageIcon(renderer.getToolkit().createImage(SignatureStandalone.class.getResource("/data/image/AWS.jpg")));
		// The constructor already initializes and shows the window, so the icon and title are
		// applied to a frame that is already visible.
		ChargementParapheurStandalone frame = new  ChargementParapheurStandalone(args);
		frame.setIconImage(icon.getImage());
		frame.setTitle(getConfig("nom")+" "+getConfig("aws.application.version.actuelle"));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	protected void initializationApplication(String[] args) throws Exception, Erreur {
		
		params = GestionAppletParams.getInstance();
		
		super.initialisation(args);
		super.proxyFromSettings();
		
		
		updateParameters(NAME,args);		
		
		infosExecution();
		params.addParams("applet", NAME);
		params.addParams("testConfig", true);
		
		// The parameter checks run only when the earlier setup steps recorded no error.
		if (!estEnErreur) {
			
			String parapheurType = (String) mapParams.get("parapheurType");
			paraType = parapheurType;

			System.out.println("\nParamètre \"parapheurType\" = "+parapheurType+"\n");
			
			// SIRET is required only when parapheurType is HELIOS. The error is recorded, but the
			// remaining parameters are still processed.
			if(mapParams.get("SIRET") == null && PARAPHEUR_TYPE_HELIOS.equals(parapheurType)){
				addErreur(new Erreur(new Exception(),"Paramètre \"SIRET\" obligatoire pour un parapheur de type HELIOS."));	
			}
			
			String sigOffsetX = (String) mapParams.get("sigOffsetX");
			String sigOffsetY = (String) mapParams.get("sigOffsetY");
			String sigWidth = (String) mapParams.get("sigWidth");
			String sigHeight = (String) mapParams.get("sigHeight");
			// Each signature placement value missing from mapParams is also removed from params,
			// so params holds no entry for a value the launch arguments did not supply.
			if(sigOffsetX == null) {
				params.removeParams("sigOffsetX");
			}
			if(sigOffsetY == null) {
				params.removeParams("sigOffsetY");
			}
			if(sigWidth == null) {
				params.removeParams("sigWidth");
			}
			if(sigHeight == null) {
				params.removeParams("sigHeight");
			}			
			checkSequestreBaseParameterExists(mapParams);
			
			//--- On ajoute le parametre pour telecharger les fichiers s'il est fourni --
			String urlDLFiles = (String) mapParams.get("urlDLFiles");			
			// urlDLFiles is copied into params when present and removed from params otherwise.
			if (urlDLFiles != null)
				params.addParams("urlDLFiles", urlDLFiles);
			else 
				params.removeParams("urlDLFiles");
						
		}

		// This runs even in the error state. String.valueOf turns a missing Serveur into the text
		// "null" rather than a null reference.
		server = String.valueOf(params.getParamValue("Serveur"));
	}
	
	public void startApplication(String[] args){
		super.startApplication();
		getContentPane().add(mainpanel);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 750, 750);
		this.setVisible(true);
		hideAide();
		
		JPanel firstJPanel = null;
		if (!estEnErreur) {
			// Only ACTE selects mode 1. HELIOS, DOCUMENT and a missing type all give 2; for
			// example, paraType "HELIOS" yields modeSelect 2.
			int modeSelect = (!PARAPHEUR_TYPE_ACTE.equals(paraType))?2:1;
			firstJPanel =  new SelectorParapheurJPanel(this,modeSelect);
			checkSuppression(args);
		}
		else {
			// On failure, the errors collected during initialization are listed instead of the
			// selector.
			firstJPanel =  new RapportErreurJPanel(this,erreurs);
		}
		mainpanel.changePanel(firstJPanel);

		this.setVisible(true);
	}

	/**
	 * The throws clause lets failures that initialization does not record as errors escape to
	 * main.
	 */
	public ChargementParapheurStandalone(String[] args) throws Exception, Erreur {
		initializationApplication(args);	
		startApplication(args);					
	}

}
