/*
 * Shows the buyer account's two stored certificates, one for the service and one for the CAO, and
 * lets the user add or replace either. At construction it fetches each set from a URL built from
 * the server, the IDA parameter and a per-type key, and renders the first certificate of each set
 * as HTML. A button press opens a selection dialog with this panel as listener, and the choice
 * arrives through certificatSelected. The chosen certificate must allow data or key encipherment
 * and pass an encrypt/decrypt round trip before a registration task is queued in the static
 * processToExec list. A new thread then runs run(), which hands that list to a SwingWorker.
 * certificatChanged updates the status labels and calls changeValue, which refetches the affected
 * set.
 */
package ui.acheteur;

import aws.utils.URLComposer;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.CertificatChangedListener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.SelectCertifListener;
import mellemex.outil.CryptoOutils;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;

import fonction.certificat.EnregistreCertificatAcheteur;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.text.html.parser.ParserDelegator;

import ui.acheteur.swingworker.CertificatViewerSwingWorker;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.dialog.SelectCertifJDialog;

/**
 * Composant d'affichage des certificats du compte utilisateur.<br>
 * Il permet de changer ou d'ajouter un certificat.
 */
public class CertificatViewerJPanel extends ContentAppletAWSJPanel implements Runnable, ExecThreadListener, SelectCertifListener, CertificatChangedListener
{
	private JButton jButtonCancel;
	
	/**
	 * Visible only when AppletAWS.jwsRunning is true, in place of jButtonCancel; pressing it ends
	 * the whole JVM through System.exit(0).
	 */
	private JButton btClose = new JButton("FERMER L'APPLICATION");
	
	/**
	 * Its label switches between the add and change texts depending on whether the last fetch of
	 * the CAO set returned any certificate; jButtonChargeService works the same way for the
	 * service set.
	 */
	private JButton jButtonChargeCAO;
	private JButton jButtonChargeService;
	private JLabel jLabelCAO;
	private JLabel jLabelChangeCAO;
	private JLabel jLabelChangedService;
	private JLabel jLabelService;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JSeparator jSeparator1;
	private JSeparator jSeparator2;
	/**
	 * Both panes are read-only HTML views whose text is only ever set from formatContent.
	 */
	private JTextPane jTextPaneCAOCertificatInfo;
	private JTextPane jTextPaneServiceCertificatInfo;

	private boolean ending = false;
	/**
	 * Recreated on every run() call, so it refers to the most recent registration worker.
	 */
	private CertificatViewerSwingWorker swingWorker;
	
	
	/**
	 * Certificats de la CAO pouvant être récupérés dans la base.<br>
	 * null si aucun.
	 */
	private Certificats caoCert;
	
	/**
	 * Certificats du service pouvant être récupérés dans la base.<br>
	 * null si aucun.
	 */
	private Certificats serviceCert;
	
	/**
	 * Certificat à enregistrer dans la base de donnée.
	 */
	private Certificats selectedCert = null;
	
	/**
	 * Liste des Thread à traiter pour l'exécution par la SwingWorker.
	 */
    private static ArrayList<Thread> processToExec;
    
    /**
	 *  Nom de l'applet appelant
	 */
	private String _appletName;

	/**
	 * constructeur de la class
	 * On initialise la taille de l'appli, 
	 * puis une tentative de récupération de certificat 
	 * pour l'intervenant / acheteur.
	 * @param appletListener listener de l'applet
	 */
	public CertificatViewerJPanel(AppletAWS_Listener appletListener)
	{
		super(appletListener);
		serviceCert = null;
		caoCert = null;		
		// The applet name read here is compared in changeValue against the registration applet's
		// name to decide whether a missing certificate is reported or ignored.
		_appletName = (String)fireGetParam("applet");
		// The wait cursor stays until the first finally block below restores it.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Components must exist before the fetches below, because their finally blocks set button
		// labels and pane text.
		initComponents();
		
		new ParserDelegator();
		
		try
		{
			URLComposer sitePortalComposer = new URLComposer(AppletAWS.server, "url.cert_SERVICE");
			// The request is the composer URL followed by &IDA= with the IDA applet parameter and
			// &Serveur= with the server; any failure leaves serviceCert null.
			serviceCert = new Certificats(new URL(sitePortalComposer.getUrl()+ "&IDA=" +(String)fireGetParam("IDA") + "&Serveur=" + AppletAWS.server), false);
		}
		catch (Exception e)
		{
			// An UnknownACException is dropped silently; any other failure is logged and shown in
			// an error dialog, and construction goes on to the CAO fetch.
			if (e instanceof mellemex.exception.certificate.UnknownACException)
			{
				
			}
			else
			{
				AppletAWS.println("Erreur détecté : " + e, true);
				JOptionPane.showMessageDialog(this,e.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
			}
		}
		catch (Erreur er)
		{
			if (er.getException() instanceof mellemex.exception.certificate.UnknownACException)
			{
				
			}
			else
			{
				AppletAWS.println("Erreur détecté : " + er, true);
				JOptionPane.showMessageDialog(this,er.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
			}
		}
		finally
		{
			// Runs whether or not the fetch succeeded: with at least one certificate the first in
			// the list is shown and the button offers to change it, while with null or an empty
			// list the button offers to add one and the pane stays empty.
			if (serviceCert != null && !serviceCert.getCertificateArrayList().isEmpty())
			{
				if(jTextPaneServiceCertificatInfo!=null) {
					jTextPaneServiceCertificatInfo.setText(formatContent(serviceCert.getCertificateArrayList().get(0)));
				}
				jButtonChargeService.setText(AppletAWS.getLang("certificatviewerjpanel.boutton.changer"));
			}
			else
			{
				jButtonChargeService.setText(AppletAWS.getLang("certificatviewerjpanel.boutton.ajouter"));
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		// ******************************************************************************
		
		try
		{
			URLComposer sitePortalComposer = new URLComposer(AppletAWS.server, "url.cert_CAO");
			caoCert = new Certificats(new URL(sitePortalComposer.getUrl()+ "&IDA=" +(String)fireGetParam("IDA") + "&Serveur=" + AppletAWS.server), false);
		}
		catch (Exception e)
		{
			if (e instanceof mellemex.exception.certificate.UnknownACException)
				{
					
				}
				else
				{
					AppletAWS.println("Erreur détecté : " + e, true);
					JOptionPane.showMessageDialog(this,e.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
				}
			// The finally block still runs before this return, so the CAO button label is set even
			// when the fetch fails.
			return;
		}
		catch (Erreur er)
		{
			if (er.getException() instanceof mellemex.exception.certificate.UnknownACException)
			{
				
			}
			else
			{
				AppletAWS.println("Erreur détecté : " + er, true);
				JOptionPane.showMessageDialog(this,er.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		finally
		{
			// Mirrors the service case for the CAO pane and button, using the first certificate of
			// the CAO set.
			if (caoCert != null && !caoCert.getCertificateArrayList().isEmpty())
			{
				if(jTextPaneCAOCertificatInfo!=null) {					
					jTextPaneCAOCertificatInfo.setText(formatContent(caoCert.getCertificateArrayList().get(0)));
				}
				jButtonChargeCAO.setText(AppletAWS.getLang("certificatviewerjpanel.boutton.changer"));
			}
			else
			{
				jButtonChargeCAO.setText(AppletAWS.getLang("certificatviewerjpanel.boutton.ajouter"));
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Initialise les composants de la vue.
	 */
	private void initComponents()
	{
        jLabelService = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPaneServiceCertificatInfo = new javax.swing.JTextPane();
        jSeparator1 = new javax.swing.JSeparator();
        jButtonChargeService = new javax.swing.JButton();
        jLabelCAO = new javax.swing.JLabel();
        jButtonChargeCAO = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextPaneCAOCertificatInfo = new javax.swing.JTextPane();
        jSeparator2 = new javax.swing.JSeparator();
        jButtonCancel = new javax.swing.JButton();
        jLabelChangeCAO = new javax.swing.JLabel();
        jLabelChangedService = new javax.swing.JLabel();

        setBackground(new java.awt.Color(255, 255, 255));
        setMaximumSize(new java.awt.Dimension(780, 400));
        setMinimumSize(new java.awt.Dimension(0, 0));
        setPreferredSize(new java.awt.Dimension(642, 313));

        jLabelService.setText(AppletAWS.getLang("certificatviewerjpanel.servicelabel"));

        jTextPaneServiceCertificatInfo.setContentType("text/html");
        jTextPaneServiceCertificatInfo.setEditable(false);
        jScrollPane1.setViewportView(jTextPaneServiceCertificatInfo);

        jSeparator1.setForeground(new java.awt.Color(204, 204, 204));

        // Placeholder text; the constructor replaces it with the add or change label once the
        // fetch result is known.
        jButtonChargeService.setText("jButton1");
        jButtonChargeService.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChargeServiceActionPerformed(evt);
            }
        });

        jLabelCAO.setText(AppletAWS.getLang("certificatviewerjpanel.caolabel"));

        jButtonChargeCAO.setText("jButton1");
        jButtonChargeCAO.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChargeCAOActionPerformed(evt);
            }
        });

        jTextPaneCAOCertificatInfo.setContentType("text/html");
        jTextPaneCAOCertificatInfo.setEditable(false);
        jScrollPane2.setViewportView(jTextPaneCAOCertificatInfo);

        jSeparator2.setForeground(new java.awt.Color(204, 204, 204));

        jButtonCancel.setText(AppletAWS.getLang("certificatviewerjpanel.boutton.cancel"));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        
        // Under jwsRunning the Cancel button, which leaves through a URL, is hidden and the close
        // button shown; otherwise the reverse, so exactly one of the two is visible.
        if(AppletAWS.jwsRunning)
        {
        	jButtonCancel.setVisible(false);
        }
        else
        {
        	btClose.setVisible(false);
        }

        
        btClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                System.exit(0);
            }
        });
        btClose.setFont(new Font("Tahoma", Font.PLAIN, 11));
        
        GroupLayout layout = new GroupLayout(this);
        // Horizontally: the service row with title label, status label and button above its scroll
        // pane, a separator, the same for the CAO, a second separator, then a bottom row with the
        // close button left and Cancel right; panes and separators stretch with the panel width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.TRAILING)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 642, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addGap(107)
                                    .addComponent(jLabelChangedService, GroupLayout.DEFAULT_SIZE, 319, Short.MAX_VALUE)
                                    .addGap(18))
                                .addComponent(jLabelService, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE))
                            .addGap(81)
                            .addComponent(jButtonChargeService, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 642, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabelCAO, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(jLabelChangeCAO, GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
                            .addGap(6)
                            .addComponent(jButtonChargeCAO, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(btClose, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED, 376, Short.MAX_VALUE)
                    .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );
        // Vertically the same order top to bottom, with an 89-pixel service pane and a 91-pixel
        // CAO pane, and a stretchable gap that pushes the bottom buttons to the panel's foot.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabelChangedService)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabelService)
                            .addComponent(jButtonChargeService)))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 5, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGap(15)
                            .addComponent(jLabelChangeCAO))
                        .addGroup(layout.createSequentialGroup()
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelCAO)
                                .addComponent(jButtonChargeCAO))))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonCancel)
                        .addComponent(btClose))
                    .addContainerGap())
        );
        setLayout(layout);
    }
	
	/**
	 * Exécute le SwingWorker
	 */
	public void run()
	{
		// Called from the thread started in loadNewCertificate, not from a button handler
		// directly; the worker receives the static processToExec list as it stands at this call.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		swingWorker = new CertificatViewerSwingWorker(this, processToExec);
		swingWorker.execute();
	}
	
	/**
	 * Récupère le certificat sélectionner
	 * @param certificats Certificats sélectionner
	 */
	public void certificatSelected(Certificats certificats)
	{
		// This panel is passed to SelectCertifJDialog as its listener; loadNewCertificate reads
		// this field right after building the dialog, and changeValue clears it again.
		selectedCert = certificats;
	}
	
	/**
	 * Affiche un message pour changer le certificat en fonction du bouton aperçu cliqué<br>
	 * ou<br>
	 * Affiche un message lorsque aucune donnée n'as été changée
	 * @param changed certificat changé ou non
	 * @param typeCert type du certificat (0 : service, 1 : CAO)
	 */
	public void certificatChanged(boolean changed, int typeCert)
	{
		// The message is stamped with the current time in day/month/year hour:minute form and is
		// used only in the changed case.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String content = "Vous avez d"+"écl"+"a"+"ré un nouveau "+"certifica"+"t le ";
		content += formatter.format(new Date())+".";
		if (changed)
		{
			// CERT_SERVICE updates the service status label and CERT_CAO the CAO one, both in
			// green; any other value leaves both labels untouched.
			switch (typeCert)
			{
				case Constantes.CERT_SERVICE :
					jLabelChangedService.setText(content);
					jLabelChangedService.setForeground(new Color(77, 152, 46));
					break;
				case Constantes.CERT_CAO :
					jLabelChangeCAO.setText(content);
					jLabelChangeCAO.setForeground(new Color(77, 152, 46));
					break;
				default :
					break;
			}
		}
		else
		{
			// In the unchanged case a fixed message is shown in red on the matching label.
			switch (typeCert)
			{
				case Constantes.CERT_SERVICE :
					jLabelChangedService.setText("Aucun changement " + "é" + "ffectué.");
					jLabelChangedService.setForeground(Color.RED);
					break;
				case Constantes.CERT_CAO :
					jLabelChangeCAO.setText("Aucun changement " + "é" + "ffectué.");
					jLabelChangeCAO.setForeground(Color.RED);
					break;
				default :
					break;
			}
		}
		// Runs in both cases; changeValue treats every value other than CERT_SERVICE as CAO, so an
		// unknown type refetches the CAO set.
		changeValue(typeCert);
	}
	
	/**
	 * Formate le contenu d'un certificat en chaine de caractère mise en forme
	 * @param cert certificat
	 * @return String formatée
	 */
	private String formatContent(X509Certificate cert)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String content = "<html><body>";
		// Validity line built from notBefore and notAfter in the same date form, then subject and
		// issuer names in RFC 1779 form, each under a bold heading; the panes are set to text/html
		// so the tags render.
		content += "<strong>Valide du " +  formatter.format(cert.getNotBefore()) + " au " + formatter.format(cert.getNotAfter()) + "</strong><br />";
		content += "<br /><strong>Délivré pour :</strong><br/>";
		content += cert.getSubjectX500Principal().getName("RFC1779");
		content += "<br /><br /><strong>Délivré par :</strong><br/>";
		content += cert.getIssuerX500Principal().getName("RFC1779");
		content += "</body></html>";
		return content;
	}
	
	/**
	 * Change la valeur du certificat enregistré.<br>
	 * Interroge la base de données pour récupérer les nouveaux certificats.
	 */
	public void changeValue(int typeCert)
	{
		// Both fields are cleared though only one set is refetched below, so the other stays null
		// until its own refetch.
		serviceCert = null;
		caoCert = null;
		
		try
		{
			if(typeCert == Constantes.CERT_SERVICE)
			{
				URLComposer sitePortalComposer = new URLComposer(AppletAWS.server, "url.cert_SERVICE");
				serviceCert = new Certificats(new URL(sitePortalComposer.getUrl()+ "&IDA=" +(String)fireGetParam("IDA") + "&Serveur=" + AppletAWS.server), false);
				
				// With an empty list only the button label changes; the pane keeps whatever text
				// it showed before.
				if (serviceCert != null && !serviceCert.getCertificateArrayList().isEmpty())
				{
					jTextPaneServiceCertificatInfo.setText(formatContent(serviceCert.getCertificateArrayList().get(0)));
					jButtonChargeService.setText(AppletAWS.getLang("certificatviewerjpanel.boutton.changer"));
				}
				else
				{
					jButtonChargeService.setText(AppletAWS.getLang("certificatviewerjpanel.boutton.ajouter"));
				}
			}
			else
			{
				URLComposer sitePortalComposer = new URLComposer(AppletAWS.server, "url.cert_CAO");
				caoCert = new Certificats(new URL(sitePortalComposer.getUrl()+ "&IDA=" +(String)fireGetParam("IDA") + "&Serveur=" + AppletAWS.server), false);
				if (caoCert != null && !caoCert.getCertificateArrayList().isEmpty())
				{
					jTextPaneCAOCertificatInfo.setText(formatContent(caoCert.getCertificateArrayList().get(0)));
					jButtonChargeCAO.setText(AppletAWS.getLang("certificatviewerjpanel.boutton.changer"));
				}
				else
				{
					jButtonChargeCAO.setText(AppletAWS.getLang("certificatviewerjpanel.boutton.ajouter"));
				}
			}
		}
		catch (Exception e)
		{
			// Comportement différent si vient de l'enregistrement de certificat ou de la consultation
			if (e.getMessage().startsWith("Erreur : Aucun certificat trouv") && _appletName.equals(AppletAWS.getLang("applet.acheteur.cert.enr.name")))
			{
				// Cas d'aucun certificat, on ne fait rien
			}
			else
			{
				// Any failure other than the ignored missing-certificate case is logged, shown and
				// ends the method; the finally block still runs first.
				AppletAWS.println("Erreur détecté : " + e, true);
				JOptionPane.showMessageDialog(this,e.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		catch (Erreur er)
		{
			// Comportement différent si vient de l'enregistrement de certificat ou de la consultation
			if (er.getException().getMessage().startsWith("Erreur : Aucun certificat trouv") && _appletName.equals(AppletAWS.getLang("applet.acheteur.cert.enr.name")))
			{
				// Cas d'aucun certificat, on ne fait rien
			}
			else
			{
				AppletAWS.println("Erreur détecté : " + er, true);
				JOptionPane.showMessageDialog(this,er.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		finally
		{
			// Runs on every exit, including the early returns, so the selection is always dropped
			// after a refresh.
			selectedCert = null;
			repaint();
		}
	}

	/**
	 * Erreur de thread détecté
	 * @param t thread en cours
	 * @param e exception levée
	 * @param continu si true, continue l'exécution
	 */
	public void erreurdetecte(Thread t, Erreur e, boolean continu)
	{
		// When continu is false the reporting thread t is interrupted before the message is shown;
		// with true it is left running.
		if(!continu)
 			t.interrupt();
 		AppletAWS.println("Erreur détecté : " + e, true);
		JOptionPane.showMessageDialog(this,e.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Erreur de thread détecté
	 * @param t thread en cours
	 * @param listErreurs liste d'erreurs
	 * @param continu si true, continue l'exécution
	 */
	public void erreurdetecte(Thread t, Erreur[] listErreurs, boolean continu)
	{
		if(!continu)
 			t.interrupt();
 		// Each error is logged on its own, while their messages are joined one per line into a
 		// single dialog; an empty array yields an empty dialog message.
 		String lesErreurs = new String();
 		for(int i=0; i<listErreurs.length; i++)
 		{
 			AppletAWS.println("Erreur détecté : " + listErreurs[i], true);
 			lesErreurs += listErreurs[i].getMessage() + "\n";
 		}
		JOptionPane.showMessageDialog(this,lesErreurs,"Erreur",JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Action du bouton aperçu du certificat de service
	 * @param evt evenement
	 */
	private void jButtonChargeServiceActionPerformed(ActionEvent evt)
	{
		// Both load buttons share loadNewCertificate and differ only in the type constant that
		// ends up in the registration task.
		loadNewCertificate(Constantes.CERT_SERVICE);
	}
	
	/**
	 * Action du bouton aperçu du certificat de la CAO
	 * @param evt evenement
	 */
	private void jButtonChargeCAOActionPerformed(ActionEvent evt)
	{
		loadNewCertificate(Constantes.CERT_CAO);
	}
	
	/**
	 * Action du bouton cancel
	 * @param evt evenement
	 */
	private void jButtonCancelActionPerformed(ActionEvent evt)
	{
		// urlFin comes from the applet parameters; a failure when leaving through it is only
		// printed, and the panel stays as it is.
		String urlFin = (String)fireGetParam("urlFin");
		try
			{
		   		AppletAWS.sortiURL(urlFin);
			}
			catch (Exception e)
			{
				Divers.printStackTrace(e);
			}
		
	}
	
	/**
	 * Charge un nouveau certificat sélectionner et l'enregistre dans la base de données.
	 * @param certificateType type du certificat
	 */
	private void loadNewCertificate(int certificateType)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// A fresh list replaces the static one, so each press queues only its own registration
		// task.
		processToExec = new ArrayList<Thread>();
		if (!processToExec.isEmpty())
		{
			processToExec.clear();
		}

		// The selection is read right after the dialog is constructed. selectedCert is cleared
		// first and set only through certificatSelected, so a non-null value here comes from that
		// callback.
		selectedCert = null;
		new SelectCertifJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame), this, appletListener);
		
		if(selectedCert != null)
		{
			try
			{
				// Only certificates carrying dataEncipherment or keyEncipherment key usage go on;
				// anything else is rejected with an exception caught below.
				if (selectedCert.hasKeyUsage("dataEncipherment") || selectedCert.hasKeyUsage("keyEncipherment"))
				{
					// Test de chiffrement / déchiffrement avec le certificat sélectionné
					try
					{
						// Round trip: a fixed string is encrypted with the certificate and
						// decrypted with the selected Certificats, and an Erreur from either step
						// turns into a rejection before anything is registered.
						CryptoOutils crypto = new CryptoOutils();
						String contentToCrypt = "contentToCrypt";
						AppletAWS.println("Contenu à crypter : " + contentToCrypt);
						byte[] contentCrypted = crypto.cryptCle(contentToCrypt.getBytes(), selectedCert.getCertificate());
						AppletAWS.println("Contenu crypté : " + Divers.byte2String(contentCrypted));
						byte[] contentDecrypted = crypto.decryptCleV9(contentCrypted, selectedCert);
						AppletAWS.println("Contenu décrypté : " + new String(contentDecrypted));
					}
					catch(Erreur er)
					{
						Divers.printStackTrace(er);
						String exMessage = "Une erreur est survenue lors du test de ";
						// The Erreur message chooses the wording: if it equals the language string
						// for the encryption error the text names encryption, otherwise
						// decryption, and the wrapped exception's message is appended.
						if(er.getMessage().equals(AppletAWS.getLang("erreurs.cryptooutils.crytcle")))
						{
							exMessage += "chiffrement des données :\n";
						}
						else
						{
							exMessage += "déchiffrement des données :\n";
						}
						throw new Exception(exMessage+er.getException().getMessage());
					}
				}
				else
				{
					throw new Exception("Ce certificat n'est pas prévu pour le chiffrement des donnéees.");
				}
				AppletAWS.println("Certificat selectionne :\n"+selectedCert);
				// The task gets this panel, the selected certificate and the type; the thread
				// started next runs run(), which passes processToExec to the SwingWorker.
				processToExec.add(new EnregistreCertificatAcheteur(this, appletListener, this, selectedCert, certificateType));
				Thread t = new Thread(this);
				t.start();
			}
			catch (Exception e)
			{
				// Rejections and failed tests land here: printed, logged and shown, with nothing
				// queued and no thread started.
				Divers.printStackTrace(e);
				AppletAWS.println("Erreur détectée : " + e, true);
				JOptionPane.showMessageDialog(this,e.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
				return;
			}
			finally
			{
				// Restores the default cursor on every path once a certificate was selected.
				setCursor(Cursor.getDefaultCursor());
			}
		}
	}
}
