/*
 * Shows a list of errors as HTML and then either sends an error report to the server or closes the
 * dialog, depending on which errors are present. The constructor builds the HTML once from the
 * error list and sets the button label from _isErreurCanTriggerRapport. The button handler runs
 * the same check again, so the action always matches the label. To send a report, it joins
 * transfer statuses and execution errors with their stack traces into one text. It posts that text
 * with the dialog parameters and the log file attached, and treats any reply containing "OK" as
 * success.
 */
package ui.composent.dialogaws;

import aws.utils.URLComposer;

import mellemex.Erreur;
import mellemex.exception.HttpException;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.DialogAWSListener;
import mellemex.outil.Divers;
import mellemex.reseau.ClientHttpRequest;
import mellemex.transfert.http.TransfertHttpStatus;

import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import ui.composent.appletaws.AppletAWS;

/**
 * Panel affichant les erreurs et permettant l'envoi d'un rapport d'erreur
 * 
 */
public class RapportErreurJPanel extends ContentDialogJPanel {

	/**
	 * Transfer statuses written first in the report text; the report loop skips them when this is
	 * null.
	 */
	private TransfertHttpStatus[] _list;
	/**
	 * Errors shown and reported; the constructor and _isErreurCanTriggerRapport iterate it without
	 * a null check, so it must not be null.
	 */
	private ArrayList<Erreur> _listErreurs;

	/**
	 * HTML built once in the constructor and shown read-only in the editor pane.
	 */
	private String _html;

	private JButton jButtonSuivant;
	private JEditorPane jEditorPane1;
	private JScrollPane jScrollPane1;

	public RapportErreurJPanel(
			final DialogAWSListener jDialogAWSListener,
			final AppletAWS_Listener appletListener, final 
			ArrayList<Erreur> lesErreurs) {
		super(jDialogAWSListener, appletListener);
		this._listErreurs = lesErreurs;
		// Must run before the loop below, because jEditorPane1 and jButtonSuivant are created
		// there and used right after.
		initComponents();
		setBackground(Color.white);
		_html = "<html><body><h1>Rapport d'erreurs</h1><div><ul>";
		for (final Erreur err : _listErreurs) {
			final Exception errException = err.getException();
			_html += "<li>" + err.getMessage();
			// Only HTTP exceptions add their own message as a nested item; for any other
			// exception, including null, only the error's message is shown.
			if (errException instanceof HttpException) {
				_html += "<ul><li>" + errException.getMessage() + "</li></ul>";
			}
			_html += "</li>";
			AppletAWS.println(err.toString());
		}
		_html += "</ul><p>"+AppletAWS.getLang("erreurs.rapport.signatures")+"</p></div></body></html>";
		jEditorPane1.setText(_html);

		// Replaces the "close" label set in initComponents with "next" when at least one error
		// justifies a report.
		if (_isErreurCanTriggerRapport()) {
			this.jButtonSuivant.setText(AppletAWS.getLang("rapporttransfert.bouton.suivant"));

		} else {
			this.jButtonSuivant.setText(AppletAWS.getLang("erreurs.rapport.fermer"));
		}

	}

	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		jEditorPane1 = new JEditorPane();
		jButtonSuivant = new JButton();

		// The preferred size of 600x300 is what a dialog packing this panel will use; 780x400 is
		// the upper bound.
		setMaximumSize(new Dimension(780, 400));
		setMinimumSize(new Dimension(0, 0));
		setPreferredSize(new Dimension(600, 300));

		jScrollPane1.setBorder(null);

		jEditorPane1.setEditable(false);
		jEditorPane1.setBorder(null);
		// HTML content type makes the pane render _html instead of showing its tags.
		jEditorPane1.setContentType("text/html");
		jScrollPane1.setViewportView(jEditorPane1);

		jButtonSuivant.setText(AppletAWS.getLang("erreurs.rapport.fermer"));
		jButtonSuivant
		.setToolTipText(AppletAWS.getLang("rapporttransfert.bouton.suivant.tooltip"));
		jButtonSuivant.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				jButtonSuivantActionPerformed(evt);
			}
		});

		final GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.LEADING)
										.addComponent(
												jScrollPane1,
												GroupLayout.Alignment.TRAILING,
												GroupLayout.DEFAULT_SIZE, 580,
												Short.MAX_VALUE)
												.addComponent(jButtonSuivant,
														GroupLayout.Alignment.TRAILING))
														.addContainerGap()));
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE).addGap(6, 6, 6).addComponent(jButtonSuivant).addContainerGap()));
	}

	private void jButtonSuivantActionPerformed(final ActionEvent evt) {
		// Same test as in the constructor, so a "close" button closes and a "next" button sends
		// the report.
		if (_isErreurCanTriggerRapport()) {
			final SimpleDateFormat formater = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

			final GregorianCalendar currentTime = (GregorianCalendar) GregorianCalendar.getInstance();

			AppletAWS.println("\n\nEnvoie du rapport d'erreur"+" - " + formater.format(currentTime.getTime()));
			// http with POST method

			String leserreurs = "";
			if (_list != null) {
				leserreurs += "Erreurs de transfert : \n";
				for (int i = 0; i < _list.length; i++) {
					// One line per transfer status: file name, status code and message.
					leserreurs += "\tFichier : " + _list[i].getFichier().getName()+ " - Status : " + _list[i].getStatus() + " " + _list[i].getMessage() + "\n";
				}
			}
			if (_listErreurs != null) {
				leserreurs += "Erreurs lors de l'execution : \n";
				for (final Erreur er : _listErreurs) {
					// Unlike the constructor, this reads getException() on every error, so each
					// error must carry an exception here; each stack frame follows on its own line
					// prefixed with "#".
					leserreurs += "\tErreur : " + er.getMessage() + "\n\t- Exception : " + er.getException().getMessage();
					final StackTraceElement[] stacktrace = er.getException().getStackTrace();
					for (int j = 0; j < stacktrace.length; j++) {
						leserreurs += "\n\t\t#" + stacktrace[j].toString();
					}
					leserreurs += "\n";
				}
			}
			try {
				// The report address comes from the server setting and the "url.erreur" key.
				final URLComposer composer = new URLComposer(AppletAWS.server,"url.erreur");

				final URL url = new URL(composer.getUrl());

				final ClientHttpRequest httpReq = new ClientHttpRequest(url.openConnection());
				// Applet name, server and IDM are fetched from the dialog listener at send time.
				httpReq.setParameter("Applet", (String) fireGetParam("applet"));
				httpReq.setParameter("Serveur", (String) fireGetParam("Serveur"));
				httpReq.setParameter("IDM", (String) fireGetParam("IDM"));
				httpReq.setParameter("Erreurs", leserreurs);
				httpReq.setParameter("Params", fireParams());
				httpReq.setParameter("Rapport", "Voir fichier log joint");

				try {
					// Any failure while attaching the log file, even running out of memory, is
					// rethrown as a plain Exception so that the outer catch shows the failure
					// dialog and nothing is posted.
					httpReq.setParameter("Fichier", AppletAWS.getLogFile().getName(), new FileInputStream(AppletAWS.getLogFile()));
				} catch (final FileNotFoundException e1) {
					throw new Exception("Erreur d'acc\u00e8s au fichier "+AppletAWS.getLogFile().getAbsolutePath());
				} catch (final IOException e1) {
					throw new Exception("Exception IO : " + e1.getMessage());
				} catch (final OutOfMemoryError e1) {
					throw new Exception("La taille du fichier \""+AppletAWS.getLogFile().getAbsolutePath()+"\" est trop importante.");
				} catch (final Throwable e1) {
					throw new Exception("Exception :" + e1.getMessage());
				}

				// Lecture du retour
				final InputStream in = httpReq.post();
				final InputStreamReader streamReader = new InputStreamReader(in);
				final BufferedReader buffer = new BufferedReader(streamReader);
				String line = "";
				final StringWriter writer = new StringWriter();
				// Lecture du stream pour writer
				try {
					// readLine drops line breaks, so the reply is concatenated into one line
					// before the "OK" test.
					while ((line = buffer.readLine()) != null) {
						writer.write(line);
					}
				} finally {
					in.close();
					buffer.close();
				}
				writer.close();
				line = writer.toString();
				AppletAWS.print("Response = "
						+ formater.format(((GregorianCalendar) GregorianCalendar.getInstance()).getTime()) + " - "
						+ line);
				// Success only requires "OK" somewhere in the concatenated reply; without it, the
				// outer catch reports failure.
				if (line.indexOf("OK") == -1) {
					throw new Exception(AppletAWS.getLang("erreurs.rapport.envois.failed"));
				}
				JOptionPane.showMessageDialog(this,AppletAWS.getLang("erreurs.rapport.envois.success"),"Rapport d'erreur", JOptionPane.INFORMATION_MESSAGE);


			} catch (final Exception e1) {
				// Every failure above ends here with the same failure message; the panel stays
				// open, so the user can click again.
				Divers.printStackTrace(e1);
				JOptionPane.showMessageDialog(this,AppletAWS.getLang("erreurs.rapport.envois.failed"),"Rapport d'erreur", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// Reached when every error is a signature warning, so there is nothing to report.
			fireClose();
		}
	}

	/**
	 * Returns true at the first error whose message is neither the self-signed nor the unsigned
	 * signature text in the current language. For example, two errors with those two messages give
	 * false; adding a transfer error gives true. An empty list gives false.
	 */
	private boolean _isErreurCanTriggerRapport() {

		for (final Erreur err : _listErreurs) {
			if (!AppletAWS.getLang("signature.erreur.autoSigned").equals(err.getMessage()) && !AppletAWS.getLang("signature.erreur.nonsigne").equals(err.getMessage())) {
				return true;
			}
		}
		return false;

	}
}
