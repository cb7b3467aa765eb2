/*
 * Runs a batch of signature threads and shows their progress. run() hands this panel and the
 * toExec list to a Pkcs7DialogSwingWorker. The listener callbacks then collect Rapport and Erreur
 * objects and append coloured HTML to the console through print, which rebuilds the whole document
 * on every call. The erreurs list is the state that onFinish reads at the end. If it is empty,
 * onFinish sets goToNextJPanel to true and closes the dialog. Otherwise it sets that parameter to
 * false and swaps in a RapportErreurJPanel.
 */
package ui.composent.dialogaws;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.Images;
import mellemex.Rapport;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.DialogAWSListener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import ui.composent.RapportJFrame;
import ui.composent.appletaws.AppletAWS;
import ui.composent.swingworker.Pkcs7DialogSwingWorker;

/**
 * 
 * L'interface montrant la progression des signatures des fichiers
 *
 **/
public class Pkcs7DialogJPanel extends ContentDialogJPanel implements Runnable, ExecThreadListener, TextAreaListener {

    /**
     * Filled by addRapport, in the order the reports arrive, and shown by the Rapport button.
     */
    protected ArrayList<Rapport> rapportExec = new ArrayList<>();
    /**
     * Nothing in this class adds threads here, so the list must be filled before run() is called.
     */
    protected ArrayList<Thread> toExec = new ArrayList<>();
    /**
     * A new worker is created on each call to run().
     */
    protected Pkcs7DialogSwingWorker processSW;
    /**
     * Both erreurdetecte overloads append to this list, and onFinish chooses its outcome based
     * only on whether it is empty.
     */
    public ArrayList<Erreur> erreurs = new ArrayList<>();
    public boolean continuOnErreurs = true;
    /**
     * Only the Annuler button sets this flag, and nothing in this class resets it to false.
     */
    public boolean stop = false;

    /**
     * @param jDialogAWSListener
     * @param listener
     */
    public Pkcs7DialogJPanel(DialogAWSListener jDialogAWSListener, AppletAWS_Listener listener) {
        // The parent constructor registers jDialogAWSListener, so every fire* call made here
        // reaches that listener.
        super(jDialogAWSListener, listener);

        // Both the End and Rapport buttons start hidden, and nothing in this class makes either of
        // them visible again.
        initComponents();
        this.jButtonEnd.setVisible(false);
        this.jButtonRapport.setVisible(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addRapport(Rapport rapport) {
        this.rapportExec.add(rapport);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printText(String text) {
        // The text is inserted as HTML without escaping and is followed by a line break.
        AppletAWS.println(text + "\n");
        print(text + "<br/>");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printInfos(String text) {
        // The text is split on commas, and each part is split on its first '=' only. For example,
        // "CN=Test,O=A=B" gives Détenteur = Test and Organisation = A=B. Keys are compared
        // exactly, so with "CN=Test, O=X" the key " O" matches nothing and that entry is dropped.
        text = text.trim();
        AppletAWS.println(text + "\n");
        String parseText = null;
        String[] infosTab = text.split(",");
        parseText = "<span style=\"color:blue;\">Signature effectuée par : <ul style=\"list-style : none;\">";
        for (int i = 0; i < infosTab.length; i++) {
            String[] info = infosTab[i].split("=", 2);
            // Only the keys O, CN, L and VALIDITE are shown, and other keys are ignored. Values
            // are escaped, unlike the text passed to the other print methods.
            if (info[0].contentEquals("O")) {
                parseText += "<li>Organisation = " + escapeHtml(info[1]) + "</li>";
            }
            if (info[0].contentEquals("CN")) {
                parseText += "<li>Détenteur = " + escapeHtml(info[1]) + "</li>";
            }
            if (info[0].contentEquals("L")) {
                parseText += "<li>Localisation = " + escapeHtml(info[1]) + "</li>";
            }
            if (info[0].contentEquals("VALIDITE")) {
                parseText += "<li>" + escapeHtml(info[1]) + "</li>";
            }
        }
        parseText += "</ul></span>";
        print(parseText);
    }

    /**
     * Replaces the five HTML special characters with entities, for example a<b becomes a&lt;b.
     */
    private static String escapeHtml(String value) {
        // Each character is copied once. For example, Tom & "Jerry" becomes Tom &amp;
        // &quot;Jerry&quot;.
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printSuccess(String text) {
        AppletAWS.println(text + "\n");
        String parseText = null;
        // The text goes in unescaped inside a green span, followed by two line breaks. printErrors
        // and printWarnings do the same with red and orange.
        parseText = "<span style=\"color:green;\">" + text + "</span><br/><br/>";
        print(parseText);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printErrors(String text) {
        AppletAWS.println(text + "\n");
        String parseText = null;
        parseText = "<span style=\"color:red;\">" + text + "</span><br/><br/>";
        print(parseText);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printWarnings(String text) {
        AppletAWS.println(text + "\n");
        String parseText = null;
        parseText = "<span style=\"color:rgb(255,168,0);\">" + text + "</span><br/><br/>";
        print(parseText);
    }

    /**
     * Permet d'afficher l'état de la signature : non signée, valide, invalide
     * ... etc
     * 
     * @param text
     * @param status
     * @param type
     */
    @Override
    public void printStatus(String text, int status, String type) {
        AppletAWS.println("\nInformations à afficher sur la signature :");
        AppletAWS.println("\t- fichier : " + text);
        AppletAWS.println("\t- status : " + status);
        AppletAWS.println("\t- type : " + type + "\n");

        // Each status picks an icon and a lang key. The type and file name are joined with '¤' and
        // passed to Divers.replaceInConfigOrLangVar along with that key.
        Images img = null;
        String msg = "";
        String infos = type + "¤" + text;
        switch (status){
            case Constantes.NO_SIGN:
                img = new Images("error.png");
                msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.nonSigne", infos);
                break;
            case Constantes.SIGN_VALID:
                img = new Images("accept.png");
                msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.valide", infos);
                break;
            case Constantes.SIGN_INVALID:
                img = new Images("exclamation.png");
                msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.invalid", infos);
                break;
            case Constantes.SIGN_INVALID_UNKNOWNAC:
                img = new Images("exclamation.png");
                msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.unknownAC", infos);
                break;
            case Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF:
                img = new Images("exclamation.png");
                msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.autoSigned", infos);
                break;
            case Constantes.SIGN_INVALID_CERTIFEXPRIRE:
                img = new Images("exclamation.png");
                msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.expire", infos);
                break;
            case Constantes.SIGN_INVALID_CERTIFPRIS:
                img = new Images("exclamation.png");
                msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.pris", infos);
                break;
            case Constantes.SIGN_INVALID_CERTIFINVALIDE:
                img = new Images("exclamation.png");
                msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.invalid.cert", infos);
                break;
            case Constantes.SIGN_INVALID_CERTIFAWS:
                img = new Images("exclamation.png");
                msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.cert.aws", infos);
                break;
            case Constantes.SIGN_INVALID_ALTEREDDATA:
                img = new Images("exclamation.png");
                msg = Divers.replaceInConfigOrLangVar("lang", "signature.type.erreur.invalid.alteredData", infos);
                break;
            // This case reads its message directly with AppletAWS.getLang and does not use infos.
            case Constantes.SIGN_UNKNOWN:
                img = new Images("error.png");
                msg = AppletAWS.getLang("signature.unknown");
                break;
            default:
                break;
        }

        // The same message is used as the image's alt text and as the bold text after it.
        msg = "<img src=\"" + img.getUrl() + "\" alt=\"" + msg + "\">&nbsp;&nbsp;-&nbsp;<strong>" + msg + "</strong><br />";

        print(msg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // The wait cursor set here is only restored to the default cursor in onFinish.
        setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        processSW = new Pkcs7DialogSwingWorker(this, toExec);
        processSW.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void erreurdetecte(Thread t, Erreur e, boolean continu) {
        // When continu is false, the reporting thread is interrupted. The error is logged and
        // recorded in both cases.
        if (!continu) {
            t.interrupt();
        }
        AppletAWS.println("Erreur détectée : " + e, true);
        erreurs.add(e);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void erreurdetecte(Thread t, Erreur[] listErreurs, boolean continu) {
        // Array variant: the interrupt rule is the same, and each error is logged and appended in
        // array order.
        if (!continu) {
            t.interrupt();
        }
        for (int i = 0; i < listErreurs.length; i++) {
            AppletAWS.println("Erreur détecté : " + listErreurs[i], true);
            erreurs.add(listErreurs[i]);
        }
    }

    /**
     * Permet de modifier le texte dnas la console.
     * 
     * @param parsedText texte parser
     */
    protected void print(String parsedText) {

        // The pane is made editable only while its content is replaced, and set back to read-only
        // at the end.
        console.setEditable(true);
        String content = console.getText();

        // On retire les dernires balises
        String debut = content.substring(0, content.length() - "</p></body></html>".length());

        // The closing tags that were cut off are re-appended after the new fragment. This keeps
        // the same suffix in place for the next call.
        StringReader buff = new StringReader(debut+parsedText+"</p></body></html>");

        try {
            // read replaces the whole document, so the cost of each print grows with the console
            // length. A failure is only printed, and the console is still set back to read-only.
            console.read(buff, "text/html");
        } catch (Exception e) {
            Divers.printStackTrace(e);
        }

        console.setEditable(false);
    }

    /**
     * A la fin de l'execution, on teste s'il y a une erreur ou pas. Si c'est le
 cas, on passe
     * à une nouvelle page, sinon, on indiuqe que c'est ok et on va à la page
 suivante.
     */
    public void onFinish() {
        // These run whatever the outcome: Rapport is enabled, Annuler is disabled, and the bar is
        // forced to 100 of 100.
        this.jButtonRapport.setEnabled(true);
        this.jButtonAnnuler.setEnabled(false);

        jProgressBar.setMaximum(100);
        jProgressBar.setValue(100);

        repaint();
        setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));

        // An empty error list is the only condition for success.
        if (erreurs.isEmpty()) {

            // On envoi une requette à la page JS.
            this.fireAddParam("goToNextJPanel", true);

            try {
                // The calling thread sleeps for actionBox.timeout milliseconds. If the value is
                // missing or not numeric, the exception is printed. The finally block still closes
                // the dialog either way.
                Thread.sleep(Integer.parseInt(AppletAWS.getConfig("actionBox.timeout")));
            } catch (Exception e) {
                Divers.printStackTrace(e);
            } finally {
                this.fireClose();
            }

        } else {

            // The parameter is set to false before the panel changes, so anything reading
            // goToNextJPanel sees the failure first.
            this.fireAddParam("goToNextJPanel", false); // On arrête le processus.

            // The error panel gets both listeners and the erreurs list built up during the run.
            RapportErreurJPanel errorJPanel = new RapportErreurJPanel(jDialogAWSListener, appletListener, erreurs);
            try {
                // The inherited fireChangePanel notifies every DialogAWSListener and then calls
                // finalize(). Any Throwable from either step is only printed.
                this.fireChangePanel(errorJPanel);
            } catch (Throwable e) {
                Divers.printStackTrace(e);
            }
        }
    }

    /**
     * Cette méthode est appelée à partir du constructeur pour initialiser la
 fenêtre de
     * dialogue.
     */
    private void initComponents() {

        // Every component is created before it is configured or laid out. The layout refers to all
        // of them.
        jLabel1 = new JLabel();
        jProgressBar = new JProgressBar();
        jButtonAnnuler = new JButton();
        jScrollPane1 = new JScrollPane();
        console = new JEditorPane();
        jButtonRapport = new JButton();
        jButtonEnd = new JButton();

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        // The label comes from AppletAWS.getI18n, while the button captions are fixed French
        // strings.
        jLabel1.setText(AppletAWS.getI18n("signjpanel.label"));
        jButtonAnnuler.setText("Annuler");
        jButtonAnnuler.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                jButtonAnnulerActionPerformed(evt);
            }
        });

        // print relies on this HTML content type: it handles the text as HTML and re-reads it with
        // the "text/html" type.
        console.setContentType("text/html");
        console.setEditable(false);
        jScrollPane1.setViewportView(console);
        jButtonRapport.setText("Rapport");
        jButtonRapport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                jButtonRapportActionPerformed(evt);
            }
        });

        jButtonEnd.setText("Terminer");
        jButtonEnd.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                jButtonEndActionPerformed(evt);
            }
        });

        // All components share a column with a preferred width of 780. The stretchable 547 gap
        // keeps Annuler on the left and pushes Rapport and Terminer to the right.
        GroupLayout layout = new GroupLayout(this);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
                        .addComponent(jLabel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jButtonAnnuler)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 547, Short.MAX_VALUE)
                                .addComponent(jButtonRapport)
                                .addGap(18, 18, 18)
                                .addComponent(jButtonEnd))
                        .addComponent(jProgressBar, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE))
                        .addContainerGap())
        );
        // From top to bottom: label, progress bar at its preferred height, console (preferred 509,
        // and it absorbs extra height), then the buttons aligned on their baseline.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonAnnuler)
                        .addComponent(jButtonEnd)
                        .addComponent(jButtonRapport))
                        .addContainerGap())
        );
        setLayout(layout);
    }

    private void jButtonAnnulerActionPerformed(final ActionEvent evt) {
        // This only sets the flag. It does not touch the worker or the threads directly.
        stop = true;
    }

    private void jButtonEndActionPerformed(final java.awt.event.ActionEvent evt) {
        // This notifies every DialogAWSListener. For a DialogAWS listener, close() disposes the
        // dialog.
        this.fireClose();
    }

    private void jButtonRapportActionPerformed(final ActionEvent evt) {
        // Each click opens a new frame built from the reports gathered so far.
        RapportJFrame rapport = new RapportJFrame(this.rapportExec);
        rapport.setVisible(true);
    }

    // Variables declaration - do not modify
    protected JButton jButtonAnnuler;
    protected JButton jButtonEnd;
    protected JButton jButtonRapport;
    protected JLabel jLabel1;
    /**
     * This field is public so the bar can be driven from outside the class. onFinish sets it to
     * its final 100 of 100.
     */
    public JProgressBar jProgressBar;
    protected JEditorPane console;
    private JScrollPane jScrollPane1;
    // End of variables declaration

}
