/*
 * Test applet built on AppletAWS. init adds two test parameters and records an error when the
 * urlChargement applet parameter is absent. start launches the background worker, then shows
 * either an HttpProxyTimeoutJPanel or an error report, depending on estEnErreur. init must run
 * before start, so that the error flag and list are filled when start reads them.
 */
package test;

import mellemex.Erreur;
import mellemex.outil.Divers;

import javax.swing.JPanel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.composent.swingworker.AppletAWSSwingWorker;
import ui.test.HttpProxyTimeoutJPanel;

@SuppressWarnings({"serial", "rawtypes" })
public class TestJApplet extends AppletAWS{
	
	public TestJApplet(){
		
		super();
	}
	
	public void init() {
		super.init();
		//mise à jour des modes tests
		params.addParams("applet", "Chargemnt - DCE");
		params.addParams("testConfig",(Boolean) false);
		//gestion d'erreur
		try{			
			//test des paramètres
            if(getParameter("urlChargement") == null){
                 // The throw is caught just below, so a missing parameter becomes an entry in
                 // erreurs instead of stopping init.
                 throw new Exception("Paramétre urlChargement manquant");
            }
		}catch(Exception e){	
			println("initialisation de l'applet a échoué. veillez contacter l'administrateur\n");
			Divers.printStackTrace(e);

			erreurs.add(new Erreur(e, ("L'application a rencontrée un probléme et ne peut continuer sont éxécution :<br />&nbsp;&nbsp;"+e.getMessage()+"<br />Veuillez contacter un administrateur.")));
			// start reads this flag to choose between the normal panel and the error report.
			estEnErreur = true;
			
		}	
    }
    
    public void start(){
		super.start();
		
		//lancement du Task Chargement des données
		swingWorker = new AppletAWSSwingWorker(this);
		swingWorker.execute();
		
		hideCommande();
		
		if (!estEnErreur) {	
			mainpanel.changePanel(new HttpProxyTimeoutJPanel(this));	
			
		} else {
			//affichage des erreur
			
			//affichage étape
			changeEtape(getLang("dceselectorjpanel.etape"));
			//affichage Aide
			changeAide(getLang("dceselectorjpanel.aide.frame"));
			
			Erreur[] leserreurs = new Erreur[erreurs.size()];
			for(int i = 0; i < erreurs.size(); i++){ 
				leserreurs[i] = erreurs.get(i);
			}
			
			// The report panel gets the erreurs list itself.
			JPanel erJPanel = new RapportErreurJPanel(this, erreurs);;
			
			mainpanel.changePanel(erJPanel);
		}
		setVisible(true);
    }
    
}
