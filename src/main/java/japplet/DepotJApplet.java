/*
 * Java applet entry for the company deposit step. init checks the JVM and the page parameters,
 * then turns the env<N>_* parameters into a list of Enveloppe objects stored under "enveloppes",
 * and start shows either the envelope selector or an error report. Failures are recorded in the
 * inherited erreurs list and raise the inherited estEnErreur flag instead of propagating, so start
 * chooses its panel from that flag alone. destroy removes the temporary directory kept under
 * "depot_temp" before handing over to the parent.
 */
package japplet;

import mellemex.Constantes;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.date.DateUtil;
import mellemex.outil.AppletParams;
import mellemex.outil.Divers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.entreprise.SelectorEnveloppeJPanel;

public class DepotJApplet extends AppletAWS {

	private static final long serialVersionUID = -285459780450594016L;
	
	@Override
	public void init() {
		super.init();

		// Example: "1.6.0_33" gives 1.6 from its first three characters and 33 after the last
		// underscore, which is below 45 and blocks the applet. "11.0.2" has no underscore, parses
		// to 11.0 and passes. A version shorter than three characters makes substring throw, which
		// lands in the catch below.
		String JVMVersion  = System.getProperty("java.version");
		try {
			String JVMSubVers  = JVMVersion.substring(JVMVersion.lastIndexOf("_")+1, JVMVersion.length());
			Double JVMVerDouble = Double.parseDouble(JVMVersion.substring(0, 3));
			// Java 9+ : pas de "_NN" dans la version, toute mise à jour convient
			int JVMSubVerInt = JVMVersion.contains("_") ? Integer.parseInt(JVMSubVers) : Integer.MAX_VALUE;
			if(JVMVerDouble == 1.6 && JVMSubVerInt < 45){
				estEnErreur = true;
				String errorMsg = "Les versions de Java inférieures à la version 6 Update 45 (1.6.0_45) ont été bloquées pour des raisons de sécurité.";
				erreurs.add(new Erreur(new Exception(errorMsg),errorMsg));
			}
		} catch (RuntimeException e) {
			// Format de version non reconnu : la vérification ne s'applique pas
		}

		try {
			params.addParams("applet", AppletAWS.getLang("applet.entreprise.depot.name"));
			params.addParams("testConfig", Boolean.valueOf(true));

			// The parameter checks run only if the JVM check passed; each missing required
			// parameter throws, and the catch turns its message into a user-facing error.
			if(!estEnErreur){
			
				if(getParameter("Serveur") == null){
					throw new Exception("Paramètre \"Serveur\" manquant");
				}
				
				if(getParameter("nomEntreprise") == null){
					throw new Exception("Paramètre \"nomEntreprise\" manquant");
				}
				
				if(getParameter("IDM")==null){
					throw new Exception("Paramètre \"IDM\" manquant");
				}
				
				if(getParameter("IDE")==null){
					throw new Exception("Paramètre \"IDE\" manquant");
				}
				
				if(getParameter("IDA")==null){
					throw new Exception("Paramètre \"IDA\" manquant");
				}
				
				if(getParameter("IDR")==null){
					throw new Exception("Paramètre \"IDR\" manquant");
				}
				
				if(getParameter("typePli")==null){
					throw new Exception("Paramètre \"typePli\" manquant");
				}
				
				if(getParameter("lotsSel")==null){
					throw new Exception("Paramètre \"lotsSel\" manquant");
				}
				if(getParameter("urlTransfert")==null){
					throw new Exception("Paramètre \"urlTransfert\" manquant");
				}
				
				if(getParameter("urlFin")==null){
					throw new Exception("Paramètre \"urlfin\" manquant");
				}
				
				if(getParameter("IDG")==null){
					throw new Exception("Paramètre \"IDG\" manquant");
				}
				
				if(getParameter("session")==null){
					throw new Exception("Paramètre \"session\" manquant");
				}
				
				if(getParameter("nb_enveloppe")==null){
					throw new Exception("Paramètre \"nb_enveloppe\" manquant");
				}
				// For these optional parameters, when one is absent the matching entry is removed,
				// so params holds no entry for it.
				String signMethod = getParameter("SignMethod");
				if(signMethod == null){
					params.removeParams("SignMethod");
				}
				String urlImgPades = getParameter("urlImgPades");
				if(urlImgPades == null){
					params.removeParams("urlImgPades");
				}
				String RefEntRegistre = getParameter("RefEntRegistre");
				if(RefEntRegistre == null){
					removeParams("RefEntRegistre");
				}
				getParameter("marcheAcheteur");
				getParameter("marcheRemiseLimite");
				getParameter("marcheRef");
				getParameter("marcheObjet");
				getParameter("marcheSignature");
				getParameter("entSIRET");
				getParameter("entVille");
				getParameter("entCP");
				getParameter("entTelephone");
				
				// A non-numeric nb_enveloppe throws NumberFormatException here and is caught like
				// the missing-parameter errors; zero yields an empty envelope list.
				int nbEnveloppes = Integer.parseInt(getParameter("nb_enveloppe"));
				params.addParams("nb_enveloppe", Integer.valueOf(nbEnveloppes));
				// DecimalFormat "0" prints the counter as a plain integer, so with nb_enveloppe=2
				// the loop reads env0_ref through env0_cryptage, then env1_ref through
				// env1_cryptage.
				DecimalFormat df = new DecimalFormat("0");

				ArrayList<Enveloppe> vect = new ArrayList<Enveloppe>();
				Enveloppe env = null;
				String ref = "";
				String libelle = "";
				String signature = "";
				String niveau_cryptage = "";
				Integer i = 0;
				while(i.intValue() < nbEnveloppes){
					// All four parameters of an envelope must be present; one missing aborts the
					// whole loop and no partial list is stored.
					if(	getParameter("env"+df.format(i)+"_ref")==null||
						getParameter("env"+df.format(i)+"_libelle")==null||
						getParameter("env"+df.format(i)+"_signature")==null||
						getParameter("env"+df.format(i)+"_cryptage")==null){
						throw new Exception("Paramètre env"+df.format(i)+"_ref ou env"+df.format(i)+"_libelle ou env"+df.format(i)+"_signature ou env"+df.format(i)+"_cryptage manquant");
					}
					ref = getParameter("env"+df.format(i)+"_ref");
					libelle = getParameter("env"+df.format(i)+"_libelle");
					signature = getParameter("env"+df.format(i)+"_signature");
					int sign = 0;
					// Signature values are matched case-insensitively to facultatif, complet or
					// contraint; anything else throws and ends the parsing.
					if(signature.equalsIgnoreCase("facultatif"))		 sign = Constantes.SIGN_FACULTATIF;
					else if(signature.equalsIgnoreCase("complet"))		 sign = Constantes.SIGN_COMPLET;
					else if(signature.equalsIgnoreCase("contraint"))	 sign = Constantes.SIGN_CONTRAINT;
					else													 throw new Exception("Paramètre env"+df.format(i)+"_signature n'a pas une valeur correcte.");
					niveau_cryptage = getParameter("env"+df.format(i)+"_cryptage");
					int crypt ;
					// The encryption level is trimmed before matching, so " CAO " is accepted;
					// Aucun maps to CRYPT_SIMPLE.
					if(niveau_cryptage.trim().equalsIgnoreCase("CAO"))			{ crypt = Constantes.CRYPT_CAO;}
					else if(niveau_cryptage.trim().equalsIgnoreCase("service"))	{ crypt = Constantes.CRYPT_SERVICE;}
					else if(niveau_cryptage.trim().equalsIgnoreCase("Aucun"))	{ crypt = Constantes.CRYPT_SIMPLE;}
					else{	throw new Exception("Paramètre env"+df.format(i)+"_cryptage n'a pas une valeur correct.");}
					env = new Enveloppe(libelle, ref, sign, crypt);
					vect.add(env);
					i++;
				}
				// Reached only when every envelope parsed, so the stored list has exactly
				// nb_enveloppe entries.
				params.addParams(new AppletParams("enveloppes", vect));
			}
		}
		catch (Exception e){
			// The message embeds HTML line breaks and spaces for the report panel, and the flag
			// makes start show that report.
			erreurs.add(new Erreur(e,"L'application a rencontré un problème et ne peut continuer son exécution :<br />&nbsp;&nbsp;"+e.getMessage()+"<br />Veuillez contacter un administrateur."));
			estEnErreur = true;
		}
	}

	@Override
	public void start() {
		super.start();

		AppletAWS.hideAide();
		
		// This check runs on every start, so a clock that DateUtil reports as wrong switches the
		// screen to the error report even when init succeeded.
		if(!DateUtil.isComputerDateCorrect()){
			erreurs.add(new Erreur(new Exception("Votre ordinateur a plus d'une heure de décalage avec l'heure réelle. Corrigez cette dernière puis actualisez la page.")));
			estEnErreur = true;
		}
		
		
		if(!estEnErreur){
			// The selector is built with this applet and the value 1; the error branch instead
			// sets the step title and help text and lists every collected error.
			mainpanel.changePanel(new SelectorEnveloppeJPanel(this, 1));
		}else{
			changeEtape(getLang("fileselectorjpanel.etape"));
			changeAide(getLang("fileselectorjpanel.aide.frame"));
			RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this,erreurs);
			mainpanel.changePanel(erreurpanel);
		}
		setVisible(true);
	}

	@Override
	public void stop(){
	}

	@Override
	public void destroy(){
		try{
			// When no temporary directory was stored, nothing is deleted; an Erreur from the
			// lookup is only printed, so super.destroy still runs.
			File depotTmpDir = (File) params.getParamValue("depot_temp");
			if(depotTmpDir!=null){
				Divers.deleteDir(depotTmpDir);
			}
		} catch(Erreur e){
			Divers.printStackTrace(e);
		}
		super.destroy();
	}
}
