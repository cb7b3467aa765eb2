/*
 * Builds one step of a deposit wizard as a Swing panel that reports on the files and shows their
 * signature status. The constructor reads shared values through fireGetParam. It fills the file
 * table from the envelopes and the signature list, and picks an HTML message from fileUnsigned and
 * marcheSignature. It then posts deposit details through the shared ApacheUpload, rewrites urlFin
 * and stores both back with fireAddParam. Last, it prints timing totals built from listEvents. The
 * three buttons move to the transfer listing, go back to the browser panel, or copy the backup
 * archive to a file the user picks.
 */
package ui.entreprise;

import mellemex.Constantes;
import mellemex.Enveloppe;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.outil.Evenement;
import mellemex.outil.xmlparser.Index_XMLParser;
import mellemex.transfert.http.ApacheUpload;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.JTableFileDepot;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.model.JTableDocumentsModel;
import ui.dce.ListingTransfertJPanel;

/**
 * Keeps no state of its own beyond its widgets. Every exchange with the rest of the wizard goes
 * through the inherited fireGetParam, fireAddParam, fireParamExist and fireChangePanel.
 */
public class CryptageRapportJPanel extends ContentAppletAWSJPanel {


    private static final long serialVersionUID = 2595360329654239887L;
    private JButton jButtonPrev;
    private JButton jButtonSauv;
    private JButton jButtonSuivant;
    private JEditorPane jEditorPane1;
    private JScrollPane jScrollPane3;
    private JTableFileDepot jTableFileDepot;
    private JScrollPane scrollPane;

    /**
     * Expects the shared values "enveloppes", "fileUnsigned", "sendInfosDepot", "urlFin" and
     * "listEvents" to be set, because each is cast and used without a check. "fileUnsigned" is
     * unboxed from Boolean, and "urlFin" and "listEvents" are dereferenced directly.
     */
    public CryptageRapportJPanel(final AppletAWS_Listener listener) {
        super(listener);

        // A parse failure is only printed, so the panel is still built with whatever the parser
        // already holds.
        final Index_XMLParser parser = Index_XMLParser.getInstance(listener);
        try {
            parser.parse((String) fireGetParam("index.xml"));
        } catch (final Exception e) {
            Divers.printStackTrace(e);
        }
        // Must run before the lines below, because jTableFileDepot and jEditorPane1 are only
        // created inside initComponents.
        initComponents();

        // liste des enveloppes pour la JTable
        final ArrayList<Enveloppe> listEnvs = (ArrayList<Enveloppe>) fireGetParam("enveloppes");
        // Passed to setValues3 together with the envelopes, so the table model can relate each
        // file to its signature file.
        final String ListMatcherSigPk7 = (String) fireGetParam("ListMatcherSigPk7FileSigAbsolutePath");

        ((JTableDocumentsModel) jTableFileDepot.getModel()).setValues3(listEnvs, ListMatcherSigPk7);
        jTableFileDepot.majLayout(getWidth());
        // Lets the user sort by clicking column headers. Selection is not remapped after a sort,
        // because setUpdateSelectionOnSort(false) is set in initComponents.
        final TableRowSorter<TableModel> rowSorter = new TableRowSorter<TableModel>(jTableFileDepot.getModel());
        jTableFileDepot.setRowSorter(rowSorter);

        // fond blanc du panneau
        setBackground(Color.white);
        jTableFileDepot.getTableHeader().setBackground(Color.GRAY);

        final ParserDelegator dlgt = new ParserDelegator();


        // This one flag drives two things: the message chosen just below and the urlFin suffix
        // chosen further down.
        final boolean fileUnsigned = (Boolean) fireGetParam("fileUnsigned");
        if (fileUnsigned) {

            final String marcheSignature = (String) fireGetParam("marcheSignature");
            // Only the exact value "imposee" selects the imposed-signature text. Any other
            // value, or none (the parameter is optional), gives the optional text.
            if ("imposee".equals(marcheSignature)) {
                jEditorPane1.setText(AppletAWS.getLang(("depotbrowser.jEditorPane1.text.signImposed")));
            } else {
                jEditorPane1.setText(AppletAWS.getLang(("depotbrowser.jEditorPane1.text.signOptional")));
            }


        } else {

            jEditorPane1.setText(AppletAWS.getLang(("rapportcryptage.jEditorPane1.text.fileAllSigned")));
        }

        // The same ApacheUpload object is taken from the shared values, given its POST fields and
        // sent, then stored back under the same key. A send failure is only printed, so the wizard
        // carries on.
        final ApacheUpload sendInfosDepot = (ApacheUpload) fireGetParam("sendInfosDepot");
        sendInfosDepot.addParamsPost("serveur", fireGetParam("Serveur"));
        sendInfosDepot.addParamsPost("typeReg", AppletAWS.getConfig("infosDepot.CryptageRapportJPanel"));
        sendInfosDepot.addParamsPost("IDM", fireGetParam("IDM"));
        // When a "RefEntRegistre" value exists, it is sent as IDE in place of the plain "IDE"
        // value.
        if (((fireParamExist("RefEntRegistre")))) {
            sendInfosDepot.addParamsPost("IDE", fireGetParam("RefEntRegistre"));
        } else {
            sendInfosDepot.addParamsPost("IDE", fireGetParam("IDE"));
        }
        try {
            sendInfosDepot.execute();
        } catch (final Exception e) {
            Divers.printStackTrace(e);
        }

        final String urlFin = (String) fireGetParam("urlFin");

        final String urlParamPasserOutreNon = AppletAWS.getConfig("url.param.passerOutre.non");
        final String urlParamPasserOutreOui = AppletAWS.getConfig("url.param.passerOutre.oui");
        // Both configured markers are stripped from urlFin wherever they occur, and only the one
        // that matches fileUnsigned is appended. Coming back to this panel therefore never stacks
        // markers: a urlFin of base+oui with fileUnsigned false becomes base+non.
        final String newUrlParam = fileUnsigned ? urlParamPasserOutreOui : urlParamPasserOutreNon;
        fireAddParam("urlFin", urlFin.replace(urlParamPasserOutreOui, "").replace(urlParamPasserOutreNon, "") + newUrlParam);
        fireAddParam("sendInfosDepot", sendInfosDepot);

        final ArrayList<Evenement> listEvents = (ArrayList<Evenement>) fireGetParam("listEvents");
        // affichage des chronos experimentaux
        long totalTimeSig = 0l;
        long totalTimeVerif = 0l;
        long totalTimeSigAndVerif = 0l;
        String txtSig = "Temps de signature des fichiers :\n";
        String txtVerif = "Temps de vérification des signatures des fichiers :\n";
        String txtSigAndVerif = "Temps de signature + vérification des signatures des fichiers :\n";

        // type 0 : signature, 1 : vérification, 2 : signature + vérification
        for (final Evenement ev : listEvents) {
            final File file = (File) ev.getObject();
            switch (ev.getType()) {
                case Evenement.TYPE_FILE_SIG:
                    totalTimeSig += ev.getRawExecTime();
                    txtSig += "\t- " + file.getName() + " : " + ev.getExecTime(2) + "\n";
                    break;
                case Evenement.TYPE_FILE_VERIFSIG:
                    totalTimeVerif += ev.getRawExecTime();
                    txtVerif += "\t- " + file.getName() + " : " + ev.getExecTime(2) + "\n";
                    break;
                case Evenement.TYPE_FILE_SIGANDVERIF:
                    totalTimeSigAndVerif += ev.getRawExecTime();
                    txtSigAndVerif += "\t- " + file.getName() + " : " + ev.getExecTime(2) + "\n";
                    break;
            }
        }
        // conversion nanosecondes -> secondes, 3 chiffres significatifs
        BigDecimal bdSig = new BigDecimal(totalTimeSig * Math.pow(10, -9d));
        bdSig = bdSig.round(new MathContext(3, RoundingMode.HALF_UP));
        txtSig += "Temps total : " + bdSig.doubleValue() + "\n\n";

        BigDecimal bdVerif = new BigDecimal(totalTimeVerif * Math.pow(10, -9d));
        bdVerif = bdVerif.round(new MathContext(3, RoundingMode.HALF_UP));
        txtVerif += "Temps total : " + bdVerif.doubleValue() + "\n\n";

        BigDecimal bdVerifAndSig = new BigDecimal(totalTimeSigAndVerif * Math.pow(10, -9d));
        bdVerifAndSig = bdVerifAndSig.round(new MathContext(3, RoundingMode.HALF_UP));
        txtSigAndVerif += "Temps total : " + bdVerifAndSig.doubleValue() + "\n\n";

        // affichage
        AppletAWS.print(txtSig + txtVerif + txtSigAndVerif);
    }

    /**
     * Creates the buttons, the table and the message pane, and places them with a GroupLayout. The
     * setSize calls have no lasting effect once the layout runs. The group sizes decide the
     * widths: 140 for Previous and Next, and 170 for Save, which overrides its preferred 150.
     */
    private void initComponents() {

        jButtonSuivant = new javax.swing.JButton();
        jButtonSuivant.setSize(new Dimension(150, 27));
        jButtonSuivant.setPreferredSize(new Dimension(150, 27));
        jButtonSuivant.setMaximumSize(new Dimension(150, 27));
        jButtonSauv = new javax.swing.JButton();
        jButtonSauv.setSize(new Dimension(150, 27));
        jButtonPrev = new javax.swing.JButton();
        jButtonPrev.setSize(new Dimension(150, 27));
        jButtonPrev.setMaximumSize(new Dimension(150, 27));
        jButtonPrev.setPreferredSize(new Dimension(150, 27));
        jScrollPane3 = new JScrollPane();
        // The argument is passed as a plain string to the table component. Its meaning is set
        // inside JTableFileDepot.
        jTableFileDepot = new JTableFileDepot("cryptage");
        setMaximumSize(new Dimension(900, 400));
        setMinimumSize(new Dimension(0, 0));
        setPreferredSize(new Dimension(900, 333));
        jButtonSuivant.setText(AppletAWS.getLang(("rapportcryptage.bouton.suivant.text")));
        jButtonSuivant.setToolTipText(AppletAWS.getLang(("rapportcryptage.bouton.suivant.tooltip")));
        jButtonSuivant.setSize(140, 27);
        // Each button forwards to a private handler below, so the handler bodies carry the
        // behaviour.
        jButtonSuivant.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                jButtonSuivantActionPerformed(evt);
            }
        });

        jButtonSauv.setText(AppletAWS.getLang(("rapportcryptage.bouton.sauvegarde")));
        jButtonSauv.setMaximumSize(new java.awt.Dimension(150, 27));
        jButtonSauv.setMinimumSize(new java.awt.Dimension(125, 27));
        jButtonSauv.setPreferredSize(new java.awt.Dimension(150, 27));
        jButtonSauv.setToolTipText((AppletAWS.getLang(("rapportcryptage.bouton.sauvegarde.tooltip"))));
        jButtonSauv.setSize(150, 27);
        jButtonSauv.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                jButtonSauvActionPerformed(evt);
            }
        });

        jButtonPrev.setText(AppletAWS.getLang(("applet.depot.JButton.precedent.txt")));
        jButtonPrev.setSize(140, 27);
        jButtonPrev.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                jButtonPrevActionPerformed(evt);
            }
        });

        jTableFileDepot.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        jTableFileDepot.setUpdateSelectionOnSort(false);
        jTableFileDepot.setVerifyInputWhenFocusTarget(false);
        jScrollPane3.setViewportView(jTableFileDepot);

        scrollPane = new JScrollPane();

        final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        // Previous sits on the left, Save and Next on the right. The gap between Previous and Save
        // is at least 420 and grows with the panel. The table and the message area share the full
        // width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(scrollPane, GroupLayout.Alignment.LEADING,
                                                GroupLayout.DEFAULT_SIZE, 880, Short.MAX_VALUE)
                                        .addComponent(jScrollPane3, GroupLayout.Alignment.LEADING,
                                                GroupLayout.DEFAULT_SIZE, 880, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                .addComponent(jButtonPrev, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 420, Short.MAX_VALUE)
                                                .addComponent(jButtonSauv, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonSuivant, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap()));
        // The button row sits on top, followed by the table at a fixed height of 163 and the
        // message area at a fixed 113. Any extra height goes into the flexible gap between them,
        // which is at least 13.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout
                                        .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonPrev, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonSauv, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonSuivant, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 13, Short.MAX_VALUE)
                                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap()));

        // The editor pane is created after the layout refers to scrollPane. This works because
        // only scrollPane is placed in the layout, and the pane becomes its viewport view here.
        jEditorPane1 = new JEditorPane();
        scrollPane.setViewportView(jEditorPane1);
        scrollPane.setViewportBorder(null);
        scrollPane.setBorder(null);
        jEditorPane1.setBackground(java.awt.SystemColor.menu);
        jEditorPane1.setMaximumSize(new Dimension(900, 200));
        jEditorPane1.setEditable(false);
        jEditorPane1.setBorder(null);
        // HTML content type is set here, so the language texts that the constructor puts in the
        // pane are rendered as HTML rather than shown as raw text.
        jEditorPane1.setContentType("text/html");
        jEditorPane1.setFont(new Font("Arial", Font.PLAIN, 11));
        setLayout(layout);
    }

    /**
     * Builds a new transfer listing panel in upload mode and asks the wizard to show it. Errors
     * from the constructor or from the panel switch are printed rather than shown to the user.
     */
    private void jButtonSuivantActionPerformed(final java.awt.event.ActionEvent evt) {

        // aller vers listing de transfert

        JPanel nextPanel = null;
        try {
            nextPanel = new ListingTransfertJPanel(appletListener, true, Constantes.TRANSFERT_UPLOAD);
        } catch (final Throwable e1) {
            e1.printStackTrace();
        }

        try {
            fireChangePanel(nextPanel);
        } catch (final Throwable e) {
            Divers.printStackTrace(e);
        }
    }

    /**
     * Shows a wait cursor while the dialog and the copy run, and restores the default cursor at
     * the end, whether the user saves, cancels or the copy fails.
     */
    private void jButtonSauvActionPerformed(final java.awt.event.ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // sauvegarde de la copie du dépôt
        final JFileChooser saver = new JFileChooser();
        // nommage de la copie
        saver.setSelectedFile(new File((String) (fireGetParam("IDE")) + "_" + (String) (fireGetParam("IDM")) + "_copiesauvegarde.zip"));
        AppletAWS.println("\n" + "Copie de sauvegarde : ");
        final int returnVal = saver.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            final File fileSave = saver.getSelectedFile();
            try {
                // Divers.copyFile returns a thread that this method starts itself. The loop then
                // polls every millisecond until that thread ends, so the event thread is held for
                // the whole copy and the success line is printed only afterwards.
                final Thread t = Divers.copyFile((File) fireGetParam("copie_sauvegarde"), fileSave);
                t.start();
                while (t.isAlive()) {
                    Thread.sleep(1);
                }
                AppletAWS.println("Sauvegarde : " + fileSave.getPath());


            } catch (final Exception ex) {
                ex.printStackTrace();
                // Only exceptions thrown on this thread reach here: from creating or starting the
                // copy, or from the sleep. They are printed and shown to the user in an error
                // dialog.
                JOptionPane.showMessageDialog(this, "Erreur lors de la sauvegarde du depot", "Erreur", JOptionPane.ERROR_MESSAGE);
            }


        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    }

    /**
     * Goes back by building a new DepotBrowserJPanel with the same listener, rather than reusing
     * an earlier instance. A failure to switch panels is printed and leaves this panel in place.
     */
    private void jButtonPrevActionPerformed(final java.awt.event.ActionEvent evt) {
        // retour à la page d'avant
        final JPanel oldJPanel = new DepotBrowserJPanel(appletListener);

        try {
            fireChangePanel(oldJPanel);
        } catch (final Throwable e) {
            Divers.printStackTrace(e);
        }

    }
}
