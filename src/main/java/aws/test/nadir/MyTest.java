/*
 * Applet entry point for signing files. After the base start-up it checks the computer clock. It
 * then either registers the files named in applet parameters and opens the signing menu, or shows
 * the collected errors.
 */
package aws.test.nadir;

import mellemex.Erreur;
import mellemex.date.DateUtil;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JPanel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.signature.SignMenuJPanel;

public class MyTest extends AppletAWS {
	
	private static final long serialVersionUID = 509349876431830776L;
	int nbrFichiers;
	ArrayList<File> fichiers;
		
	@Override
	public void init() {
		super.init();
		// The testConfig flag is set to true during init, before start runs.
		params.addParams("testConfig", true);		
	}
	
	@Override
	public void start() {
		super.start();
		
		// Vérification que la date de l'ordinateur correspond à la réalité.
		if(!DateUtil.isComputerDateCorrect()){
			erreurs.add(new Erreur(new Exception("Votre ordinateur a plus d'une heure de décalage avec l'heure réelle. Corrigez cette dernière puis actualisez la page.")));
			estEnErreur=true;
		}
		JPanel nextJPanel=null;
		if (!estEnErreur) {
			
			String nb = getParameter("nbrFichiers");
			// A missing or empty count means no files, while a non-numeric count makes parseInt
			// throw.
			nbrFichiers = (nb == null || nb.isEmpty()) ? 0 : Integer.parseInt(nb);
			fichiers = new ArrayList<File>();
			System.out.println("Nombre de fichiers : "+nbrFichiers);

			for(int i=0; i<nbrFichiers;i++){

				// Parameters num_fichier_0 up to num_fichier_(n-1) are copied into the applet
				// params and turned into File objects, so a count of 2 reads indices 0 and 1.
				addParams("num_fichier_"+i, getParameter("num_fichier_"+i));
				System.out.println("NOM DU FICHIER "+getParameter("num_fichier_"+i));
				fichiers.add(new File(getParameter("num_fichier_"+i)));

				System.out.println("Fichier ajouté.");

			}

			addParams("fichiers", fichiers);
			nextJPanel = new SignMenuJPanel(this,nbrFichiers);
			
		} else { // Erreurs.

			AppletAWS.changeEtape(AppletAWS.getLang("dceselectorjpanel.etape"));
			AppletAWS.changeAide(AppletAWS.getLang("dceselectorjpanel.aide.frame"));
			nextJPanel = new RapportErreurJPanel(this, erreurs);
		}
		// Both branches end here, so whichever panel was chosen gets shown.
		mainpanel.changePanel(nextJPanel);
		setVisible(true);	
	}
}
