/*
 * Builds one step of the applet: a Swing panel that shows one folder chooser per envelope taken
 * from the shared applet parameters, and checks the choices when the "next" button is pressed. The
 * two-argument constructor reads "nb_enveloppe" and "enveloppes" and creates the choosers in list
 * order. It then posts deposit information over HTTP and clears the shared event list. The button
 * handler runs its checks in a fixed order: zero-length files, unselected choosers, nested or
 * identical folders, duplicate paths, non-folder selections and empty folders. If all checks pass,
 * each envelope receives its folder, "enveloppes" is stored again and the panel is replaced by
 * VerifDocumentsJPanel.
 */
package ui.entreprise;

import aws.template.style.ExtendedHTMLEditorKit;

import mellemex.Constantes;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.outil.Evenement;
import mellemex.outil.file.ManageFiles;
import mellemex.transfert.http.ApacheUpload;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

import ui.composent.FileChooseJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.SelectorAppletAWSJPanel;

public class SelectorEnveloppeJPanel extends SelectorAppletAWSJPanel {

	/**
	 * Passed to every FileChooseJPanel as its selection mode; only the two-argument constructor
	 * sets it, so the one-argument form leaves it at 0.
	 */
	private int modeSelection;
	/**
	 * Number of choosers to build, read from "nb_enveloppe"; it must not exceed the size of
	 * listEnv, or listEnv.get(i) in the constructor loop throws IndexOutOfBoundsException.
	 */
	private int nb_env;
	/**
	 * Envelopes in the same order as the choosers: index i of this list pairs with fichierToUp[i].
	 * The handler writes the chosen folders into these objects.
	 */
	private ArrayList<Enveloppe> listEnv;

	/**
	 * constructeur
	 * 
	 * @param appletListener
	 *            Permet d'executer des actions dans l'applet à partir d'ici.
	 */
	public SelectorEnveloppeJPanel(AppletAWS_Listener appletListener) {
		// This constructor only sets the step label and builds the fixed components; it creates no
		// choosers, sets no help text and posts no deposit information.
		super(appletListener);
		AppletAWS
				.changeEtape(AppletAWS.getLang("fileselectorjpanel.etape"));
		initComponents();
	}

	/**
	 * constructeur
	 * 
	 * @param appletListener
	 *            Permet d'executer des actions dans l'applet à partir d'ici.
	 * @param modeSelection
	 *            Mode de sélection des fichier : FILES_ONLY, DIRECTORIES_ONLY
	 *            ou FILES_AND_DIRECTORIES
	 */
	public SelectorEnveloppeJPanel(AppletAWS_Listener appletListener,
			int modeSelection) {

		super(appletListener);
		AppletAWS
				.changeEtape(AppletAWS.getLang("fileselectorjpanel.etape"));
		AppletAWS
				.changeAide(AppletAWS.getLang("fileselectorjpanel.aide.frame"));

		AppletAWS.println(AppletAWS
				.getLang("fileselectorjpanel.etape"), true);
		initComponents();

		// Display html ( ExtendedHTMLEditor)
		HTMLEditorKit kit = new ExtendedHTMLEditorKit().getKit();

		// create a document, set it on the jEditorPane, then add the html
		Document doc = kit.createDefaultDocument();
		jEditorPane1.setDocument(doc);
		jEditorPane1.setEditorKit(kit);

		// copy HTML from lang to document
		jEditorPane1.setText(AppletAWS
				.getLang("fileselectorjpanel.jEditorPane1.text"));

		// The white background, set after the HTML is loaded, keeps the panel consistent with the
		// white content panel below.
		setBackground(Color.white);

		this.modeSelection = modeSelection;

		// Unboxing the Integer returned for "nb_enveloppe" throws NullPointerException if that
		// parameter holds null.
		nb_env = (Integer) fireGetParam("nb_enveloppe");
		listEnv = (ArrayList<Enveloppe>) fireGetParam("enveloppes");

		// One slot per envelope, filled in list order, so the handler can match chooser i with
		// listEnv.get(i).
		fichierToUp = new FileChooseJPanel[nb_env];

		jPanelContent.setBackground(Color.white);
		// Replaces the placeholder layout that initComponents installed on jPanelContent, so the
		// choosers become the content of the scroll pane.
		GroupLayout jPanelContentLayout = new GroupLayout(
				this.jPanelContent);
		jPanelContent.setLayout(jPanelContentLayout);
		// Rows are centred horizontally and stacked vertically in a sequential group. With three
		// envelopes, the three choosers appear top to bottom with a 5-pixel gap after each one.
		GroupLayout.ParallelGroup horizontalGroup = jPanelContentLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER);
		GroupLayout.SequentialGroup verticalGroup = jPanelContentLayout
				.createSequentialGroup();

		Enveloppe env = null;
		for (int i = 0; i < nb_env; i++) {

			env = listEnv.get(i);
			fichierToUp[i] = new FileChooseJPanel(env.getLibelle(), env
					.getReference(), this.modeSelection);
			horizontalGroup.addGroup(jPanelContentLayout
					.createSequentialGroup().addComponent(fichierToUp[i],
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.DEFAULT_SIZE)
					.addContainerGap(5, 5));
			verticalGroup.addComponent(fichierToUp[i],
					GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
					GroupLayout.DEFAULT_SIZE).addContainerGap(5, 5);
			fichierToUp[i].setVisible(true);
		}

		// Both groups are wrapped in a leading parallel group; the choosers are placed only
		// through these two groups.
		jPanelContentLayout.setHorizontalGroup(jPanelContentLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(horizontalGroup));
		jPanelContentLayout.setVerticalGroup(jPanelContentLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(verticalGroup));

		setVisible(true);

		// Envoie des infos de depot au registre
		ApacheUpload sendInfosDepot = new ApacheUpload(AppletAWS
				.getDomainName()
				+ AppletAWS.getConfig("infosDepot.url"), (ArrayList) fireGetParam("proxyList"));
		// The POST sends the server, a registry type read from config, IDM and IDE, all taken from
		// the shared parameters.
		sendInfosDepot.addParamsPost("serveur", fireGetParam("Serveur"));
		sendInfosDepot.setConnectionTimeout(Constantes.INFOSDEPOT_TIMEOUT);
		sendInfosDepot.addParamsPost("typeReg", AppletAWS
				.getConfig("infosDepot.SelectorEnveloppeJPanel"));
		sendInfosDepot.addParamsPost("IDM", fireGetParam("IDM"));
		// IDE takes "RefEntRegistre" when that parameter exists and falls back to "IDE" otherwise.
		if (fireParamExist("RefEntRegistre"))
			sendInfosDepot.addParamsPost("IDE", fireGetParam("RefEntRegistre"));
		else
			sendInfosDepot.addParamsPost("IDE", fireGetParam("IDE"));
		// A failed post is only printed; construction goes on and the uploader is still stored
		// under "sendInfosDepot".
		try {
			sendInfosDepot.execute();
		} catch (Exception e) {
			Divers.printStackTrace(e);
		}
		fireAddParam("sendInfosDepot", sendInfosDepot);

		// Clear evenements page
		@SuppressWarnings("unchecked")
		ArrayList<Evenement> listEvents = (ArrayList<Evenement>) fireGetParam("listEvents");
		// The list is cleared in place, so any other holder of the same list object sees it
		// emptied.
		listEvents.clear();

	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("serial")
	private void initComponents() {

		// The button's size is set several times (150x27, then 140x27). At layout time the group
		// layout below fixes it at 122 by 27 pixels, which overrides these setSize calls.
		jToggleButton1 = new javax.swing.JToggleButton();
		jToggleButton1.setSize(new java.awt.Dimension(150, 27));
		jToggleButton1
				.setPreferredSize(new java.awt.Dimension(150, 27));
		jToggleButton1
				.setMaximumSize(new java.awt.Dimension(150, 27));
		jScrollPaneContent = new javax.swing.JScrollPane();
		jPanelContent = new javax.swing.JPanel();
		jPanel1 = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jEditorPane1 = new javax.swing.JEditorPane();

		// The help pane uses the system menu colour, unlike the white content area.
		jEditorPane1.setBackground(java.awt.SystemColor.menu);

		// Maximum 900x400 and preferred 900x338; the content scroll pane absorbs any change in
		// height.
		setMaximumSize(new java.awt.Dimension(900, 400));
		setPreferredSize(new java.awt.Dimension(900, 338));

		jToggleButton1
				.setText(AppletAWS
						.getLang("applet.depot.JButton.suivant.txt"));
		jToggleButton1.setSize(140, 27);
		// The listener only forwards to jToggleButton1ActionPerformed, where all validation
		// happens.
		jToggleButton1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jToggleButton1ActionPerformed(evt);
			}
		});

		jScrollPaneContent.setBorder(null);
		// With no horizontal scrollbar, the choosers fit the viewport width, and a long list of
		// envelopes scrolls only vertically.
		jScrollPaneContent
				.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		jToggleButton1.setSize(140, 27);

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(
				jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// jPanel1 is an empty filler panel; it holds this placeholder size until the two-argument
		// constructor replaces jPanelContent's layout.
		jPanel1Layout
				.setHorizontalGroup(jPanel1Layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGap(0, 706, Short.MAX_VALUE));
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGap(0, 8, Short.MAX_VALUE));

		javax.swing.GroupLayout jPanelContentLayout = new javax.swing.GroupLayout(
				jPanelContent);
		jPanelContent.setLayout(jPanelContentLayout);
		jPanelContentLayout
				.setHorizontalGroup(jPanelContentLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanelContentLayout
										.createSequentialGroup()
										.addComponent(
												jPanel1,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addContainerGap(25,
												Short.MAX_VALUE)));
		jPanelContentLayout
				.setVerticalGroup(jPanelContentLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanelContentLayout
										.createSequentialGroup()
										.addComponent(
												jPanel1,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addContainerGap(463,
												Short.MAX_VALUE)));

		jScrollPaneContent.setViewportView(jPanelContent);

		jScrollPane1.setBorder(null);

		// The pane is read-only and set to text/html, so the help text set later is rendered
		// rather than edited.
		jEditorPane1.setEditable(false);
		jEditorPane1.setBorder(null);
		jEditorPane1.setContentType("text/html");
		jEditorPane1.setFont(new java.awt.Font("Arial", 0, 10));
		jScrollPane1.setViewportView(jEditorPane1);

		// Horizontally, all three components share one right-aligned column; the two scroll panes
		// prefer a width of 880 and can grow. Vertically, the button comes first, then the content
		// pane (166 preferred, growable), then the help pane with a fixed height of 114.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																jScrollPane1,
																javax.swing.GroupLayout.Alignment.TRAILING,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																880,
																Short.MAX_VALUE)
														.addComponent(
																jScrollPaneContent,
																javax.swing.GroupLayout.Alignment.TRAILING,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																880,
																Short.MAX_VALUE)
														.addComponent(
																jToggleButton1,
																javax.swing.GroupLayout.Alignment.TRAILING,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																122,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addContainerGap()));
		layout
				.setVerticalGroup(layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.TRAILING)
						.addGroup(
								layout
										.createSequentialGroup()
										.addComponent(
												jToggleButton1,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												27,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												jScrollPaneContent,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												166, Short.MAX_VALUE)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												jScrollPane1,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												114,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addContainerGap()));

		setLayout(layout);
	}

	/**
	 * Next
	 * 
	 * @param evt
	 *            inutilisé
	 */
	private void jToggleButton1ActionPerformed(
			java.awt.event.ActionEvent evt) {

		// Counts unselected choosers. It is incremented in both the outer and the inner loop, so
		// only its comparison with zero matters.
		int nbVide = 0;
		// The wait cursor is reset before each validation-failure return below.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Indices d'un dossier et de son sous-dossier
		int indexFolder = -1;
		// A value of -1 means no nested pair was found. When several pairs match, the last one
		// visited in loop order is kept.
		int indexSubfolder = -1;

		// Set when two different choosers resolve to the same canonical file. A later nested match
		// resets it to false, so its final value depends on which pair the loops visit last.
		boolean memeDossier = false;
		int indexMemedossier1 = 0;
		int indexMemedossier2 = 0;

		// Any exception here, from getCanonicalFile or from a zero-length file found by
		// _checkForEmptyFiles, removes "enveloppes", shows the exception message and stops.
		try {
			for (int i = 0; i < fichierToUp.length; i++) {
				// On prend plusieurs dossiers et on les compare
				File folderSelected = fichierToUp[i].getFile();
				if (folderSelected == null) {
					nbVide++;
				} else {
					for (int j = 0; j < fichierToUp.length; j++) {
						File folderSelected2 = fichierToUp[j].getFile();
						if (folderSelected2 == null) {
							nbVide++;
						} else {
							// The pair counts as nested only when ManageFiles.isSubDirectory
							// accepts it, the indexes differ and the canonical files differ, so a
							// folder chosen twice is not reported as nested.
							if (ManageFiles.isSubDirectory(
									folderSelected, folderSelected2)
									&& i != j
									&& (!folderSelected.getCanonicalFile()
											.equals(folderSelected2
													.getCanonicalFile()))) {
								indexFolder = i;
								indexSubfolder = j;
								memeDossier = false;
							}
							if (folderSelected.getCanonicalFile().equals(
									folderSelected2.getCanonicalFile())
									&& i != j) {
								memeDossier = true;
								indexMemedossier1 = i;
								indexMemedossier2 = j;
							}
						}
					}

					// Scans the selection recursively and throws on the first zero-length file it
					// finds.
					_checkForEmptyFiles(folderSelected);
				}
			}
		} catch (Exception e) {
			if (fireParamExist("enveloppes"))
				fireRemoveParam("enveloppes");
			JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur",
					JOptionPane.WARNING_MESSAGE);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}
		

		// No further check runs while any chooser is empty.
		if (nbVide != 0) {
			JOptionPane
					.showMessageDialog(
							this,
							AppletAWS
									.getLang("fileselectorjpanel.erreurs.nofileseleted"),
							"Erreur", JOptionPane.WARNING_MESSAGE);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		// A nested pair is reported before a plain duplicate, unless memeDossier is still true, as
		// the next block handles.
		if (indexFolder != -1 && indexSubfolder != -1) {

			// When both flags are set, the same-folder message uses the same-folder pair's indices.
			if (memeDossier) {
				JOptionPane
						.showMessageDialog(
								this,
								"Le dossier \""
										+ fichierToUp[indexMemedossier2]
												.getFile().getName()
										+ "\" est le meme dossier du dossier \""
										+ fichierToUp[indexMemedossier1]
												.getFile().getName()
										+ "\". Veuillez en sélectionner un autre.",
								"Erreur", JOptionPane.ERROR_MESSAGE);
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}
			JOptionPane
					.showMessageDialog(
							this,
							"Le dossier \""
									+ fichierToUp[indexSubfolder]
											.getFile().getName()
									+ "\" est un sous-dossier du dossier \""
									+ fichierToUp[indexFolder]
											.getFile().getName()
									+ "\". Veuillez en sélectionner un autre.",
							"Erreur", JOptionPane.ERROR_MESSAGE);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		// The same-folder message names both folders and both envelope labels.
		if (memeDossier) {
			JOptionPane
					.showMessageDialog(
							this,
							"Le dossier \"" + fichierToUp[indexMemedossier1].getFile().getName()+
							"\" utilisé dans  \""+fichierToUp[indexMemedossier1].getLibelle()+"\" est le même dossier  \""+
							fichierToUp[indexMemedossier2].getFile().getName()+
							"\". utilisé dans le \""+fichierToUp[indexMemedossier2].getLibelle()+"\" .Veuillez en sélectionner un autre.",
							"Erreur", JOptionPane.ERROR_MESSAGE);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		// Returns the index of the second chooser in the first pair with equal absolute paths, or
		// -1 when there is none. Every file is non-null by this point.
		int doublon = _checkDoublon();
		if (doublon == -1) {
			// Every selection must be a directory; the first plain file stops the handler.
			for (int i = 0; i < fichierToUp.length; i++) {
				if (!fichierToUp[i].getFile().isDirectory()) {
					JOptionPane.showMessageDialog(this, "Vous devez sélectionner un dossier ("
							+ fichierToUp[i].getFile().getName() + " est un fichier).",
							"Erreur", JOptionPane.WARNING_MESSAGE);
					this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					return;
				}
			}
			// OK
			int indice = 0;
			// Erreur thrown by setDossier lands in the catch below, which removes "enveloppes"
			// without showing a dialog.
			try {
				ArrayList<String> emptyFoldersList = new ArrayList<String>();
				for (int i = 0; i < fichierToUp.length; i++) {
					// An envelope receives its folder only when its label matches the chooser's
					// label, ignoring case. Because the choosers were built from listEnv in order,
					// the labels normally match.
					if (listEnv.get(i).getLibelle()
							.equalsIgnoreCase(fichierToUp[i].getLibelle())) {
						listEnv.get(i).setDossier(
								fichierToUp[i].getFile());
						indice = i;
						emptyFoldersList
								.addAll(_checkFolderIsEmpty(fichierToUp[i]
										.getFile()));
					}
				}

				// The panel changes only when no empty folder was found under any selection.
				if (emptyFoldersList.isEmpty()) {
					fireAddParam("enveloppes", listEnv);
					JPanel nextJPanel = new VerifDocumentsJPanel(
							appletListener);
					try {
						// If changing the panel throws, the error is printed and the wait cursor
						// is left as it is.
						fireChangePanel(nextJPanel);
						this.setCursor(Cursor
								.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					} catch (Throwable e) {
						Divers.printStackTrace(e);
					}
				} else {
					// The message is the header followed by one line per path. For example, two
					// empty folders /x and /y give the header, then "- /x" and "- /y".
					String errMsg = AppletAWS.getLang("fileselectorjpanel.erreurs.emptyFolder")
							+ "\n";
					for (String emptyFolder : emptyFoldersList) {
						errMsg += "- " + emptyFolder + "\n";
					}
					System.out.println("ListEnv AVANT: " + listEnv);
					// Clears the folder of each envelope stored under "enveloppes", so rejected
					// folders are not kept for a later attempt.
					ArrayList<Enveloppe> listeEnv = (ArrayList<Enveloppe>) fireGetParam("enveloppes");
					try {
						// If setDossier throws, the Erreur is logged and the remaining envelopes
						// in the loop are not cleared.
						for (Enveloppe env : listeEnv)
							env.setDossier(null);
					} catch (Erreur er) {
						AppletAWS.println(er);
					}
					System.out.println("ListEnv APRES: " + listEnv);
					JOptionPane.showMessageDialog(this, errMsg, "Erreur",
							JOptionPane.ERROR_MESSAGE);
					this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					return;
				}

			} catch (Erreur e) {
				// Removing "enveloppes" keeps a partly updated list from being used after a failed
				// update.
				if (fireParamExist("enveloppes"))
					fireRemoveParam("enveloppes");
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}
		} else if (memeDossier) {
			JOptionPane
					.showMessageDialog(
							this,
							"Un doublon de dossier a été détecté. Le dossier \""
									+ fichierToUp[doublon].getPath() +
									"\" utilisé dans  \""+fichierToUp[doublon].getLibelle()+"\" est déjà utilisé. Veuillez en sélectionner un autre.",
							"Erreur", JOptionPane.ERROR_MESSAGE);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else {
			// The message shows the path of the chooser at the returned index, which is the later
			// one of the duplicate pair.
			JOptionPane
					.showMessageDialog(
							this,
							"Un doublon de fichiers a été détecté. Le fichier \""
									+ fichierToUp[doublon].getPath()
									+ "\" est déjà utilisé. Veuillez en sélectionner un autre.",
							"Erreur", JOptionPane.WARNING_MESSAGE);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Recherche récursivement les dossiers vides
	 * 
	 * @param folder
	 *            dossier a vérifier
	 * @return chemins des dossiers ne contenant aucun élément
	 */
	private ArrayList<String> _checkFolderIsEmpty(File folder) {
		// A folder is reported only when it has no accepted entries; otherwise only its
		// subdirectories are searched. For example, if /d holds only an empty /d/sub, then /d/sub
		// is reported and /d is not. The folder must be a directory, since the result of listFiles
		// is read without a null check; the handler checks this before calling.
		ArrayList<String> emptySubfoldersList = new ArrayList<String>();

		File[] filesList = folder.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				// Non-hidden files and every directory, including hidden ones, count as content. A
				// folder that holds only hidden files is therefore reported as empty.
				String name = pathname.getName();
				return (name.length() > 0 && pathname.isFile()
						&& !pathname.isHidden())
						|| (name.length() > 0 && pathname.isDirectory());
			}
		});

		if (filesList.length != 0) {
			for (File file : filesList) {
				if (file.isDirectory()) {
					emptySubfoldersList.addAll(_checkFolderIsEmpty(file));
				}
			}

		} else {
			// Absolute paths are collected so that the error message can name each empty folder in
			// full.
			emptySubfoldersList.add(folder.getAbsolutePath());
		}

		return emptySubfoldersList;
	}

	/**
	 * Checks if the fileToCheck is empty. If so an exception is thrown
	 * 
	 * @param fileToCheck
	 *            File or folder to check
	 * @throws Exception
	 *             exception if a file is empty
	 */
	private void _checkForEmptyFiles(File fileToCheck) throws Exception {
		// Descends depth first. Directories never fail; the first regular file with length 0
		// throws, and its name is inserted into the "selectorEnveloppe.erreur.fileEmpty" message.
		if (fileToCheck.isDirectory()) {
			for (File file : fileToCheck.listFiles()) {
				_checkForEmptyFiles(file);
			}
		} else {
			if (fileToCheck.length() == 0) {
				throw new Exception(Divers.replaceInConfigOrLangVar(
						"lang", "selectorEnveloppe.erreur.fileEmpty",
						fileToCheck.getName()));
			}
		}

	}

	/**
	 * Compares absolute paths, not canonical ones, scanning in row-major order. For example, if
	 * choosers 0 and 2 share a path, the pair (i=0, j=2) is found first and 2 is returned. Only
	 * the file at i is tested for null, so every chooser must have a file.
	 */
	private int _checkDoublon() {
		for (int i = 0; i < fichierToUp.length; i++) {
			for (int j = 0; j < fichierToUp.length; j++) {
				if (i != j && fichierToUp[i].getFile() != null) {
					if (fichierToUp[i].getFile().getAbsolutePath()
							.equals(
									fichierToUp[j].getFile()
											.getAbsolutePath()))
						return j;
				}
			}
		}
		return -1;
	}

	/**
	 * The character class joins letters, digits, '.', '-' and '_'. The method returns the index of
	 * the first selected file whose name contains any other character, or -1. For example,
	 * "rapport_v2.pdf" matches, while "mon fichier" fails because of the space. Unselected
	 * choosers are skipped, and an empty name matches.
	 */
	private int checkFilename() {
		Pattern p = Pattern.compile("[a-zA-Z0-9[.][-][_]]*");
		for (int i = 0; i < fichierToUp.length; i++) {
			if (fichierToUp[i].getFile() != null) {
				File file = fichierToUp[i].getFile();
				Matcher m = p.matcher(file.getName());
				if (!m.matches()) {
					return i;
				}
			}
		}
		return -1;
	}

	// Variables declaration
	private javax.swing.JEditorPane jEditorPane1;
	/**
	 * Filler panel that exists only in the placeholder layout built by initComponents.
	 */
	private javax.swing.JPanel jPanel1;
	/**
	 * Hosts the FileChooseJPanel rows once the two-argument constructor replaces its layout.
	 */
	private javax.swing.JPanel jPanelContent;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPaneContent;
	/**
	 * The "next" button; every click runs the full validation again.
	 */
	private javax.swing.JToggleButton jToggleButton1;

}
