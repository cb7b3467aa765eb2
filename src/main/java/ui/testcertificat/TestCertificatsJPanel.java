/*
 * A panel that lets the user pick a certificate through a dialog, validates it, and shows an HTML
 * report on it and its certification authority (AC). The dialog gets this panel as its listener,
 * and certificatSelected stores the chosen certificate in _certif. The click handler reads _certif
 * right after constructing the dialog, so the choice must have arrived by then. Each validation
 * outcome becomes a "Status|message" string that is split to choose the heading and its color. An
 * unknown AC triggers a POST of its details to the server. Exceptions that are not mapped to a
 * status replace the panel with an error report.
 */
package ui.testcertificat;

import aws.utils.URLComposer;

import mellemex.Erreur;
import mellemex.exception.certificate.CertificateValidationException;
import mellemex.exception.certificate.UnknownACException;
import mellemex.exception.certificate.invalid.CertificateInvalidAWSException;
import mellemex.exception.certificate.invalid.CertificateInvalidAutosignedException;
import mellemex.exception.certificate.invalid.CertificateInvalidException;
import mellemex.exception.certificate.invalid.CertificateInvalidPRISException;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.SelectCertifListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.transfert.http.ApacheUpload;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.dialog.SelectCertifJDialog;

public class TestCertificatsJPanel extends ContentAppletAWSJPanel implements SelectCertifListener {

	/**
	 * Null until a certificate is chosen, and never reset. A later click where nothing new is
	 * chosen redisplays the previous certificate.
	 */
	private Certificats _certif;

	private JButton jButtonSelCert;
	private JEditorPane jEditorCertInfos;
	private JScrollPane jScrollPane2;

	public TestCertificatsJPanel(AppletAWS_Listener appletListener) {
		super(appletListener);
		// The wait cursor covers building the components and is reset at the end of the
		// constructor.
		setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		AppletAWS.changeEtape("");
		AppletAWS.println(AppletAWS.getLang("testCertificatsJPanel.title"), true);
		AppletAWS.hideAide();
		initComponents();
		new ParserDelegator();
		setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
	}

	@Override
	public void certificatSelected(Certificats certificats) {
		_certif = certificats;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jButtonSelCert = new JButton();
		jScrollPane2 = new JScrollPane();
		jEditorCertInfos = new JEditorPane();

		setBackground(new Color(255, 255, 255));
		setMaximumSize(new Dimension(780, 400));
		setMinimumSize(new Dimension(0, 0));
		setPreferredSize(new Dimension(600, 400));

		jButtonSelCert.setText(AppletAWS.getLang("depotbrowser.bouton.toutsigner.2"));
		jButtonSelCert.setText(AppletAWS.getLang("testCertificatsJPanel.jButtonSelCert.text"));
		jButtonSelCert.setToolTipText(AppletAWS.getLang("testCertificatsJPanel.jButtonSelCert.toolTipText"));
		jButtonSelCert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonSelCertActionPerformed(evt);
			}
		});

		jScrollPane2.setBorder(null);

		jEditorCertInfos.setEditable(false);
		jEditorCertInfos.setBorder(null);
		jEditorCertInfos.setContentType("text/html");
		jEditorCertInfos.setFont(new Font("Arial", 0, 11));
		jScrollPane2.setViewportView(jEditorCertInfos);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
							.addComponent(jButtonSelCert, GroupLayout.PREFERRED_SIZE, 226, GroupLayout.PREFERRED_SIZE)
							.addGap(0, 0, Short.MAX_VALUE)))
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jButtonSelCert, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
					.addContainerGap())
		);
	}

	private void jButtonSelCertActionPerformed(ActionEvent evt) {

		setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		// Clears any selected state left on the button before the dialog opens.
		if (jButtonSelCert.isSelected()) {
			jButtonSelCert.setSelected(false);
		}
		try {
			// Dialogue de choix du certificat
			new SelectCertifJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame), this, appletListener);
			// Si au moins un certificat a ete selectionne
			if (_certif != null) {
				// Obtention du certificat
				X509Certificate x509Cert = _certif.getCertificate();
				X509Certificate ac = _certif.getAC();
				// Obtention des usages du certificat
				HashMap<String, Boolean> certKeyUsage = _certif.getKeyUsage();
				String htmlKeyUsage = "";
				String certValidationInfos = "";
				Map<String, String> infosACs = null;
				// validate always gets a non-null map: the panel parameter when it exists,
				// otherwise an empty one.
				if (fireParamExist("infosACs")) {
					infosACs = (Map<String, String>) fireGetParam("infosACs");
				} else {
					infosACs = new HashMap<String, String>();
				}
				try {
					// Validation du certificat
					certValidationInfos = _certif.validate(infosACs);
					// On success the returned text must already have the "Status|message" form,
					// since it is split below like the strings built in the catches.
					AppletAWS.println(certValidationInfos);
				} catch (CertificateInvalidAutosignedException e) {
					Divers.printStackTrace(e);
					certValidationInfos = "Autosigné|" + e.getMessage();
				} catch (CertificateValidationException e) {
					throw e;
				} catch (UnknownACException e) {
					Divers.printStackTrace(e);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String acDn = "";
					String acEncoded = "";
					String acNotAfter = "";
					// With the AC certificate at hand, its subject DN, encoded bytes and expiry
					// are sent. Without it, only the user certificate's issuer DN is sent and the
					// other two fields are empty strings.
					if (ac != null) {
						acDn = URLEncoder.encode(ac.getSubjectDN().toString(), "ISO-8859-1");
						acEncoded = Divers.byte2String(ac.getEncoded());
						acNotAfter = dateFormat.format(ac.getNotAfter());
					} else {
						acDn = URLEncoder.encode(_certif.getCertificate().getIssuerDN().toString(), "ISO-8859-1");
						acEncoded = "";
						acNotAfter = "";
					}
					// If reporting the unknown AC fails, the error is only logged, and the panel
					// still shows the "Inconnu" result.
					try {

						// Demande d'ajout d'une AC inconnue
						URLComposer composer = new URLComposer(AppletAWS.server, "url.cert.ajoutAC");
						ApacheUpload up = new ApacheUpload(composer.getUrl());
						up.addParamsPost("Dn", acDn);
						up.addParamsPost("cert", acEncoded);
						up.addParamsPost("expiration", acNotAfter);
						up.execute();
					} catch (Exception ex) {
						Divers.printStackTrace(ex);
					}
					certValidationInfos = "Inconnu|" + e.getMessage();
				} catch (CertificateInvalidPRISException e) {
					Divers.printStackTrace(e);
					certValidationInfos = "PRIS|" + e.getMessage();
				} catch (CertificateInvalidAWSException e) {
					Divers.printStackTrace(e);
					certValidationInfos = "AWS|" + e.getMessage();
				} catch (CertificateInvalidException e) {
					Divers.printStackTrace(e);
					certValidationInfos = "Invalide|" + e.getMessage();
				} catch (Exception e) {
					throw e;
				}
				// The bar is escaped because split takes a regex. Trailing empty parts are
				// dropped, so "PRIS|" gives one element and reading infos[1] then throws. The
				// outer catch turns that into the error panel. A null message gives "PRIS|null",
				// which has two parts.
				String[] infos = certValidationInfos.split("\\|");
				// Usages de la clé
				if ((certKeyUsage == null) || (certKeyUsage.isEmpty())) {
					htmlKeyUsage = "Tous";
				} else {
					htmlKeyUsage += "<ul>";
					for (Map.Entry<String, Boolean> e : certKeyUsage.entrySet()) {
						String key = e.getKey();
						Boolean val = e.getValue();
						// Only usages mapped to true get a list item, each with its French label.
						// A key outside the nine names still gets an empty item.
						if (val.equals(true)) {
							htmlKeyUsage += "<li>";
							if (key.equals("digitalSignature")) {
								htmlKeyUsage += "Signature numérique";
							}
							if (key.equals("nonRepudiation")) {
								htmlKeyUsage += "Non répudiation";
							}
							if (key.equals("keyEncipherment")) {
								htmlKeyUsage += "Chiffrement de la clé";
							}
							if (key.equals("dataEncipherment")) {
								htmlKeyUsage += "Chiffrement des données";
							}
							if (key.equals("keyAgreement")) {
								htmlKeyUsage += "Dérivation de clé";
							}
							if (key.equals("keyCertSign")) {
								htmlKeyUsage += "Signature d'une clé de certificat";
							}
							if (key.equals("cRLSign")) {
								htmlKeyUsage += "Signature de CRL";
							}
							if (key.equals("encipherOnly")) {
								htmlKeyUsage += "Chiffrement uniquement";
							}
							if (key.equals("decipherOnly")) {
								htmlKeyUsage += "Déchiffrement uniquement";
							}
							htmlKeyUsage += "</li>";
						}
					}
					htmlKeyUsage += "</ul>";
				}
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				// __color__ is a placeholder that is replaced once the status is known.
				String htmlFontCertValid = "<font face=\"arial\" size=\"4\" color=\"__color__\"><b>"
						+ infos[0]
						+ " !</b></font>";
				// A status outside the three groups, such as "AWS", leaves the color empty, so the
				// heading renders with color="".
				String color = "";
				if (infos[0].equals("Valide")) {
					color = "green";
				} else if (infos[0].equals("Invalide") || infos[0].equals("PRIS") || infos[0].equals("Autosigné")) {
					color = "red";
				} else if (infos[0].equals("Attention") || infos[0].equals("Inconnu")) {
					color = "#6F5101";
				}
				htmlFontCertValid = htmlFontCertValid.replace("__color__", color);
				String htmlToDispay = "<html><head></head><body><p>"
						+ "Validation du certificat : " + htmlFontCertValid
						+ "<br />"
						+ infos[1]
						+ "</p>"
						+ "<p>Informations sur votre certificat :"
						+ "<br /><ul>"
						+ "<li>DN : <b>" + x509Cert.getSubjectDN() + "</b></li>"
						+ "<li>Valide du : <b>" + formatter.format(x509Cert.getNotBefore()) + "</b></li>"
						+ "<li>Valide jusqu'au : <b>" + formatter.format(x509Cert.getNotAfter()) + "</b></li>"
						+ ((!htmlKeyUsage.equals("")) ? "<li>Rôles supportés : " + htmlKeyUsage + "</li>" : "")
						+ "</ul>"
						+ "</p>"
						+ "<p>Informations sur l'Autorité de Certification (AC) de votre certificat :"
						+ "<br /><ul>";
				// With the AC certificate known, its DN and validity dates are listed. Otherwise
				// only the issuer DN read from the user's certificate is shown.
				if (ac != null) {
					htmlToDispay += "<li>DN : <b>" + ac.getSubjectDN() + "</b></li>"
							+ "<li>Valide du : <b>" + formatter.format(ac.getNotBefore()) + "</b></li>"
							+ "<li>Valide jusqu'au : <b>" + formatter.format(ac.getNotAfter()) + "</b></li>";
				} else {
					htmlToDispay += "<li>DN : <b>" + x509Cert.getIssuerDN() + "</b></li>";
				}
				htmlToDispay += "</ul>"
						+ "</p>"
						+ "</body></html>";
				jEditorCertInfos.setText(htmlToDispay);
			}
			// Repainting and resetting the cursor happen only on this path. After an error the
			// panel is replaced instead.
			repaint();
			setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
		} catch (Exception e) {
			// The Erreur is built with the exception and a message, and RapportErreurJPanel
			// displays it through fireChangePanel. If building or switching to that panel fails,
			// the error is only logged.
			ArrayList<Erreur> errorList = new ArrayList<Erreur>();
			errorList.add(new Erreur(e, "Une erreur s'est produite lors de la vérification du certificat.", true));
			try {
				RapportErreurJPanel errorJPanel = new RapportErreurJPanel(appletListener, errorList);
				this.fireChangePanel(errorJPanel);
			} catch (Throwable t) {
				Divers.printStackTrace(t);
			}
		}
	}
}
