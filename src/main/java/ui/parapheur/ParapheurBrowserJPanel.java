/*
 * Shows the envelopes from the shared "enveloppes" parameter in a document table and drives their
 * signing before moving on. The constructor reads shared parameters through fireGetParam, builds a
 * tree model of the envelopes, builds the widgets, then fills the table. Signing gathers the
 * documents of every envelope whose reference is not "csv" and asks for a certificate through
 * SelectCertifJDialog, which reports back through certificatSelected. It then hands certificate
 * and documents to SignProcessJDialog through parameters and refreshes the table. The "next"
 * action checks envelopes and files before switching to ZipParapheurJPanel, while missing files or
 * "previous" clear envelope folders and return to SelectorParapheurJPanel.
 */
package ui.parapheur;

import mellemex.Documents;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.Signature;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.SelectCertifListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.model.JTableDocumentsModel;
import ui.composent.model.JTreeEnveloppesModel;
import ui.composent.renderer.JTableDocumentsCellRendererCheck;
import ui.composent.renderer.JTableDocumentsCellRendererPictoCrypt;
import ui.composent.renderer.JTableDocumentsCellRendererPictoSign;
import ui.composent.renderer.JTableDocumentsCellRendererSelect;
import ui.composent.renderer.JTableDocumentsCellRendererText;
import ui.dialog.SelectCertifJDialog;
import ui.dialog.SignProcessJDialog;

public class ParapheurBrowserJPanel extends ContentAppletAWSJPanel implements Runnable, ExecThreadListener , SelectCertifListener {

    /**
     * Envelope list read from the "enveloppes" parameter; it feeds the table model and is written
     * back under that key before each panel change.
     */
    private ArrayList<Enveloppe> _listeEnvs;
    private Enveloppe selectedEnveloppes;
    /**
     * Tree model whose root holds one child node per envelope, with the envelope itself as the
     * node's user object.
     */
    private DefaultTreeModel jTreeElementDepotModel;
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Dépôt");
    /**
     * Documents gathered by the sign-all action; being static, it is shared by every instance of
     * this panel, and it is set to null before moving on after signing.
     */
    private static ArrayList<Documents> fileToSign;
    /**
     * Certificate chosen in the selection dialog; set to null before each dialog and filled only
     * by certificatSelected.
     */
    private Certificats certif;
    private JButton jButtonPrecedent;
    private JButton jButtonSignAllFichier;
    private JButton jButtonSuivant;
    private JScrollPane jScrollPane3;
    private JTable jTableFileDepot;

    @Override
    public void run() {
    }

    /**
     * Listener callback from the certificate dialog; the sign-all action reads the stored value as
     * soon as the dialog's constructor returns.
     */
    public void certificatSelected(Certificats certificats) {
        certif = certificats;
    }

    public ParapheurBrowserJPanel(AppletAWS_Listener appletListener) {
        super(appletListener);
        this.setSize(new Dimension(900, 400));
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        AppletAWS.changeEtape(AppletAWS.getLang("depotbrowser.etape"));
        AppletAWS.println(AppletAWS.getLang("depotbrowser.etape"), true);
        AppletAWS.changeAide(AppletAWS.getLang("depotbrowser.aide.frame"));
        AppletAWS.hideAide();


        // Unchecked cast of the shared parameter; the parameter value is used as the envelope list
        // itself, so edits to envelopes are seen by every holder of that list.
        this._listeEnvs = (ArrayList<Enveloppe>) this.fireGetParam("enveloppes");
        ((Boolean) fireGetParam("fileUnsigned")).booleanValue();
        // Remplit l'ensemble des enveloppe dans l'arbre ...

        for (Enveloppe env : _listeEnvs) {
            env.clearCleCryptage();
            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(env);
            rootNode.add(childNode);
        }

        jTreeElementDepotModel = new JTreeEnveloppesModel(rootNode);
        // Must run before jTableFileDepot is used below, because it creates the table; it also
        // reads the "idParapheur", "typeAction" and "SIRET" parameters.
        initComponents();
        jTableFileDepot.setBackground(Color.white);
        this.setBackground(SystemColor.textHighlightText);
        // get(0) throws IndexOutOfBoundsException when the envelope list is empty.
        selectedEnveloppes = _listeEnvs.get(0);

        ((JTableDocumentsModel) jTableFileDepot.getModel()).setValues2(_listeEnvs);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Pins each column to a fixed width chosen by its header text, with minimum, maximum and
     * preferred widths equal so the user cannot resize it. For example "Fichier" gets 250 pixels
     * and "Taille" 50, while a header matching none of the names gets 0.
     */
    private void _majTableLayout() {
        TableColumnModel model = jTableFileDepot.getColumnModel();
        Enumeration<TableColumn> cols = model.getColumns();

        while (cols.hasMoreElements()) {
            TableColumn col = cols.nextElement();

            String colName = String.valueOf(col.getHeaderValue());
            int colWidth = 0;

            if (colName.equals("Sous-dossier du pli")) {
                colWidth = 185;
            }
            if (colName.equals("Fichier")) {
                colWidth = 250;
            }
            if (colName.equals("Date")) {
                colWidth = 120;
            }
            if (colName.equals("Taille")) {
                colWidth = 50;
            }
            // Both pictogram columns share the same width.
            if (colName.equals("Signature") || colName.equals("Cryptage")) {
                colWidth = 60;
            }

            col.setMaxWidth(colWidth);
            col.setMinWidth(colWidth);
            col.setPreferredWidth(colWidth);
        }
    }

    /**
     * Reloads the table rows from the envelope list, then applies the fixed column widths again.
     */
    public void changeValue() {
        ((JTableDocumentsModel) jTableFileDepot.getModel()).setValues2(_listeEnvs);
        _majTableLayout();
    }

    /**
     * When continu is false the reporting thread is interrupted before the error is logged and
     * shown in a modal error dialog.
     */
    @Override
    public void erreurdetecte(Thread t, Erreur e, boolean continu) {
        if (continu == false) {
            t.interrupt();
        }

        AppletAWS.println("Erreur détectée : " + e, true);
        JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Same handling for several errors: every error is logged, and their messages are joined one
     * per line into a single dialog, which shows an empty message when the array is empty.
     */
    @Override
    public void erreurdetecte(Thread t, Erreur[] listErreurs, boolean continu) {
        if (continu == false) {
            t.interrupt();
        }
        String lesErreurs=new String();;

        for (int i = 0; i < listErreurs.length; i++) {
            AppletAWS.println("Erreur détectée : " + listErreurs[i], true);
            lesErreurs += listErreurs[i].getMessage() + "\n";
        }
        JOptionPane.showMessageDialog(this, lesErreurs, "Erreur", JOptionPane.ERROR_MESSAGE);
    }

    private void initComponents() {

        jScrollPane3 = new JScrollPane();
        // Table subclass that chooses a renderer by the column index JTable passes in, which is
        // the view column position.
        jTableFileDepot = new JTable() {

            String[] selectValue = {"Autre"};
            TableCellRenderer pictoSignRenderer = new JTableDocumentsCellRendererPictoSign();
            TableCellRenderer pictoCryptRenderer = new JTableDocumentsCellRendererPictoCrypt();
            TableCellRenderer selectRenderer = new JTableDocumentsCellRendererSelect(selectValue);
            TableCellRenderer checkRenderer = new JTableDocumentsCellRendererCheck();
            TableCellRenderer textRenderer = new JTableDocumentsCellRendererText();

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                // Column 4 gets the signature pictogram, column 5 the encryption pictogram, and
                // every other column plain text.
                if (column == 4) {
                    return pictoSignRenderer;
                }
                if (column == 5) {
                    return pictoCryptRenderer;
                }
                else {
                    return textRenderer;
                }
            }
        };
        jTableFileDepot.setFont(new Font("Arial", Font.PLAIN, 11));

        // Header
        JTableHeader header = jTableFileDepot.getTableHeader();
        header.setBackground(SystemColor.DARK_GRAY);
        header.setForeground(Color.BLACK);
        header.setFont(new Font("Arial", Font.BOLD, 12));

        jButtonSuivant = new JButton();
        jButtonSuivant.setSize(new Dimension(150, 27));
        jButtonPrecedent = new JButton();
        jButtonPrecedent.setMaximumSize(new Dimension(150, 27));
        jButtonPrecedent.setPreferredSize(new Dimension(150, 27));
        jButtonPrecedent.setSize(new Dimension(150, 27));
        jButtonSignAllFichier = new JButton();
        jButtonSignAllFichier.setMaximumSize(new Dimension(150, 27));
        jButtonSignAllFichier.setPreferredSize(new Dimension(150, 27));
        jButtonSignAllFichier.setSize(new Dimension(150, 27));

        this.setMaximumSize(new Dimension(900, 400));
        this.setMinimumSize(new Dimension(0, 0));
        this.setPreferredSize(new Dimension(836, 174));
        // The model starts empty; the constructor fills it through setValues2 once initComponents
        // returns.
        jTableFileDepot.setModel(new JTableDocumentsModel());
        jTableFileDepot.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTableFileDepot.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
            }
        });
        jScrollPane3.setViewportView(jTableFileDepot);
        // This mode is set on the column selection model, not on the row selection model.
        jTableFileDepot.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        jButtonSuivant.setText(AppletAWS.getLang("actesBrowserJPanel.jButtonSuivant.text"));
        jButtonSuivant.setMaximumSize(new Dimension(150, 27));
        jButtonSuivant.setMinimumSize(new Dimension(99, 27));
        jButtonSuivant.setPreferredSize(new Dimension(150, 27));
        jButtonSuivant.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.suivant.tooltip"));
        jButtonSuivant.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSuivantActionPerformed(evt);
            }
        });

        jButtonPrecedent.setText(AppletAWS.getLang("applet.depot.JButton.precedent.txt"));
        jButtonPrecedent.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.precedant.tooltip"));
        jButtonPrecedent.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.precedant.tooltip"));
        jButtonPrecedent.setSize(140, 27);
        jButtonPrecedent.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonPrecedentActionPerformed(evt);
            }
        });

        jButtonSignAllFichier.setText(AppletAWS.getLang("depotbrowser.bouton.toutsigner.2"));
        jButtonSignAllFichier.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.toutsigner.tooltip"));
        jButtonSignAllFichier.setSize(140, 27);
        jButtonSignAllFichier.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSignAllFichierActionPerformed(evt);
            }
        });

        // Clicks "sign all" on the event thread once the panel is built, unless the button is
        // hidden.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Runs after the constructor has finished, so the visibility set further down in
                // this method is already in effect when the button is checked.
                if (ParapheurBrowserJPanel.this.jButtonSignAllFichier.isVisible()) {
                    ParapheurBrowserJPanel.this.jButtonSignAllFichier.doClick();
                }
            }
        });

        // Integer.parseInt throws NumberFormatException when the parameter is null or not a whole
        // number.
        int idPara = Integer.parseInt((String) fireGetParam("idParapheur"));
        String typeAction = (String) fireGetParam("typeAction");
        // An "uploadFiles" action with a nonzero id hides sign-all and keeps "next". In any other
        // case "next" is hidden unless SIRET is exactly "0". For example typeAction "sign" with
        // SIRET "12345" hides "next", leaves sign-all visible and so lets the scheduled click
        // fire.
        if (typeAction.equals("uploadFiles") && idPara != 0) {
            jButtonSignAllFichier.setVisible(false);
        } else {
            String siret = (String) this.fireGetParam("SIRET");
            // The condition is true whenever siret is null or differs from "0".
            if (siret==null || (siret!=null && !siret.equals("0"))) {
            jButtonSuivant.setVisible(false);
            }
        }

        // The table stretches over the full width above one row of buttons: "previous" on the
        // left, a flexible gap of at least 380 pixels, then "next" and sign-all on the right.
        GroupLayout layout = new GroupLayout(this);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jScrollPane3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 816, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(jButtonPrecedent, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 380, Short.MAX_VALUE).addComponent(jButtonSuivant, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonSignAllFichier, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout.createSequentialGroup().addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE).addGap(3).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonPrecedent, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE).addComponent(jButtonSuivant, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE).addComponent(jButtonSignAllFichier, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        this.setLayout(layout);


    }

    /**
     * Checks every envelope before moving on. An empty envelope stops at once with an error, and
     * missing files send the user back to folder selection. Otherwise the signature flags and the
     * envelopes are published for ZipParapheurJPanel.
     */
    private void jButtonSuivantActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JPanel nextPanel;
        if (jButtonSuivant.isSelected()) {
            jButtonSuivant.setSelected(false);
        }

        // fileUnsigned turns true once any document is unsigned or has no valid signature.
        // allSigsValid stays true until a signed document reports isAllSigsValid false, and
        // unsigned documents never change it. With A unsigned and B signed with every signature
        // valid, the result is fileUnsigned true and allSigsValid true.
        boolean fileUnsigned = false;
        boolean allSigsValid = true;
        ArrayList<String> missFiles = new ArrayList<String>();
        // Va vérifier si tout les fichiers de chaque documents de chaque enveloppe existe !
        // sinon alors normalement demandé à l'user de les recharger ...
        System.err.println("size env :"+_listeEnvs);

        for (Enveloppe env : _listeEnvs) {

            // Fichier de signé non signé ...
            ArrayList<Documents> docsInEnv = env.getContent();
            for (Documents doc : docsInEnv) {
                if (!doc.isSigned() || doc.getNbSigsValid() == 0) {
                    if (fileUnsigned == false) {
                        fileUnsigned = true;
                    }
                }
                else  if (allSigsValid) {
                    allSigsValid = doc.isAllSigsValid();
                }

                File docFile = doc.getFichier();
                Signature docSign = doc.getSignature();

                // Each missing file is recorded as "name:label" and split again when the message
                // is built.
                if (!docFile.exists()) {
                    missFiles.add(docFile.getName() + ":" + env.getLibelle());
                }

                if (docSign != null) {
                    if (!docSign.exists()) {
                    }
                }
            }
            // Checked after the envelope's documents, so finding an empty envelope returns before
            // any missing-file message, with the cursor restored.
            if (docsInEnv.isEmpty()) {
                JOptionPane.showMessageDialog(this, AppletAWS.getLang("depotbrowser.errors.enveloppevide") + "\n" + "Enveloppe concernée : " + env.getLibelle(), "Erreur", JOptionPane.ERROR_MESSAGE);
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }

        }
        if (!missFiles.isEmpty()) {
            String errorMsg = "Le(s) fichier(s) suivant(s) est (sont) introuvable(s) :\n";
            for (String fileInfos : missFiles) {
                // The limit of -1 keeps empty parts, so index 1 exists even for an empty label;
                // only the first two colon-separated parts are shown.
                String[] aInfosFichier = fileInfos.split(":", -1);
                errorMsg += "- " + aInfosFichier[0] + " (enveloppe " + aInfosFichier[1] + ")" + "\n";
            }
            errorMsg += "\n" + "Veuillez recharger vos dossiers.";

            JOptionPane.showMessageDialog(this, errorMsg, "Erreur", JOptionPane.ERROR_MESSAGE);

            // Going back removes the chosen sign option and clears each envelope's folder before
            // returning to folder selection. An Erreur from setDossier stops the loop and skips
            // the panel change.
            try {
                if (fireParamExist("signOption")) {
                    fireRemoveParam("signOption");
                }
                for (Enveloppe env : _listeEnvs) {
                    env.setDossier(null);
                }
                this.fireAddParam("enveloppes", _listeEnvs);
                this.fireChangePanel(new SelectorParapheurJPanel(appletListener, 1));
            } catch (Erreur er) {
                AppletAWS.println(er);
            }catch (Throwable t) {
                Divers.printStackTrace(t);
            }

            // The envelopes are stored again here, so they are kept even when the switch above
            // threw.
            this.fireAddParam("enveloppes", _listeEnvs);

            return;
        }
        // The next panel reads these three parameters, so they are set before the switch.
        this.fireAddParam("fileUnsigned", fileUnsigned);
        this.fireAddParam("allSigsValid", allSigsValid);
        this.fireAddParam("enveloppes", _listeEnvs);
        nextPanel = new ZipParapheurJPanel(appletListener);
        try {
            this.fireChangePanel(nextPanel);
        } catch (Throwable e) {
            Divers.printStackTrace(e);
        }

    }

    /**
     * Asks for confirmation before going back. On yes it clears the folder of each envelope in the
     * list read fresh from the parameters, stores that list, and shows SelectorParapheurJPanel. An
     * Erreur from setDossier stops clearing the rest, but the panel still changes.
     */
    private void jButtonPrecedentActionPerformed(ActionEvent evt) {
        JPanel nextPanel;

        if (jButtonPrecedent.isSelected()) {
            jButtonPrecedent.setSelected(false);
        }

        int option = JOptionPane.showConfirmDialog(this, AppletAWS.getLang("selectSignOptionJPanel.infos.confirmrollback"), "Erreur", JOptionPane.YES_NO_OPTION);

        if (option == JOptionPane.YES_OPTION) {

            ArrayList<Enveloppe> listeEnv = (ArrayList<Enveloppe>) this.fireGetParam("enveloppes");
            try {
                for (Enveloppe env : listeEnv) {
                    env.setDossier(null);
                }
            } catch (Erreur er) {
                AppletAWS.println(er);
            }

            this.fireAddParam("enveloppes", listeEnv);
            nextPanel = new SelectorParapheurJPanel(appletListener, 1);
            try {
                this.fireChangePanel(nextPanel);
            } catch (Throwable e) {
                Divers.printStackTrace(e);
            }
        }
    }

    /**
     * Signs every document in one pass and then refreshes the table. When the "goToNextJPanel"
     * parameter is true it continues straight into the "next" action.
     */
    private void jButtonSignAllFichierActionPerformed(ActionEvent evt) {
        Enveloppe env;

        AppletAWS.println("Signature de l'intégralité des fichiers.", true);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (jButtonSignAllFichier.isSelected()) {
            jButtonSignAllFichier.setSelected(false);
        }
        AppletAWS.println("Fichiers à signer :");
        fileToSign = new ArrayList();
        for (int i = 0; i < _listeEnvs.size(); i++) {
            env = _listeEnvs.get(i);
            // Envelopes whose reference is "csv" are left out of signing; a null reference throws
            // NullPointerException.
            if (!env.getReference().equals("csv")) {
                for (Documents doc : env.getContent()) {
                    AppletAWS.println("\t Fichier à signer :" + doc.getFichier().getPath(), true);
                    fileToSign.add(doc);
                }
            }
        }

        // Nothing to sign shows an information message and restores the cursor.
        if (fileToSign.isEmpty()) {
            JOptionPane.showMessageDialog(this, AppletAWS.getLang("depotbrowser.infos.toussigner"), "Erreur", JOptionPane.INFORMATION_MESSAGE);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else {
            try {
                // certif is read right after this dialog is built and is set only by
                // certificatSelected. When certif is null, nothing is signed.
                certif = null;
                SelectCertifJDialog dialog = new SelectCertifJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame), this, appletListener);
                // A null certificate means no certificate was reported, and only the repaint and
                // cursor reset below happen.
                if (certif != null) {
                    this.fireAddParam("certif_signature", certif);
                    this.fireAddParam("doc_to_sign", fileToSign);
                    // The table is refreshed from the documents as soon as this constructor
                    // returns, so any signing result shown must already be in them by then.
                    SignProcessJDialog signProDialog = new SignProcessJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame), appletListener, false);
                    ((JTableDocumentsModel) jTableFileDepot.getModel()).setValues2(_listeEnvs);
                    for (Enveloppe e : _listeEnvs) {
                        for (Documents dd : e.getContent()) {
                            AppletAWS.println(dd.toString());
                        }
                    }
                    _majTableLayout();
                    // Both handover parameters are removed after use, so later steps never see a
                    // stale certificate or document list.
                    this.fireRemoveParam("certif_signature");
                    this.fireRemoveParam("doc_to_sign");
                    this.repaint();
                    // toString throws NullPointerException when the parameter is missing; when it
                    // is "true" the same event is passed on to the "next" action.
                    if (Boolean.parseBoolean(this.fireGetParam("goToNextJPanel").toString())) {
                        fileToSign = null;
                        this.jButtonSuivantActionPerformed(evt);
                    } else {
                        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
                // Runs on both branches, including after the "next" action has already switched
                // panels.
                this.repaint();
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            } catch (Exception e2) {
                // Any failure also clears the two handover parameters if they were set, then
                // restores the cursor and shows the exception text.
                Divers.printStackTrace(e2);
                try {
                    if (fireParamExist("certif_signature")) {
                        fireRemoveParam("certif_signature");
                    }
                    if (fireParamExist("doc_to_sign")) {
                        fireRemoveParam("doc_to_sign");
                    }
                } catch (Exception e3) {
                    Divers.printStackTrace(e3);
                }
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(this, e2.toString(), "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
