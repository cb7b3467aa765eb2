/*
 * Desktop launch of the deposit step outside a browser. main builds the window, whose constructor
 * runs initializationApplication, then startApplication, then picks the envelope selector or the
 * error report from the inherited estEnErreur flag. initializationApplication reads launch
 * arguments into mapParams and the shared GestionAppletParams singleton, and converts the env<N>_*
 * entries into Enveloppe objects stored under "enveloppes" and "previous". Unlike the browser
 * applet, a bad signature or encryption value is recorded with addErreur and the loop carries on.
 */
package japplet;

import mellemex.Constantes;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.exception.StopExecutionErreur;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.LogFile;

import java.awt.Color;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.InitialisationJPanel;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.entreprise.SelectorEnveloppeJPanel;

public class DepotJAppletStandalone extends AppletAWS {

	private static final long serialVersionUID = -285459780450594016L;
	private static URL _codeBase = null;
	/**
	 * Resolved once when the class loads, from the language resources; it serves as the
	 * application name for updateParameters and the "applet" parameter.
	 */
	private static final String NAME = getLang("applet.entreprise.depot.name");
	
	public static void main(String[] args) throws Exception, Erreur {
		
		DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
		// The icon is loaded from the classpath; the constructor has already done all
		// initialisation, so icon, title and close behaviour are applied to a window whose content
		// is ready.
		ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(SignatureStandalone.class.getResource("/data/image/AWS.jpg")));
		new ImageIcon("src/data/image/logoAWS.gif");

		DepotJAppletStandalone frame = new DepotJAppletStandalone(args);
		frame.setIconImage(icon.getImage());
		frame.setTitle(getConfig("nom")+ " "+ getConfig("aws.application.version.actuelle"));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	
	public DepotJAppletStandalone(String[] args) throws Exception, Erreur{
		initializationApplication(args);
		startApplication();
		AppletAWS.hideAide();
		
		if (!estEnErreur){
			println("Aucune erreur.");
				
			mainpanel.changePanel(new SelectorEnveloppeJPanel(this, 1));
			// checkSuppression receives the raw launch arguments and is reached only on the
			// success path.
			checkSuppression(args);
		
		}
		else {

			changeEtape(getLang("fileselectorjpanel.etape"));
			changeAide(getLang("fileselectorjpanel.aide.frame"));
			RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this,erreurs);
			mainpanel.changePanel(erreurpanel);
		}
	}
	
	/**
	 * Order matters: the singleton is fetched before initialisation and updateParameters fill it,
	 * and "applet" is added only after updateParameters ran.
	 */
	protected void initializationApplication(String[] args) throws Exception{
		params = GestionAppletParams.getInstance();	
		
		initialisation(args);
		proxyFromSettings();
		updateParameters(NAME, args);
				
		addParams("applet", NAME);
		
		if (!estEnErreur){
			DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
			@SuppressWarnings("unused")
			ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/AWS.jpg")));
		
			setupLookAndFeel();
			println("Chargement du fichier de configuration pour le dépot ....");
			
			Divers.verifVersionJVM();
			this.setBackground(Color.white);

			if(getConfig("mode").equals("debug"))		{	debug = true;}
			else 										{	debug = false;}
			frame = this;

			log_console = new LogFile(Constantes.logfile);
			
			// Each flag is true only when its argument is the string "1"; an absent or any other
			// value gives false.
			addParams("ContinuOnErreurs", mapParams.get("ContinuOnErreurs") != null && mapParams.get("ContinuOnErreurs").equals("1"));
			addParams("AffConsole", mapParams.get("AffConsole") != null && mapParams.get("AffConsole").equals("1"));
			addParams("updateLib", mapParams.get("updateLib")!=null && mapParams.get("updateLib").equals("1"));
			// With no browser given, "default" is stored, which is why browser is then read from
			// params rather than mapParams.
			if (mapParams.get("navigateur") == null) addParams("navigateur", "default");
			browser = (String) params.getParamValue("navigateur");
			// jwsRunning is true only for the execution value "getdown".
			jwsRunning = String.valueOf(params.getParamValue("execution")).equals("getdown");

			println("JWSRUNNIGN CHECK = " + jwsRunning);
			server = String.valueOf(params.getParamValue("Serveur"));

			params.addParams("listEvents",new ArrayList<>());
			infosExecution();
			
			addParams("testConfig",true);
			addParams("application","depot");
			String signMethod = (String)mapParams.get("SignMethod");
			if(signMethod == null){
				removeParams("SignMethod");
			}
			String urlImgPades = (String)mapParams.get("urlImgPades");
			if(urlImgPades == null){
				removeParams("urlImgPades");
			}
			String RefEntRegistre = (String)mapParams.get("RefEntRegistre");
			if(RefEntRegistre == null){
				removeParams("RefEntRegistre");
			}
			server = String.valueOf(params.getParamValue("Serveur"));

			// nb_enveloppe is parsed from its string form; entries are named env0_*, env1_* and so
			// on, because DecimalFormat "0" prints the counter as a plain integer.
			int nbEnveloppes = Integer.parseInt(((String)mapParams.get("nb_enveloppe")));
			addParams("nb_enveloppe", nbEnveloppes);
			DecimalFormat df = new DecimalFormat("0");

			ArrayList<Enveloppe> vect = new ArrayList<Enveloppe>();
			Enveloppe env = null;
			String ref = "";
			String libelle = "";
			String signature = "";
			

			String niveau_cryptage = "";
			
			Integer i = 0;
			while(i.intValue() < nbEnveloppes){
				ref = ((String)mapParams.get("env"+df.format(i)+"_ref"));
				libelle = ((String)mapParams.get("env"+df.format(i)+"_libelle"));
				signature = ((String)mapParams.get("env"+df.format(i)+"_signature"));

				// An unrecognised signature leaves sign at 0, and an unrecognised encryption
				// leaves crypt at 0; the error is added and the envelope is still built and put in
				// the list.
				int sign = 0;
				if(signature.equalsIgnoreCase("facultatif")){
					sign = Constantes.SIGN_FACULTATIF;
				}else if(signature.equalsIgnoreCase("complet")){
					sign = Constantes.SIGN_COMPLET;
				}else if(signature.equalsIgnoreCase("contraint")){
					sign = Constantes.SIGN_CONTRAINT;
				}else {
					addErreur(new Erreur(new Exception(), "Paramètre env"+df.format(i)+"_signature n'a pas une valeur correcte."));
				}
			
				niveau_cryptage = (String) (mapParams.get("env"+df.format(i)+"_cryptage"));
						
					int crypt=0 ;
					if(niveau_cryptage.trim().equalsIgnoreCase("CAO")) crypt = Constantes.CRYPT_CAO;
					else if (niveau_cryptage.trim().equalsIgnoreCase("service"))	{ crypt = Constantes.CRYPT_SERVICE;}
					else if(niveau_cryptage.trim().equalsIgnoreCase("Aucun"))	{ crypt = Constantes.CRYPT_SIMPLE;}
					else{
						addErreur(new Erreur(new Exception(), "Paramètre env"+df.format(i)+"_cryptage n'a pas une valeur correcte."));
					}
										
					env = new Enveloppe(libelle, ref, sign, crypt);
				
				
				vect.add(env);
				i++;
			}
			// The same list object is stored under both "enveloppes" and "previous", and
			// "listEvents" receives a fresh empty list again.
			addParams("enveloppes", vect);
			addParams("previous", vect);
			addParams("listEvents", new ArrayList<>());
		
		}else{
			// When initialisation has already failed, a StopExecutionErreur named after this class
			// is added and no envelope is built.
			addErreur(new StopExecutionErreur(this.getClass().getSimpleName()));
			
		}
	}

	@Override
	public void startApplication(){
		super.startApplication();
		
		getContentPane().add(mainpanel);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		try{
			JPanel init = new InitialisationJPanel();
			mainpanel.changePanel(init);
  
			// _testConfig runs after the initialisation panel is shown; an Erreur from it or from
			// showCommande skips the remaining steps and is recorded through addErreur.
			_testConfig();

			mapParams.put("testConfig", true);
		
					
			// The singleton reference is fetched again just before showCommande.
			params = GestionAppletParams.getInstance();
			showCommande();
		
		}catch (Erreur er) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur err.\n");
			addErreur(er);
		}
	}
}
