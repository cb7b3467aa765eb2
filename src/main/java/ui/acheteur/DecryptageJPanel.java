/*
 * Runs the buyer's decryption step, then checks that every file each company sent is present in
 * its escrow folder. The constructor has InitThread build a list of worker threads and waits for
 * it to end. It then sizes the progress bar to that list and hands the list to a
 * DecryptageSwingWorker, started from a separate thread. Errors reported through the erreurdetecte
 * callbacks build up in erreurs, and incrNbEntOk raises the static nbEntOk counter. onFinish
 * compares that counter with the expected number of companies and runs the escrow check, then
 * either leaves through the end URL, shows a report built from the end page, or shows the error
 * report.
 */
package ui.acheteur;

import mellemex.Entreprises;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.CryptageInfoListener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.CryptoOutils;
import mellemex.outil.Divers;
import mellemex.outil.MD5;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.signature.pkcs7.PKCS7;
import mellemex.outil.xmlparser.Index_XMLParser;
import mellemex.thread.InitThread;

import java.awt.Color;
import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import ui.acheteur.swingworker.DecryptageSwingWorker;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.appletaws.DisplayInfosTransfertPli;
import ui.composent.appletaws.RapportErreurJPanel;

/**
 * Serves as its own callback target for InitThread and as the Runnable that launches the
 * decryption worker.
 */
public class DecryptageJPanel
        extends ContentAppletAWSJPanel
        implements Runnable, ExecThreadListener, CryptageInfoListener {
    /**
     * Created and executed in run, with processToExec as the work to do.
     */
    private DecryptageSwingWorker processSW;

    /**
     * Filled through InitThread in the constructor and then replaced by the vector it returns; its
     * size becomes the progress bar maximum, so 4 threads give a bar running from 0 to 4.
     */
    public ArrayList<Thread> processToExec = new ArrayList<Thread>();

    /**
     * Every error gathered during decryption and checking; onErreur passes the whole list to the
     * report panel, and nothing here removes entries.
     */
    public ArrayList<Erreur> erreurs = new ArrayList<Erreur>();

    private Certificats certif;

    /**
     * Read once from the ContinuOnErreurs parameter; unboxing throws if that parameter is null.
     */
    public boolean continuOnErreurs = false;

    /**
     * Static, so all instances share it and it outlives a single panel; every error path of
     * onFinish sets it back to 0, and initVariable also resets it.
     */
    private static int nbEntOk = 0;

    private JLabel jLabel1;

    /**
     * Its maximum is the number of threads to run, and onFinish fills it completely whatever the
     * outcome.
     */
    public JProgressBar jProgressBar;

    /**
     * The calling thread stays blocked until InitThread has finished building the thread list,
     * polling every 10 ms, so the caller waits as long as that initialisation takes.
     */
    public DecryptageJPanel(AppletAWS_Listener listener) {
        super(listener);

        AppletAWS.changeEtape(AppletAWS.getLang("decryptagejpanel.etape"));
        AppletAWS.println(AppletAWS.getLang("decryptagejpanel.etape"), true);
        AppletAWS.changeAide(AppletAWS.getLang("decryptagejpanel.aide.frame"));

        continuOnErreurs = (Boolean) fireGetParam("ContinuOnErreurs");

        initComponents();

        setBackground(Color.white);

        jProgressBar.setValue(0);

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The same panel object is passed twice, and the list set just below is the one init
            // works on.
            InitThread init = InitThread.getInstance(this, listener, this, null, null);
            init.setVecteur(processToExec);
            init.init(InitThread.DECRYPTAGE_THREAD);

            // init runs on its own thread, and its vector must not be read until that thread has
            // ended.
            while (init.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    Divers.printStackTrace(e);
                }
            }

            // The vector is taken back from init rather than assuming the list passed in was
            // filled in place.
            processToExec = init.getVecteur();

            jProgressBar.setMaximum(processToExec.size());

            // The worker is launched from a new thread, so the constructor can return and restore
            // the default cursor straight away.
            Thread t = new Thread(this);
            t.start();

            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        } catch (Exception e) {
            // An error here is stored and shown through onErreur once the panel is shown.
            erreurs.add(new Erreur(e));
            apresAffichage(this::onErreur);
        }
    }

    /**
     * Stores the certificate chosen for the buyer and logs it; getCertificatAcheteur returns it
     * unchanged.
     */
    public void changeCertificatAcheteur(Certificats certif) {
        AppletAWS.println("Certificat selectionne :\n" + certif);
        this.certif = certif;
    }

    public Certificats getCertificatAcheteur() {
        return this.certif;
    }

    public void changeCleCryptage(byte[] cle) {
    }

    public void changeCryptoOutils(CryptoOutils outils) {
    }

    /**
     * The reporting thread is interrupted unless continu is true, and the error is kept for the
     * report either way.
     */
    public void erreurdetecte(Thread t, Erreur e, boolean continu) {
        if (continu == false)
            t.interrupt();

        AppletAWS.println("Erreur détectée : " + e, true);
        erreurs.add(e);
    }

    /**
     * Array form of the single-error callback; an empty array only causes the possible interrupt.
     */
    public void erreurdetecte(Thread t, Erreur[] listErreurs, boolean continu) {
        if (continu == false)
            t.interrupt();
        for (int i = 0; i < listErreurs.length; i++) {
            AppletAWS.println("Erreur détecté : " + listErreurs[i], true);
            erreurs.add(listErreurs[i]);
        }
    }

    /**
     * Runs on the thread started by the constructor; the wait cursor set here is reset in
     * onFinish.
     */
    public void run() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        processSW = new DecryptageSwingWorker(this, processToExec);
        processSW.execute();
    }


    /**
     * A centred label above a progress bar, both stretching from 580 px wide, with a bottom gap of
     * at least 250 px that keeps them at the top.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jProgressBar = new javax.swing.JProgressBar();
        jLabel1 = new javax.swing.JLabel();

        setMaximumSize(new java.awt.Dimension(780, 400));
        setMinimumSize(new java.awt.Dimension(0, 0));
        setPreferredSize(new java.awt.Dimension(600, 300));

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText(AppletAWS.getI18n("decryptagejpanel.progressebar"));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                                        .addComponent(jProgressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(250, Short.MAX_VALUE))
        );
    }

    /**
     * Three checks run in order: processed company count, files in escrow, then collected errors.
     * The first that fails resets nbEntOk to 0 and opens the error report.
     */
    public void onFinish(String text) {

        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        jProgressBar.setValue(jProgressBar.getMaximum());
        this.repaint();

        String appletName = (String) fireGetParam("applet");

        int nbEnt = (Integer) fireGetParam("nb_entreprise");
        // Example: nb_entreprise is 3 but nbEntOk was raised only twice, so one company's envelope
        // was not fully processed and the escrow check is skipped.
        if (nbEnt == nbEntOk) {

            ArrayList<String> lesErreurs = _checkFilesInSequestre(nbEnt);

            if (lesErreurs.isEmpty()) {
                AppletAWS.println("\nTous les fichiers sont présents.\n");

                if (erreurs.isEmpty()) {
                    try {
                    	AppletAWS.println("Appletname:" + appletName);
                    	AppletAWS.println("URL FIN GET PARAM 2:" + fireGetParam("urlfin"));
                        // Applet names containing actes or ouverture, in any case, redirect to the
                        // end URL and then end the whole JVM; other applets fetch the end page and
                        // show it inside the applet.
                        if (appletName.toLowerCase().contains("actes") || appletName.toLowerCase().contains("ouverture") 
                        		) {
                        	AppletAWS.sortiURL((String)fireGetParam("urlfin"));
                            System.exit(0);
                        } else {
                            // The & separator means urlfin is expected to already carry a query
                            // string.
                            URL url = new URL((String) fireGetParam("urlfin") + "&appliAWS=1");
                            URLConnection con = url.openConnection();
                            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                            String line;
                            StringBuffer html = new StringBuffer("");

                            try {
                                while ((line = in.readLine()) != null) {
                                    // Only lines that split on whitespace into more than one piece
                                    // are kept: '<a href=x>' stays, while an empty line, '<html>'
                                    // or 'abc ' is dropped, since split removes trailing empty
                                    // pieces.
                                    if (line.split("\\s").length > 1) {
                                        html.append(line);
                                        html.append("\n");
                                    }
                                }
                            } finally {
                                in.close();
                            }

                            // The filtered page text becomes the content of the panel that
                            // replaces this one.
                            JPanel nextJPanel = new DisplayInfosTransfertPli(appletListener, html.toString());

                            AppletAWS.changeEtape("Etape 5 - Rapport d'ouveture.");
                            fireChangePanel(nextJPanel);
                        }
                    } catch (Exception e) {
                        Divers.printStackTrace(e);
                        // A failure while redirecting or loading the page is reported the same way
                        // as a failed check.
                        erreurs.add(new Erreur(e));
                        nbEntOk = 0;
                        onErreur();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    nbEntOk = 0;
                    onErreur();
                }

            } else {
                // Joins the missing-file messages as a dash list; each message already ends with
                // an HTML line break.
                String erreurMsg = "";
                for (String erreur : lesErreurs) {
                    erreurMsg += "- " + erreur + "\n";
                }
                AppletAWS.println("\n" + erreurMsg);
                erreurs.add(new Erreur(new Exception("Fichiers manquants."), "Erreur lors de l'ouverture des plis :<br />\n"
                        + erreurMsg));

                nbEntOk = 0;
                onErreur();
            }

        } else {
            erreurs.add(new Erreur(new Exception("Nombre d'entreprises traitées incohérent."), "Un pli d'entreprise n'a pas été traité correctement."));

            nbEntOk = 0;
            onErreur();
        }

    }

    /**
     * Company i is paired with parameter sequestre_i for its escrow folder and with its index.xml
     * for the expected files. Each index entry is matched against the files found in the
     * subfolders recognised as belonging to that company. The result holds one message for each
     * company with fewer identical files than its index lists, and urlFin may gain a surplus flag.
     * An exception for one company is reported, and the loop carries on to the next company.
     */
    private ArrayList<String> _checkFilesInSequestre(int nbEntreprises) {
        AppletAWS.println("\nVerification que tous les fichiers envoyes par chaque"
                + " entreprise sont presents dans le sequestre.");

        ArrayList<String> lesErreurs = new ArrayList<String>();
        // Companies are read by position, so company i must line up with sequestre_i and ent i
        // _numPli, and the list needs at least nbEntreprises entries.
        ArrayList<Entreprises> lesEnt = (ArrayList<Entreprises>) fireGetParam("Entreprises");
        // Index files are keyed by pli number; a missing key gives null, and the name test further
        // down then throws into this company's catch.
        Map<String, File> listIndex = (HashMap<String, File>) fireGetParam("listIndex");

        // These counts belong to one company and are set back to 0 at the end of each pass.
        int countEqualDocs = 0;
        int nbDocsInXml = 0;
        int nbDocsInSequestre = 0;

        for (int i = 0; i < nbEntreprises; i++) {
            Entreprises ent = lesEnt.get(i);
            String nomCurrentEnt = ent.getLibelle();
            File indexEnt = listIndex.get(ent.getNumPli());

            String envRef, envFormattedLib;

            AppletAWS.println("\n" + nomCurrentEnt + " :");

            ArrayList<Enveloppe> lesEnv = ent.getEnveloppes();
            ArrayList<String> lesRefEnv = new ArrayList<String>();
            ArrayList<String> lesLibEnv = new ArrayList<String>();

            AppletAWS.println("\nLISTE DES LIBELLES ET REFERENCES DES ENVELOPPES");
            // References and formatted labels are gathered in parallel lists: labels drive folder
            // matching in the general case, and references are a fallback for the four special pli
            // types.
            for (Enveloppe env : lesEnv) {
                envRef = env.getReference();
                envFormattedLib = env.getFormattedLibelle();

                lesRefEnv.add(envRef);
                lesLibEnv.add(envFormattedLib);

                AppletAWS.println("\t- " + envFormattedLib + " (ref = " + envRef
                        + ")");
            }

            try {
                File folderToCheck = new File(
                        (String) fireGetParam("sequestre_" + i));
                File indexXml = null;
                File indexXmlTmp;
                File outFile;
                ArrayList<File> filesInSequestre = new ArrayList<File>();
                String nomDossierPliGRToCheck = null;

                boolean folderMatches;

                AppletAWS.println("\nVERIFICATION DU DOSSIER \"" + folderToCheck.getName()
                        + "\"\nLISTE DES FICHIERS DANS CE DOSSIER :");

                // listFiles returns null when the path is not a readable directory, which ends
                // this company's check in the catch.
                for (File sequestreFile : folderToCheck.listFiles()) {
                    String sequestreFileName = sequestreFile.getName();

                    if (sequestreFile.isDirectory()) {
                        AppletAWS.println(sequestreFileName + " (dossier)");

                        // The pli_crypte folder is not a candidate, because it is where index
                        // files are moved further down.
                        if (!sequestreFileName.equals(AppletAWS.getConfig("path.pli_crypte"))) {
                            folderMatches = false;

                            String typePli = (String) fireGetParam("TypePli");
                            String numPli = (String) fireGetParam("ent" + Integer.toString(i) + "_numPli");

                            // For the four types read from the nego, MAP, REP and AU settings,
                            // only the pli number matters. The label is ignored, and the number is
                            // recorded for the parent-folder test later. Other types need both a
                            // label and the number in the folder name. With no envelopes this loop
                            // never runs, so nothing matches.
                            for (String lib : lesLibEnv) {
                                if (typePli.equals(AppletAWS.getConfig("ouverture.typePli.nego")) || typePli.equals(AppletAWS.getConfig("ouverture.typePli.MAP"))
                                        || typePli.equals(AppletAWS.getConfig("ouverture.typePli.REP")) || typePli.equals(AppletAWS.getConfig("ouverture.typePli.AU"))) {

                                    if (sequestreFileName.contains(numPli)) {
                                        folderMatches = true;
                                        nomDossierPliGRToCheck = numPli;
                                        break;
                                    }
                                } else {
                                    if (sequestreFileName.contains(lib) && sequestreFileName.contains(numPli)) {
                                        folderMatches = true;
                                        break;
                                    }
                                }
                            }

                            if (folderMatches) {
                                // Matching folders are scanned recursively; only their files are
                                // collected, not their subfolders.
                                filesInSequestre.addAll(_getFilesInSequestreFolder(sequestreFile, 0));

                            } else {
                                // Fallback for the four special types: a folder also matches when
                                // its name contains any envelope reference. For other types this
                                // loop matches nothing.
                                for (String ref : lesRefEnv) {


                                    if (typePli.equals(AppletAWS.getConfig("ouverture.typePli.nego")) || typePli.equals(AppletAWS.getConfig("ouverture.typePli.MAP"))
                                            || typePli.equals(AppletAWS.getConfig("ouverture.typePli.REP")) || typePli.equals(AppletAWS.getConfig("ouverture.typePli.AU"))) {

                                        if (sequestreFileName.contains(ref)) {
                                            folderMatches = true;
                                            break;
                                        }
                                    }
                                }

                                if (folderMatches) {
                                    filesInSequestre.addAll(_getFilesInSequestreFolder(sequestreFile, 0));
                                }
                            }
                        }
                    } else {
                        AppletAWS.println(sequestreFileName + " (" + sequestreFile.length() + " o)");
                    }

                    // Any entry, file or folder, whose name contains the index file name is moved
                    // into the pli_crypte subfolder. CAdES signature files are ignored, and among
                    // the rest the most recently modified becomes indexXml.
                    if (sequestreFileName.contains(indexEnt.getName())) {
                        outFile = new File(folderToCheck.getAbsoluteFile() + System.getProperty("file.separator")
                                + AppletAWS.getConfig("path.pli_crypte") + System.getProperty("file.separator") + sequestreFileName);

                        // renameTo reports failure by returning false rather than throwing; in
                        // that case the entry is used where it stands.
                        boolean sequestreFileMoved = sequestreFile.renameTo(outFile);

                        indexXmlTmp = null;
                        if (!PKCS7.fileIsCadesSignature(outFile)) {
                            if (sequestreFileMoved && outFile.exists()) {
                                indexXmlTmp = outFile;
                                AppletAWS.println("Fichier " + indexXmlTmp.getName() + " déplacé dans : " + indexXmlTmp.getParent());

                            } else {
                                indexXmlTmp = sequestreFile;
                                AppletAWS.println("Fichier " + indexXmlTmp.getName() + " non déplacé.");
                            }

                            // Example: index copies modified at times 100 and 200 leave the one at
                            // 200 kept, whichever is listed first.
                            if (indexXml == null || indexXml.lastModified() < indexXmlTmp.lastModified()) {
                                indexXml = indexXmlTmp;
                            }
                        }
                    }
                }

                nbDocsInSequestre = filesInSequestre.size();

                AppletAWS.println("\nLISTE DES FICHIERS RECUPERES DANS LE SEQUESTRE ("
                        + nbDocsInSequestre + " fichiers) :");

                for (File file : filesInSequestre) {
                    // Prints the path relative to the escrow folder; the +1 skips the separator
                    // that follows the folder path.
                    String filePath = file.getAbsolutePath().substring(
                            folderToCheck.getAbsolutePath().length() + 1,
                            file.getAbsolutePath().length());
                    AppletAWS.println("- " + filePath + " (" + file.length() + " o)");
                }

                // Without an index there is nothing to compare, so this company is reported
                // through the catch below.
                if (indexXml == null) {
                    throw new Exception("Fichier index.xml introuvable.");
                }

                AppletAWS.println("Fichier index.xml : " + indexXml.getAbsolutePath());

                Index_XMLParser parser = Index_XMLParser.getInstance(appletListener);
                parser.parse(indexXml);

                // Each entry is split on ':' into a file name and either an MD5 sum or the word
                // signature, which accepts the file by name alone.
                ArrayList<String> filesInXml = parser.getFichiersPli(lesRefEnv);
                nbDocsInXml = filesInXml.size();

                for (String fileInfos : filesInXml) {
                    String[] aDocSplitted = fileInfos.split(":");

                    // A matching file is removed so it counts only once, and the break right after
                    // the removal stops the walk over the changed list. Example: two entries for
                    // a.pdf and a single a.pdf in escrow give one identical file.
                    for (File file : filesInSequestre) {
                        String typePli = (String) fireGetParam("TypePli");

                        if (typePli.equals(AppletAWS.getConfig("ouverture.typePli.nego")) || typePli.equals(AppletAWS.getConfig("ouverture.typePli.MAP"))
                                || typePli.equals(AppletAWS.getConfig("ouverture.typePli.REP")) || typePli.equals(AppletAWS.getConfig("ouverture.typePli.AU"))) {

                            // For the four special types, the file's parent folder must also be
                            // named exactly after the pli number recorded earlier.
                            if ((aDocSplitted[0].equals(file.getName())
                                    && nomDossierPliGRToCheck.equals(file.getParentFile().getName()) && aDocSplitted[1]
                                    .equals(MD5.checkSumMD5(file))) || (aDocSplitted[0]
                                            .equals(file.getName()) && nomDossierPliGRToCheck.equals(file.getParentFile().getName())
                                            && aDocSplitted[1].equals("signature"))) {
                                countEqualDocs++;
                                filesInSequestre.remove(file);
                                break;
                            }

                        } else {

                            if ((aDocSplitted[0].equals(file.getName()) && aDocSplitted[1]
                                    .equals(MD5.checkSumMD5(file)))
                                    || (aDocSplitted[0].equals(file.getName()) && aDocSplitted[1]
                                            .equals("signature"))) {
                                countEqualDocs++;
                                filesInSequestre.remove(file);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Divers.printStackTrace(e);
                erreurs.add(new Erreur(
                        e,
                        "Une erreur est survenue pendant la v\u00E9rification "
                                + "des fichiers pr\u00E9sents dans le sequestre."));

                // The error panel is shown, yet the loop still logs this company's counts and
                // moves on to the next one.
                onErreur();
            }

            AppletAWS.println("\nNOMBRE DE FICHIERS A TROUVER (d'apres le fichier index.xml) : "
                    + Integer.toString(nbDocsInXml));
            AppletAWS.println("NOMBRE DE FICHIERS TROUVES (dans le sequestre) : "
                    + Integer.toString(nbDocsInSequestre));
            AppletAWS.println("NOMBRE DE FICHIERS IDENTIQUES : "
                    + Integer.toString(countEqualDocs));

            // Example: 5 files listed and 4 identical gives a missing-files message; extra files
            // not in the index never cause one.
            if (countEqualDocs < nbDocsInXml) {
                lesErreurs.add("Il manque des fichiers dans le dossier de l'entreprise "
                        + nomCurrentEnt
                        + " ("
                        + nbDocsInXml
                        + " fichiers attendus, "
                        + nbDocsInSequestre
                        + " fichiers trouves, "
                        + countEqualDocs
                        + " fichiers identiques).<br/>");
            }

            // Finding more files than the index lists is not an error; it only appends
            // surplusFichier=1 to the urlFin parameter, for example 6 found against 5 listed.
            if (nbDocsInSequestre > nbDocsInXml) {
                String urlFin = String.valueOf(fireGetParam("urlFin")) + "&surplusFichier=1";
                fireAddParam("urlFin", urlFin);
            }

            nbDocsInXml = 0;
            nbDocsInSequestre = 0;
            countEqualDocs = 0;
        }

        return lesErreurs;
    }

    /**
     * Returns every regular file below the folder at any depth and logs each entry indented by
     * lvl+1 tabs; Thumbs.db and .DS_Store are left out whatever their letter case.
     */
    private ArrayList<File> _getFilesInSequestreFolder(File sequestreFolder, int lvl)
            throws Exception {
        ArrayList<File> filesInSequestre = new ArrayList<File>();

        try {
            for (File file : sequestreFolder.listFiles()) {
                for (int i = 0; i <= lvl; i++)
                    AppletAWS.print("\t");

                if (file.isDirectory()) {
                    AppletAWS.println(file.getName() + "(dossier)");

                    filesInSequestre.addAll(_getFilesInSequestreFolder(file, lvl + 1));

                } else {
                    AppletAWS.println(file.getName() + " (" + file.length() + " o)");

                    String fileName = file.getName().toLowerCase();
                    if (!fileName.equals("thumbs.db")
                            && !fileName.equals(".ds_store")) {
                        filesInSequestre.add(file);
                    }
                }
            }

            return filesInSequestre;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Replaces the current panel with a report of all errors gathered so far; a failure while
     * switching panels is only logged.
     */
    public void onErreur() {
        RapportErreurJPanel erreur = new RapportErreurJPanel(appletListener, erreurs);
        try {
            fireChangePanel(erreur);
        } catch (Throwable e) {
            Divers.printStackTrace(e);
        }
    }


    /**
     * Sets the shared counter back to 0, so that onFinish's comparison counts from nothing.
     */
    public static void initVariable() {
        nbEntOk = 0;
    }

    /**
     * Adds one to the shared count that onFinish compares with nb_entreprise.
     */
    public static void incrNbEntOk() {
        nbEntOk++;
    }
}
