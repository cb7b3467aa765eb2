/*
 * Shows an HTML summary of the company, consultation or lot for the running applet, built from the
 * applet parameters. The field initialisers fetch each value through fireGetParam, and the
 * constructor shortens the two long object texts. _initComponents prepares a read-only HTML editor
 * pane that fills the panel. _setContent then picks a template from the "applet" parameter, fills
 * its placeholders and puts the result into the pane. Order matters: the pane must be switched to
 * text/html before _setContent calls setText, or the markup would show as plain text.
 */
package ui.composent.appletaws;

import aws.template.Template;

import mellemex.listener.AppletAWS_Listener;

import japplet.ChargementParapheurJApplet;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JEditorPane;

public class DisplayInfosJPanel extends ContentAppletAWSJPanel {

	private static final long serialVersionUID = -6741940060860763197L;
	
	private final JEditorPane jEPContent = new JEditorPane();
	
	/**
	 * These initialisers run after super(listener) has returned, so the listener registered by the
	 * superclass constructor can already answer fireGetParam. When several listeners are
	 * registered, the answer of the last one is kept.
	 */
	private String _entName = (String) this.fireGetParam("nomEntreprise");
	private String _entSIRET = (String) this.fireGetParam("entSIRET");
	private String _entTelephone = (String) this.fireGetParam("entTelephone");
	private String _entCP = (String) this.fireGetParam("entCP");
	private String _entVille = (String) this.fireGetParam("entVille");
	
	private String _marcheAcheteur = (String) this.fireGetParam("marcheAcheteur");
	private String _marcheRemiseLimite = (String) this.fireGetParam("marcheRemiseLimite");
	private String _marcheRef = (String) this.fireGetParam("marcheRef");
	private String _marcheObjet = (String) this.fireGetParam("marcheObjet");

	private String _marcheSignature = (String) this.fireGetParam("marcheSignature");
	
	private String _lotEtablissement = (String) this.fireGetParam("lotEtablissement");
	private String _lotService = (String) this.fireGetParam("lotService");
	private String _lotObjet = (String) this.fireGetParam("lotObjet");
	private String _lotReferent = (String) this.fireGetParam("lotReferent");
	
	public DisplayInfosJPanel(AppletAWS_Listener listener) {
		super(listener);
		
		// An object longer than 125 characters is cut to 122 and given "...", so it ends at 125. A
		// 130-character object becomes 122 characters plus the ellipsis, while one of exactly 125
		// is left alone.
		if(_marcheObjet != null && _marcheObjet.length() > 125) {
			_marcheObjet = _marcheObjet.substring(0, 122) + "...";
		}
		if(_lotObjet != null && _lotObjet.length() > 125) {
			_lotObjet = _lotObjet.substring(0, 122) + "...";
		}
		
		_initComponents();
		_setContent();
	}
	
    private void _initComponents() {
    	this.setBorder(null);
    	this.setBackground(Color.WHITE);
    	
    	jEPContent.setContentType("text/html");
    	jEPContent.setEditable(false);
    	jEPContent.setFont(new Font("arial", Font.PLAIN, 10));
    			
    	GroupLayout groupLayout = new GroupLayout(this);
    	// The pane prefers 705 by 187 pixels but has no maximum in either direction, so it
    	// stretches to fill whatever space the panel gets.
    	groupLayout.setHorizontalGroup(
    		groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    			.addComponent(jEPContent, GroupLayout.DEFAULT_SIZE, 705, Short.MAX_VALUE)
    	);
    	groupLayout.setVerticalGroup(
    		groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
    			.addComponent(jEPContent, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 187, Short.MAX_VALUE)
    	);
    	this.setLayout(groupLayout);
    }
    
    private void _setContent() {
    	
    	// Without an "applet" parameter, construction ends with the NullPointerException thrown in
    	// the last branch.
    	String applet = (String) this.fireGetParam("applet");
    	if(applet != null) {
    		boolean isAppletDepot = applet.equals(AppletAWS.getLang("applet.entreprise.depot.name"));
    		boolean isAppletDceDLAll = applet.equals(AppletAWS.getLang("applet.dce.dlall.name"));

    		boolean isAppletSignature = applet.equals(AppletAWS.getLang("applet.parapheur.signature.name"));
    		
    		// Each flag compares the applet name with the text AppletAWS.getLang returns for one
    		// key. The else-if chain below tests the flags in order, so a name matching several
    		// flags gets the first template.
    		boolean isAppletMarche = applet.equals(AppletAWS.getLang("applet.acheteur.dce.load.name")) ||
    				applet.equals(AppletAWS.getLang("applet.acheteur.pli.import.name")) ||
    				applet.equals(AppletAWS.getLang("applet.acheteur.pli.ouverture.name")) ||
    				applet.equals(AppletAWS.getLang("applet.acheteur.pli.validation.name")) ||
    				applet.equals(AppletAWS.getLang("applet.acheteur.archivage.name"));
    		
    		boolean isAppletAcheteur = applet.equals(AppletAWS.getLang("applet.acheteur.cert.enr.name")) ||
    				applet.equals(AppletAWS.getLang("applet.sequestre.name"));
    		
    		boolean isAppletLegalite = applet.equals(AppletAWS.getLang("applet.acte.upload.name")) ||
    				applet.equals(AppletAWS.getLang("applet.acheteur.helios.name")) ||
    				applet.equals(AppletAWS.getLang("applet.parapheur.upload.name"));
    		
    		Map<String,String> values = new HashMap<String, String>();
    		String tplName = "";
    		// Depot and full-download applets share one template with both company and
    		// consultation placeholders. The buyer-market case keeps only the four consultation
    		// values, and the buyer case keeps only the buyer name.
    		if(isAppletDepot || isAppletDceDLAll) {
    			tplName = "entreprise.depot.html";
    			values.put("__entName__", _entName);
        		values.put("__entSIRET__", _entSIRET);
        		values.put("__entTelephone__", _entTelephone);
        		values.put("__entCP__", _entCP);
        		values.put("__entVille__", _entVille);
        		values.put("__marcheAcheteur__", _marcheAcheteur);
        		values.put("__marcheRemiseLimite__", _marcheRemiseLimite);
        		values.put("__marcheRef__", _marcheRef);
        		values.put("__marcheObjet__", _marcheObjet);
        		values.put("__marcheSignature__", _marcheSignature);
    		} else if(isAppletMarche) {
    			tplName = "acheteur.marche.html";
    			values.put("__marcheAcheteur__", _marcheAcheteur);
        		values.put("__marcheRemiseLimite__", _marcheRemiseLimite);
        		values.put("__marcheRef__", _marcheRef);
        		values.put("__marcheObjet__", _marcheObjet);
    		} else if(isAppletAcheteur) {
    			tplName = "acheteur.html";
    			values.put("__marcheAcheteur__", _marcheAcheteur);
    		} else if(isAppletLegalite) {
    			values.put("__lotEtablissement__", _lotEtablissement);
    			values.put("__lotService__", _lotService);
    			values.put("__lotObjet__", _lotObjet);
    			// If parapheurType equals the acts type, the acts template is used and its
    			// referent placeholder is filled from marcheRef. Any other type gives the Helios
    			// template with no referent. Without the parameter, the acts template takes
    			// lotReferent instead.
    			if (this.fireParamExist("parapheurType")) {
    				// HELIOS ou ACTE ?
    				String parType = (String) this.fireGetParam("parapheurType");
    				AppletAWS.println("\nParamètre \"parapheurType\" = "+parType+"\n");
    				if (parType.equals(ChargementParapheurJApplet.PARAPHEUR_TYPE_ACTE)) {
    					tplName = "legalite.actes.html";
    	    			values.put("__lotReferent__", _marcheRef);
    				} else {
    					tplName = "legalite.helios.html";
    				}
    			} else {
	    			tplName = "legalite.actes.html";
	    			values.put("__lotReferent__", _lotReferent);
    			}
    		}
    			
    		// An applet name that matches no flag leaves tplName empty, and the pane is cleared
    		// instead of loading a template.
    		if(!tplName.isEmpty()) {
	    		Template tpl = new Template("html", getClass().getName(), tplName);
	    		tpl.replaceVars(values);
	    		
	    		this.jEPContent.setText(tpl.getContent());
    		} else {
    			this.jEPContent.setText("");
    		}
    		
    	} else {
    		throw new NullPointerException("Paramètre \"applet\" non défini");
    	}
    }
    
}
