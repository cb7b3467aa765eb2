/*
 * First screen of the signing flow: a file list that accepts drops, plus buttons to add, remove,
 * sign and verify files. Each constructor builds the same widgets, picks the drop filter and help
 * text from the SignMethod parameter, and seeds the list with given files, with files named by
 * numbered parameters, or with nothing. The add and delete handlers reload selectedFile from the
 * list, edit it, then push it back with setListData. Sign and verify store the list as the
 * list_fichier parameter and replace this panel with the signing or verification panel.
 */
package ui.signature;

import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.outil.file.PDF_FileFilter;
import mellemex.outil.file.XML_FileFilter;
import mellemex.outil.file.filter.P7S_FileFilter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.dnd.DnDFileJList;
import ui.composent.dnd.DnDFileTransfertHandler;
import ui.composent.renderer.ListRenderer;

public class SignMenuJPanel extends ContentAppletAWSJPanel{
    /**
     * Working list of files. Handlers reload it from the list's current data before changing it,
     * then hand it back to the list.
     */
    private ArrayList<File> selectedFile;
    
    /**
     * Starts with the entries of fichiersAAjouter; a null list gives an empty list.
     */
    public SignMenuJPanel(AppletAWS_Listener listener, ArrayList<File> fichiersAAjouter){
        super(listener);
        AppletAWS.changeEtape(AppletAWS.getLang("signaturemenu.etape"));
        AppletAWS.println(AppletAWS.getLang("signaturemenu.etape"), true);
        initComponents();
        // Default drop filter; it is replaced below only for the XMLSig, XAdES and PAdES methods.
        dnDFileJList1.setTransferHandler(new DnDFileTransfertHandler(new P7S_FileFilter(false)));
        String signMethod = (String)fireGetParam("SignMethod");
        if (signMethod != null) {
            // XMLSig and XAdES take the else branch (XML filter, XAdES help), and PAdES gets the
            // PDF filter. Any other value keeps the default filter and the help text set in
            // initComponents. The null check above comes first because contentEquals would throw
            // on null.
            if (!signMethod.contentEquals("XMLSig") && !signMethod.contentEquals("XAdES")) {
                if (signMethod.contentEquals("PAdES")) {
                    jTextPaneInfoBulle.setText(AppletAWS.getLang("signmenupanel.infoBulle.cades"));
                    dnDFileJList1.setTransferHandler(new DnDFileTransfertHandler(new PDF_FileFilter()));
                }
            } else {
                jTextPaneInfoBulle.setText(AppletAWS.getLang("signmenupanel.infoBulle.xades"));
                dnDFileJList1.setTransferHandler(new DnDFileTransfertHandler(new XML_FileFilter()));
            }
        }
        ParserDelegator parserDelegator = new ParserDelegator();
        this.setBackground(Color.WHITE);
        dnDFileJList1.setCellRenderer(new ListRenderer());
        selectedFile = new ArrayList<File>();
        // Prints the incoming list, or null, to standard output.
        System.out.println(fichiersAAjouter);
        if (fichiersAAjouter != null) {
            selectedFile.addAll(fichiersAAjouter);
        }
        // Replaces the five placeholder entries set in initComponents.
        this.dnDFileJList1.setListData(this.selectedFile);
    }
    
    /**
     * Seeds the list from nbr parameters through ajoutFichiers; for example, nbr 3 reads
     * num_fichier_0, num_fichier_1 and num_fichier_2.
     */
    public SignMenuJPanel(AppletAWS_Listener listener, int nbr){
        super(listener);
        AppletAWS.changeEtape(AppletAWS.getLang("signaturemenu.etape"));
        AppletAWS.println(AppletAWS.getLang("signaturemenu.etape"), true);
        initComponents();
        dnDFileJList1.setTransferHandler(new DnDFileTransfertHandler(new P7S_FileFilter(false)));
        String signMethod = (String)fireGetParam("SignMethod");
        if (signMethod != null) {
            if (!signMethod.contentEquals("XMLSig") && !signMethod.contentEquals("XAdES")) {
                if (signMethod.contentEquals("PAdES")) {
                    jTextPaneInfoBulle.setText(AppletAWS.getLang("signmenupanel.infoBulle.cades"));
                    dnDFileJList1.setTransferHandler(new DnDFileTransfertHandler(new PDF_FileFilter()));
                }
            } else {
                jTextPaneInfoBulle.setText(AppletAWS.getLang("signmenupanel.infoBulle.xades"));
                dnDFileJList1.setTransferHandler(new DnDFileTransfertHandler(new XML_FileFilter()));
            }
        }
        ParserDelegator parserDelegator = new ParserDelegator();
        this.setBackground(Color.WHITE);
        dnDFileJList1.setCellRenderer(new ListRenderer());
        selectedFile = new ArrayList<File>();
        // Runs after selectedFile is created, because ajoutFichiers appends to it.
        ajoutFichiers(nbr);
        this.dnDFileJList1.setListData(this.selectedFile);
    }
    
    

    /**
     * Creates new form SignMenuJPanel
     */
    public SignMenuJPanel(AppletAWS_Listener listener) {
        // Same setup as the other constructors, but the list starts empty.
        super(listener);
        AppletAWS.changeEtape(AppletAWS.getLang("signaturemenu.etape"));
        AppletAWS.println(AppletAWS.getLang("signaturemenu.etape"), true);
        initComponents();
        dnDFileJList1.setTransferHandler(new DnDFileTransfertHandler(new P7S_FileFilter(false)));
        String signMethod = (String)fireGetParam("SignMethod");
        if (signMethod != null) {
            if (!signMethod.contentEquals("XMLSig") && !signMethod.contentEquals("XAdES")) {
                if (signMethod.contentEquals("PAdES")) {
                    jTextPaneInfoBulle.setText(AppletAWS.getLang("signmenupanel.infoBulle.cades"));
                    dnDFileJList1.setTransferHandler(new DnDFileTransfertHandler(new PDF_FileFilter()));
                }
            } else {
                jTextPaneInfoBulle.setText(AppletAWS.getLang("signmenupanel.infoBulle.xades"));
                dnDFileJList1.setTransferHandler(new DnDFileTransfertHandler(new XML_FileFilter()));
            }
        }
        ParserDelegator parserDelegator = new ParserDelegator();
        this.setBackground(Color.WHITE);
        dnDFileJList1.setCellRenderer(new ListRenderer());
        selectedFile = new ArrayList<File>();
        this.dnDFileJList1.setListData(this.selectedFile);
    }
    
    /**
     * Appends one File per parameter, num_fichier_0 up to num_fichier_(nbr-1), in order, using
     * each value cast to String as the path. Zero or a negative nbr adds nothing and only logs. A
     * NumberFormatException is caught and logged, and files added before it stay in the list.
     */
    private void ajoutFichiers(int nbr){
        try {
            if(nbr > 0) {
                for(int i = 0; i < nbr; i++){
                    File fichierAAjouter = new File((String)fireGetParam("num_fichier_"+i));
                    selectedFile.add(fichierAAjouter);
                    System.out.println("Fichier ajouté.");
                }
            } else {
                System.out.println("Aucun fichier à ajouter détecté.");
            }
        } catch (NumberFormatException e) {
            System.out.println("Propriété nbrFichiers absente.");
        }
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane3 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jScrollPane2 = new JScrollPane();
        jTextPaneInfoBulle = new JTextPane();
        jLabel1 = new JLabel();
        jButtonSign = new JButton();
        jButtonVerif = new JButton();
        jButtonAdd = new JButton();
        jButtonDelete = new JButton();
        jScrollPane1 = new JScrollPane();
        dnDFileJList1 = new DnDFileJList();

        jTextArea1.setColumns(20);
        jTextArea1.setRows(5);
        jTextArea1.setEditable(false);
        jScrollPane3.setViewportView(jTextArea1);

        jScrollPane2.setViewportView(jTextPaneInfoBulle);
        
        // Default help text; the constructors set the XAdES text instead for XMLSig or XAdES.
        jTextPaneInfoBulle.setText(AppletAWS.getLang("signmenupanel.infoBulle.cades"));
        jTextPaneInfoBulle.setEditable(false);

        jLabel1.setText(AppletAWS.getLang("signmenupanel.listSelected"));

        jButtonSign.setText(AppletAWS.getLang("signmenupanel.bouton.sign"));
        jButtonSign.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSignActionPerformed(evt);
            }
        });

        jButtonVerif.setText(AppletAWS.getLang("signmenupanel.bouton.verif"));
        jButtonVerif.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonVerifActionPerformed(evt);
            }
        });

        jButtonAdd.setText(AppletAWS.getLang("signmenupanel.bouton.ajoutFichier"));
        jButtonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonDelete.setText(AppletAWS.getLang("signmenupanel.bouton.deleteListFichier"));
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        // Only keyPressed forwards to dnDFileJList1KeyPressed; typed and released events are
        // ignored.
        dnDFileJList1.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent ke) {
            }
            // key codes are only set on press/release, not on typed events
            public void keyPressed(KeyEvent e) {
                dnDFileJList1KeyPressed(e);
            }
        });
        // Placeholder model from the form editor; each constructor replaces it with selectedFile
        // through setListData.
        dnDFileJList1.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        jScrollPane1.setViewportView(dnDFileJList1);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Left column: the four buttons and the help pane share one width, preferred 209, that can
        // grow. Right column: the label above the file list, which is preferred 503 wide and takes
        // extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonDelete, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
                    .addComponent(jButtonSign, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
                    .addComponent(jButtonVerif, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
                    .addComponent(jButtonAdd, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel1))
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The help pane between the delete and sign buttons is preferred 290 high and stretches.
        // The list beside the button column is preferred 411 high and also grows with the panel.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAdd)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSign)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonVerif))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void dnDFileJList1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_dnDFileJList1MouseClicked
        
    }//GEN-LAST:event_dnDFileJList1MouseClicked

    private void jButtonAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        // Starts from what the list shows now; if the list has no data, the earlier selectedFile
        // is kept.
        if(dnDFileJList1.getListedData() != null)
            selectedFile = dnDFileJList1.getListedData();
        
        File certFile = null;
        File[] files = null;
        // The current security manager is removed while the chooser runs. The finally block puts
        // it back, even if the dialog throws.
        SecurityManager sm = System.getSecurityManager();
	System.setSecurityManager(null);
        try {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        //Filter on extension if XAdES or XMLSig
        if(fireParamExist("SignMethod")) {
            String signMethod = (String)fireGetParam("SignMethod");
            if (signMethod.equals("XMLSig") || signMethod.equals("XAdES")) {
                FileNameExtensionFilter filter = new FileNameExtensionFilter("Fichier XML", "xml");
                chooser.setFileFilter(filter);
            }
        }
        // An empty currentPath leaves the chooser on its default directory. After an approved
        // choice it becomes the parent folder of the chosen file.
        if (!currentPath.isEmpty()) {
            chooser.setCurrentDirectory(new File(currentPath));
        }
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            AppletAWS.println("You chose to add this file to the selected file list : "+chooser.getSelectedFile().getName());
            certFile = chooser.getSelectedFile();
            // With multi-selection on, every chosen file is appended. Entries are not compared, so
            // choosing a file twice lists it twice.
            File[] filesSelected = chooser.getSelectedFiles();
            chooser.setVisible(false);
            currentPath = certFile.getParent();
            for(int i = 0; i < filesSelected.length; ++i){
                selectedFile.add(filesSelected[i]);
            }
            // Pushes the grown list back so the display matches selectedFile.
            dnDFileJList1.setListData(selectedFile);
            repaint();
        }
        } finally {
            System.setSecurityManager(sm);
        }
    }//GEN-LAST:event_jButtonAddActionPerformed

    private void jButtonVerifActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonVerifActionPerformed
        // A null list and an empty list both show the same empty-list error and keep this panel.
        if(this.dnDFileJList1.getListedData() != null) {
            if(!dnDFileJList1.getListedData().isEmpty()){


                AppletAWS.println("Vérification des signatures",true);

                // Stored before the next panel is constructed, so the parameter is already set
                // when VerifJPanel's constructor runs.
                fireAddParam("list_fichier", dnDFileJList1.getListedData());

                try {
                    // VerifJPanel's constructor waits for its initialisation thread to end, so
                    // this handler blocks the event thread until then. Any Throwable is printed,
                    // and this panel stays shown.
                    fireChangePanel(new VerifJPanel(appletListener));
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } catch (Throwable ex) {
                    Divers.printStackTrace(ex);
                }
            }else{
                JOptionPane.showMessageDialog(this,AppletAWS.getLang("signmenupanel.listevide"),"Erreur",JOptionPane.ERROR_MESSAGE);
            }
        }else{
            JOptionPane.showMessageDialog(this,AppletAWS.getLang("signmenupanel.listevide"),"Erreur",JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jButtonVerifActionPerformed

    private void jButtonSignActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSignActionPerformed
        if(this.dnDFileJList1.getListedData() != null) {
            if(!dnDFileJList1.getListedData().isEmpty()){
                AppletAWS.println("Signatures des fichiers",true);
                // Same hand-off as verification, but to SignJPanel, whose constructor also waits
                // for its initialisation thread before returning.
                fireAddParam("list_fichier", dnDFileJList1.getListedData());
                JPanel suivantpanel;
                try {
                    suivantpanel = new SignJPanel(appletListener);
                    fireChangePanel(suivantpanel);
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } catch (Throwable ex) {
                    Divers.printStackTrace(ex);
                }
            } else {
                JOptionPane.showMessageDialog(this,AppletAWS.getLang("signmenupanel.listevide"),"Erreur",JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(this,AppletAWS.getLang("signmenupanel.listevide"),"Erreur",JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jButtonSignActionPerformed

    private void jButtonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        // Removes every highlighted entry from the list's data; with no data or an empty list
        // nothing happens. ArrayList.remove matches by equals and drops only the first equal entry
        // for each highlighted value.
        if((dnDFileJList1.getListedData() != null) && (!dnDFileJList1.getListedData().isEmpty())){
            selectedFile = dnDFileJList1.getListedData();
            Object[] selectedFileToDelete = dnDFileJList1.getSelectedValues();
            for(Object file : selectedFileToDelete) {
                selectedFile.remove(file);
            }
            dnDFileJList1.setListData(selectedFile);
            repaint();
        }
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    private void dnDFileJList1KeyPressed(KeyEvent evt) {//GEN-FIRST:event_dnDFileJList1KeyPressed
        // 127 is the value of KeyEvent.VK_DELETE, so the Delete key removes the highlighted
        // entries as the delete button does.
        if(evt.getKeyCode() == 127) {
            selectedFile = dnDFileJList1.getListedData();
            Object[] selectedFileToDelete = dnDFileJList1.getSelectedValues();
            for(Object file : selectedFileToDelete) {
                selectedFile.remove(file);
            }
            dnDFileJList1.setListData(selectedFile);
            repaint();
        }
    }//GEN-LAST:event_dnDFileJList1KeyPressed
    
    /**
     * Empties the list's current data and redisplays the empty list.
     */
    public void clearFileList() {
        selectedFile = dnDFileJList1.getListedData();
        selectedFile.clear();
        dnDFileJList1.setListData(selectedFile);
        repaint();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private DnDFileJList dnDFileJList1;
    private JButton jButtonAdd;
    private JButton jButtonDelete;
    private JButton jButtonSign;
    private JButton jButtonVerif;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTextArea jTextArea1;
    private JTextPane jTextPaneInfoBulle;
    // End of variables declaration//GEN-END:variables
    private String currentPath = "";
}
