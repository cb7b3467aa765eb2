package ui.acte;

import mellemex.Constantes;
import mellemex.Documents;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.outil.file.ManageFiles;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import ui.composent.FileChooseJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.SelectorAppletAWSJPanel;
import ui.entreprise.VerifDocumentsJPanel;

/**
 * Step that picks the batch folder of acts. The Next button checks the folder before storing it
 * and its envelopes as shared parameters.
 */
public class SelectorLotActesJPanel extends SelectorAppletAWSJPanel {

    private JToggleButton         _jToggleButtonSuivant;
    // Mode de selection d'un/des fichier(s) par le FileChooser
    private int _modeSelection;

    /**
     * modeSelection is passed unchanged to the file chooser, which decides whether files or
     * folders can be picked.
     */
    public SelectorLotActesJPanel(AppletAWS_Listener appletListener, int modeSelection) {
        super(appletListener);

        this.setBackground(Color.WHITE);
        _modeSelection = modeSelection;

        // Affichage d'informations afin de guider l'utilisateur.
        AppletAWS.changeEtape(AppletAWS.getLang("selectoreLotActesJPanel.etape.text"));
        AppletAWS.hideAide();
        AppletAWS.println(AppletAWS.getLang("selectoreLotActesJPanel.etape.text"), true);

        // Nombre de fichiers a uploader. Ici, ce nombre est forcement egal a 1
        // puisqu'un panel de ce type ne permet de selectionner qu'un seul fichier
        // ou dossier a la fois.
        fichierToUp = new FileChooseJPanel[1];

        // Must run before the sequestreBase block, because fichierToUp[0] is only created in
        // initComponents.
        initComponents();

        // When an earlier step stored a sequestreBase folder, it is preselected and becomes the
        // case folder path.
        if (fireParamExist("sequestreBase")) {
            File sequestreBase = (File)fireGetParam("sequestreBase");
            setPathAffaireFolder(sequestreBase.getAbsolutePath());
            fichierToUp[0].setFile(sequestreBase);
        }

    }

    private void initComponents() {

        // Dimensions du panel (taille preferee 600x170).
        this.setMaximumSize(new Dimension(800, 600));
        this.setPreferredSize(new Dimension(600, 170));

        // Creation d'un bouton permettant de passer a l'etape suivante.
        _jToggleButtonSuivant = new JToggleButton();
        _jToggleButtonSuivant.setText(AppletAWS.getLang("applet.depot.JButton.suivant.txt"));
        _jToggleButtonSuivant.setSize(140, 27);
        _jToggleButtonSuivant.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _jToggleButtonSuivantActionPerformed(evt);
            }
        });

        // Creation d'un bouton permettant de selectionner le(s) fichier(s)
        // ou dossier a uploader.
        fichierToUp[0] = new FileChooseJPanel("Dossier du lot d'actes", "lotActes", _modeSelection);

        fichierToUp[0].setSize(600, 100);
        fichierToUp[0].setJLabelSize(200, 0);

        // Ajout des elements precedemment crees.
        this.add(fichierToUp[0]);

        // Permet de positionner automatiquement l'ensemble des elements du
        // panel.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The 450 px flexible gap pushes the 140 px button to the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout.createSequentialGroup().addContainerGap(450, Short.MAX_VALUE).addComponent(_jToggleButtonSuivant, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // The 144 px flexible gap keeps the button at the bottom of the panel.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(144, Short.MAX_VALUE).addComponent(_jToggleButtonSuivant, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)));
        
    }

    /**
     * A wait cursor is set first, so every branch below must restore the default cursor itself.
     */
    private void _jToggleButtonSuivantActionPerformed(ActionEvent evt) {

        // Remplacement du pointeur de la souris pour signaler que l'application
        // est occupe.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Recuperation du dossier selectionne par l'utilisateur.
        File folderSelected = fichierToUp[0].getFile();

        // Si l'utilisateur n'a pas selectionne de fichier, un message
        // d'erreur lui invitera a le faire.
        if (folderSelected == null) {

            JOptionPane.showMessageDialog(this, AppletAWS.getLang("fileselectorjpanel.erreurs.nofileseleted"), "Erreur", JOptionPane.WARNING_MESSAGE);

            // Remise du pointeur de la souris a son etat initial.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        } else {

            try {

            	// Empty subfolders are looked for before the content check. When any are found,
            	// nothing is stored and every empty path is listed for the user.
            	ArrayList<String> emptyFoldersList = _checkFolderIsEmpty(folderSelected);
            	
            	// Parameters are stored only after checkFolderLotActes returns without throwing,
            	// so a rejected folder never replaces the stored envelopes.
            	if(emptyFoldersList.isEmpty()) {

            		// Verification du dossier selectionne et de son contenu.
            		ArrayList<Enveloppe> listEnv = checkFolderLotActes(folderSelected);

            		// On l'ajoute l'ensemble des enveloppes cote client.
            		fireAddParam("folderSelected", folderSelected);
            		fireAddParam("enveloppes", listEnv);

            		// Passage a l'etape suivante.
            		JPanel nextJPanel = new VerifDocumentsJPanel(appletListener);

            		try {

            			// The cursor is reset before the panel change, because this panel is no
            			// longer shown afterwards.
            			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            			fireChangePanel(nextJPanel);

            		} catch (Throwable e) {
            			Divers.printStackTrace(e);
            		}
            		
            	} else {
            		
            		String errMsg = AppletAWS.getLang("fileselectorjpanel.erreurs.emptyFolder")+"\n";
            		
            		for(String emptyFolder : emptyFoldersList) {
            			errMsg += "- "+emptyFolder+"\n";
            		}
                    JOptionPane.showMessageDialog(this, errMsg, "Erreur", JOptionPane.ERROR_MESSAGE);
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            	}

            } catch (Erreur e) {

            	// On retire les enveloppes chargees
            	if(fireParamExist("enveloppes")) {
            		// This drops envelopes from an earlier attempt, or ones stored just before the
            		// next panel failed to build, so later steps never see a stale list.
            		fireRemoveParam("enveloppes");
            	}

                // Si une erreur est detectee lors le verification du dossier
                // selectionne ou de son contenu, un message d'erreur l'indique a
                // l'utilisateur.
                JOptionPane.showMessageDialog(this, "Erreur :\n" + "- " + fichierToUp[0].getLibelle() + " : " + e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
                // Remise du pointeur de la souris a son etat initial.
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            } catch (Exception e) {

            	// On retire les enveloppes chargees
            	if(fireParamExist("enveloppes")) {
            		fireRemoveParam("enveloppes");
            	}

                // Si une erreur est detectee lors le verification du dossier
                // selectionne ou de son contenu, un message d'erreur l'indique a
                // l'utilisateur.
                JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
                // Remise du pointeur de la souris a son etat initial.
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            }

        }

    }

    /**
     * Builds one envelope per act folder, "pc-" folder and CSV file, in the order listFiles
     * returns them. The first folder or file with an unexpected name aborts the whole check with a
     * localized message.
     */
    public static ArrayList<Enveloppe> checkFolderLotActes(File dirSelected) throws Exception, Erreur{

        ArrayList<Enveloppe> listEnv = new ArrayList<Enveloppe>();

        // Variable pour verifier l'incoherence potentiel dans le nombre de repertoire de
        // la cpt.lot_actes et de la ligne dans le CSV
        int nbActesInDir = 0;

        // Sauvegarde le dossier CSV pour le compter apres lecture des fichiers
        File csvFile = null;

        // Recuperation du/des fichier que contient le dossier selectionne.
        for (File file : dirSelected.listFiles()) {

            // Hidden files are ignored, as in the empty-folder check.
            if (file.isFile() && file.isHidden()) {
                continue;
            }

        	String fileName = file.getName();

            // Si le fichier est un dossier.
            if (file.isDirectory()) {

                // Read before the name test but only used for numbered act folders.
                File[] dirFiles = file.listFiles();

                // Si le contenu du dossier passe la verification.
                if(fileName.matches("[0-9]{1,2}\\-.*")){
                	
                	nbActesInDir ++;
                	
                	// Example: "3-vente" gives "3-", which ends with the dash and is cut to "3".
                	// "12-vente" gives "12". The envelope type becomes "acte_3" or "acte_12".
                	String acteNumOrdre = fileName.substring(0, 2);
                	// Si l'on a un numero d'ordre en 1 seule valeur
                	if(acteNumOrdre.endsWith("-")) {
                		acteNumOrdre = fileName.substring(0, 1);
                	}
                	
            		// Only files named "p-..." count. A folder with no such file is accepted; only
            		// two or more are rejected.
            		int countFilePrinc = 0;
                	
                	for(File acteFile : dirFiles){
                		String acteFileName = acteFile.getName();

	                	if(acteFileName.matches("[p]\\-.*")){
	                		countFilePrinc++;
	                	}
                	}
                	
                	// Presence d'un seul fichier principal ("p-*")
                	if(countFilePrinc>1){
                    	throw new Exception(Divers.replaceInConfigOrLangVar("lang", "selectoreLotActesJPanel.erreur.file.acte.multiPrinc", file.getName()));
                	}
                	
                	// Only the folder is attached here; its files are not read into documents at
                	// this point.
                	Enveloppe env = new Enveloppe(fileName, "acte_"+acteNumOrdre, Constantes.SIGN_FACULTATIF, Constantes.CRYPT_SIMPLE);
                	env.setDossier(file);
                	listEnv.add(env);
                	
                } else if(fileName.matches("pc\\-.*")){

                	// "pc-" folders are not counted in nbActesInDir, so they have no matching CSV
                	// line.
                	Enveloppe env = new Enveloppe(fileName, "pc", Constantes.SIGN_FACULTATIF, Constantes.CRYPT_SIMPLE);
                	env.setDossier(file);
                	listEnv.add(env);
                	
                } else {
                    // Any other subfolder name aborts the check, even when earlier folders were
                    // valid.
                    throw new Exception(Divers.replaceInConfigOrLangVar("lang", "selectoreLotActesJPanel.erreur.folder.wrongName", fileName));

                }

            } else if (fileName.endsWith(".csv") || fileName.endsWith(".csv.p7s")) {

                // On cree le doc de type csv pour le mettre dans l'env
                ArrayList<Documents> listDoc = new ArrayList<Documents>();
                Documents docCSV = new Documents(file);
                // Both ".csv" and signed ".csv.p7s" files become "csv" envelopes. The plain CSV is
                // the one kept for the line count, whatever the listing order.
                Enveloppe env = new Enveloppe(fileName, "csv", Constantes.SIGN_FACULTATIF, Constantes.CRYPT_SIMPLE);
                listDoc.add(docCSV);
                env.setContent(listDoc);
                listEnv.add(env);

                // On sauvegarde le CSV pour le compter apres lecture des dossiers
                if (csvFile == null || !csvFile.getName().endsWith(".csv"))
                    csvFile = file;

            } else {
                // Loose files other than CSV files are not allowed at the top of the batch folder.
                throw new Exception(Divers.replaceInConfigOrLangVar("lang", "selectoreLotActesJPanel.erreur.file.inLotFolder", fileName));

            }

        }

        // The missing-CSV error is raised only after every entry has been checked, so a naming
        // error is reported first.
        if(csvFile==null) {
            throw new Exception(AppletAWS.getLang("selectoreLotActesJPanel.erreur.file.noCSVFile"));
        } else {

            // On verifie l'incoherence potentiel entre le nombre de repertoire de la
            // cpt.lot_actes et de la ligne dans le CSV
        	int nbActesInCSV = ManageFiles.countLinesInFile(csvFile)-1; // -1 pour la ligne d'entete
            // The first line is a header. Example: 4 lines mean 3 acts, so exactly 3 numbered
            // folders are required.
            if(nbActesInCSV != nbActesInDir) {
             	throw new Exception(AppletAWS.getLang("selectoreLotActesJPanel.erreur.inco.ligneDossier"));
            }
        }
        
        return listEnv;

    }

    /**
     * Returns the absolute path of every empty folder in the tree, including the given folder
     * itself when it is empty.
     */
    private ArrayList<String> _checkFolderIsEmpty(File folder) {
    	
    	ArrayList<String> emptySubfoldersList = new ArrayList<String>();

    	// Filtre pour ignorer les fichiers masques (un dossier ne contenant que ceux-ci est considere vide)
    	File[] filesList = folder.listFiles(new FileFilter() {
    		@Override
    	    public boolean accept(File pathname) {
    	        String name = pathname.getName();
    	        
    	        // Hidden files are ignored, so a folder holding only hidden files counts as empty.
    	        // Directories are kept even when hidden.
    	        return (name.length() > 0 && pathname.isFile() && !pathname.isHidden()) || (name.length() > 0 && pathname.isDirectory());
    	    }
    	});
    	
    	// A folder with content is not reported itself; only its empty descendants are, found by
    	// recursing into every subfolder.
    	if(filesList.length==0) {
    		
    		emptySubfoldersList.add(folder.getAbsolutePath());
    		
    	} else {

    		for(File file : filesList) {
    			
	    		if(file.isDirectory()) {
	    			emptySubfoldersList.addAll(_checkFolderIsEmpty(file));
	    		}
	    	}
    	}

    	return emptySubfoldersList;
    }
}
