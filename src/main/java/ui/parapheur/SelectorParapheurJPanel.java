package ui.parapheur;

import mellemex.Constantes;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.outil.Zip;
import mellemex.outil.file.ManageFiles;
import mellemex.outil.xmlparser.HeliosXMLParser;

import japplet.ChargementParapheurJApplet;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import ui.acte.SelectorLotActesJPanel;
import ui.composent.FileChooseJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.SelectorAppletAWSJPanel;
import ui.entreprise.VerifDocumentsJPanel;

/**
 * First screen of the parapheur upload. It checks the chosen file or folder for empty subfolders
 * and builds the envelope list for the configured parapheurType. It stores "folderSelected" and
 * "enveloppes", then opens VerifDocumentsJPanel. When "urlDLFiles" is set, it downloads and
 * extracts the archive and runs that check by itself.
 */
public class SelectorParapheurJPanel extends SelectorAppletAWSJPanel {

	private JToggleButton _jToggleButtonSuivant;
	private int _modeSelection;
	
	public SelectorParapheurJPanel(AppletAWS_Listener appletListener, int modeSelection) {
		super(appletListener);
		
		setBackground(Color.WHITE);
		_modeSelection = modeSelection;
		AppletAWS.changeEtape("Sélection des pièces");
		AppletAWS.hideAide();
		AppletAWS.println("Sélection des pièces", true);
		// The single slot must exist before initComponents, which fills it.
		fichierToUp = new FileChooseJPanel[1];
		
		initComponents();
		
		// si la variable sequestreBase est définie, il faut afficher le chemin et le nom du dossier
		if (fireParamExist("sequestreBase")) {
			// The param must hold a File. initComponents has already set the same file, so this
			// repeats it.
			File sequestreBase = (File) fireGetParam("sequestreBase");
			setPathAffaireFolder(sequestreBase.getAbsolutePath());
			fichierToUp[0].setFile(sequestreBase);
		}
		
		/**
		 * Si un paramètre d'URL vers le fichier contenant le parapheur est défini, 
		 * on telecharge le fichier et on le decompresse.
		 * Ensuite on verifie le dossier telecharge.
		 */
		if (fireParamExist("urlDLFiles")) {
			// The panel stays hidden on this path because it advances without user input.
			this.setVisible(false);
			
			// creation du dossier temporaire
			String tmpFolderName = "ParapheurTmp" + Math.random() * 10000000;
			String tmpFolderPath = System.getProperty("java.io.tmpdir");
			// java.io.tmpdir may or may not end with a separator, so one is added only when
			// missing.
			if (!tmpFolderPath.endsWith(System.getProperty("file.separator"))) 
				tmpFolderPath = tmpFolderPath + System.getProperty("file.separator");
			tmpFolderPath = tmpFolderPath + tmpFolderName.substring(0, tmpFolderName.indexOf('.'));
			File tmpFolder = new File(tmpFolderPath + System.getProperty("file.separator"));
			tmpFolder.mkdirs();
			tmpFolder.setWritable(true);
			tmpFolder.deleteOnExit();
			
			AppletAWS.println("Dossier temporaire : " + tmpFolder.getAbsolutePath());
			
			// on telecharge le fichier zip
			String urlDLFiles = (String) fireGetParam("urlDLFiles");
			// "idParapheur" must parse as an int. This line is outside the try, so a bad value
			// makes the constructor throw.
			int idPara = Integer.parseInt((String) fireGetParam("idParapheur"));
			String fileName = "parapheur_" + idPara + ".zip";
			File folderToExtractZIPIn = new File(tmpFolder.getAbsolutePath() + System.getProperty("file.separator") + "parapheur_" + idPara);
			folderToExtractZIPIn.mkdirs();
			folderToExtractZIPIn.setWritable(true);
			File paraZIP = null;
			
			AppletAWS.println("Dossier d'extraction : " + folderToExtractZIPIn.getAbsolutePath());
			
			try {
				// A null return skips extraction, and the screen does not advance.
				paraZIP = ManageFiles.downloadFile(urlDLFiles, tmpFolder.getAbsolutePath(), fileName);
			
				// on extrait le zip dans un sous-dossier du dossier temporaire
				if (paraZIP != null) {
					Zip.extraireArchive(paraZIP.getAbsolutePath(), folderToExtractZIPIn.getAbsolutePath());
					fichierToUp[0].setFile(folderToExtractZIPIn);

					// Runs the same check as the hidden Next button. The handler never reads the
					// event, so null is accepted.
					_jToggleButtonSuivantActionPerformed(null);
				}
			} catch(Exception e) {
				// Download or extraction failures are logged and shown to the user.
				Divers.printStackTrace(e);
				JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	private void initComponents() {
		setMaximumSize(new Dimension(800, 600));
		setPreferredSize(new Dimension(600, 170));
		
		_jToggleButtonSuivant = new JToggleButton();
		_jToggleButtonSuivant.setText(AppletAWS.getLang("applet.depot.JButton.suivant.txt"));
		_jToggleButtonSuivant.setSize(140, 27);
		_jToggleButtonSuivant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_jToggleButtonSuivantActionPerformed(evt);
			}
		});
		// le bouton suivant n'est affiché que sans urlDLFiles : avec, l'écran avance seul une fois les fichiers téléchargés
		_jToggleButtonSuivant.setVisible(!fireParamExist("urlDLFiles"));
		
		fichierToUp[0] = new FileChooseJPanel("Sélectionner un dossier ou un fichier", "lotActes", _modeSelection);
		fichierToUp[0].setSize(600, 100);
		fichierToUp[0].setJLabelSize(200, 0);
		if (fireParamExist("sequestreBase")) {
			fichierToUp[0].setFile((File) fireGetParam("sequestreBase"));
		}
		add(fichierToUp[0]);
		
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap(450, Short.MAX_VALUE)
					.addComponent(_jToggleButtonSuivant, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(GroupLayout.Alignment.LEADING, groupLayout.createSequentialGroup()
					.addGap(122)
					.addComponent(_jToggleButtonSuivant, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(252, Short.MAX_VALUE))
		);
		setLayout(groupLayout);
	}

	/**
	 * Every outcome restores the default cursor. A null envelope list returns at once, so the
	 * method that returned null must reset the cursor itself.
	 */
	private void _jToggleButtonSuivantActionPerformed(ActionEvent evt) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		AppletAWS.println("\nVérification des fichiers avant de changer d'écran...\n"); 
		ArrayList<String> emptyFoldersList;
		ArrayList<Enveloppe> listEnv;

		File folderSelected = fichierToUp[0].getFile();
		
		// Gestion des erreurs lors de la selection du fichier/dossier
		if (folderSelected == null) {
			JOptionPane.showMessageDialog(this, 
					AppletAWS.getLang("fileselectorjpanel.erreurs.nofileseleted"), 
					"Erreur", JOptionPane.WARNING_MESSAGE);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else {
			AppletAWS.println("Un fichier a bien été sélectionné.");
			
			try {
				// Verification que le fichier ne soit pas un dossier vide
				emptyFoldersList = _checkFolderIsEmpty(folderSelected);
				
				// Si aucun dossier vide a ete trouve
				if (emptyFoldersList.isEmpty()) {
					listEnv = null;
					
					// Récupération du type de document à déposer : document, lotActes, helios
					String parapheurType = (String) fireGetParam("parapheurType");
					
					if (parapheurType.equals(ChargementParapheurJApplet.PARAPHEUR_TYPE_ACTE)) {
						// Verification des caracteristiques des dossiers d'actes contenus dans le dossier selectionne
						if (!fireParamExist("urlDLFiles")) {
							listEnv = SelectorLotActesJPanel.checkFolderLotActes(folderSelected);
						} else {
							listEnv = _checkFolderLotActesSimplified(folderSelected);
						}
					} else if (parapheurType.equals(ChargementParapheurJApplet.PARAPHEUR_TYPE_HELIOS)) {
						// Verification des caractéristiques des différents documents contenus dans le dossier sélectionné
						if (!fireParamExist("urlDLFiles")) {
							listEnv = _checkFolderLotHelios(folderSelected);
						} else {
							listEnv = _checkFolderLotHeliosSimplified(folderSelected);
						}
					} else {
						// On vérifie le dossier ou le fichier selectionne
						listEnv = _checkFolderLotDocuments(folderSelected);
					}

					if (listEnv == null) return;

					// Ajout dans le HashMap de la liste de dossiers/fichiers selectionnes et de la liste d'enveloppe
					fireAddParam("folderSelected", folderSelected);
					fireAddParam("enveloppes", listEnv);

					// On passe a l'ecran suivant (verification des pieces a deposer)
					JPanel nextJPanel = new VerifDocumentsJPanel(appletListener);
					
					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						fireChangePanel(nextJPanel);
					} catch(Throwable e) {
						Divers.printStackTrace(e);
					}
				} else {
					AppletAWS.println("Le fichier est un dossier vide.");
					
					String errMsg = AppletAWS.getLang("fileselectorjpanel.erreurs.emptyFolder") + "\n"; 
					for (String emptyFolder : emptyFoldersList) {
						errMsg += "- " + emptyFolder + "\n";
					}
					
					JOptionPane.showMessageDialog(this, errMsg, "Erreur", JOptionPane.ERROR_MESSAGE);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				
			} catch (Exception e) {
				// A failed check must leave no envelope list behind for later screens.
				if (fireParamExist("enveloppes")) fireRemoveParam("enveloppes");
				
				JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} catch (Erreur e) {
				if (fireParamExist("enveloppes")) fireRemoveParam("enveloppes");
				
				JOptionPane.showMessageDialog(this, "Erreur :\n- " + fichierToUp[0].getLibelle() + " : " + e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Vérifie que le dossier souhaité ne contient pas de sous-dossier vide.
	 */
	private ArrayList<String> _checkFolderIsEmpty(File folder) {
		ArrayList<String> emptySubfoldersList = new ArrayList<String>();
		File[] filesList;
		
		filesList = folder.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				String name = pathname.getName();
				return (name.length() > 0 && pathname.isFile() && !pathname.isHidden() 
						|| name.length() > 0 && pathname.isDirectory());
			}
		});

		// si c'est un fichier, pas la peine de chercher le nombre de fichiers du dossier
		if (folder.isFile()) return emptySubfoldersList;
		
		// si le dossier est vide, on ajoute son chemin d'accès
		if (filesList.length == 0) {
			emptySubfoldersList.add(folder.getAbsolutePath());
		}
		// sinon on cherche chacun des sous dossiers du dossier
		// et on lance la verification
		else {
			for (File file : filesList) {
				// Only subdirectories are descended. A folder with files and one empty subfolder
				// reports just that subfolder.
				if (file.isDirectory()) {
					emptySubfoldersList.addAll(_checkFolderIsEmpty(file));
				}
			}
		}
		
		return emptySubfoldersList;
	}
	
	/**
	 * Expects a directory, which is the extraction folder, and makes one envelope per direct
	 * child.
	 */
	private ArrayList<Enveloppe> _checkFolderLotActesSimplified(File folderSelected) throws Exception, Erreur {
		ArrayList<Enveloppe> listEnv = new ArrayList<Enveloppe>();
		
		for (File file : folderSelected.listFiles()) {
			Enveloppe env = new Enveloppe(file.getName(), file.getName(), Constantes.SIGN_COMPLET, Constantes.CRYPT_SIMPLE);
			env.setDossier(file);
			listEnv.add(env);
		}
		
		return listEnv;
	}
	
	/**
	 * Builds a single "helios" envelope. For a folder it gathers every error, shows them in one
	 * dialog and returns null. For a single file it throws on the first error.
	 */
	private ArrayList<Enveloppe> _checkFolderLotHelios(File folderSelected) throws Exception, Erreur {
		ArrayList<Enveloppe> listEnv = new ArrayList<Enveloppe>();
		HeliosXMLParser xmlParser = HeliosXMLParser.getInstance(appletListener);
		
		Enveloppe env = new Enveloppe(folderSelected.getName(), "helios", Constantes.SIGN_COMPLET, Constantes.CRYPT_SIMPLE);
		listEnv.add(env);
		
		if (folderSelected.isDirectory()) {
			List<Exception> listEx = new ArrayList<Exception>();
			
			for (File file : folderSelected.listFiles()) {
				String fileName = file.getName();
				if (!fileName.toLowerCase().endsWith(".xml") && !fileName.toLowerCase().endsWith(".pdf")) {
					listEx.add(new Exception(
							Divers.replaceInConfigOrLangVar("lang", "selectoreParapheurJPanel.erreur.helios.file.type.incorrect", fileName)
					));
				}
				
				// Both the type check and parsing ignore the case of the extension.
				if (fileName.toLowerCase().endsWith(".xml")) {
					try {
						xmlParser.parse(file);
					} catch (Exception e) {
						listEx.add(new Exception(
								Divers.replaceInConfigOrLangVar("lang", "selectoreParapheurJPanel.erreur.helios.file.notXML", fileName)
						));
					}
					
					// checkXML runs even after a failed parse, so one file can add two errors.
					try {
						xmlParser.checkXML();
					} catch (Exception e) {
						listEx.add(e);
					}
				}
			}
			
			// ajout des erreurs du/des fichiers XML (s'il y en a) dans un message
			if (!listEx.isEmpty()) {
				String errMsg = "Les erreurs suivantes ont été recontrées, merci de les corriger avant de re-cliquer sur SUIVANT :\n\n";
				for (Exception e : listEx) {
					errMsg += "- " + e.getMessage() + "\n";
				}
				
				JOptionPane.showMessageDialog(this, errMsg, "Erreur", JOptionPane.ERROR_MESSAGE);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				
				// Null tells the caller to stay on this screen. The cursor is reset here because
				// the caller returns without doing so.
				return null;
			} else {
				// si le document est correct, on ajoute au dossier la pièce
				env.setDossier(folderSelected);
			}
		}
		else {
			String fileName = folderSelected.getName();
			
			if (!fileName.toLowerCase().endsWith(".xml") && !fileName.toLowerCase().endsWith(".pdf")) {
				throw new Exception(
						Divers.replaceInConfigOrLangVar("lang", "selectoreParapheurJPanel.erreur.helios.file.type.incorrect", fileName)
				);
			}
			
			if (fileName.toLowerCase().endsWith(".xml")) {
				try {
					xmlParser.parse(folderSelected);
				} catch (Exception e) {
					throw new Exception(
							Divers.replaceInConfigOrLangVar("lang", "selectoreParapheurJPanel.erreur.helios.file.notXML", fileName)
					);
				}
				
				xmlParser.checkXML();
			}
			
			// si le document est correct, on ajoute au dossier la pièce
			env.addFileToContent(folderSelected);
		}
		
		return listEnv;
	}
	
	/**
	 * Same handling as the acte variant: one envelope per direct child of the extraction folder.
	 */
	private ArrayList<Enveloppe> _checkFolderLotHeliosSimplified(File folderSelected) throws Exception, Erreur {
		ArrayList<Enveloppe> listEnv = new ArrayList<Enveloppe>();
		
		for (File file : folderSelected.listFiles()) {
			Enveloppe env = new Enveloppe(file.getName(), file.getName(), Constantes.SIGN_COMPLET, Constantes.CRYPT_SIMPLE);
			env.setDossier(file);
			listEnv.add(env);
		}
		
		return listEnv;
	}
	
	/**
	 * Documents get no content check. A directory is attached whole, and a single file becomes the
	 * envelope content.
	 */
	private ArrayList<Enveloppe> _checkFolderLotDocuments(File folderSelected) throws Exception, Erreur {
		AppletAWS.println("Vérification des fichiers de type DOCUMENT...");

		ArrayList<Enveloppe> listEnv = new ArrayList<Enveloppe>();
		Enveloppe env = new Enveloppe(folderSelected.getName(), "documents", Constantes.SIGN_COMPLET, Constantes.CRYPT_SIMPLE);
		listEnv.add(env);
		
		if (folderSelected.isDirectory()) {
			env.setDossier(folderSelected);
		}
		else {
			env.addFileToContent(folderSelected);
		}
		
		return listEnv;
	}
	
}
