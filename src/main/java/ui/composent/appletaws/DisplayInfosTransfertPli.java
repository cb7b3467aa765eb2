/*
 * Shows an error report as read-only HTML, with a button to save a backup copy and a button to
 * print the report. One constructor renders HTML passed in by the caller, styled with CSS rules
 * added to the document. The other builds a short report whose support address depends on which
 * applet is running. The "application" parameter decides which buttons show.
 * jButtonSuivantActionPerformed turns the stored transfer statuses and errors into plain text and
 * posts them, with the log file, to the error URL. It counts the send as a success when the server
 * reply contains "OK".
 */
package ui.composent.appletaws;

import aws.utils.URLComposer;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.reseau.ClientHttpRequest;
import mellemex.transfert.http.TransfertHttpStatus;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.ParserDelegator;

/**
 *
 * Le rapport contiendra toutes les erreurs

 */

public class DisplayInfosTransfertPli extends ContentAppletAWSJPanel {

	private static final long serialVersionUID = -5437766058635769544L;
	/** Status du transfert. */
	private TransfertHttpStatus[] _list;
	/** Liste des exceptions exception. */
	private ArrayList<Erreur> _listErreurs;
	/** Html */
	private String _html;
	/**
	 * Creates new form DisplayInfosTransfertPli
	 * @param appletListener reference
	 *
	 */
	public DisplayInfosTransfertPli(AppletAWS_Listener appletListener, String html) {
		super(appletListener);
		initComponents();
		HTMLEditorKit kit;
		Document doc;
		ParserDelegator pd = new ParserDelegator();
		setBackground(Color.WHITE);
		// The caller's HTML is kept as given, before the editor kit parses it.
		_html = html;

		// The document has its own style sheet, linked to the one shared by every HTMLEditorKit.
		// The rules below are added to the document's sheet only, so other HTML panes keep their
		// styles.
		kit = new HTMLEditorKit();
		// The default document of an HTMLEditorKit is an HTMLDocument, so the cast on the next
		// line holds.
		doc = kit.createDefaultDocument();
		StyleSheet styleSheet = ((HTMLDocument) doc).getStyleSheet();
		// Regles css injectee dans le document html
		styleSheet.addRule( "body{ font-family:arial; font-size:10px; }");
		// The resumeAvis class gives a bordered grey centred block; rougeFonce colours text red.
		styleSheet.addRule( ".resumeAvis { border: 1px solid black ; margin-top: 18px;background-color:#EEEBEB;text-align:center}");
		styleSheet.addRule( "span{ font-family:arial ; font-weight:bold }");
		styleSheet.addRule( ".rougeFonce {color:red ;  }");

		// setEditorKit installs a fresh default document from the kit, so the document carrying
		// the rules is set after it. The text therefore has to be set after both calls.
		jEditorPane1.setEditorKit(kit);
		jEditorPane1.setDocument(doc);
		jScrollPane1.setViewportView(jEditorPane1);
		// Parsed as HTML by the kit installed above into the document set above. If it were set
		// before setEditorKit, the text would be lost when the document is replaced.
		jEditorPane1.setText(_html);


	}

	/**
	 * Builds a report from a fixed title, an empty list and a localized disclaimer, without the
	 * extra style rules of the other constructor.
	 */
	public DisplayInfosTransfertPli(AppletAWS_Listener appletListener) {
		super(appletListener);
		initComponents();
		ParserDelegator pd = new ParserDelegator();
		setBackground(Color.white);

		_html = "<html><h1>Rapport d'erreurs</h1><div><ul>";
		// The "applet" parameter must not be null, because equals is called on it just below.
		String appletName = (String) fireGetParam("applet");
		String emailSupport = AppletAWS.getConfig("email.support.acheteurs");
		// The buyers' support address is the default; it changes to the companies' address only
		// when the applet name equals the localized name of the company deposit applet.
		if (appletName.equals(AppletAWS.getLang("applet.entreprise.depot.name"))) {
			emailSupport = AppletAWS.getConfig("email.support.entreprises");
		}
		// The support address chosen above is passed in to fill the localized disclaimer text.
		String disclaimer = Divers.replaceInConfigOrLangVar("lang", "erreurs.rapport.disclaimer", emailSupport);
		_html += "</ul><p>"+disclaimer+"</p></div></html>";
		// initComponents already set this content type; setting it again before setText makes sure
		// the string is parsed as HTML.
		jEditorPane1.setContentType("text/html");
		jEditorPane1.setText(_html);
	}
	/**
	 * Copies the file held in the "copie_sauvegarde" parameter to a place the user picks. The wait
	 * cursor stays on for the whole operation, and the default cursor comes back after success,
	 * error or cancel.
	 */
	private void jButtonSauvActionPerformed(java.awt.event.ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // choisir le repertoire de sauvegarde
        
        final JFileChooser saver = new JFileChooser();
        // Proposes a name built from the IDE and IDM parameters; for example IDE "12" and IDM "34"
        // give "12_34_copiesauvegarde.zip". A null parameter is concatenated as the text "null".
        saver.setSelectedFile(new File((String) fireGetParam("IDE")+"_"+(String) fireGetParam("IDM")+"_copiesauvegarde.zip"));
        AppletAWS.println("\nCopie de sauvegarde : ");
        int returnVal = saver.showSaveDialog(this);


        // Cancel or close leaves the method with only the cursor reset.
        if (returnVal ==  JFileChooser.APPROVE_OPTION) {

            File fileSave = saver.getSelectedFile();
            Thread t;

            try {
                // Divers.copyFile hands back a thread, which has to be started here.
                t = Divers.copyFile((File) fireGetParam("copie_sauvegarde"), fileSave);
                t.start();

                // Polls every millisecond until the copy thread ends, so the caller is blocked for
                // the whole copy. The success log line therefore comes only after the copy is
                // complete.
                while (t.isAlive()) {
                    Thread.sleep(1);
                }  
                
                AppletAWS.println("Sauvegarde : " + fileSave.getPath());            
            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, "Erreur lors de la sauvegarde du depot", "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    }                                               


    /**
     * Runs from the constructors after super(), when the field initializers have already created
     * btnSauvergarde and btnImprimer. The fireGetParam calls here therefore need the listener that
     * super() received.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jEditorPane1 = new JEditorPane();
        jButtonSauv = new JButton();
        jButtonSauv.setSize(new Dimension(150, 27));

        setMaximumSize(new Dimension(780, 400));
        setMinimumSize(new Dimension(0, 0));
        setPreferredSize(new Dimension(600, 300));
        
        jScrollPane1.setBorder(null);

        jEditorPane1.setEditable(false);
        jEditorPane1.setBorder(null);
        jEditorPane1.setContentType("text/html");
        jScrollPane1.setViewportView(jEditorPane1);

        jButtonSauv.setText(AppletAWS.getLang("rapportcryptage.bouton.sauvegarde"));
        jButtonSauv.setMaximumSize(new Dimension(150, 27));
        jButtonSauv.setMinimumSize(new Dimension(125, 27));
        jButtonSauv.setPreferredSize(new Dimension(150, 27));
        jButtonSauv.setToolTipText(AppletAWS.getLang("rapportcryptage.bouton.sauvegarde.tooltip"));
        jButtonSauv.setSize(150, 27);
        
        // Save starts hidden and shows only for application "depot"; print is hidden for "import"
        // and "ouverture". A null application leaves save hidden and print visible.
        btnSauvergarde.setVisible(false);
        if((String) fireGetParam("application")!=null&&((String) fireGetParam("application")).equals("depot"))
        	btnSauvergarde.setVisible(true);
        if((String) fireGetParam("application")!=null&&((String) fireGetParam("application")).equals("import"))
        	btnImprimer.setVisible(false);
        if((String) fireGetParam("application")!=null&&((String) fireGetParam("application")).equals("ouverture"))
        	btnImprimer.setVisible(false);
        btnSauvergarde.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSauvActionPerformed(evt);
            }
        });
        
        // Printing uses JTextComponent.print(), which opens the print dialog. A PrinterException
        // is only printed to the error stream, so the user sees no message.
        btnImprimer.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		try {
					printPli(e);
				} catch (PrinterException e1) {
					e1.printStackTrace();
				}
        		
        	}
        	private void printPli(ActionEvent e) throws PrinterException {
                jEditorPane1.print();
        	}

        });
        // The scroll pane takes all the free width; the two buttons sit in a right-aligned row
        // beneath it.
        GroupLayout layout = new GroupLayout(this);
        layout.setHorizontalGroup(
        	layout.createParallelGroup(Alignment.LEADING)
        		.addGroup(layout.createSequentialGroup()
        			.addContainerGap()
        			.addGroup(layout.createParallelGroup(Alignment.TRAILING)
        				.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
        				.addGroup(layout.createSequentialGroup()
        					.addComponent(btnSauvergarde)
        					.addPreferredGap(ComponentPlacement.RELATED)
        					.addComponent(btnImprimer, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)))
        			.addContainerGap())
        );
        // The scroll pane grows vertically from 247 pixels, and the buttons share a baseline 8
        // pixels above the bottom edge.
        layout.setVerticalGroup(
        	layout.createParallelGroup(Alignment.LEADING)
        		.addGroup(layout.createSequentialGroup()
        			.addContainerGap()
        			.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
        			.addPreferredGap(ComponentPlacement.UNRELATED)
        			.addGroup(layout.createParallelGroup(Alignment.BASELINE)
        				.addComponent(btnSauvergarde)
        				.addComponent(btnImprimer))
        			.addGap(8))
        );
        setLayout(layout);
        
    }


	/**
	 * Builds a plain-text digest of _list and _listErreurs, skipping either one when null, and
	 * posts it to the server. Every failure, including a reply without "OK", ends in the same
	 * failure dialog.
	 */
	private void jButtonSuivantActionPerformed(ActionEvent evt) {

		AppletAWS.println("\n\nEnvoie du rapport d'erreur - "+new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(((GregorianCalendar)GregorianCalendar.getInstance()).getTime()));
		String leserreurs = "";

		if (_list != null){

			leserreurs += "Erreurs de transfert : \n";
			for (int i = 0; i < _list.length; i++) {
				// Each status adds one tab-indented line with the file name, the status and the
				// message.
				leserreurs += "\tFichier : " + _list[i].getFichier().getName() + " - Status : " + _list[i].getStatus() + " " + _list[i].getMessage() + "\n";
			}

		}
		if (_listErreurs != null){
			leserreurs += "Erreurs lors de l'execution : \n";

			for (Erreur er : _listErreurs) {
				// Each Erreur must carry a non-null exception, whose message is logged and whose
				// stack frames are added below it, one per line, each marked with "#".
				leserreurs += "\tErreur : " + er.getMessage()+ "\n\t- Exception : "+ er.getException().getMessage();
				// print de la stacktrace
				StackTraceElement[] stacktrace = er.getException().getStackTrace();
				for(int j = 0; j < stacktrace.length; j ++) {
					leserreurs += "\n\t\t#"+stacktrace[j].toString();
				}
				leserreurs += "\n";

			}
		}


		try {

			// envois des infos au serveur
			URLComposer composer = new URLComposer(AppletAWS.server, "url.erreur");
        	// The target address comes from the "url.erreur" entry composed against
        	// AppletAWS.server.
        	URL url = new URL(composer.getUrl());

			ClientHttpRequest httpReq = new ClientHttpRequest(url.openConnection());

			httpReq.setParameter("Applet", (String) fireGetParam("applet"));
			httpReq.setParameter("Serveur", AppletAWS.server);
			httpReq.setParameter("IDM", (String) fireGetParam("IDM"));
			httpReq.setParameter("Erreurs", leserreurs);
			httpReq.setParameter("Params", fireParams());
			httpReq.setParameter("Rapport", "Voir fichier log joint");

			// selection du fichier a envoyer au serveur
			// si le fichier est trop gros
			try {
				// The log file is attached under its own name as a stream. Every failure is
				// rewrapped as a plain Exception with a readable message, including an
				// OutOfMemoryError on a large file and any other Throwable, so that the outer
				// catch handles it.
				httpReq.setParameter("Fichier", AppletAWS.getLogFile().getName(), new FileInputStream(AppletAWS.getLogFile()));
			}
			catch(FileNotFoundException e) {
				throw new Exception("Erreur d'accès au fichier "+AppletAWS.getLogFile().getAbsolutePath());
			}
			catch(IOException e) {
				throw new Exception("Exception IO : "+e.getMessage());
			}
			catch(OutOfMemoryError e) {
				throw new Exception("La taille du fichier \""+AppletAWS.getLogFile().getAbsolutePath() + "\" est trop importante.");
			}
			catch(Throwable e) {
				throw new Exception("Exception :"+e.getMessage());
			}
			// requete au serveur
			InputStream in = httpReq.post();
			// Recuperation de la sortie de l'appel
			InputStreamReader streamReader = new InputStreamReader(in);
			BufferedReader buffer = new BufferedReader(streamReader);
			String line="";
			StringWriter writer = new StringWriter();

			// Reply lines are joined without separators, so a two-line reply "A" and "B" becomes
			// "AB".
			while((line = buffer.readLine()) != null)
			{
				writer.write(line);

			}
			in.close();
			buffer.close();
			writer.close();
			line = writer.toString();
			AppletAWS.print("Response = "+new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(((GregorianCalendar)GregorianCalendar.getInstance()).getTime())+" - "+line);

			// Success means "OK" appears anywhere in the joined reply; for example "STATUS_OK"
			// also passes. A failure is thrown so that the catch below shows the error dialog.
			if(line.indexOf("OK") == -1) {
				throw new Exception(AppletAWS.getLang("erreurs.rapport.envois.failed"));
			}
			else {

				JOptionPane.showMessageDialog(this, AppletAWS.getLang("erreurs.rapport.envois.success"), "Rapport d'erreur", JOptionPane.INFORMATION_MESSAGE);
			}

		} 
		catch (Exception e1) {
			Divers.printStackTrace(e1);

			JOptionPane.showMessageDialog(this, AppletAWS.getLang("erreurs.rapport.envois.failed"), "Rapport d'erreur", JOptionPane.ERROR_MESSAGE);
		}   
	}

	/**
	 * Field initializers run before initComponents is called, so this button and btnImprimer
	 * already exist when their visibility and listeners are set.
	 */
	JButton btnSauvergarde = new JButton(AppletAWS.getLang("rapportcryptage.bouton.sauvegarde"));
    private JEditorPane jEditorPane1;
    private JScrollPane jScrollPane1;
    private JButton jButtonSauv;
    JButton btnImprimer = new JButton("IMPRIMER");
}
