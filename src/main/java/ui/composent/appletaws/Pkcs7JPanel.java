/*
 * Swing panel that shows signature check results for a list of files in an HTML console, then
 * hands control back to a signing menu. run() sets a wait cursor and starts a Pkcs7SwingWorker
 * over the toExec threads. While it runs, addRapport collects Rapport objects into rapportExec,
 * the erreurdetecte overloads collect Erreur objects into erreurs, and the print methods append
 * colored HTML fragments to the console. onFinish() restores the cursor, hides the progress
 * widgets and enables the Rapport and Terminer buttons, which the constructor disabled. Annuler
 * only raises the public stop flag; Terminer reads and removes the list_fichier parameter and
 * switches to a SignMenuJPanel built from it.
 */
package ui.composent.appletaws;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.Images;
import mellemex.Rapport;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;

import java.awt.Color;
import java.awt.Cursor;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.RapportJFrame;
import ui.composent.swingworker.Pkcs7SwingWorker;
import ui.signature.SignMenuJPanel;

public class Pkcs7JPanel extends ContentAppletAWSJPanel implements Runnable, ExecThreadListener, TextAreaListener{
	/**
	 * Reports received through addRapport, in arrival order; the Rapport button passes this same
	 * list to a RapportJFrame.
	 */
	protected ArrayList<Rapport> rapportExec = new ArrayList<Rapport>();
	
	/**
	 * Threads handed to the Pkcs7SwingWorker when run() starts it; this class only passes the list
	 * on.
	 */
	protected ArrayList<Thread> toExec = new ArrayList<Thread>();
	protected Pkcs7SwingWorker processSW;
	/**
	 * Every Erreur reported through either erreurdetecte overload, appended in the order received.
	 */
	public ArrayList<Erreur> erreurs = new ArrayList<Erreur>();
	public boolean continuOnErreurs = true;
	/**
	 * Set to true by the Annuler button; nothing in this class resets it.
	 */
	public boolean stop = false;
	/**
	 * HTML view that print() rewrites as a whole on each message.
	 */
	protected JEditorPane console;
	protected javax.swing.JButton jButtonAnnuler;
    protected javax.swing.JButton jButtonEnd;
    protected javax.swing.JButton jButtonRapport;
    protected javax.swing.JLabel jLabel1;
    public javax.swing.JProgressBar jProgressBar;
    private javax.swing.JScrollPane jScrollPane1;
    
	public Pkcs7JPanel(AppletAWS_Listener AppletListener){
		super(AppletListener);
		initComponents();
		ParserDelegator  pdg=new ParserDelegator(); 
		this.setBackground(Color.WHITE);
		
		// Both buttons stay disabled until onFinish() enables them.
		jButtonEnd.setEnabled(false);
		jButtonRapport.setEnabled(false);
		console.setText("");	
	}
	
	@Override
	public void addRapport(Rapport rapport) {
		rapportExec.add(rapport);
	}
	
	/**
	 * The text goes to the AppletAWS log with a newline and to the console with a <br/> tag; it is
	 * not escaped, so any markup in it is rendered.
	 */
	public void printText(String text) {
		AppletAWS.println(text+"\n");
		this.print(text+"<br/>");
	}

	/**
	 * Met en forme la première chaine (infos de signature)
	 */
	public void printInfos(String text) {
		// Only the whole string is trimmed, so a space after a comma stays in the next key: in
		// "O=Org, CN=Holder" the second key is " CN" and is skipped.
		text = text.trim();
		AppletAWS.println(text+"\n");
		String[] infosTab;
		String[] info;
		String parseText = null;
		
		infosTab=text.split(",");
		
		parseText = "<span style=\"color:blue;\">Signature effectuée par : <ul style=\"list-style : none;\">";
		
		for( int i=0; i < infosTab.length ; i++){
			// The limit of 2 splits on the first = only, so a value containing = signs stays
			// whole; a part with no = gives a one-element array, and if that lone key is O, CN, L
			// or VALIDITE, reading info[1] throws ArrayIndexOutOfBoundsException.
			info = infosTab[i].split("=",2);
			// Keys other than O, CN, L and VALIDITE add nothing; for "O=Org,CN=Holder,X=1" the
			// list gets Organisation = Org and then Détenteur = Holder, in input order.
			if(info[0].contentEquals("O")){
				parseText += "<li>Organisation = " + escapeHtml(info[1]) + "</li>";
			}
			
			if(info[0].contentEquals("CN")){
				parseText += "<li>Détenteur = " + escapeHtml(info[1]) + "</li>";
			}
			
			if(info[0].contentEquals("L")){
				parseText += "<li>Localisation = " + escapeHtml(info[1]) + "</li>";
			}
			
			if(info[0].contentEquals("VALIDITE")){
				parseText += "<li>" + escapeHtml(info[1]) + "</li>";
			}
		}
		
		parseText += "</ul></span>";

		this.print(parseText);
		
	}
	
	/**
	 * Replaces only &, <, >, " and ' and copies every other character as is: "A&B <x>" becomes
	 * "A&amp;B &lt;x&gt;".
	 */
	private static String escapeHtml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Met en forme le message de succès (en vert)
	 */
	public void printSuccess(String text) {
		AppletAWS.println(text+"\n");
		String parseText = null;
		
		parseText = "<span style=\"color:green;\">" + text + "</span><br/><br/>";

		this.print(parseText);
	}

	/**
	 * Met en forme le message d'erreur (en rouge)
	 */
	public void printErrors(String text) {
		AppletAWS.println(text+"\n");
		String parseText = null;
		
		parseText = "<span style=\"color:red;\">" + text + "</span><br/><br/>";

		this.print(parseText);
	}
	
	/**
	 * Met en forme le message d'avertissement (en orange)
	 */
	public void printWarnings(String text) {
		AppletAWS.println(text+"\n");
		String parseText = null;
		
		parseText = "<span style=\"color:rgb(255,168,0);\">" + text + "</span><br/><br/>";

		this.print(parseText);
	}
	
	public void printStatus(String text, int status, String type) {
		AppletAWS.println("\nInformations à afficher sur la signature :");
		AppletAWS.println("	- fichier : " + text);
		AppletAWS.println("	- status : " + status);
		AppletAWS.println("	- type : " + type+"\n");
		Images img = null;
		String msg ="";
		/**
		 * Selection de l'image et du message suivant le status de la signature
		 */
		String infos = type+"¤"+text;
	    switch (status) {
	         // Each case picks an icon and a message; SIGN_UNKNOWN alone reads its message with
	         // getLang and does not use infos.
	         case Constantes.NO_SIGN: img = new Images("error.png");
	         				msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.nonSigne", infos);
	                 		break;
	         case Constantes.SIGN_VALID: img = new Images("accept.png");
	                 		msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.valide", infos);
	                 		break;
	         case Constantes.SIGN_INVALID: img = new Images("exclamation.png");
	         				msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.invalid", infos);
	                 		break;
	         case Constantes.SIGN_INVALID_UNKNOWNAC: img = new Images("exclamation.png");
	         				msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.unknownAC", infos);
	                 		break;
	         case Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF: img = new Images("exclamation.png");
	         				msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.autoSigned", infos);
	         				break;
	         case Constantes.SIGN_INVALID_CERTIFEXPRIRE: img = new Images("exclamation.png");
	         				msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.expire", infos);
	         				break;
	         case Constantes.SIGN_INVALID_CERTIFPRIS: img = new Images("exclamation.png");
	         				msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.pris", infos);
	         				break;
	         case Constantes.SIGN_INVALID_CERTIFINVALIDE: img = new Images("exclamation.png");
	         				msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.invalid.cert", infos);
	         				break;
	         case Constantes.SIGN_INVALID_CERTIFAWS: img = new Images("exclamation.png");
	         				msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.cert.aws", infos);
	         				break;
	         case Constantes.SIGN_INVALID_ALTEREDDATA: img = new Images("exclamation.png");
	         				msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.invalid.alteredData", infos);
	         				break;
	         case Constantes.SIGN_UNKNOWN: 	img = new Images("error.png");
	                 		msg = AppletAWS.getLang("signature.unknown");
	                 		break;
	         case Constantes.XML_INVALID_PARSER: img = new Images("xml.png");
	 						msg = Divers.replaceInConfigOrLangVar("lang", "parser.xml.error", infos);
	 						break;
	         // A status not listed here leaves img null, so img.getUrl() below throws
	         // NullPointerException.
	         default: break;
	    }

	    // The same message fills both the alt attribute and the visible span next to the icon.
	    msg = "<img src=\""+ img.getUrl() +"\" alt=\""+ msg +"\">&nbsp;&nbsp;-&nbsp;<span style=\"font:arial;font-weight:normal;\">" + msg + "</span><br />";
	    this.print(msg);
	}
	
	public void run(){
		// The wait cursor set here stays until onFinish() restores the default cursor.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// A new worker is created on each call, and processSW keeps only the latest one.
		processSW = new Pkcs7SwingWorker(this, this.toExec);
		processSW.execute();

	}
	
	public void erreurdetecte(Thread t, Erreur e, boolean continu) {
		// When continu is false, the reporting thread is interrupted first; the error is logged
		// and stored either way.
		if(!continu){
			t.interrupt();
		}
		AppletAWS.println("Erreur détectée : " + e, true);
		erreurs.add(e);
	}

	@Override
	public void erreurdetecte(Thread t, Erreur[] listErreurs, boolean continu) {
		if(!continu){
			t.interrupt();
		}
		// Errors are logged and appended one by one in array order; with an empty array, only the
		// interrupt can take effect.
		for(int i=0;i<listErreurs.length;i++){
			AppletAWS.println("Erreur détectée : " + listErreurs[i], true);
			erreurs.add(listErreurs[i]);
		}
	}
	
	public void onFinish() {
		jButtonEnd.setEnabled(true);
		jButtonRapport.setEnabled(true);
		jButtonAnnuler.setEnabled(false);
		// The bar is filled to 100 of 100 before being hidden along with the label.
		this.jProgressBar.setMaximum(100);
		this.jProgressBar.setValue(100);
		this.jProgressBar.setVisible(false);
		this.jLabel1.setVisible(false);
		this.repaint();
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	protected void print(String parsedText){
		// Editing is switched on for the read and off again after it, including when read fails,
		// since the catch does not rethrow.
		console.setEditable(true);
		String content = console.getText();
		// Cuts the last 18 characters, the length of the closing tags, so the new fragment lands
		// before them; this assumes the current text ends with exactly that suffix, and text
		// shorter than 18 characters makes substring throw StringIndexOutOfBoundsException.
		String debut = content.substring(0,content.length()-"</p></body></html>".length());
		// Reading the full string back replaces the whole document, so each message re-parses
		// everything printed so far.
		StringReader buff=new StringReader(debut+parsedText+"</p></body></html>");
		try { 
			console.read(buff,"text/html"); 
		} catch (Exception e) { 
			// Read failures are only printed and are not passed to the caller.
			Divers.printStackTrace(e);
		} 
		console.setEditable(false);
	}
	/**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jProgressBar = new javax.swing.JProgressBar();
        jButtonAnnuler = new javax.swing.JButton();
        jButtonEnd = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        console = new javax.swing.JEditorPane();
        jButtonRapport = new javax.swing.JButton();


        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText(AppletAWS.getI18n("signjpanel.label")); 

        jButtonAnnuler.setText("Annuler");
        jButtonAnnuler.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnnulerActionPerformed(evt);
            }
        });


        // print() reads the text back as text/html, which matches this content type.
        console.setContentType("text/html");
		console.setEditable(false);


        jScrollPane1.setViewportView(console);

        jButtonRapport.setText("Rapport");
        jButtonRapport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRapportActionPerformed(evt);
            }
        });

        jButtonEnd.setText("Terminer");
        jButtonEnd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEndActionPerformed(evt);
            }
        });

        // Vertically, the label, progress bar, scrolling console and a row of the three buttons
        // stack in that order; horizontally, each stretches from a preferred width of 380, and a
        // gap with a preferred size of 159 pushes Rapport and Terminer to the right of Annuler.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addComponent(jProgressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonAnnuler)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 159, Short.MAX_VALUE)
                        .addComponent(jButtonRapport)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonEnd)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonEnd)
                    .addComponent(jButtonAnnuler)
                    .addComponent(jButtonRapport))
                .addContainerGap())
        );
    }

    private void jButtonAnnulerActionPerformed(java.awt.event.ActionEvent evt) {
    	// Only raises the flag; nothing here stops the worker or its threads, and the button stays
    	// enabled until onFinish().
    	this.stop=true;
    }

    private void jButtonRapportActionPerformed(java.awt.event.ActionEvent evt) {
    	RapportJFrame rapport = new RapportJFrame(this.rapportExec);
    	rapport.setVisible(true);
    }

    private void jButtonEndActionPerformed(java.awt.event.ActionEvent evt) {
    	@SuppressWarnings("unchecked")
		ArrayList<File> file = (ArrayList<File>) fireGetParam("list_fichier");
    	fireRemoveParam("list_fichier");
		SignMenuJPanel erreur = new SignMenuJPanel(appletListener, file);
		try {
			
			// Any Throwable from switching panels is only printed and not rethrown.
			fireChangePanel(erreur);
		} catch (Throwable e) {
			Divers.printStackTrace(e);
		}
    }
}
