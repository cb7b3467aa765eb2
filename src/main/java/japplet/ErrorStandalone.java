/*
 * Stand-alone window that only reports errors. Each constructor runs initializationApplication,
 * which forces estEnErreur and fills params with placeholder values, then startApplication, which
 * builds and shows the menu frame, and finally replaces the content with a RapportErreurJPanel.
 * The String constructor wraps one message into an Erreur appended to the inherited list, while
 * the list constructor replaces that list with the caller's. Any failure while preparing
 * parameters is itself added as an error, so the report panel still has something to show.
 */
package japplet;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.LogFile;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.InitialisationJPanel;
import ui.composent.appletaws.MenuAppletAWSJPanelV9;
import ui.composent.appletaws.RapportErreurJPanel;

public class ErrorStandalone extends AppletAWS {

	private static final long serialVersionUID = 3788425123887200742L;

	int 					nbrFichiers;
	ArrayList<File> 		fichiers;
	private static	URL 	_codeBase;
	/**
	 * Default message used by main; the String constructor overwrites it with the message it
	 * receives.
	 */
	static String msgErr = "Panel error ";
	private ArrayList<Erreur> _listErreurs;
	
	public static void main(String[] args) throws Exception {
		
		DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
		ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(ErrorStandalone.class.getResource("/data/image/AWS.jpg")));
		
		// All setup, including making the window visible, happens in the constructor; main only
		// sets icon and title afterwards.
		ErrorStandalone frame = new ErrorStandalone(msgErr);
		
		new ImageIcon("src/data/image/logoAWS.gif");
		
		frame.setIconImage(icon.getImage());
		frame.setTitle("Application d'erreur AWS V11.0-alpha");	
		
	}
	
	public ErrorStandalone(String string){
		initializationApplication(null);
		// msgErr is updated between the two setup calls, after the parameters were prepared.
		msgErr = string;
		startApplication();
		AppletAWS.changeAide("Une erreur est survenue, voir indications affichées à l'écran ou dans la console.");
		// The Exception carries no message; the text shown comes from the second argument.
		erreurs.add(new Erreur(new Exception(),string));
		JPanel nextJPanel	= null;
		nextJPanel 	= new RapportErreurJPanel(this,erreurs);
	    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainpanel.changePanel(nextJPanel);
	}
	
	public ErrorStandalone(ArrayList<Erreur> erreurs){
		initializationApplication(null);
		startApplication();
		AppletAWS.changeAide("Une erreur est survenue, voir indications affichées à l'écran ou dans la console.");
		// The caller's list replaces the inherited one rather than being merged into it.
		this.erreurs 	= erreurs;
		JPanel nextJPanel	= null;
		nextJPanel 	= new RapportErreurJPanel(this,this.erreurs);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Applied after startApplication, so this constructor's window ends up 850 by 650 instead
		// of the 750 by 720 set there.
		setBounds(100, 100, 850, 650);
		mainpanel.changePanel(nextJPanel);
	}

	public void initializationApplication(String[] args){
		// Set first, so any code reading the flag treats this application as already failed.
		estEnErreur = true;

		DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
		@SuppressWarnings("unused")
		ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/AWS.jpg")));
		
		params = GestionAppletParams.getInstance();
		AppletAWS.println("ErrorStandalone ...");
		setupLookAndFeel();
		try{
			addParams("applet", AppletAWS.getLang("applet.erreur"));

			this.setBackground(Color.white);

			if(getConfig("mode").equals("debug"))		{debug = true;}
			else 										{debug = false;}
			frame = this;
			params = GestionAppletParams.getInstance();

			log_console = new LogFile(Constantes.logfile);

			// browser and executionMode come straight from mapParams with no default, unlike the
			// deposit launcher.
			browser = (String) mapParams.get("navigateur");
			
			executionMode = (String) mapParams.get("execution");
			println("JWSRUNNIGN CHECK = " + jwsRunning);
			server = String.valueOf(mapParams.get("Serveur"));

			println("\nBrowser : "		+ browser);
			println("Running as : "		+ mapParams.get("execution"));
			println("Started from : "	+ _codeBase);
			println("Server : "			+ server + "\n");
			
			params.addParams("proxyList", proxy());
			
			params.addParams("listEvents",new ArrayList<>());
		
			// These keys are written both into mapParams and into params; testConfig is set to
			// true here, but startApplication writes false again.
			mapParams.put("applet"	, getLang("applet.parapheur.signature.name"));
			mapParams.put("testConfig"	, true );
			mapParams.put("sig"		, (String)mapParams.get("sig"));
			
			params.addParams("applet"	, getLang("applet.parapheur.signature.name"));
			params.addParams("testConfig"	, Boolean.valueOf(true) );
			params.addParams("sig"		, getParameter("sig"));
			
		
			// Each company, contract and lot field falls back to "xxx" when absent, so every key
			// below is present in params whatever the launch arguments.
			if (getParameter("nomEntreprise") != null){
				params.addParams("nomEntreprise", getParameter("nomEntreprise"));
			}else {
				params.addParams("nomEntreprise","xxx");
			}
			if( getParameter("entSIRET") != null){
				params.addParams("entSIRET", getParameter("entSIRET"));
			}else{ 
				params.addParams("entSIRET", "xxx");
			}
			if(getParameter("entTelephone") != null){
				params.addParams("entTelephone", getParameter("entTelephone"));
			}else{
				params.addParams("entTelephone", "xxx");
			}	
			if(getParameter("entCP") != null){
				params.addParams("entCP", getParameter("entCP"));
			}else{
				params.addParams("entCP", "xxx");
			}
			if(getParameter("entVille") != null){
				params.addParams("entVille", getParameter("entVille"));
			}else {
				params.addParams("entVille", "xxx");
			}
			if( getParameter("marcheAcheteur")!= null){
				params.addParams("marcheAcheteur", getParameter("marcheAcheteur"));
			}else{
				params.addParams("marcheAcheteur", "xxx");
			}
			if(getParameter("marcheRemiseLimite") != null ){
				params.addParams("marcheRemiseLimite", getParameter("marcheRemiseLimite"));
			}else {
				params.addParams("marcheRemiseLimite", "xxx");
			}
			if( getParameter("marcheRef") != null){
				params.addParams("marcheRef", getParameter("marcheRef"));
			}else{
				params.addParams("marcheRef", "xxx");
			}
			if(  getParameter("marcheObjet") != null){
				params.addParams("marcheObjet", getParameter("marcheObjet"));
			}else{
				params.addParams("marcheObjet", "xxx");
			}
			if( getParameter("marcheSignature") != null){
				params.addParams("marcheSignature", getParameter("marcheSignature"));
			}else{
				params.addParams("marcheSignature", "xxx");
			}
			if(getParameter("lotEtablissement")!= null){
				params.addParams("lotEtablissement", getParameter("lotEtablissement"));
			}else {
				params.addParams("lotEtablissement","xxx");
			}
			if( getParameter("lotService")!=null){
				params.addParams("lotService", getParameter("lotService"));
			}else {
				params.addParams("lotService","xxx");
			}
			if(getParameter("lotObjet")!= null){
				params.addParams("lotObjet", getParameter("lotObjet"));
			}else{ params.addParams("lotObjet", "xxx");
			}
			if( getParameter("lotReferent")!= null){
				params.addParams("lotReferent", getParameter("lotReferent"));
			}else {
				params.addParams("lotReferent", "xxx");
			}
			
		}catch (Erreur er){
			// An Erreur is added as is; any other exception is wrapped in an Erreur whose
			// HTML-formatted message is meant for the report panel.
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur error\n");
			addErreur(er);
		}catch (Exception e){
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur Exception\n");
			addErreur(new Erreur(e,""+
					"L'application a rencontré un probléme et ne peut continuer son exécution :<br />" +
					"&nbsp;&nbsp;"+e.getMessage()+"<br />" +
					"veuillez contacter un administrateur."));
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void startApplication(){
		// This override builds mainpanel itself without calling the parent's startApplication, and
		// adds it before any changePanel call.
		mainpanel = new MenuAppletAWSJPanelV9(this);

		getContentPane().add(mainpanel);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setBounds(100, 100, 750, 720);
		this.setVisible(true);
		try{
			JPanel init = new InitialisationJPanel();
			mainpanel.changePanel(init);
			// Written as false just before the test, so _testConfig is not run on this path and
			// only showCommande follows.
			mapParams.put("testConfig", false );
					
			params = GestionAppletParams.getInstance();
			if(( Boolean ) mapParams.get( "testConfig" ) == true){ _testConfig(); }			
			
			showCommande();
		}catch (Erreur er) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur err.\n");
			addErreur(er);
		}catch (Exception e) {
			println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur exc.\n");
			addErreur(new Erreur(e,"L'application a rencontré un problème :<br />&nbsp;&nbsp;"+e.getMessage()));
		}
	}
}
