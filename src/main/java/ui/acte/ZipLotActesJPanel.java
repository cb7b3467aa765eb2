/*
 * Prepares and runs the processing of an acts batch, then moves to the next screen. The
 * constructor loads the configuration and reads the ContinuOnErreurs parameter. It has InitThread
 * build the list of threads for ZIP_ACTE and waits for that to finish, then starts a separate
 * thread whose run() hands the list to a ZipLotActesSwingWorker. Both erreurdetecte overloads and
 * the constructor's catch add to the shared erreurs list. onFinish reads that list and the continu
 * flag to choose between the error report, ActesBrowserJPanel and ListingTransfertJPanel.
 */
package ui.acte;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.CryptoOutils;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.xmlparser.Config_XMLParser;
import mellemex.thread.InitThread;

import java.awt.Color;
import java.awt.Cursor;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.text.html.parser.ParserDelegator;

import ui.acte.swingworker.ZipLotActesSwingWorker;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.dce.ListingTransfertJPanel;

/**
 * Acts as its own Runnable, so run() launches the worker off the constructor's thread, and as the
 * ExecThreadListener that collects errors raised by the threads.
 */
public class ZipLotActesJPanel extends ContentAppletAWSJPanel implements Runnable, ExecThreadListener {

    /**
     * Created only in run(), after processToExec holds the threads built by InitThread.
     */
    private ZipLotActesSwingWorker   	processSW;
    // Liste des threads a executer.
    private ArrayList<Thread> processToExec = new ArrayList<Thread>();

    /**
     * Empty at onFinish means the next step is shown; otherwise onErreur shows every collected
     * error.
     */
    public  ArrayList<Erreur> 		erreurs;
    /**
     * Assigned once in the constructor from the ContinuOnErreurs parameter.
     */
    public boolean continuOnErreurs = false;
    /**
     * Read only in onFinish: false sends the user to ActesBrowserJPanel instead of the transfer
     * listing.
     */
    public boolean continu = true;

    // Parseur XML afin de recuperer le fichier de configuration.
    public static Config_XMLParser       	parser;
    // Clef de cryptage.
    public static byte[]                 	cleCryptage;
    // Outils de cryptage.
    public static CryptoOutils           	outils;
    // Certificat de l'acheteur.
    public static Certificats            	certifAcheteur;

    // Bouton servant a revenir a l'etape precedente.
    private javax.swing.JButton jButtonPrev;
    private javax.swing.JLabel  jLabel1;
    /**
     * Its maximum is the number of threads to run; onFinish sets the value to that maximum.
     */
    public javax.swing.JProgressBar        jProgressBar;

    public ZipLotActesJPanel(AppletAWS_Listener listener) {
        super(listener);

        erreurs = new ArrayList<Erreur>();

        // Stored in a static field, so every instance shares the last parser obtained.
        parser = Config_XMLParser.getInstance(listener);

        // Remplacement du pointeur de la souris pour signaler que l'application
        // est occupe.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Affichage d'informations afin de guider l'utilisateur.
        AppletAWS.changeEtape(AppletAWS.getLang("cryptagejpanel.etape"));
        AppletAWS.println(AppletAWS.getLang("cryptagejpanel.etape"), true);
        AppletAWS.changeAide(AppletAWS.getLang("cryptagejpanel.aide.frame"));

        initComponents();

        // Instanciation d'un ParserDelegator (chargement de la DTD HTML par defaut)
        new ParserDelegator();

        // The parameter is cast to Boolean and unboxed into the field.
        continuOnErreurs = (Boolean) fireGetParam("ContinuOnErreurs");

        this.setBackground(Color.white);

        jProgressBar.setValue(0);

        try {

            // Runs before InitThread is created, inside the try, so a failure here skips the whole
            // setup and goes to the error path.
            parser.create();

            // InitThread works on processToExec, and the list is read back with getVecteur once
            // the thread has finished.
            InitThread init = InitThread.getInstance(this, appletListener, null, null, null);
            init.setVecteur(processToExec);
            init.init(InitThread.ZIP_ACTE);

            // Tant que l'initialisation n'est pas terminee il faut attendre
            while (init.isAlive()) {
                // Polls every 10 ms, so the constructor does not return until initialisation ends;
                // an interrupted sleep is only logged and polling goes on.
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    Divers.printStackTrace(e);
                }
            }

            //On set le vecteur de process pour chaque document
            processToExec = init.getVecteur();

            // Sized after the list is final; for example, 4 threads give a maximum of 4.
            jProgressBar.setMaximum(processToExec.size());

            // A new thread runs run(), which creates and starts the worker.
            Thread start = new Thread(this);
            start.start();

            // Remise du pointeur de la souris a son etat initial.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        } catch (Exception e) {
            // Any setup failure is recorded, and the error report is passed to apresAffichage
            // instead of starting the worker.
            erreurs.add(new Erreur(e));
            apresAffichage(this::onErreur);
        }

    }

    @Override
    public void run() {
        // Remplacement du pointeur de la souris pour signaler que l'application
        // est occupe.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        processSW = new ZipLotActesSwingWorker(this, processToExec);
        processSW.execute();
    }

    @Override
    public void erreurdetecte(Thread t, Erreur e, boolean continu) {

        // When the error is not recoverable, the thread that reported it is interrupted; the error
        // is recorded in both cases.
        if (!continu) {
            t.interrupt();
        }

        AppletAWS.println("Erreur detectee : " + e, true);

        erreurs.add(e);
    }

    @Override
    public void erreurdetecte(Thread t, Erreur[] listErreurs, boolean continu) {

        if (!continu) {
            t.interrupt();
        }

        // Errors are printed and added in array order, after the optional interrupt.
        for (int i = 0; i < listErreurs.length; i++) {

            AppletAWS.println("Erreur d\u00e9tect\u00e9 : " + listErreurs[i], true);

            erreurs.add(listErreurs[i]);
        }
    }

    private void initComponents() {

        jProgressBar = new javax.swing.JProgressBar();
        jLabel1 = new javax.swing.JLabel();
        jButtonPrev = new javax.swing.JButton();

        setMaximumSize(new java.awt.Dimension(780, 400));
        setMinimumSize(new java.awt.Dimension(0, 0));
        setPreferredSize(new java.awt.Dimension(600, 300));

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText(AppletAWS.getLang("cryptagejpanel.progressebar"));

        jButtonPrev.setText(AppletAWS.getLang("applet.depot.JButton.precedent.txt"));
        jButtonPrev.setMaximumSize(new java.awt.Dimension(140, 27));
        jButtonPrev.setPreferredSize(new java.awt.Dimension(140, 27));
        jButtonPrev.setSize(140, 27);
        jButtonPrev.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPrevActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jProgressBar, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                .addComponent(jLabel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonPrev, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 217, Short.MAX_VALUE)
                .addComponent(jButtonPrev, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));

    }

    /**
     * Only lowers the flag; processing goes on, and the choice of screen happens in onFinish.
     */
    private void jButtonPrevActionPerformed(java.awt.event.ActionEvent evt) {
        continu = false;
    }

    /**
     * Appele a la fin du traitement.
     */

    public void onFinish(String text) {

        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        jProgressBar.setIndeterminate(false);
        // Fills the bar whatever progress was made, so it shows the end of the work.
        jProgressBar.setValue(jProgressBar.getMaximum());
        this.repaint();

        // Any error collected during setup or by the threads sends the user to the report instead
        // of the next step.
        if (erreurs.isEmpty()) {

            JPanel nextJPanel = null;

            try {

                // continu is false only if the previous button was pressed before the work ended.
                if (!continu) {
                    nextJPanel = new ActesBrowserJPanel(appletListener);
                } else {
                	
                    nextJPanel = new ListingTransfertJPanel(appletListener, false, Constantes.TRANSFERT_UPLOAD);
                }

            } catch (Throwable e1) {
                // If building the panel fails, nextJPanel stays null and is still passed to
                // fireChangePanel.
                e1.printStackTrace();
            }

            try {
                fireChangePanel(nextJPanel);
            } catch (Throwable e) {
                Divers.printStackTrace(e);
            }

        } else {

            onErreur();
        }
    }

    /**
     * Builds the report from the erreurs list as it stands when called, then switches to it.
     */
    public void onErreur() {

        RapportErreurJPanel erreur = new RapportErreurJPanel(appletListener, erreurs);

        try {
            fireChangePanel(erreur);
        } catch (Throwable e) {
            Divers.printStackTrace(e);
        }
    }

}
