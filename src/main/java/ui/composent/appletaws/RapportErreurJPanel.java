/*
 * Builds a read-only HTML error report panel from either a list of Erreur objects or an array of
 * TransfertHttpStatus, and appends a localized help paragraph and a support address. Both are
 * chosen by matching the "applet" parameter against localized applet names. The transfer-status
 * constructor also clears the shared "listEvents" list, resets each envelope's folder and stores
 * the envelopes back under "enveloppes". The next button turns whichever list was given into plain
 * text and posts it to the error URL as a multipart request, with the applet parameters and the
 * log file. Any response without "OK" counts as a failure. The previous button is visible only for
 * the supplier deposit applet; it resets the envelope folders and switches to
 * SelectorEnveloppeJPanel.
 */
package ui.composent.appletaws;

import aws.utils.URLComposer;

import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.exception.HttpException;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.outil.Evenement;
import mellemex.reseau.ClientHttpRequest;
import mellemex.transfert.http.TransfertHttpStatus;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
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
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.text.html.parser.ParserDelegator;

import ui.entreprise.SelectorEnveloppeJPanel;

/**
 * Panel du rapport d'erreur
 */
public class RapportErreurJPanel extends ContentAppletAWSJPanel
{
	/** Liste des erreurs de transfert */
	private TransfertHttpStatus[] _list;

	/** Notre liste d'erreurs */
	private ArrayList<Erreur> _listErreurs;

	/** L'html a afficher bientot */
	private String _html;

	//Swing
	private JButton jButtonSuivant;
	/**
	 * Read-only editor that renders the report HTML; the content type is set to text/html in
	 * initComponents.
	 */
	private JEditorPane jEditorPane1;
	private JScrollPane jScrollPane1;

	/**
	 * Builds the report from execution errors; _list stays null, so the next button sends only the
	 * "execution" section.
	 */
	public RapportErreurJPanel(AppletAWS_Listener appletListener, ArrayList<Erreur> lesErreurs)
	{
		super(appletListener);
		this._listErreurs = lesErreurs;
		// Must run after super so that fireGetParam can reach the listener, and before
		// jEditorPane1 is used below.
		initComponents();
		ParserDelegator d = new ParserDelegator();
		this.setBackground(Color.white);
		this.jEditorPane1.setFont(new Font("Arial", Font.PLAIN, 12));
		this._html = "<html><h1>Rapport d'erreurs</h1><div><ul>";

		for (Erreur err : this._listErreurs)
		{
			Exception errException = err.getException();
			this._html += "<li>" + err.getMessage();

			// Only HttpException messages are shown as a nested item; other exceptions reach the
			// user only through the log line below.
			if (errException instanceof mellemex.exception.HttpException)
			{
				this._html += "<ul><li>" + errException.getMessage() + "</li></ul>";
			}

			this._html += "</li>";

			// The full Erreur text goes to the applet log, which is the file attached when the
			// report is sent.
			AppletAWS.println(err.toString());
		}

		// The "applet" parameter must be a non-null String, because contains is called on it
		// without a check.
		String appletName = (String) fireGetParam("applet");
		String emailSupport = AppletAWS.getConfig("email.support.acheteurs");

		// Substring match, so any applet name containing the deposit name counts. It switches the
		// address to the supplier support one; every other branch keeps the buyer address.
		if (appletName.contains(AppletAWS.getLang("applet.entreprise.depot.name")))
		{
			emailSupport = AppletAWS.getConfig("email.support.entreprises");
			this._html += Divers.replaceInConfigOrLangVar("lang", "rapport.erreur.fournisseurs", "");
		} else if (appletName.contains(AppletAWS.getLang("applet.acheteur.pli.ouverture.name"))
				|| appletName.contains(AppletAWS.getLang("applet.cert.test.name"))
				|| appletName.contains(AppletAWS.getLang("applet.acheteur.dce.load.name"))
				|| appletName.contains(AppletAWS.getLang("applet.acheteur.archivage.name"))
				|| appletName.contains(AppletAWS.getLang("applet.acheteur.pli.import.name")))
		{
			this._html += Divers.replaceInConfigOrLangVar("lang", "rapport.erreur.acheteurs", "");
		} else if (appletName.contains(AppletAWS.getLang("applet.parapheur.signature.name")))
		{
			this._html += Divers.replaceInConfigOrLangVar("lang", "rapport.erreur.signature_legalite", "");
		}

		// The disclaimer template receives the selected support email as its substitution value.
		this._html += Divers.replaceInConfigOrLangVar("lang", "erreurs.rapport.disclaimer", emailSupport);

		this.jEditorPane1.setText(this._html);
	}

	/**
	 * Builds the report from transfer statuses; _listErreurs stays null, so the next button sends
	 * only the "transfer" section.
	 */
	public RapportErreurJPanel(AppletAWS_Listener appletListener, TransfertHttpStatus[] list)
	{
		super(appletListener);
		this._list = list;
		initComponents();
		ParserDelegator d = new ParserDelegator();
		this.setBackground(Color.white);
		String msg;
		String appletName = (String) fireGetParam("applet");
		this._html = "<html><h1>Rapport d'erreurs</h1><div><ul>";

		// Per-file entries are produced only in the final else branch. For the recognized applets,
		// the page shows the localized paragraph instead of the file list.
		if (appletName.contains(AppletAWS.getLang("applet.entreprise.depot.name")))
		{
			this._html += Divers.replaceInConfigOrLangVar("lang", "rapport.erreur.fournisseurs", "");
		} else if (appletName.contains(AppletAWS.getLang("applet.acheteur.pli.ouverture.name"))
				|| appletName.contains(AppletAWS.getLang("applet.cert.test.name"))
				|| appletName.contains(AppletAWS.getLang("applet.acheteur.dce.load.name"))
				|| appletName.contains(AppletAWS.getLang("applet.acheteur.archivage.name"))
				|| appletName.contains(AppletAWS.getLang("applet.acheteur.pli.import.name")))
		{
			this._html += Divers.replaceInConfigOrLangVar("lang", "rapport.erreur.acheteurs", "");
		} else if (appletName.contains(AppletAWS.getLang("applet.parapheur.signature.name")))
		{
			this._html += Divers.replaceInConfigOrLangVar("lang", "rapport.erreur.signature_legalite", "");
		} else
		{
			for (int i = 0; i < list.length; i++)
			{
				msg = list[i].getMessage();
				this._html += "<li>";
				// Each status must carry a non-null file, because its name is read without a
				// check.
				this._html += "Fichier : " + list[i].getFichier().getName() + " :<br />";

				// A message counts as missing when it is null, empty or the text "null" in any
				// case. For example, "NULL" gives the red no-response label.
				if (msg != null && !msg.isEmpty() && !msg.equalsIgnoreCase("null"))
				{
					this._html += msg;
				} else
				{
					this._html += "<span color=\"red\" >" + AppletAWS.getLang("erreurs.transfert.norespond") + "</span>";
				}

				this._html += "</li>";
			}
		}

		String emailSupport = AppletAWS.getConfig("email.support.acheteurs");

		// Exact equality here, unlike the contains test above: a name that only contains the
		// deposit name gets the supplier paragraph but keeps the buyer address.
		if (appletName.equals(AppletAWS.getLang("applet.entreprise.depot.name")))
		{
			emailSupport = AppletAWS.getConfig("email.support.entreprises");
		}

		msg = Divers.replaceInConfigOrLangVar("lang", "erreurs.rapport.disclaimer", emailSupport);
		this._html += msg;

		this.jEditorPane1.setContentType("text/html");
		this.jEditorPane1.setFont(new Font("Arial", Font.PLAIN, 12));
		this.jEditorPane1.setText(this._html);

		//On nettoie les fichiers créés ...

		ArrayList<Evenement> listEvents = (ArrayList<Evenement>) fireGetParam("listEvents");
		// Empties the list object stored under "listEvents" in place, so any other holder of that
		// object sees it empty too.
		listEvents.clear();
		ArrayList<Enveloppe> listEnvs = (ArrayList<Enveloppe>) fireGetParam("enveloppes");

		for (Enveloppe env : listEnvs)
		{
			try
			{
				System.out.println("delete old file ");
				// Each envelope is reset in its own try, so an Erreur on one envelope does not
				// stop the others.
				env.setDossier(null);
			} catch (Erreur e)
			{
				e.printStackTrace();
			}
		}

		// Stores the same list back so that later panels read the reset envelopes.
		fireAddParam("enveloppes", listEnvs);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jEditorPane1 = new javax.swing.JEditorPane();
        jEditorPane1.setBackground(SystemColor.text);
        jButtonSuivant = new javax.swing.JButton();

        // The panel may grow to 780x400 and prefers 619x259, which matches the 599 scroll width
        // plus container gaps.
        setMaximumSize(new java.awt.Dimension(780, 400));
        setMinimumSize(new java.awt.Dimension(0, 0));
        setPreferredSize(new java.awt.Dimension(619, 259));

        jScrollPane1.setBorder(null);

        jEditorPane1.setEditable(false);
        jEditorPane1.setBorder(null);
        jEditorPane1.setContentType("text/html");
        jScrollPane1.setViewportView(jEditorPane1);

        jButtonSuivant.setText(AppletAWS.getLang("rapporttransfert.bouton.suivant"));
        jButtonSuivant.setToolTipText(AppletAWS.getLang("rapporttransfert.bouton.suivant.tooltip"));
        jButtonSuivant.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSuivantActionPerformed(evt);
            }
        });
        
        // Back button; it is hidden below unless the applet is exactly the supplier deposit
        // applet.
        JButton btnNewButton = new JButton("<< Précédent");
        System.err.println("applet name rapport erreur "+(String) fireGetParam("applet"));
        if(!((String) fireGetParam("applet")).equals(AppletAWS.getLang("applet.entreprise.depot.name"))){
        	btnNewButton.setVisible(false);
        }
        btnNewButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		
                
                // Falls back to the "previous" parameter when "enveloppes" is null. If both are
                // null, the loop fails on a null list.
                ArrayList<Enveloppe> listeEnv  = (fireGetParam("enveloppes")  != null) ?
                    ((ArrayList<Enveloppe>) fireGetParam("enveloppes")) :
                    ((ArrayList<Enveloppe>) fireGetParam("previous"));
                           
                // The try surrounds the whole loop, so the first Erreur skips the remaining
                // envelopes; the constructor handles them one by one.
                try {
  					for (Enveloppe env : listeEnv)
  					{
  					    env.setDossier(null);
  					}
  				} catch (Erreur er) {
  					AppletAWS.println(er);
  				}
                fireAddParam("enveloppes", listeEnv);
        		
				try {
					// Any failure while building or switching to the selector panel is printed,
					// and the report stays displayed.
					RapportErreurJPanel.this.fireChangePanel(new SelectorEnveloppeJPanel(appletListener, 1));
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
        	}
        });
        GroupLayout groupLayout = new GroupLayout(this);
        // Horizontally, the scroll pane spans the full width, and below it in code order the back
        // button sits left while an expandable gap pushes the next button right.
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(Alignment.TRAILING)
                .addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 599, Short.MAX_VALUE)
                        .addGroup(groupLayout.createSequentialGroup()
                            .addComponent(btnNewButton, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED, 360, Short.MAX_VALUE)
                            .addComponent(jButtonSuivant)))
                    .addContainerGap())
        );
        // Vertically, the two buttons share a baseline row above the scroll pane, which takes the
        // remaining height.
        groupLayout.setVerticalGroup(
            groupLayout.createParallelGroup(Alignment.TRAILING)
                .addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
                    .addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(btnNewButton)
                        .addComponent(jButtonSuivant))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 208, Short.MAX_VALUE)
                    .addContainerGap())
        );
        setLayout(groupLayout);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Sends the report to the server and shows a success or failure dialog. Every error path ends
     * in the outer catch.
     */
    private void jButtonSuivantActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSuivantActionPerformed
        AppletAWS.println("\n\nEnvoie du rapport d'erreur - "
            + (new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")).format(((GregorianCalendar) GregorianCalendar.getInstance()).getTime()));

        String leserreurs = "";

        if (this._list != null)
        {
            leserreurs += "Erreurs de transfert : \n";

            for (int i = 0; i < this._list.length; i++)
            {
                // One line per file, for example "\tFichier : a.pdf - Status : 500 Timeout".
                leserreurs += "\tFichier : " + this._list[i].getFichier().getName() + " - Status : "
                    + this._list[i].getStatus() + " " + this._list[i].getMessage() + "\n";
            }
        }

        if (this._listErreurs != null)
        {
            leserreurs += "Erreurs lors de l'execution : \n";

            for (Erreur er : this._listErreurs)
            {
                // The exception message and stack trace are added only when the Erreur carries
                // an exception.
                leserreurs += "\tErreur : " + er.getMessage();
                // The exception message and each stack frame, prefixed with "#", are added only
                // when the Erreur carries an exception.
                if (er.getException() != null)
                {
                    leserreurs += "\n\t- Exception : " + er.getException().getMessage();
                    StackTraceElement[] stacktrace = er.getException().getStackTrace();

                    for (int j = 0; j < stacktrace.length; j++)
                    {
                        leserreurs += "\n\t\t#" + stacktrace[j].toString();
                    }
                }

                leserreurs += "\n";
            }
        }

        try {
            // The target URL is composed from the current server and the "url.erreur"
            // configuration key.
            URLComposer composer = new URLComposer(AppletAWS.server, "url.erreur");
            URL url = new URL(composer.getUrl());
            ClientHttpRequest httpReq = new ClientHttpRequest(url.openConnection());
            httpReq.setParameter("Applet", (String) fireGetParam("applet"));
            httpReq.setParameter("Serveur", AppletAWS.server);
            httpReq.setParameter("IDM", (String) fireGetParam("IDM"));
            httpReq.setParameter("Erreurs", leserreurs);
            // fireParams supplies the applet parameters as one string field of the request.
            httpReq.setParameter("Params", fireParams());
            httpReq.setParameter("Rapport", "Voir fichier log joint");

            // Recuperation du log et ajout au multipart
            try {
                // The log file is attached as a multipart file part named "Fichier".
                httpReq.setParameter("Fichier", AppletAWS.getLogFile().getName(), new FileInputStream(
                    AppletAWS.getLogFile()));
            } catch (FileNotFoundException fnfe) {
                // Each failure while attaching the log, including OutOfMemoryError, is rethrown as
                // a plain Exception, so the outer catch shows the failure dialog.
                throw new Exception("Erreur d'accès au fichier " + AppletAWS.getLogFile().getAbsolutePath());
            } catch (IOException ie) {
                throw new Exception("Exception IO : " + ie.getMessage());
            } catch (OutOfMemoryError oome) {
                throw new Exception("La taille du fichier \"" + AppletAWS.getLogFile().getAbsolutePath()
                    + "\" est trop importante.");
            } catch (Throwable th) {
                throw new Exception("Exception :" + th.getMessage());
            }

            InputStream in = httpReq.post();
            InputStreamReader streamReader = new InputStreamReader(in);
            BufferedReader buffer = new BufferedReader(streamReader);
            String line = "";
            StringWriter writer = new StringWriter();

            try
            {
                // readLine drops line breaks, so the response lines are joined with nothing
                // between them before the "OK" test.
                while ((line = buffer.readLine()) != null)
                {
                    writer.write(line);
                }
            } finally
            {
                // Closing in finally releases the connection stream even when reading fails part
                // way.
                buffer.close();
                in.close();
            }
            writer.close();

            line = writer.toString();

            AppletAWS.print("Response = "
                + (new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")).format(((GregorianCalendar) GregorianCalendar
                    .getInstance()).getTime()) + " - " + line);

            // The response only has to contain "OK" somewhere; otherwise the localized failure
            // message is thrown to the catch below.
            if (line.indexOf("OK") == -1)
            {
                throw new Exception(AppletAWS.getLang("erreurs.rapport.envois.failed"));
            }

            JOptionPane.showMessageDialog(this, AppletAWS.getLang("erreurs.rapport.envois.success"),
                "Rapport d'erreur", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            // The stack trace goes through Divers before the user sees the generic failure dialog.
            Divers.printStackTrace(e);
            JOptionPane.showMessageDialog(this, AppletAWS.getLang("erreurs.rapport.envois.failed"), "Rapport d'erreur",
                JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jButtonSuivantActionPerformed
}
