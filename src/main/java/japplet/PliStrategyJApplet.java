package japplet;

import mellemex.Erreur;
import mellemex.outil.Divers;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;

/**
 * 
 * Applet permettant d'englober plusieurs Applet de pli à la suite
 *
 */
public class PliStrategyJApplet extends AppletAWS implements AppletStub{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Pli case read from casPli: 0 runs ouverturePli, 1 and 2 both run importPli, and any other
	 * value starts no child applet.
	 */
	int strategyPli;
	
	
	private ImportJApplet importJApplet;
	
	
	
	/**
	 * Appel de l'initialisation de AppletAWS.
	 * Stocke les parametres passés à l'applet
	 * Récupère le cas de pli (paramètre casPli)
	 * */
	public void init() 
	{      
		// The parent init runs first; the entries added below go into the params object it uses.
		super.init();
		try
		{
			
			params.addParams("applet", AppletAWS.getLang("applet.acheteur.pli.strategy.name"));
			params.addParams("testConfig", Boolean.valueOf(true));
			
			//Récupération du cas de pli : 0 ouverture, 1 import, 2 enchaînement
			strategyPli =Integer.parseInt(getParameter("casPli"));
			
			
			if (!estEnErreur && getParameter("casPli") == null )
				throw new Exception("Paramétre strategy manquant");
			
		}
		catch (Exception e) 
		{
			// Message d'erreur pour le debogage (en mode debug)
			println("Paramétre passé à l'applet :\n" + params);
			println("L'initialisation de l'applet a échoué. Veuillez contacter l'administrateur.\n");
			Divers.printStackTrace(e);
			// If casPli is missing or not a number, parseInt throws before strategyPli is
			// assigned, so it keeps its default 0. The error is recorded and estEnErreur is set,
			// but nothing here stops start() from running.
			erreurs.add(new Erreur(e, "L'application a rencontré un probléme et ne peut continuer sont exécution :<br />&nbsp;&nbsp;" + e.getMessage() + "<br />Veuillez contacter un administrateur."));
			estEnErreur= true;
		}
	} 

	public void start() 
	{
		System.out.println("DEBUG : start() / Paramétre strategy = "+strategyPli);
		super.start();
		if (estEnErreur)
		{
			hideAide();
			mainpanel.changePanel(new RapportErreurJPanel(this, erreurs));
			return;
		}
		
		//Selon le paramètre strategyPli on lance l'ouvertureJApplet ou l'import
		switch (strategyPli) {
		case 0:
			System.out.println("DEBUG : Lancement OuvertureJApplet");
			ouverturePli();
			break;
		case 1:
			System.out.println("DEBUG : Lancement ImportJApplet");
			importPli();
			break;
		// Case 2 takes the same path as case 1.
		case 2:
			System.out.println("DEBUG : lancement chaine");
			importPli();
			
			break;
		// Unknown cases leave the main panel in place.
		default:
			break;
		}
	}
	
	
	/**
	 *Initiallise l'Ouvertureapplet */
	public void ouverturePli()
	{
		OuvertureJApplet ouvertureJApplet = new OuvertureJApplet() { public String getParameter(String n) { return PliStrategyJApplet.this.getParameter(n); } };
		basePli(ouvertureJApplet);
	}
	
	
	
	
	/**
	 *Initialise l'Importapplet */
	private void importPli()
	{
			importJApplet = new ImportJApplet() { public String getParameter(String n) { return PliStrategyJApplet.this.getParameter(n); } };
			System.out.println("DEBUG : Creation d'un objet ImportJApplet");
			
			System.out.println("DEBUG APPLET ENCHAINER OUVERTURE : "+this.toString());
			basePli(importJApplet);
	}
	
	
	
	
	/**
	 * Méthode de base dédiée aux pli, effectue la suppression du panel principal
	 * pour faire place à l'applet choisie, puis initialise l'applet
	 * et appelle sa méthode start()
	 * */
	private void basePli(AppletAWS applet)
	{
		// The main panel leaves the frame; the child, a window of its own answering getParameter
		// from this applet (its stub), opens in place of it. The child is then initialised before
		// it is started, the usual applet order.
		frame.remove(mainpanel);
		System.out.println("DEBUG : Suppression panel principal");
		frame.setVisible(false);
		applet.setBounds(frame.getBounds());
		System.out.println("DEBUG : Ajout de "+applet.toString()+" à l'interface.");	
		applet.init();
		applet.start();
		System.out.println("DEBUG : START de "+applet.toString());
	}
	
	
	/**
	 * AppletStub methods: resizing is ignored, and no document base, code base or context is
	 * supplied.
	 */
	public void appletResize(int width, int height) {}
	public URL getDocumentBase() {	return null; }
	public URL getCodeBase(){ return null; }
	public AppletContext getAppletContext() { return null; }


	
}
