package ui.composent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileSystemView;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.SelectorAppletAWSJPanel;
import ui.composent.filechooser.FolderView;

/**
 * Classe qui représente un composant contenant :
 * - Un JLabel (Label) qui peut etre définit par la classe avec le constructeur approprié ; la methode 'setLibelle(String)' définit son texte et le rend visible
 * - Un JTextField (jTextFieldFilePath) qui affiche le chemin du fichier/dossier selectionné
 * - Un JButton (jButtonParcourir) qui appelle un JFileChooser pour que l'utilisateur choisisse un chemin d'accès à un fichier ou à un dossier (d'ou jFileChooser.setFileSelectionMode(intValue))
 */
public class FileChooseJPanel extends JPanel{
    /**
     * <i>private String</i> contenant le path du fichier/dossier sélectionné  grace au jButtonParcourir
     */
    private String path;
    /**
     * <i>private String</i> contenant le libellé affiché par le composant
     */
    private String libelle;
    /**
     * <i>private String</i> contenant l'indice du fichier a préciser a la création du composant (utile si jpanel placées dans un tableau)
     */
    private String indice;
    /**
     * <i>private File</i> contenant le fichier sélectionné par le filechooser
     */
    private File file;
    /**
     * <i>String defaultPath</i> contanant le chemin par défaut à donner au filechooser
     */
    private String defaultPath;
    /**
     * 0 : fileSelection | 1 : folderSelection
     * 2 : fileSelection et folderSelection
     */
    private int openingMode;
    /**
     * JButton  qui appelle un JFileChooser
     */
    private JButton jButtonParcourir;
    /**
     * JLabel contenant le libellé indiquant le rôle du fichier a sélectionner (ou le sens de la selection du filechooser)
     */
    private JLabel jLabelFile;
    /**
     * JTexteField contenant l'adresse locale du chemin du fichier sélectionné grace au JFileChooser
     */
    private JTextField jTextFieldFilePath;

    /**
     * Constructeur du composant
     */
    public FileChooseJPanel(){
        // initComponents must run first, because the following lines use the widgets it creates.
        initComponents();
        openingMode =  2;
        // An empty default path leaves the chooser on the home directory.
        defaultPath = new String();
        jLabelFile.setBackground(Color.white);
        jTextFieldFilePath.setBackground(Color.white);
        this.setBackground(Color.white);
    }

    /**
     * opening_mode takes 0 (files), 1 (folders) or 2 (both); jButtonParcourirActionPerformed shows
     * how each is applied.
     */
    public FileChooseJPanel(int opening_mode){
        initComponents();
        openingMode =  opening_mode;
        defaultPath = new String();
        jLabelFile.setBackground(Color.white);
        jTextFieldFilePath.setBackground(Color.white);
        this.setBackground(Color.white);
    }

    /**
     * Constructeur du composant
     * @param libelle <i>String</i>
     * @param indice <i>String</i>
     */
    public FileChooseJPanel(String libelle, String indice){
        this.initComponents();
        this.libelle=libelle;
        this.indice=indice;
        openingMode = 2;
        jLabelFile.setText(libelle);
        jLabelFile.setBackground(Color.white);
        jTextFieldFilePath.setBackground(Color.white);
        this.setBackground(Color.white);
        defaultPath = new String();
    }

    public FileChooseJPanel(String libelle, String indice, int opening_mode){
        this.initComponents();
        this.libelle=libelle;
        this.indice=indice;
        openingMode = opening_mode;
        jLabelFile.setText(libelle);
        jLabelFile.setBackground(Color.white);
        jTextFieldFilePath.setBackground(Color.white);
        this.setBackground(Color.white);
        defaultPath = new String();
    }

    /**
     * Permet de définir le label du composant
     * @param libelle <i>String</i>
     */
    public void setLibelle(String libelle) {
        this.libelle = libelle;
        jLabelFile.setText(libelle);
        jLabelFile.setVisible(true);
        jTextFieldFilePath.setVisible(true);
        jButtonParcourir.setVisible(true);
    }

    /**
     * Permet de définir l'indice du composant qui est utile quand le composant est instancier a plucieurs reprises dans un autre composant
     * @param libelle <i>String</i>
     */
    public void setIndice(String libelle) {
        this.indice = libelle;
    }

    /**
     * Permet de définir le dossier par défaut dans lequel le filechooser se place
     * @param path <i>String</i>
     */
    public void setDefaultFolder(String path){
        // Must not be null, because the chooser tests it with isEmpty(); an empty string keeps the
        // home directory.
        this.defaultPath = path;
    }

    /**
     * Initialise les composants du formulaire de sélection de fichier <br>
     */
    private void initComponents() {

        jLabelFile = new JLabel();
        jTextFieldFilePath = new JTextField();
        jButtonParcourir = new JButton();
        // The panel is capped at 600 x 25 pixels, which is one row of widgets.
        this.setMaximumSize(new Dimension(600, 25));

        jLabelFile.setLabelFor(jTextFieldFilePath);
        jLabelFile.setText("jLabel1");
        jLabelFile.setAutoscrolls(true);
        jLabelFile.setMaximumSize(new Dimension(400, 14));

        jTextFieldFilePath.setText("");
        jTextFieldFilePath.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                jTextFieldFilePathKeyPressed(evt);
            }
        });

        jButtonParcourir.setText("Parcourir");
        jButtonParcourir.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonParcourirActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        // The label is fixed at 230 pixels (-2 is GroupLayout.PREFERRED_SIZE for min and max), an
        // 18-pixel gap follows, and only the text field takes extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addGap(2)
                .addComponent(jLabelFile, -2, 230, -2)
                .addGap(18)
                .addComponent(jTextFieldFilePath, GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonParcourir)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonParcourir)
                .addComponent(jTextFieldFilePath, -2, -1, -2)
                .addComponent(jLabelFile, -2, -1, -2))
        );
        this.setLayout(layout);
    }

    /**
     * Méthode principale qui sélectionne le fichier, il peut s'agir d'un dossier ou d'un fichier <br>
     * 			      Cette méthode appelle un JFileChooser ouvert sur le répertoire personnel (ou sur le dossier par défaut s'il est défini), avec le mode de sélection correspondant à openingMode <br>
     * 			      Cette méthode affiche le <b>chemin d'accès</b> au fichier sélectionné par l'utilisateur sur la sortie standard
     * @param evt evenement de déclenchement de la méthode
     */
    private void jButtonParcourirActionPerformed(ActionEvent evt) {
        File select = null;

        File home = FileSystemView.getFileSystemView().getHomeDirectory();

        JFileChooser chooser = new JFileChooser(home);
        // Mode 1 still opens in files-and-folders mode (2), and folders are enforced after
        // approval instead. Mode 0 passes through as FILES_ONLY. A value outside 0 to 2 makes
        // setFileSelectionMode throw IllegalArgumentException.
        if (openingMode == 2 || openingMode == 1) {
            chooser.setFileSelectionMode(2);
        } else {
            chooser.setFileSelectionMode(openingMode);
        }

        if (openingMode == 1) {
            chooser.setFileView(new FolderView());
        }

        // on se place dans le dossier par défaut s'il est défini
        if (!defaultPath.isEmpty()) {
            chooser.setCurrentDirectory(new File(defaultPath));
        }

        // permet de pre-selectionner le dernier fichier sélectionné par le filechooser
        if(file != null && path != null && !path.isEmpty()) {
            // With no earlier choice, path is null or empty, so nothing is preselected.
            chooser.setSelectedFile(file);
        }

        boolean ok = false;
        int returnVal;
        // The dialog reopens until the user approves an acceptable choice or cancels. In mode 1,
        // choosing a file or a folder whose name starts with "." reopens it on the parent folder.
        while (ok == false) {
            returnVal = chooser.showOpenDialog(AppletAWS.frame);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                select = chooser.getSelectedFile();
                if (openingMode == 1) {
                    if (!select.isDirectory()) {
                        JOptionPane.showMessageDialog(this,
                                "Vous devez sélectionner un dossier (" + select.getName() + " est un fichier).",
                                "Erreur", JOptionPane.WARNING_MESSAGE);
                        chooser.setCurrentDirectory(select.getParentFile());
                    } else if (select.getName().startsWith(".")) {
                        JOptionPane.showMessageDialog(this,
                                "Impossible de sélectionner un dossier dont le nom commence par un point (\".\")"
                                        + ", veuillez renommer ce dossier pour le sélectionner.",
                                        "Erreur", JOptionPane.WARNING_MESSAGE);
                        chooser.setCurrentDirectory(select.getParentFile());
                    } else {
                        ok = true;
                    }
                } else {
                    ok = true;
                }
            } else {
                // Cancel, close or error: nothing is selected.
                ok = true;
                select = null;
            }
        }
        ok = false;
        // After a cancel, the earlier choice and the text field are kept as they are.
        if (select == null) {
            return;
        }
        file = new File("");
        path = "";
        if (select != null) {
            this.file = select;
            path = select.getAbsolutePath();
        }
        AppletAWS.println("\nVous avez sélectionné le " 
                + (file.isDirectory() ? "dossier" : "fichier") + " : " + file.getName());
        // on affiche le path sur la sortie standard
        AppletAWS.println("path : " + file.getPath());
        // sélection annulée : rien d'autre à mettre à jour
        if (select == null) {
            return;
        }
        // on met a jour le champs txt qui indique le path du fichier séléctionné
        if(select.getAbsolutePath() != null){
            jTextFieldFilePath.setText(select.getAbsolutePath());
        }
        // Mode 1, or a folder in mode 2, records the parent folder: choosing /data/lot1 records
        // /data. Otherwise the chosen file's own path is recorded.
        if (openingMode == 1) {
            SelectorAppletAWSJPanel.setPathAffaireFolder(select.getParent());
        } else if (openingMode == 2 && select.isDirectory()) {
            SelectorAppletAWSJPanel.setPathAffaireFolder(select.getParent());
        } else {
            SelectorAppletAWSJPanel.setPathAffaireFolder(select.getPath());
        }
    }

    private void jTextFieldFilePathKeyPressed(KeyEvent evt) {                                           
        /**
         * On force l'utilisateur d'appuyer sur entré et on valide le contenu du champs, si contenu valide on set file !
         */
        if (evt.getKeyChar() == '\n'){
            if( (new File(this.jTextFieldFilePath.getText())).exists()){
                this.file = new File(this.jTextFieldFilePath.getText());
                this.path = this.file.getAbsolutePath();
            }else{
                // Enter on a path that does not exist also clears the selection.
                this.file = null;
                this.path = null;
            }
        }else{
            this.file = null;
            this.path = null;
        }
    }                  

    /**
     * Getter qui retourne le path du fichier sélectionné par le filechooser
     * @return <i>String</i>
     */
    public String getPath() {
        return this.path;
    }

    /**
     * Getter qui retourne le libellé  du composant (cad l'étiquette affichée pour la sélection)
     * @return <i>String</i>
     */
    public String getLibelle() {
        return this.libelle;
    }

    /**
     * Getter qui retourne l'indice du composant
     * @return <i>String</i>
     */
    public String getIndice() {
        return indice;
    }

    /**
     * Getter qui retourne le fichier du composant
     * @return <i>File</i>
     */
    public File getFile() {
        // With no stored file, the text field content is used as it stands, without checking that
        // it exists. The result is kept for later calls, and path is left unchanged.
        if (file == null && !jTextFieldFilePath.getText().isEmpty()) {
            this.file = new File(jTextFieldFilePath.getText());
        }
        return file;
    } 

    /**
     * Setter qui défini le fichier du composant
     * @param newFile <i>File</i>
     */
    public void setFile(File newFile) {
        // newFile must not be null: its absolute path is read at once and shown in the text field.
        this.file = newFile;
        this.path = file.getAbsolutePath();
        jTextFieldFilePath.setText(path);
    }  

    /**
     * Setter qui défini les dimensions du JLabel contenant les informations concernant
     * le type de fichier sélectionné (requis)
     * @param width <i>int</i>
     * @param height <i>int</i>
     */
    public void setJLabelSize(int width, int height) {
        // A width or height of 0 keeps the label's current value: setJLabelSize(300, 0) on a 230 x
        // 14 label gives 300 x 14.
        if(width==0){
            width = jLabelFile.getSize().width;
        }
        if(height==0){
            height = jLabelFile.getSize().height;
        }
        setJLabelSize( new Dimension(width, height) );
    }
    /**
     * Setter qui défini les dimensions du JLabel contenant les informations concernant
     * le type de fichier sélectionné (requis)
     * @param d <i>Dimension</i>
     */
    public void setJLabelSize(Dimension d) {
        // setSize is not a layout constraint, so the next layout pass can resize the label again.
        jLabelFile.setSize(d);
    }     
}
