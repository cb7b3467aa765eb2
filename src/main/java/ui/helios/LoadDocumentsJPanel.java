/*
 * Lets the user put files into deposit envelopes, sign them and move on to the transfer step. A
 * tree on the left lists one node per envelope under a root node, and a table on the right shows
 * the documents of whichever envelope is selected. Tree selection, the add and remove buttons and
 * the Delete key all edit the selected envelope's document list, then reload the table and reapply
 * the column widths. Signing asks for a certificate through a dialog that calls
 * certificatSelected, then hands the certificate and the documents to a signing dialog through
 * shared parameters. The next-step button checks every envelope, copies each one into a temporary
 * folder on a helper thread, then replaces this panel.
 */
package ui.helios;

import mellemex.Constantes;
import mellemex.Documents;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.Signature;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.SelectCertifListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.signature.xmldsig.XMLSig;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.model.JTableDocumentsModel;
import ui.composent.model.JTreeEnveloppesModel;
import ui.composent.renderer.JTableDocumentsCellRendererCheck;
import ui.composent.renderer.JTableDocumentsCellRendererPictoSign;
import ui.composent.renderer.JTableDocumentsCellRendererSelect;
import ui.composent.renderer.JTableDocumentsCellRendererText;
import ui.composent.renderer.JTreeEnveloppesCellRenderer;
import ui.dialog.SelectCertifJDialog;
import ui.dialog.SignProcessJDialog;
import ui.helios.swingworker.LoadDocumentsSwingWorker;

/**
 * Composant contenant le navigateur de dépôt.
 */
public class LoadDocumentsJPanel extends ContentAppletAWSJPanel implements Runnable, ExecThreadListener,
        SelectCertifListener {

    /**
     * Modèle de la JTable des fichiers.
     */
    private TableModel jTableFileDepotModel;
    /**
     * Liste complète de toutes les enveloppes.
     */
    private ArrayList<Enveloppe> _listeEnvs;
    /**
     * Enveloppe courante.
     */
    private Enveloppe selectedEnveloppes;
    /**
     * modèle de la arbre des éléments du depot.
     */
    private DefaultTreeModel jTreeElementDepotModel;
    /**
     * Liste des fichiers à signer.
     */
    private static ArrayList<Documents> fileToSign;
    /**
     * Background loader started by run with processToExec; it receives this panel so it can report
     * back to it.
     */
    private LoadDocumentsSwingWorker swingWorker;
    /**
     * Thread list handed to the background loader in run; being static, it is shared by every
     * instance of this panel.
     */
    private static ArrayList<Thread> processToExec;
    /**
     * Certificate picked by the user. The signing handlers set it to null before opening the
     * certificate dialog, and certificatSelected fills it in; a value that is still null
     * afterwards means nothing was chosen.
     */
    private Certificats certif;
    private JButton jButtonAjoutFichier;
    private JButton jButtonSignAllFichier;
    private JButton jButtonSignSelectFichier;
    private JButton jButtonSuivant;
    private JButton jButtonSupprFichier;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    /**
     * Table whose rows follow the selected envelope's document list in the same order, so row i is
     * document i; the remove, delete and sign handlers rely on this to map ticked rows back to
     * documents.
     */
    private JTable jTableFileDepot;
    /**
     * Tree whose row 0 is the root and whose row n is the envelope at list index n - 1.
     */
    private JTree jTreeEnveloppes;

    /**
     * Constructeur.
     *
     * @param appletListener listener de l'applet
     */
    public LoadDocumentsJPanel(AppletAWS_Listener appletListener) {
        super(appletListener);
        // Root node of the envelope tree; one child per envelope is added under it in list order.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Hélios");
        // Envelope list shared by the applet under the key "enveloppes"; it must hold at least one
        // envelope, because index 0 is read further down.
        _listeEnvs = (ArrayList<Enveloppe>) fireGetParam("enveloppes");
        for (Enveloppe env : _listeEnvs) {
            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(env);
            rootNode.add(childNode);
        }
        // Wait cursor for the whole setup; it is reset to the default at the end of the
        // constructor.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        AppletAWS.changeEtape(AppletAWS.getLang("helios.etape.1"));
        AppletAWS.println(AppletAWS.getLang("helios.etape.1"), true);
        AppletAWS.changeAide(AppletAWS.getLang("helios.etape.1.aide"));
        // Both models are built before initComponents, because initComponents hands them to the
        // tree and the table.
        jTreeElementDepotModel = new JTreeEnveloppesModel(rootNode);
        jTableFileDepotModel = new JTableDocumentsModel();
        // colonne 5 : la case à cocher de sélection que ce panel lit et dimensionne
        ((JTableDocumentsModel) jTableFileDepotModel).addColumn("");
        initComponents();
        jTableFileDepot.setBackground(Color.white);
        this.setBackground(Color.white);
        // Selecting row 1 (the first envelope, since row 0 is the root) already triggers
        // jTreeEnveloppesValueChanged, because initComponents registered the listener. That call
        // loads the first envelope and sets the state of the per-document sign button.
        jTreeEnveloppes.setSelectionRow(1);
        // A toggle click count of 0 keeps double-clicks from collapsing or expanding the root
        // node.
        jTreeEnveloppes.setToggleClickCount(0);
        // Loads the first envelope again so the panel is in a known state even if the selection
        // event did not load it.
        selectedEnveloppes = _listeEnvs.get(0);
        ((JTableDocumentsModel) jTableFileDepot.getModel()).setValues(selectedEnveloppes.getContent());
        majTableLayout();
        new ParserDelegator();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Entry point when the panel is run as a Runnable. It shows the wait cursor and starts the
     * background loader; the loader gets this panel and the shared thread list.
     */
    public void run() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        swingWorker = new LoadDocumentsSwingWorker(this, processToExec);
        swingWorker.execute();
    }

    /**
     * Callback from SelectCertifJDialog. Storing the certificate here is what lets the signing
     * handlers see the choice once the dialog's constructor has returned.
     */
    public void certificatSelected(Certificats certificats) {
        certif = certificats;
    }

    /**
     * Sets fixed widths on columns 1 to 5 and leaves the rest of the width to column 0 under
     * AUTO_RESIZE_ALL_COLUMNS. Every place that calls setValues calls this right after, so the
     * widths are reapplied to the refreshed table. The model needs at least six columns, since
     * column 5 is read here.
     */
    private void majTableLayout() {
        TableColumnModel model = jTableFileDepot.getColumnModel();
        TableColumn col1 = model.getColumn(1);
        col1.setMaxWidth(115);
        col1.setMinWidth(70);
        col1.setPreferredWidth(70);
        TableColumn col2 = model.getColumn(2);
        col2.setMaxWidth(40);
        col2.setMinWidth(40);
        col2.setPreferredWidth(40);
        TableColumn col3 = model.getColumn(3);
        col3.setMaxWidth(58);
        col3.setMinWidth(58);
        col3.setPreferredWidth(58);
        TableColumn col4 = model.getColumn(4);
        // Minimum, maximum and preferred widths of 0 hide column 4 from view while its data stays
        // in the model.
        col4.setMaxWidth(0);
        col4.setMinWidth(0);
        col4.setPreferredWidth(0);
        TableColumn col5 = model.getColumn(5);
        col5.setMaxWidth(70);
        col5.setMinWidth(70);
        col5.setPreferredWidth(70);
    }

    /**
     * Public refresh: reloads the table from the current envelope's documents and reapplies the
     * widths, for code outside this panel that has changed the list.
     */
    public void changeValue() {
        ((JTableDocumentsModel) jTableFileDepot.getModel()).setValues(selectedEnveloppes.getContent());
        majTableLayout();
    }

    @Override
    public void erreurdetecte(Thread t, Erreur e, boolean continu) {
        // When continu is false the failing thread is interrupted before the error is shown; when
        // it is true the thread keeps running and only the message is shown.
        if (!continu) {
            t.interrupt();
        }
        AppletAWS.println("Erreur détectée : " + e, true);
        JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Same as the single-error version, but every message is logged one by one and all of them are
     * joined, one per line, into a single dialog.
     */
    @Override
    public void erreurdetecte(Thread t, Erreur[] listErreurs, boolean continu) {
        if (!continu) {
            t.interrupt();
        }
        // Starts empty and grows by one message plus a newline per error; an empty array gives an
        // empty dialog text.
        String lesErreurs = new String();
        for (int i = 0; i < listErreurs.length; i++) {
            AppletAWS.println("Erreur détecté : " + listErreurs[i], true);
            lesErreurs += listErreurs[i].getMessage() + "\n";
        }
        JOptionPane.showMessageDialog(this, lesErreurs, "Erreur", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Initialisation des composants du panel.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTreeEnveloppes = new JTree(jTreeElementDepotModel);
        jScrollPane3 = new JScrollPane();
        // Anonymous JTable subclass that picks the renderer by column index alone, so every row in
        // a column shares one renderer instance.
        jTableFileDepot = new JTable() {

            // Only choice given to the select renderer used in column 4.
            String[] selectValue = {"Autre"};
            TableCellRenderer pictoRenderer = new JTableDocumentsCellRendererPictoSign();
            TableCellRenderer selectRenderer = new JTableDocumentsCellRendererSelect(selectValue);
            TableCellRenderer checkRenderer = new JTableDocumentsCellRendererCheck();
            TableCellRenderer textRenderer = new JTableDocumentsCellRendererText();

            // Column 3 shows the signature icon, column 4 the selection widget, column 5 the check
            // box, and every other column falls back to the text renderer.
            public TableCellRenderer getCellRenderer(int row, int column) {
                if (column == 3)
                    return pictoRenderer;
                if (column == 4)
                    return selectRenderer;
                if (column == 5)
                    return checkRenderer;

                return textRenderer;
            }
        };
        jButtonAjoutFichier = new JButton();
        jButtonSupprFichier = new JButton();
        jButtonSignSelectFichier = new JButton();
        jButtonSuivant = new JButton();
        jButtonSignAllFichier = new JButton();

        // Size limits of the panel; the preferred 600 by 300 is the size the layout is built
        // around.
        setMaximumSize(new Dimension(780, 400));
        setMinimumSize(new Dimension(0, 0));
        setPreferredSize(new Dimension(600, 300));

        // Single selection keeps getSelectionRows to at most one row, which the tree listener
        // reads as index[0].
        jTreeEnveloppes.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        jTreeEnveloppes.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                jTreeEnveloppesValueChanged(evt);
            }
        });
        jTreeEnveloppes.setCellRenderer(new JTreeEnveloppesCellRenderer());

        jScrollPane1.setViewportView(jTreeEnveloppes);

        jTableFileDepot.setModel(jTableFileDepotModel);
        // All columns share any change in width, within the limits that majTableLayout sets.
        jTableFileDepot.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTableFileDepot.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTableFileDepotKeyPressed(evt);
            }
        });

        jScrollPane3.setViewportView(jTableFileDepot);
        // Allows several column ranges to be selected. The documents to act on are picked with the
        // column 5 check boxes, not with the row selection.
        jTableFileDepot.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        jButtonAjoutFichier.setText(AppletAWS.getLang("depotbrowser.bouton.ajouter"));
        jButtonAjoutFichier.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.ajouter.tooltip"));
        jButtonAjoutFichier.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAjoutFichierActionPerformed(evt);
            }
        });

        jButtonSupprFichier.setText(AppletAWS.getLang("depotbrowser.bouton.supprimer"));
        jButtonSupprFichier.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.supprimer.tooltip"));
        jButtonSupprFichier.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSupprFichierActionPerformed(evt);
            }
        });

        jButtonSignSelectFichier.setText(AppletAWS.getLang("depotbrowser.bouton.signer"));
        jButtonSignSelectFichier.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.signer.tooltip"));
        jButtonSignSelectFichier.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSignSelectFichierActionPerformed(evt);
            }

        });

        jButtonSuivant.setText(AppletAWS.getLang("depotbrowser.bouton.suivant"));
        jButtonSuivant.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.suivant.tooltip"));
        jButtonSuivant.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSuivantActionPerformed(evt);
            }
        });

        jButtonSignAllFichier.setText(AppletAWS.getLang("depotbrowser.bouton.toutsigner"));
        jButtonSignAllFichier.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.toutsigner.tooltip"));
        jButtonSignAllFichier.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSignAllFichierActionPerformed(evt);
            }
        });

        // The horizontal group places the tree (fixed width 143), the growing table (preferred
        // width 326) and a column of four equally wide buttons side by side. The next-step button
        // sits on its own row underneath, pushed right by a 455 gap.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(jButtonSignAllFichier, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jButtonSupprFichier, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jButtonAjoutFichier, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jButtonSignSelectFichier, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(455, 455, 455)
                                                .addComponent(jButtonSuivant, GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        // Vertically, the four buttons stack at the top next to the tree and table, which are 240
        // high and grow. An 11 gap and the 27-high next-step button follow below.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                .addComponent(jButtonAjoutFichier)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonSupprFichier)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonSignSelectFichier)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonSignAllFichier))
                                        .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                                        .addComponent(jScrollPane3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE))
                                .addGap(11, 11, 11)
                                .addComponent(jButtonSuivant, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
    }

    /**
     * Signs the ticked documents of the selected envelope. It checks that at least one box is
     * ticked and keeps only the documents that are not already validly signed. It then gets a
     * certificate and runs the signing dialog.
     */
    private void jButtonSignSelectFichierActionPerformed(ActionEvent evt) {
        AppletAWS.println("Signature des documents suivants :", true);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Clears any selected state on the button so it looks released again.
        if (jButtonSignSelectFichier.isSelected()) {
            jButtonSignSelectFichier.setSelected(false);
        }
        boolean trouve = false;
        // First pass: only decides whether any row has its column 5 box ticked; the documents are
        // collected in a second pass.
        for (int i = 0; i < jTableFileDepot.getRowCount(); i++) {
            if ((Boolean) (jTableFileDepot.getValueAt(i, 5)) == true) {
                trouve = true;
            }
        }
        if (!trouve) {
            JOptionPane.showMessageDialog(this, AppletAWS.getLang("depotbrowser.errors.nodocumentselected"), "Erreur", JOptionPane.ERROR_MESSAGE);
        } else {
            // Filled only for the length of this action and reset to null at the end.
            fileToSign = new ArrayList<Documents>();
            ArrayList<Documents> listeDocs = selectedEnveloppes.getContent();
            for (int i = 0; i < jTableFileDepot.getRowCount(); i++) {
                if ((Boolean) (jTableFileDepot.getValueAt(i, 5)) == true) {
                    // Row i maps straight to document i in the envelope's list, which the table
                    // keeps in the same order.
                    Documents doc = listeDocs.get(i);
                    // A document is kept unless it is signed with status SIGN_VALID. The ||
                    // short-circuits, so getSignature is only called on a signed document. For
                    // example, a signed document whose status is anything other than SIGN_VALID is
                    // signed again.
                    if (!doc.isSigned() || doc.getSignature().getStatut() != Constantes.SIGN_VALID) {
                        fileToSign.add(doc);
                        AppletAWS.println("\t" + doc.getFichier().getPath(), true);
                    }
                }
            }
            if (fileToSign.isEmpty()) {
                JOptionPane.showMessageDialog(this, AppletAWS.getLang("depotbrowser.infos.toussigner"), "Erreur", JOptionPane.INFORMATION_MESSAGE);
            } else {
                try {
                    // Clearing certif first means the null test below shows whether the user
                    // picked a certificate in this dialog, not in an earlier one.
                    certif = null;
                    new SelectCertifJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame), this, appletListener);
                    // A null certificate means the user made no choice, and nothing is signed.
                    if (certif != null) {
                        // The signing dialog reads the certificate and the document list from
                        // these two shared parameters, so they must be set before it is built.
                        fireAddParam("certif_signature", certif);
                        fireAddParam("doc_to_sign", fileToSign);
                        new SignProcessJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame), appletListener, true);
                        ((JTableDocumentsModel) jTableFileDepot.getModel()).setValues(selectedEnveloppes.getContent());
                        majTableLayout();
                        // Both parameters are removed once signing is over, so no later step picks
                        // up a stale certificate or document list.
                        fireRemoveParam("certif_signature");
                        fireRemoveParam("doc_to_sign");
                        this.repaint();
                    }
                } catch (Exception e) {
                    Divers.printStackTrace(e);
                }
            }
            // Reset whether or not anything was signed.
            fileToSign = null;
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Loads the envelope that matches the selected tree row. Selecting the root moves the
     * selection to the first envelope instead. Envelopes in SIGN_COMPLET mode get the per-document
     * sign button disabled.
     */
    private void jTreeEnveloppesValueChanged(TreeSelectionEvent evt) {
        int index[] = jTreeEnveloppes.getSelectionRows();
        // Clearing the selection gives null or an empty array; the table then keeps showing the
        // previous envelope.
        if (index == null || index.length == 0) {
            return;
        }
        // Row 0 is the root and holds no documents, so only rows from 1 up map to envelopes.
        if (index[0] != 0) {
            // Row n maps to list index n - 1; for example, row 3 selects _listeEnvs.get(2).
            int result = index[0] - 1;
            selectedEnveloppes = _listeEnvs.get(result);
            AppletAWS.println("Enveloppe sélectionnée : " + selectedEnveloppes.getLibelle());
            ((JTableDocumentsModel) jTableFileDepot.getModel()).setValues(_listeEnvs.get(result).getContent());
            majTableLayout();
            if (selectedEnveloppes.getSignatureMode() == Constantes.SIGN_COMPLET) { //Si en signature manuscrite on désactive la signature
                // des pièces
                jButtonSignSelectFichier.setEnabled(false);
            } else {
                jButtonSignSelectFichier.setEnabled(true);
            }
        } else {
            // Moving the selection to row 1 fires this listener again through the first branch.
            // This branch then loads envelope 0 as well.
            jTreeEnveloppes.setSelectionRow(1);
            selectedEnveloppes = _listeEnvs.get(0);
            AppletAWS.println("Enveloppe sélectionnée : " + selectedEnveloppes.getLibelle());
            ((JTableDocumentsModel) jTableFileDepot.getModel()).setValues(_listeEnvs.get(0).getContent());
            majTableLayout();
            if (selectedEnveloppes.getSignatureMode() == Constantes.SIGN_COMPLET) {
                jButtonSignSelectFichier.setEnabled(false);
            } else {
                jButtonSignSelectFichier.setEnabled(true);
            }
        }

    }

    /**
     * Adds one file picked by the user to the selected envelope. It checks the file for a
     * signature first, so the document carries its validity and, if valid, a Signature object.
     */
    private void jButtonAjoutFichierActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            File select = new File("");
            File home = FileSystemView.getFileSystemView().getHomeDirectory();
            // The chooser opens on the user's home folder and only allows single regular files.
            JFileChooser chooser = new JFileChooser(home);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int returnVal = chooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                AppletAWS.println("Vous avez sélectionné le fichier : " + chooser.getSelectedFile().getName());
                select = chooser.getSelectedFile();
                // Hidden files are silently ignored.
                if (!select.isHidden()) {
                    String filename = select.getName();
                    // Files ending in .p7s or .pkcs7 (PKCS#7 signature files) are not added as
                    // documents.
                    if (!filename.endsWith(".p7s") && !filename.endsWith(".pkcs7")) {
                        Documents doc = new Documents(select);
                        XMLSig signUtils = XMLSig.getInstance();
                        try {
                            // Any Boolean in the returned list is taken as the validity of the
                            // signature found in the file. A true value also attaches a Signature
                            // built from the same file.
                            ArrayList<Object> aReturnedValues = signUtils.verifSign(this, appletListener, null, doc.getFichier(), null);
                            for (Object o : aReturnedValues) {
                                if (o instanceof Boolean) {
                                    Boolean signIsValid = Boolean.parseBoolean(o.toString());
                                    doc.setValidity(signIsValid);
                                    if (signIsValid)
                                        doc.setSignature(new Signature(doc.getFichier()));
                                }
                            }
                        } catch (Exception e) {
                            Divers.printStackTrace(e);
                        }
                        // The document is added even if the check above threw; it then keeps the
                        // validity that the Documents constructor gave it.
                        selectedEnveloppes.getContent().add(doc);
                        ((JTableDocumentsModel) jTableFileDepot.getModel()).setValues(selectedEnveloppes.getContent());
                        majTableLayout();
                    }
                }
            }
        } catch (Exception e) {
            Divers.printStackTrace(e);
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Removes the ticked documents from the selected envelope after checking that at least one box
     * is ticked.
     */
    private void jButtonSupprFichierActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (jButtonSupprFichier.isSelected()) {
            jButtonSupprFichier.setSelected(false);
        }
        // Same any-ticked test as in the signing handler; with nothing ticked an error dialog is
        // shown and the list is left unchanged.
        boolean trouve = false;
        for (int i = 0; i < jTableFileDepot.getRowCount(); i++) {
            if ((Boolean) (jTableFileDepot.getValueAt(i, 5)) == true) {
                trouve = true;
            }
        }
        if (!trouve) {
            JOptionPane.showMessageDialog(this, AppletAWS.getLang("depotbrowser.errors.nodocumentselected"), "Erreur", JOptionPane.ERROR_MESSAGE);
        } else {
            ArrayList<Documents> vect_tmp = selectedEnveloppes.getContent();
            // With rows 1 and 3 ticked out of 5, index 3 is removed first and then index 1, so
            // each removal still hits the document that was ticked.
            for (int i = jTableFileDepot.getRowCount() - 1; i >= 0; i--) {
                if ((Boolean) (jTableFileDepot.getValueAt(i, 5)) == true) {
                    vect_tmp.remove(i);
                }
            }
            // The list was changed in place; storing it back keeps the envelope and the list in
            // step.
            selectedEnveloppes.setContent(vect_tmp);
            ((JTableDocumentsModel) jTableFileDepot.getModel()).setValues(selectedEnveloppes.getContent());
            majTableLayout();
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Delete key handler: does the same removal as the remove button, without the no-selection
     * warning, and logs the path of each removed file.
     */
    private void jTableFileDepotKeyPressed(KeyEvent evt) {
        // Other keys are ignored.
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            ArrayList<Documents> vect_tmp = selectedEnveloppes.getContent();
            // Parcours à rebours pour que les suppressions ne décalent pas les indices restants
            for (int i = jTableFileDepot.getRowCount() - 1; i >= 0; i--) {
                if ((Boolean) (jTableFileDepot.getValueAt(i, 5)) == true) {
                    AppletAWS.println("Suppression du fichier : " + vect_tmp.get(i).getFichier().getPath(), true);
                    vect_tmp.remove(i);
                }
            }
            selectedEnveloppes.setContent(vect_tmp);
            ((JTableDocumentsModel) jTableFileDepot.getModel()).setValues(selectedEnveloppes.getContent());
            majTableLayout();
        }
    }

    /**
     * Checks every envelope, copies each valid one into its own temporary folder, then switches to
     * the transfer listing panel in upload mode. The first empty envelope, or the first
     * SIGN_COMPLET envelope with a document that is not validly signed, stops the whole step
     * before any later envelope is copied.
     */
    private void jButtonSuivantActionPerformed(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (jButtonSuivant.isSelected()) {
            jButtonSuivant.setSelected(false);
        }
        // One date, taken once, is passed to every envelope copy, so all envelopes in this step
        // share the same send date.
        Date laDateEnvoi = new Date();
        for (Enveloppe env : _listeEnvs) { //Dans le cas où une enveloppe est vide ou que tout n'est pas signé
            // (dans le cas d'une enveloppe en signature manuscrite), on ne peut pas continuer.
            ArrayList<Documents> envContent = env.getContent();
            // An empty envelope shows an error naming it, restores the cursor and returns.
            // Envelopes already copied in this loop stay copied.
            if (envContent.isEmpty()) {
                JOptionPane.showMessageDialog(this, AppletAWS.getLang("depotbrowser.errors.enveloppevide") + "\nEnveloppe concernée : " + env.getLibelle(), "Erreur", JOptionPane.ERROR_MESSAGE);
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }
            // In SIGN_COMPLET mode every document must be signed with status SIGN_VALID, or the
            // step stops on the first one that is not.
            if (env.getSignatureMode() == Constantes.SIGN_COMPLET) {
                for (Documents doc : envContent) {
                    if (!(doc.isSigned() && doc.getSignature().getStatut() == Constantes.SIGN_VALID)) {
                        JOptionPane.showMessageDialog(this, AppletAWS.getLang("depotbrowser.errors.signaturemanquante") + "\nEnveloppe concernée : " + env.getLibelle(), "Erreur", JOptionPane.ERROR_MESSAGE);
                        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        return;
                    }
                }
            }
            File heliosTmpDir = null;
            try {
                AppletAWS.println("\nCréation dossier de travail...");
                // The shared semaphore makes folder creation exclusive; the finally block releases
                // it on both success and failure.
                Constantes.SEM.acquire();
                // The random number scaled by 10000000 is cut at the decimal point below, so 0.5
                // gives 5000000.0 and the folder name HeliosTemp_5000000.
                String nom = "HeliosTemp_" + Math.random() * 10000000;
                String tmpPath = System.getProperty("java.io.tmpdir");
                if (!tmpPath.endsWith(System.getProperty("file.separator"))) {
                    tmpPath += System.getProperty("file.separator");
                }
                // Appends a separator when the temp path lacks one, then keeps only the part of
                // the name before the first '.'.
                tmpPath += nom.substring(0, nom.indexOf('.'));
                heliosTmpDir = new File(tmpPath);
                heliosTmpDir.mkdirs();
                heliosTmpDir.setWritable(true);
                // Asks for the folder to be deleted when the JVM exits; a folder that still holds
                // files at that point is not removed.
                heliosTmpDir.deleteOnExit();
                AppletAWS.println("Dossier Temporaire : " + heliosTmpDir.getPath());
                fireAddParam("heliosTemp", heliosTmpDir);
            } catch (Exception e) {
                // On failure the shared folder parameter is removed and any half-made folder is
                // deleted, so a later step does not use it.
                if (fireParamExist("heliosTemp")) {
                    fireRemoveParam("heliosTemp");
                }
                if (heliosTmpDir.exists()) {
                    heliosTmpDir.delete();
                }
                AppletAWS.err("Une erreur est survenue lors de la création du dossier temporaire : " + e.getMessage());
                Divers.printStackTrace(e);
            } finally {
                // Released on both paths so other users of the semaphore are not blocked.
                Constantes.SEM.release();
            }
            // Copying only happens if the folder exists.
            if (heliosTmpDir.exists()) {
                try {
                    // The copy runs on a new thread, but the loop below waits for it in 1 ms
                    // sleeps. Envelopes are therefore copied one at a time, and this handler does
                    // not return until each copy has finished.
                    Thread t = Divers.copyEnveloppeHelios(this, appletListener, env, heliosTmpDir, laDateEnvoi);
                    t.start();
                    while (t.isAlive()) {
                        Thread.sleep(1);
                    }
                } catch (Exception e) {
                    AppletAWS.err("Une erreur est survenue lors de la copie des fichiers : " + e.getMessage());
                    Divers.printStackTrace(e);
                }
            }
        }
        try {
            // Reached only when every envelope passed its checks; the next panel is built in
            // upload mode for Hélios transfer.
            fireChangePanel(new ListingTransfertHeliosJPanel(appletListener, true, Constantes.TRANSFERT_UPLOAD_HELIOS));
        } catch (Throwable e) {
            Divers.printStackTrace(e);
        }
    }

    /**
     * Signs every document in the selected envelope that is not yet validly signed, using the same
     * certificate and shared-parameter flow as signing the ticked documents, but with no check-box
     * test.
     */
    private void jButtonSignAllFichierActionPerformed(ActionEvent evt) {
        AppletAWS.println("\nSignature de l'intégralité l'enveloppe.", true);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (jButtonSignAllFichier.isSelected()) {
            jButtonSignAllFichier.setSelected(false);
        }

        AppletAWS.println("Fichier(s) à signer :");
        // Rebuilt from the whole envelope on each click; the && short-circuits, so getSignature is
        // only called on signed documents.
        fileToSign = new ArrayList<Documents>();
        for (Documents doc : selectedEnveloppes.getContent()) {
            if (!(doc.isSigned() && doc.getSignature().getStatut() == Constantes.SIGN_VALID)) {
                AppletAWS.println("\t- " + doc.getFichier().getPath(), true);
                fileToSign.add(doc);
            }
        }

        // When every document is already validly signed, an information message is shown and no
        // certificate is asked for.
        if (fileToSign.isEmpty()) {
            JOptionPane.showMessageDialog(this, AppletAWS.getLang("depotbrowser.infos.toussigner"), "Erreur", JOptionPane.INFORMATION_MESSAGE);
        } else {
            try {
                // Cleared so the check below only accepts a certificate chosen in this dialog.
                certif = null;
                new SelectCertifJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame), this, appletListener);
                if (certif != null) {
                    fireAddParam("certif_signature", certif);
                    fireAddParam("doc_to_sign", fileToSign);
                    new SignProcessJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame), appletListener, true);
                    ((JTableDocumentsModel) jTableFileDepot.getModel()).setValues(selectedEnveloppes.getContent());
                    majTableLayout();
                    fireRemoveParam("certif_signature");
                    fireRemoveParam("doc_to_sign");
                    this.repaint();
                }
            } catch (Exception e) {
                Divers.printStackTrace(e);
            }
        }
        // Reset to null once the action ends, whatever its outcome.
        fileToSign = null;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
