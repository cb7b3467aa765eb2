/*
 * Lists the certificates available to the user in a Swing panel and lets the user pick one to
 * finish the dialog, or switch to a PKCS12 file instead. On construction it fills the list from
 * the Windows "MY" system store or, on Mac OS, from a PKCS#11 token reached through the first
 * configured driver library that exists and unlocked with a PIN typed by the user. Clicking a row
 * builds a KeyStoreEntry for that index on a background thread, then shows the subject and
 * validity dates on the event thread. The validate button checks the selected entry through
 * Certificats and hands it to fireFinishSelection. The file button stores the chosen file as a
 * dialog parameter and switches to PassJPanel. The shared _certStorage and ksEntry fields link
 * these steps, so a row must be loaded before validation can accept anything.
 */
package ui.dialog.certificat;

import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElWinCertStorage;
import SecureBlackbox.PKI.SBPKCS11Base;
import SecureBlackbox.PKI.TElPKCS11CertStorage;
import SecureBlackbox.PKI.TElPKCS11SessionInfo;
import SecureBlackbox.PKI.TElPKCS11SlotInfo;

import mellemex.exception.certificate.CertificateValidationException;
import mellemex.exception.certificate.UnknownACException;
import mellemex.exception.certificate.invalid.CertificateInvalidAWSException;
import mellemex.exception.certificate.invalid.CertificateInvalidAutosignedException;
import mellemex.exception.certificate.invalid.CertificateInvalidException;
import mellemex.exception.certificate.invalid.CertificateInvalidPRISException;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.DialogAWSListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.certificat.KeyStoreEntry;
import mellemex.outil.certificat.KeyStoreListing;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.composent.appletaws.AppletAWS;
import ui.composent.dialogaws.ContentDialogJPanel;

/**
 * Classe gérant la simulation du navigateur de certificat.
 * 
 */
public class MagasinBrowserJPanel extends ContentDialogJPanel {

	private static final long serialVersionUID = 420395928113262086L;

	/**
	 * Liste des librairies supportées.
	 */
	private final String[] _tokenLibs = { 
			AppletAWS.getConfig("lib.pkcs11.oberthur.macos.10.11.path"), 
			AppletAWS.getConfig("lib.pkcs11.gemalto.macos.10.10.path"),
			AppletAWS.getConfig("lib.pkcs11.gemalto.macos.10.11.path"),
			AppletAWS.getConfig("lib.pkcs11.gemalto.macos.10.12.path") 
			};

	/**
	 * Magasin de certificats
	 */
	private KeyStoreListing ks;

	/**
	 * Certicat sélectionné.
	 */
	private KeyStoreEntry ksEntry;

	/**
	 * Liste des certificats
	 */
	private TElCustomCertStorage _certStorage;

	private JButton jButtonCertificat;
	private JButton jButtonSelect;
	private JLabel jLabel1;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel8;
	private JLabel jLabelAu;
	private JLabel jLabelDu;
	/**
	 * Rows hold common names added in the same order as the indices of _certStorage, so the
	 * selected row index is passed directly as the storage index when building a KeyStoreEntry.
	 */
	private JList jListCertif;
	private JPanel jPanelDetails;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JTextArea jTextAreaDelivre;
	private JTextPane jTextPaneSelect;
	private JTextPane jTextPaneSuivant;
	/**
	 * Spinner shown while a clicked row is loading and hidden again once the event thread receives
	 * the result.
	 */
	private JLabel lblNewLabel;

	/**
	 * Constructeur
	 * 
	 * @param dialogListener
	 *            Listener de {@link DialogAWSListener}
	 */
	public MagasinBrowserJPanel(DialogAWSListener dialogListener, AppletAWS_Listener appletListener) {
		super(dialogListener, appletListener);
		// Must run first: it creates jListCertif, which the code below fills or empties, including
		// in the catch block.
		initComponents();
		new ParserDelegator();

		
		AppletAWS.println("\nChargement des certificats...\n");
		try {
			// Liste contenant le nom des certificats disponibles.
			ArrayList<String> listCertName = new ArrayList<String>();

			// Only names starting with "Windows" or "Mac OS" load certificates; on any other
			// system, neither branch runs, _certStorage stays null and the list is set to an empty
			// array.
			String osName = System.getProperty("os.name");
			
			if (osName.startsWith("Windows")) {
				AppletAWS.println("Windows : récupération depuis le Keystore");
				// "MY" is the Windows personal certificate store of the current user; adding it to
				// the system stores is what makes getCount and getCertificate see its entries.
				_certStorage = new TElWinCertStorage();
				((TElWinCertStorage) _certStorage).getSystemStores().add("MY");

				AppletAWS.println("Liste des certificats installés :");
				// Row i shows the common name of certificate i, which keeps the list index and the
				// storage index aligned.
				for (int i = 0; i < _certStorage.getCount(); i++) {
					String alias = _certStorage.getCertificate(i).getSubjectName().CommonName;
					listCertName.add(alias);
					AppletAWS.println("\t" + i + ") " + alias);
				}
				ks = null;

			} else if (osName.startsWith("Mac OS")) {
				AppletAWS.println("Mac OS : récupération depuis le token (PKCS11)");
				_certStorage = new TElPKCS11CertStorage();
				TElPKCS11CertStorage storage = (TElPKCS11CertStorage)_certStorage;
				// ORs the weakened key search flag into the existing options, so any other option
				// bits already set are kept.
				int opts = storage.getPKCS11Options();
				opts |= SBPKCS11Base.pcsoWeakenedKeySearchCriteria;
				storage.setPKCS11Options(opts);

				// Tracks whether the storage already has a module open, so that switching to the
				// next library closes the previous one before setDLLName is called.
				boolean opened = false;
				// Libraries are tried in array order and paths that don't exist on disk are
				// skipped; the loop stops at the first library whose session ends up logged in.
				for(String tokenLib : _tokenLibs) {
					if(new File(tokenLib).exists()){
						AppletAWS.println("Driver chargé : " + tokenLib);
						if (opened) {
							storage.close();
						}
						storage.setDLLName(tokenLib);
						storage.open();
						opened = true;
						TElPKCS11SessionInfo session = null;

						// Parcourt des tokens associés au driver.
						for (int i = 0; i < storage.getModule().getSlotCount(); i++) {
							TElPKCS11SlotInfo slot = storage.getModule().getSlot(i);
							// Token présent ?
							if (!slot.getTokenPresent()) {
								continue;
							}
							AppletAWS.println("Token trouvé : " + slot.getSlotDescription());
							AppletAWS.println("Ouverture de session...");
							session = storage.openSession(i, true);
							AppletAWS.println("Logging...");
							// Cancelling or closing the dialog yields null, and no login is
							// attempted.
							String pin = _requestPIN();
							// On cancel, no login is attempted; the session exists but is not
							// logged in, so the outer loop goes on to the next existing library,
							// which may prompt for a PIN again.
							if (pin == null) {
								break;
							}
							// If login throws, control jumps to the final catch and the list is
							// emptied.
							session.login(1, pin);
							break;
						}
						// A logged-in slot ends the library search; otherwise the next existing
						// library replaces this one.
						if(session != null && session.getSlot().getLoggedIn()){
							break;
						}
					}
				}

				AppletAWS.println("\nListe des certificats présents sur le token :");
				// Reads certificates from whichever module was opened last, whether or not a login
				// succeeded; indices are again kept aligned with list rows.
				for (int i = 0; i < storage.getCount(); i++) {
					String alias = storage.getCertificate(i).getSubjectName().CommonName;
					listCertName.add(alias);
					AppletAWS.println("\t" + i + ") " + alias);
				}
				ks = null;
			}

			AppletAWS.println("");

			// Replaces the placeholder model set in initComponents with the common names gathered
			// above; an empty list is still valid.
			jListCertif.setListData(listCertName.toArray());
			// Rend le composent visible.
			setVisible(true);

		} catch (Exception e) {
			Divers.printStackTrace(e);
			// Any failure while loading leaves an empty list, so nothing can be selected and the
			// validate button reports an invalid certificate.
			jListCertif.setListData(new Object[0]);
		}
	}


	//**
	// Initialise un dialogue de saisie de mot de passe afin de l'envoyer au token.
	// */
	private String _requestPIN() {
		// Returns the typed PIN on OK, or null on cancel or close.
		JPasswordField jpf = new JPasswordField();
		// A null parent means the dialog is not placed relative to this panel; the password field
		// masks the typed characters.
		int result = JOptionPane.showConfirmDialog(null, jpf, "Veuillez saisir votre code PIN.", JOptionPane.OK_CANCEL_OPTION);
		if (result == JOptionPane.OK_OPTION) {
			// getPassword returns a char array, turned into a String for the session login.
			return new String(jpf.getPassword());
		}
		return null;
	}
	/**
	 * Initialise le composent.
	 */
	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jListCertif = new JList();
		jPanelDetails = new JPanel();
		jLabel1 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jScrollPane2 = new JScrollPane();
		jTextAreaDelivre = new JTextArea();
		jLabelAu = new JLabel();
		jLabelDu = new JLabel();
		jButtonSelect = new JButton();
		jTextPaneSelect = new JTextPane();
		jTextPaneSelect.setEditable(false);
		jButtonCertificat = new JButton();
		jLabel8 = new JLabel();
		jTextPaneSuivant = new JTextPane();
		jTextPaneSuivant.setEditable(false);

		// Minimum, preferred and maximum size are all 500 by 500, so layout managers cannot resize
		// the panel.
		setMaximumSize(new Dimension(500, 500));
		setMinimumSize(new Dimension(500, 500));
		setPreferredSize(new Dimension(500, 500));
		// Placeholder rows only; the constructor replaces this model with the real certificate
		// names.
		jListCertif.setModel(new AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };

			public int getSize() {
				return strings.length;
			}

			public Object getElementAt(int i) {
				return strings[i];
			}
		});
		// Details load on mouse clicks, not on selection events, so a selection changed without a
		// click, such as by keyboard, does not reload them.
		jListCertif.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jListCertifValueChanged(evt);
			}
		});

		jScrollPane1.setViewportView(jListCertif);

		jPanelDetails.setBorder(BorderFactory.createEtchedBorder());

		jLabel1.setText("Détails");

		jLabel3.setText("Délivrer pour :");

		jLabel4.setText("Valide du :");

		jLabel5.setText("au :");

		jTextAreaDelivre.setBackground(UIManager.getDefaults().getColor("Label.background"));
		jTextAreaDelivre.setColumns(20);
		jTextAreaDelivre.setEditable(false);
		jTextAreaDelivre.setRows(5);
		jTextAreaDelivre.setBorder(null);
		jScrollPane2.setViewportView(jTextAreaDelivre);

		
		lblNewLabel = new JLabel("");
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel.setIcon(new ImageIcon(MagasinBrowserJPanel.class.getResource("/data/image/ajax-loader.gif")));
		// Hidden until a row is clicked; jListCertifValueChanged shows it and the event thread
		// hides it again.
		lblNewLabel.setVisible(false);
		
		// Details area: title with spinner, subject text, then the start and end dates of
		// validity, stacked vertically.
		GroupLayout jPanelDetailsLayout = new GroupLayout(jPanelDetails);
		jPanelDetailsLayout.setHorizontalGroup(jPanelDetailsLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanelDetailsLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanelDetailsLayout.createParallelGroup(Alignment.LEADING).addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
								.addGroup(jPanelDetailsLayout.createSequentialGroup().addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE).addGap(100))
								.addGroup(jPanelDetailsLayout.createSequentialGroup()
										.addComponent(jLabel4)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(jLabelDu, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE))
										.addGroup(jPanelDetailsLayout.createSequentialGroup().addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE).addPreferredGap(ComponentPlacement.RELATED)
												.addComponent(jLabelAu, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE))
												.addGroup(jPanelDetailsLayout.createSequentialGroup().addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE).addGap(135).addComponent(lblNewLabel, GroupLayout.DEFAULT_SIZE, 37, Short.MAX_VALUE))).addContainerGap()));
		jPanelDetailsLayout.setVerticalGroup(jPanelDetailsLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelDetailsLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanelDetailsLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jLabel1)
						.addComponent(lblNewLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(ComponentPlacement.RELATED).addComponent(jLabel3).addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(jPanelDetailsLayout.createParallelGroup(Alignment.LEADING).addComponent(jLabel4).addComponent(jLabelDu, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(jPanelDetailsLayout.createParallelGroup(Alignment.TRAILING).addComponent(jLabelAu, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE).addComponent(jLabel5))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		jPanelDetails.setLayout(jPanelDetailsLayout);

		// jButtonSelect runs validation and finishes the selection, while jButtonCertificat opens
		// the PKCS12 file chooser; their labels come from the language keys shown.
		jButtonSelect.setText(AppletAWS.getLang("magasinPanel.bouton.suivant"));
		jButtonSelect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonSelectActionPerformed(evt);
			}
		});

		jTextPaneSelect.setBackground(UIManager.getDefaults().getColor("Panel.background"));

		jButtonCertificat.setText(AppletAWS.getLang("magasinPanel.bouton.select"));
		jButtonCertificat.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCertificatActionPerformed(evt);
			}
		});

		jLabel8.setText(AppletAWS.getLang("magasinPanel.listeCertif"));

		jTextPaneSuivant.setBackground(UIManager.getDefaults().getColor("Panel.background"));

		// Main layout: list label and list on top, then the details panel on the left and the two
		// help texts with their buttons on the right.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
										.addContainerGap())
										.addGroup(layout.createSequentialGroup()
												.addGroup(layout.createParallelGroup(Alignment.TRAILING)
														.addComponent(jLabel8, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)                                            
														.addGroup(Alignment.LEADING, layout.createSequentialGroup()
																.addComponent(jPanelDetails, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(ComponentPlacement.RELATED)
																.addGroup(layout.createParallelGroup(Alignment.TRAILING)
																		.addComponent(jButtonCertificat, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
																		.addComponent(jTextPaneSelect, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
																		.addComponent(jButtonSelect, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
																		.addComponent(jTextPaneSuivant, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE))))
																		.addGap(10))))
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jLabel8)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 146, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(Alignment.LEADING) 
								.addGroup(layout.createSequentialGroup()
										.addComponent(jTextPaneSuivant, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(ComponentPlacement.UNRELATED)
										.addComponent(jButtonSelect)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(jTextPaneSelect)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(jButtonCertificat)
										.addGap(10))
										.addGroup(layout.createSequentialGroup()
												.addComponent(jPanelDetails, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addContainerGap()))));

		// Help texts are set after the layout is built; both panes were made read-only at
		// creation.
		jTextPaneSelect.setText(AppletAWS.getLang("magasinPanel.select"));
		jTextPaneSuivant.setText(AppletAWS.getLang("magasinPanel.suivant"));
	}

	/**
	 * Charge et affiche, dans un thread séparé, les détails du certificat
	 * sélectionné dans la liste.
	 * @param evt
	 */
	protected void jListCertifValueChanged(MouseEvent evt) {
		try {
			// The catch below covers only the thread start. Errors while loading the entry are
			// handled inside run().
			// getSelectedIndex() returns -1 when nothing is selected, and that value is
			// passed on unchanged.
			final int index = jListCertif.getSelectedIndex();
			// Feedback is shown at once on the event thread, before the background load starts.
			lblNewLabel.setVisible(true);
			jTextAreaDelivre.setText("Vérification du certificat ...");
			repaint();
			// KeyStoreEntry is built off the event thread so the interface stays responsive while
			// the entry loads.
			new Thread(new Runnable() {
				public void run() {
					System.err.println("mouseClicked");
					new ImageIcon(MagasinBrowserJPanel.class.getResource("/data/image/loader2.gif"));
					// Stays null if construction fails; changeDetails then clears the detail
					// fields.
					KeyStoreEntry entry = null;
					try {
						entry = new KeyStoreEntry(_certStorage, index);
					} catch (Exception e) {
						Divers.printStackTrace(e);
					}
					final KeyStoreEntry loaded = entry;
					// Swing components must be updated on the event thread, so the result is
					// posted there.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Drops stale results: after clicking row 0 then row 2, the thread for
							// row 0 may finish last, but since the selection is now 2 its entry is
							// discarded and ksEntry keeps row 2's entry.
							if (jListCertif.getSelectedIndex() == index) {
								ksEntry = loaded;
								changeDetails();
							}
							lblNewLabel.setVisible(false);
						}
					});
				}
				}).start();
			
		} catch (Exception e) {
			Divers.printStackTrace(e);
			razDetails();
		}
	}

	/**
	 * Affiche les informations du certificat sélectionné dans la liste.
	 * @param evt
	 */
	private void jListCertifValueChanged(ListSelectionEvent evt) {
		try {
			
			
			DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
			
	        ImageIcon icon = new ImageIcon( (custom.getToolkit()).createImage(getClass().getResource("/data/image/loader.gif") ) );
	        JLabel vue = new JLabel(icon, JLabel.CENTER);
	        
			
			// Unlike the click handler, this overload builds the entry on the calling thread.
			ksEntry = new KeyStoreEntry(_certStorage, jListCertif.getSelectedIndex());
			changeDetails();
			
			
			jTextAreaDelivre.setText("loading ...");
			
			
		} catch (Exception e) {
			Divers.printStackTrace(e);
			razDetails();
		}
	}

	/**
	 * Action qui valide le certificat sélectionné et termine la sélection.
	 * 
	 * @param evt
	 *            événement
	 */
	private void jButtonSelectActionPerformed(ActionEvent evt) {
		try {
			// With no loaded entry, the else branch at the end shows a generic invalid-certificate
			// warning.
			if (ksEntry != null) {
				// si le certificat est non expiré ou si la période verif de validité'
				// des cert est à non ou si pas de cert(token)
				if (fireParamExist("cert_expire") && ksEntry.getValidityCode() == 2 || ksEntry.isValid()) {

					Certificats cert = new Certificats(ksEntry.getTElCert(), ksEntry.getAlias());
					// on met en place la hiérarchie des certificats AC
					cert.setCertStorage(_certStorage);

					// on tente de la mettre en place la clé privée
					if (ksEntry.getPrivateKey() != null) {
						cert.setPrivateKey(ksEntry.getPrivateKey());
					}
					// Only this flag decides whether fireFinishSelection is called after
					// validation.
					boolean useCertificate = true;
					String certValidationInfos = "";

					Map<String, String> infosACs = null;
					// The "infosACs" dialog parameter is passed to validate when present;
					// otherwise an empty map is used.
					if (fireParamExist("infosACs")) {
						infosACs = (Map<String, String>) fireGetParam("infosACs");
					} else {
						infosACs = new HashMap<String, String>();
					}

					// Outcomes by exception: self-signed, other invalid and unexpected errors
					// reject the certificate; a validation exception only warns and still accepts
					// it; an unknown authority is accepted without a message; PRIS and AWS
					// failures depend on the "applet" parameter.
					try {
						certValidationInfos = cert.validate(infosACs);
					} catch(CertificateInvalidAutosignedException e) {
						Divers.printStackTrace(e);
						useCertificate = false;
						JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.WARNING_MESSAGE);
					} catch (CertificateValidationException e) {
						Divers.printStackTrace(e);
						JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.WARNING_MESSAGE);
					} catch (UnknownACException e) {
						Divers.printStackTrace(e);
						certValidationInfos = "Inconnu|" + e.getMessage();
					} catch (CertificateInvalidPRISException e) {
						Divers.printStackTrace(e);
						String paramApplet = (String) fireGetParam("applet");
						// The rejection applies unless the "applet" parameter matches, ignoring
						// case, one of the four applet names read from the language file; for
						// those, the certificate is kept.
						if (!paramApplet.equalsIgnoreCase(AppletAWS.getLang("applet.acheteur.pli.ouverture.name"))
								&& !paramApplet.equalsIgnoreCase(AppletAWS.getLang("applet.acheteur.cert.enr.name"))
								&& !paramApplet.equalsIgnoreCase(AppletAWS.getLang("applet.acheteur.pli.validation.name"))
								&& !paramApplet.equalsIgnoreCase(AppletAWS.getLang("applet.cert.test.name"))) {
							useCertificate = false;
							JOptionPane.showMessageDialog(this, e.getMessage(), "Certificat invalide !", JOptionPane.WARNING_MESSAGE);
						} else {
							certValidationInfos = "PRIS|" + e.getMessage();
						}
					} catch (CertificateInvalidAWSException e) {
						Divers.printStackTrace(e);
						String paramApplet = (String) fireGetParam("applet");
						if (!paramApplet.equalsIgnoreCase(AppletAWS.getLang("applet.acheteur.pli.ouverture.name"))
								&& !paramApplet.equalsIgnoreCase(AppletAWS.getLang("applet.acheteur.cert.enr.name"))
								&& !paramApplet.equalsIgnoreCase(AppletAWS.getLang("applet.acheteur.pli.validation.name"))
								&& !paramApplet.equalsIgnoreCase(AppletAWS.getLang("applet.cert.test.name"))) {
							useCertificate = false;
							// Only this message goes through convertIsoToUtf before display.
							JOptionPane.showMessageDialog(this, convertIsoToUtf(e.getMessage()), "Certificat invalide !", JOptionPane.WARNING_MESSAGE);
						} else {
							certValidationInfos = "AWS|" + e.getMessage();
						}
					} catch (CertificateInvalidException e) {
						Divers.printStackTrace(e);
						useCertificate = false;
						JOptionPane.showMessageDialog(this, e.getMessage(), "Certificat invalide !", JOptionPane.WARNING_MESSAGE);
					} catch (Exception e) {
						Divers.printStackTrace(e);
						useCertificate = false;
						JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.WARNING_MESSAGE);
					}

					if (useCertificate) {
						fireFinishSelection(cert);
					}

				} else {
					// Entry loaded but failed the validity check: its error message is inserted
					// into the localised warning text.
					JOptionPane.showMessageDialog(AppletAWS.frame,
							Divers.replaceInConfigOrLangVar("lang", "magasinbrowserjpanel.certificats.invalid", ksEntry.getErrorMessage()),
							"Attention !", JOptionPane.WARNING_MESSAGE);
				}
			} else {
				JOptionPane.showMessageDialog(AppletAWS.frame,
						Divers.replaceInConfigOrLangVar("lang", "magasinbrowserjpanel.certificats.invalid", "Certificat invalide"),
						"Attention !", JOptionPane.WARNING_MESSAGE);
			}
		} catch (Exception e) {
			// Errors here are only logged; the panel stays open and no selection is made.
			Divers.printStackTrace(e);
		}
	}

	/**
	 * Convertit une chaine ISo en UTF8.
	 * @param valueToformat
	 * @return
	 */
	public String convertIsoToUtf(String valueToformat) {

		// Il faut convertir le message d'exception en UTF-8
		// Car les chaines sont retourné en ISO-8859-1
		String valueFormat = "";
		byte[] ptext;
		try {
			// Encodes each char as its ISO-8859-1 byte and decodes those bytes as UTF-8, turning a
			// UTF-8 text that was misread as Latin-1 back into proper text: "Ã©", bytes C3 A9,
			// becomes "é".
			ptext = valueToformat.getBytes("ISO-8859-1");
			valueFormat = new String(ptext, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// Both charsets are required on every Java platform; if the exception did occur, an
			// empty string would be returned.
			AppletAWS.println("Erreur lors de la convertion du message certificat ");
		}	
		return valueFormat;		
	}

	/**
	 * Lets the user pick a .p12 or .pfx file, starting in the folder remembered from the last
	 * pick, then moves the dialog to the password panel. Cancelling changes nothing.
	 */
	private void jButtonCertificatActionPerformed(ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"Certificats PKCS12", "p12", "pfx");
		chooser.setFileFilter(filter);
		if (fireParamExist("certLastDir")) {
			File lastDir = (File) fireGetParam("certLastDir");
			chooser.setCurrentDirectory(lastDir);
		}
		File certFile = null;
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			AppletAWS.println("Vous avez choisi ce certificat : " + chooser.getSelectedFile().getName());
			certFile = chooser.getSelectedFile();
			chooser.setVisible(false);
			// Both parameters are read later: "Certificat" by the next panel, and "certLastDir" by
			// this chooser on its next opening.
			fireAddParam("Certificat", certFile);
			fireAddParam("certLastDir", certFile.getParentFile());
			JPanel pass = new PassJPanel(jDialogAWSListener, appletListener);
			try {
				// Any Throwable from the panel switch is logged and swallowed, so the dialog stays
				// on this panel.
				fireChangePanel(pass);
			} catch (Throwable e) {
				Divers.printStackTrace(e);
			}
		}
	}

	private void jListCertifMouseClicked(MouseEvent evt) {
		// A double click triggers the same validation as the button, with a null event.
		if (evt.getClickCount() >= 2) {
			jButtonSelectActionPerformed(null);
		}
	}

	/**
	 * méthode gérant la mise à jour des détails d'un certificat.
	 */
	private void changeDetails() {

		// The panel is hidden while its fields change and shown again before a single repaint.
		jPanelDetails.setVisible(false);

		if (ksEntry != null) {
			X509Certificate cert = ksEntry.getCertif();
			// The RFC 1779 subject name is split on ", " to show one attribute per line: "CN=Test,
			// O=Example, C=FR" becomes three lines.
			jTextAreaDelivre.setText(cert.getSubjectX500Principal().getName(X500Principal.RFC1779).replace(", ", "\n"));
			// Start and end dates use a day-month-year format with a 24-hour clock.
			jLabelDu.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(cert.getNotBefore()));
			jLabelAu.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(cert.getNotAfter()));
		} else {
			jTextAreaDelivre.setText("");
			jLabelDu.setText("");
			jLabelAu.setText("");
		}

		jPanelDetails.setVisible(true);
		repaint();
	}

	/**
	 * Reset des détails.
	 */
	private void razDetails() {
		// Same effect as changeDetails with a null entry, called when loading throws before a
		// result exists.
		jPanelDetails.setVisible(false);
		jTextAreaDelivre.setText("");
		jLabelDu.setText("");
		jLabelAu.setText("");
		jPanelDetails.setVisible(true);
		repaint();
	}
}
