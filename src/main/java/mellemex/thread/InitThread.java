/*
 * Builds, on its own thread, an ordered list of worker threads for one kind of job chosen by an
 * integer type code. The jobs are encrypting envelopes and zipping the result, decrypting each
 * company's envelopes, signing files or checking their signatures, compacting DCE folders, testing
 * the configuration, and zipping a selected folder. A caller gets the singleton with getInstance,
 * gives it a list through setVecteur, then calls init, which stores the type and starts run. run
 * reads its inputs from a shared parameter store through fireGetParam and creates randomly named
 * temporary working folders, publishing them with fireAddParam. It appends the worker threads to
 * the list without starting them. Public static flags record which kinds of unusable files were
 * dropped during document checks; getInstance clears them, and run clears the singleton when it
 * ends.
 */
package mellemex.thread;

import SecureBlackbox.Base.SBUtils;
import SecureBlackbox.PDF.SBPDF;
import SecureBlackbox.PDF.SBPDFSecurity;
import SecureBlackbox.PKIPDF.SBPAdES;

import mellemex.Constantes;
import mellemex.Dce;
import mellemex.Documents;
import mellemex.Entreprises;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.CryptageInfoListener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TestThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;

import japplet.ChargementParapheurJApplet;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import ui.composent.appletaws.AppletAWS;

/*
 * Classe d'initialisation
 */
public class InitThread extends ExecThread {
    /** Type : Cryptage des fichiers */
    public static final int CRYPTAGE_THREAD = 0;
    /** Type : Decryptage des enveloppes */
    public static final int DECRYPTAGE_THREAD = 1;
    /** Type : Signature des fichiers */
    public static final int SIGN_THREAD = 2;
    /** Type : Vérification des signatures */
    public static final int VERIFSIGN_THREAD = 3;
    /** Type : Compactage des DCE */
    public static final int DCE_THREAD = 4;
    /** Type : Test de la configuration */
    public static final int TEST_THREAD = 5;
    /** Type : Vérification de la signature */
    public static final int VERIFDOC_THREAD = 6;
    /** Type : Vérification de la signature des documents signés format XML*/
    public static final int VERIFDOC_XML_THREAD = 7;
    /** Type : compression des actes */
    public static final int ZIP_ACTE = 8;
    /** Type : compression des parapheurs */
    public static final int ZIP_PARAPHEUR = 9;
    /** L'instance du singleton*/
    private static InitThread instance = null;

    /** Les sous threads*/
    private ArrayList<Thread> vecteur;

    /** Le type d'initialisation*/
    private int type_init;

    /**
     * Listener handed to the encryption key, envelope encryption, decryption, certificate
     * selection and signing workers; it is static, so each construction overwrites it for every
     * instance.
     */
    private static CryptageInfoListener cryptListener;

    /**
     * Listener handed to the five configuration-test workers in place of the usual thread
     * listener.
     */
    private static TestThreadListener testListener;

    /**
     * Listener handed to the signing, signature-check and document-check workers.
     */
    private static TextAreaListener textListener;

    /** Vrai si il y a un raccourci */
    public static boolean haveRaccourci = false;
    /** Vrai si il y un fichier avec un tild ~ */
    public static boolean haveTild = false;
    /**
     * Cleared with the other flags in getInstance.
     */
    public static boolean haveTild2 = false;
    /** Vrai si il y un fichier avec un point . */
    public static boolean fileWithDot = false;

    /**
     * Set during VERIFDOC_THREAD when Divers.checkFileName returns FILE_THUMBSDB for a document or
     * for its parent folder.
     */
    public static boolean fileThumbsDb = false;

    /**
     * Set during VERIFDOC_THREAD when Divers.checkFileName returns FILE_DSSTORE for a document or
     * for its parent folder.
     */
    public static boolean fileDSStore = false;

    /**
     * Set during VERIFDOC_THREAD when Divers.checkFileName returns FILE_WINDOWSCARAC for a
     * document or for its parent folder.
     */
    public static boolean fileWindowsCarac = false;

    /**
     * Creer une instance de InitThread.
     * @param tmpListener
     * @param appletListener
     */
    private InitThread(final ExecThreadListener tmpListener, final AppletAWS_Listener appletListener,
                       final CryptageInfoListener cryptageListener, final TestThreadListener testthreadListener,
                       final TextAreaListener textareaListener)
            throws Exception {
        // The parent keeps the thread and applet listeners; the sub-threads later read them as
        // threadListener and appletListener.
        super(tmpListener, appletListener);
        // The three extra listeners go into static fields, so a new instance replaces the
        // listeners seen by any earlier one.
        InitThread.cryptListener = cryptageListener;
        InitThread.testListener = testthreadListener;
        InitThread.textListener = textareaListener;
    }

    /**
     * La fonction qui permet l'accés à l'instance du singleton.
     * @param myListener
     * @param appletListener
     * @return l'instance du singleton
     */
    public static InitThread getInstance(final ExecThreadListener myListener, final AppletAWS_Listener appletListener,
                                         final CryptageInfoListener cryptageListener,
                                         final TestThreadListener testthreadListener,
                                         final TextAreaListener textareaListener)
            throws Exception {
        // A new object is built only when no instance exists. When one already exists, the
        // listener arguments of this call are ignored and the earlier listeners stay in use.
        if (instance == null) {
            instance =
                new InitThread(myListener, appletListener, cryptageListener, testthreadListener, textareaListener);
        }
        // The file-rejection flags are cleared on every call, even when an existing instance is
        // returned, so flags from a previous check do not carry into the next run.
        InitThread.haveRaccourci = false;
        InitThread.haveTild = false;
        InitThread.fileWithDot = false;
        InitThread.haveTild2 = false;
        InitThread.fileThumbsDb = false;
        InitThread.fileDSStore = false;
        InitThread.fileWindowsCarac = false;
        return instance;
    }

    /**
     * Renvoi le Vecteur de threads.
     * @return vecteur
     */
    public ArrayList<Thread> getVecteur() {
        // Returns the list that run fills; it is the same list object passed to setVecteur, not a
        // copy.
        return vecteur;
    }

    /**
     * Affecte le Vecteur de threads.
     * @param vecteur
     */
    public void setVecteur(final ArrayList<Thread> vecteur) {
        // Must be called before init: every case of run calls vecteur.add, and a null list would
        // throw inside run, which is then only logged by the outer catch.
        this.vecteur = vecteur;
    }

    /**
     * Initialisation de l'instance du singleton et lancement du thread.
     */
    public void init(final int type) {
        // The type is stored before start so the new thread sees it; Thread.start happens-before
        // the started thread's run. A Java Thread can be started only once, which is why run
        // clears the singleton at the end.
        this.type_init = type;
        this.start();
    }

    /**
     * Runs on the started thread. It picks one branch by type_init and appends that branch's
     * workers to vecteur. Failures in a branch's setup are either reported through fireErreur or
     * logged by the outer catch.
     */
    @Override
    public void run() {
        try {
            // Log d'information sur la mémoire
            AppletAWS.println(AppletAWS.memoryBean.getHeapMemoryUsage());

            // Début des traitements
            AppletAWS.println("Initialisation vecteur de thread");

            // A type_init matching none of the cases adds nothing; the finally block still logs
            // memory and clears the singleton.
            switch (type_init) {
                // Encryption, in three parts: three workers for the whole deposit, then five per
                // envelope, then four closing workers. With 2 envelopes, 3 + 2×5 + 4 = 17 workers
                // are appended.
                case CRYPTAGE_THREAD:
                    // Création d'un dossier de travail dans la zone temporaire
                    try {
                        // The working folder is created while holding Constantes.SEM, the same
                        // semaphore used by the ZIP_ACTE and ZIP_PARAPHEUR setups.
                        AppletAWS.println("Création dossier de travail");

                        // Acquisition du sémaphore
                        Constantes.SEM.acquire();

                        // Définition du dossier temporaire à l'aide d'un
                        // numéro unique
                        String nom = "DepotTemp" + (Math.random() * 10000000);
                        // The system temp directory gets a trailing separator added only when it
                        // lacks one, so the folder name is never glued onto the last directory
                        // name.
                        String tmpPath = System.getProperty("java.io.tmpdir");
                        if (!tmpPath.endsWith(System.getProperty("file.separator")))
                            tmpPath = tmpPath + System.getProperty("file.separator");
                        // Double.toString always contains a '.', so indexOf never returns -1 here.
                        // For example, "DepotTemp1234567.891" is cut to "DepotTemp1234567", giving
                        // a path such as /tmp/DepotTemp1234567.
                        tmpPath = tmpPath + nom.substring(0, nom.indexOf('.'));

                        // Creation du dossier temporaire
                        // Le dossier est détruit lorsque l'applet se ferme
                        File depotTmpDir = new File(tmpPath);
                        // mkdirs creates any missing parents. deleteOnExit only asks the JVM to
                        // remove the folder at shutdown, which succeeds only if the folder is then
                        // empty.
                        depotTmpDir.mkdirs();
                        depotTmpDir.setWritable(true);
                        depotTmpDir.deleteOnExit();

                        // Stockage du dossier de travail dans le
                        // BlackBoard
                        fireAddParam("depot_temp", depotTmpDir);
                        AppletAWS.println("\nDossier temporaire : " + depotTmpDir.getPath());
                    }
                    // Catch générique
                    catch (Exception e) {
                        // The "depot_temp" entry is dropped if present, and the failure is
                        // reported through fireErreur. Execution still continues below, so the
                        // workers are appended even after a failed setup.
                        if (fireParamExist("depot_temp")) {
                            fireRemoveParam("depot_temp");
                        }
                        fireErreur(new Erreur(e, "Erreur à l'initialisation des threads"));
                    }
                    // Libération du sémaphore
                    finally {
                        // Released in finally so the permit is returned whether the folder setup
                        // succeeded or threw.
                        Constantes.SEM.release();
                    }

                    // 1 - Copie des fichiers dans la zone de travail
                    AppletAWS.println(
                        "Init - Copie des fichiers dans la zone de travail, " + "création de l'index et du rapport de signature.");
                    // The three deposit-wide workers come first in the list, ahead of any
                    // per-envelope worker.
                    vecteur.add(new fonction.cryptage.CopieTemp(this.threadListener, appletListener));

                    // 2 - Création d'une copie de sauvegarde du pli
                    AppletAWS.println("Init - Copie de sauvegardes du pli");
                    vecteur.add(new fonction.cryptage.CopieSauvegarde(this.threadListener, appletListener));

                    // 3 - Création du dossier final de pli
                    AppletAWS.println("Init - Création d'un dossier final dans la zone de travail");
                    vecteur.add(new fonction.cryptage.CreateFinalPliDir(this.threadListener, appletListener));

                    // Unchecked cast of the shared "enveloppes" parameter. If it is absent and
                    // fireGetParam returns null, vct.size() throws, the outer catch logs it, and
                    // no further worker is added.
                    ArrayList<Enveloppe> vct = (ArrayList<Enveloppe>) fireGetParam("enveloppes");
                    System.err.println("size : " + vct.size());

                    // POUR CHAQUE ENVELOPPE
                    for (int i = 0; i < vct.size(); i++) {
                        // Each envelope gets its own five workers, each holding that Enveloppe, so
                        // each envelope's key, encryption, zip, zip check and key encryption stay
                        // together in order.
                        Enveloppe env = vct.get(i);

                        // This loop only prints each document's absolute path to standard error;
                        // it adds no worker and changes no content.
                        ArrayList<Documents> listDocs = env.getContent();
                        Iterator iterator = listDocs.iterator();
                        while (iterator.hasNext()) {
                            Documents documents = (Documents) iterator.next();
                            System.err.println("File Cryptage : étape 4 : " + documents.getFichier().getAbsolutePath());
                        }

                        AppletAWS.println("\nInitialisation des threads de traitement de l'enveloppe : " + env.getReference());

                        // 1 - Création d'une clef de cryptage des fichiers
                        // de l'enveloppe
                        AppletAWS.println("Init - Génération d'une clé de cryptage des fichiers de l'enveloppe");
                        // The encryption listener goes only to the key-generation and
                        // file-encryption workers; the zip, zip check and key-encryption workers
                        // get the envelope alone.
                        vecteur.add(new fonction.cryptage.GenerateKeyEnveloppe(this.threadListener, appletListener,
                                                                               InitThread.cryptListener, env));

                        // 2 - Cryptage des fichiers de l'enveloppe
                        AppletAWS.println("Init - Cryptage des fichiers");
                        vecteur.add(new fonction.cryptage.CryptageFichiersEnveloppe(this.threadListener, appletListener,
                                                                                    InitThread.cryptListener, env));

                        // 3 - Zipper l'enveloppe
                        AppletAWS.println("Init - Création du zip de l'enveloppe");
                        vecteur.add(new fonction.cryptage.CreateZipEnveloppe(this.threadListener, appletListener, env));

                        // 4 - Vérifier le ZIP de l'enveloppe
                        AppletAWS.println("Init - Vérification du ZIP de l'enveloppe");
                        vecteur.add(new fonction.cryptage.VerifZipEnveloppe(this.threadListener, appletListener, env));

                        // 5 - Cryptage de la clef de l'enveloppe
                        AppletAWS.println("Init - Cryptage de la clef de l'enveloppe\n");
                        vecteur.add(new fonction.cryptage.CryptageCleEnveloppe(this.threadListener, appletListener, env));
                    }

                    // 6 - Création du fichier de pli config.xml
                    AppletAWS.println("\nInit - Création du fichier config");
                    // The four closing workers come after every envelope's workers: config.xml
                    // generation, its encryption, temp cleanup, then the final zip.
                    vecteur.add(new fonction.cryptage.GenerateConfigXML(this.threadListener, appletListener));

                    // 7 - Cryptage du fichier de pli config.xml
                    AppletAWS.println("Init - Cryptage du fichier config");
                    vecteur.add(new fonction.cryptage.CryptageConfigXML(this.threadListener, appletListener));

                    // 8 - Suppression des fichiers temporaires
                    AppletAWS.println("Init - Suppression des temporaires");
                    vecteur.add(new fonction.cryptage.SupprTemp(this.threadListener, appletListener));

                    // 9 - Zip du pli du lot
                    AppletAWS.println("Init - Création de l'enveloppe crypté (zip)");
                    // ZipPli is built here without a folder argument, unlike the ZIP_ACTE and
                    // ZIP_PARAPHEUR cases, which pass the selected folder.
                    vecteur.add(new fonction.cryptage.ZipPli(this.threadListener, appletListener));

                    break;

                // Decryption, handled per company. Each company gets extraction and config
                // parsing, one decryption worker per envelope, then final copy and cleanup. A
                // company with 3 envelopes adds 2 + 3 + 2 = 7 workers.
                case DECRYPTAGE_THREAD:
                    // RAZ de la variable
                    ui.acheteur.DecryptageJPanel.initVariable();
                    AppletAWS.println("\nBoucle sur les entreprises");

                    // Initialisation de SecureBlackbox (nécessaire pour les documents PDF signés)
                    SBUtils.setLicenseKey("YOUR_SECUREBLACKBOX_LICENSE_KEY");
                    // The PDF, PAdES and PDF security modules are initialised once, before the
                    // company loop, so every decryption worker created below can handle signed PDF
                    // documents.
                    SBPDF.initialize();
                    SBPAdES.initialize();
                    SBPDFSecurity.initialize();

                    // Boucle sur les entreprises
                    ArrayList lesEntreprise = (ArrayList<Entreprises>) fireGetParam("Entreprises");
                    // Companies are read from the raw list parameter "Entreprises" and cast one by
                    // one; a missing parameter throws, and the outer catch stops all further
                    // setup.
                    for (int i = 0; i < lesEntreprise.size(); i++) {
                        Entreprises ent = (Entreprises) lesEntreprise.get(i);
                        ArrayList<Enveloppe> vect_env = new ArrayList<Enveloppe>();
                        int taille;
                        // Déclaration d'un dossier temporaire pour le
                        // décryptage des enveloppes
                        String nom;
                        String tmpPath;
                        File tmpFolder;
                        AppletAWS.println("Traitements du pli de l'entreprise : " + ent.getLibelle());

                        try {
                            // Creation du dossier de travail temporaire
                            AppletAWS.println("Création dossier de travail");
                            // The same random-name scheme as for encryption, one folder per
                            // company. For example, "OuvertureTemp482913.07" becomes
                            // "OuvertureTemp482913".
                            nom = "OuvertureTemp" + Double.toString(Math.random() * 10000000);

                            tmpPath = System.getProperty("java.io.tmpdir");
                            if (!tmpPath.endsWith(System.getProperty("file.separator"))) {
                                tmpPath = tmpPath + System.getProperty("file.separator");
                            }
                            tmpPath = tmpPath + nom.substring(0, nom.indexOf('.'));

                            // Le dossier est détruit lorsque l'applet se ferme
                            tmpFolder = new File(tmpPath);
                            tmpFolder.mkdirs();
                            tmpFolder.setWritable(true);
                            tmpFolder.deleteOnExit();
                            // The key embeds the company's pli number. For numPli 12, the folder
                            // is stored under "ent12_temp", so each company's folder has its own
                            // key.
                            fireAddParam("ent" + ent.getNumPli() + "_temp", tmpFolder);
                            AppletAWS.println("Dossier temporaire : " + tmpFolder.getAbsolutePath());
                        }
                        // Catch générique
                        catch (Exception e) {
                            // Suppression de la zone temporaire
                            if (fireParamExist("ent" + ent.getNumPli() + "_temp")) {
                                fireRemoveParam("ent" + ent.getNumPli() + "_temp");
                            }

                            // A failed folder setup is only reported; the company's workers below
                            // are still appended.
                            fireErreur(new Erreur(e, "Erreur à l'initialisation des threads"));
                        }

                        // Thread d'extraction du pli de l'entreprise
                        AppletAWS.println("Init - ExtractionThread");
                        // Extraction comes before config parsing, and parsing before the envelope
                        // workers, so each company's workers run in that sequence within the list.
                        vecteur.add(new fonction.decryptage.ExtractTemp(this.threadListener, appletListener, ent));

                        //Parsing du fichier config et on rempli les valeurs restantes de l'éntreprise
                        AppletAWS.println("Init - Parsing config.xml");
                        vecteur.add(new fonction.decryptage.ParsingConfigEntreprise(this.threadListener, appletListener,
                                                                                    ent));

                        // Boucle sur les enveloppes
                        AppletAWS.println("Boucle sur les enveloppes de l'entreprise");
                        // The envelope count is taken now, while the list is being built, from the
                        // company's current envelope list. Each decryption worker receives the
                        // company and an index j, not the envelope itself.
                        vect_env = ent.getEnveloppes();
                        taille = vect_env.size();

                        //POUR CHAQUE ENVELOPPE
                        for (int j = 0; j < taille; j++) {

                            // Traitements des enveloppes
                            AppletAWS.println("Init - Thread de décryptage");
                            vecteur.add(new fonction.decryptage.DecryptEnveloppeEntreprise(this.threadListener,
                                                                                           appletListener, InitThread.cryptListener,
                                                                                           ent, j));
                        }

                        // Copie de l'enveloppe final dans le dossier sequestre
                        AppletAWS.println("Init - Copie de l'enveloppe finale");
                        // Copy and cleanup follow all of this company's decryption workers, then
                        // the next company's workers are appended after them.
                        vecteur.add(new fonction.decryptage.CopyEnveloppeFinal(this.threadListener, appletListener, ent));

                        AppletAWS.println("Init - Suppression des temporaires");
                        vecteur.add(new fonction.decryptage.SupprTempEntreprise(this.threadListener, appletListener, ent));
                        // Mémorisation du dossier séquestre de l'entreprise,
                        // indexé par sa position dans la liste
                        fireAddParam("sequestre_" + Integer.toString(i), ent.getDossier().getAbsolutePath());

                    }
                    break;

                // Signing: one certificate-selection worker, then one signing worker per file.
                // With 3 files in "list_fichier", 4 workers are appended.
                case SIGN_THREAD:
                    AppletAWS.println("Init - Sélection du certificat signataire");
                    vecteur.add(new fonction.signature.SelectCertificatSign(this.threadListener, appletListener, InitThread.cryptListener));

                    AppletAWS.println("Boucle sur les fichiers à singer");
                    // Unchecked cast of the "list_fichier" parameter to a list of File objects.
                    ArrayList<File> vect_file = (ArrayList<File>) fireGetParam("list_fichier");
                    // taille and vect_file are declared in this case. A switch body is one scope,
                    // so later cases reuse these names after assigning them.
                    int taille = vect_file.size();
                    for (int j = 0; j < taille; j++) {
                        // Signature du fichier
                        AppletAWS.println("Init - Thread de signautre du fichier : " + vect_file.get(j));
                        // Each signing worker gets both the encryption listener and the text-area
                        // listener, plus its one file.
                        vecteur.add(new fonction.signature.SignFichier(this.threadListener, appletListener,
                                                                       InitThread.cryptListener, InitThread.textListener, vect_file.get(j)));
                    }
                    break;

                // Signature checks need no certificate step, so only one worker per file from
                // "list_fichier" is appended.
                case VERIFSIGN_THREAD:
                    AppletAWS.println("Boucle sur les signatures à verifier");
                    // Reuses the variable declared in SIGN_THREAD; it is assigned here before use.
                    vect_file = (ArrayList<File>) fireGetParam("list_fichier");
                    taille = vect_file.size();
                    for (int j = 0; j < taille; j++) {
                        AppletAWS.println("Init - Thread de vérification de la signature du fichier : " + vect_file.get(j));
                        vecteur.add(new fonction.signature.VerifSignFichier(this.threadListener, appletListener,
                                                                            InitThread.textListener, vect_file.get(j)));
                    }
                    break;

                // DCE compaction. This setup has no local try, so an exception here goes to the
                // outer catch, which prints it and adds nothing further.
                case DCE_THREAD:

                    // Creation du dossier de travaille temporaire
                    AppletAWS.println("Création du dossier de travail");
                    // The same random-name scheme: "DceTemp" plus a random number, cut at its
                    // decimal point.
                    String nom = new String("DceTemp" + (Math.random() * 10000000));
                    String tmpPath = new String();
                    tmpPath = System.getProperty("java.io.tmpdir");
                    if (!(tmpPath.endsWith(System.getProperty("file.separator")))) {
                        tmpPath = tmpPath + System.getProperty("file.separator");
                    }
                    // For example, "DceTemp5512.3" becomes "DceTemp5512" under the temp directory.
                    tmpPath = tmpPath + nom.substring(0, nom.indexOf('.'));
                    // Le dossier est détruit lorsque l'applet se ferme
                    File dceTmpDir = new File(tmpPath);
                    dceTmpDir.mkdirs();
                    dceTmpDir.setWritable(true);
                    dceTmpDir.deleteOnExit();

                    AppletAWS.println("Dossier de travail : " + dceTmpDir.getAbsolutePath());
                    // The working folder is published as "dce_temp" before the workers are added,
                    // so it is in the store when they are created.
                    fireAddParam("dce_temp", dceTmpDir);

                    AppletAWS.println("Boucle sur le dossier de dce à compacter");
                    // Unchecked cast of the "dces" parameter to a list of Dce objects.
                    ArrayList<Dce> vect_dce = (ArrayList<Dce>) fireGetParam("dces");
                    taille = vect_dce.size();

                    AppletAWS.println("Init - Thread de mise en tampon des dces");
                    // One buffering worker runs before every per-DCE worker; with 4 DCEs, 5
                    // workers are appended.
                    vecteur.add(new fonction.dce.CopieTempDCE(this.threadListener, appletListener));

                    for (int j = 0; j < taille; j++) {
                        AppletAWS.println("Init - Thread de compactage du DCE : " + vect_dce.get(j).getLibelle());
                        // Each compaction worker receives its own Dce object.
                        vecteur.add(new fonction.dce.CompactageDCE(this.threadListener, appletListener, vect_dce.get(j)));
                    }
                    break;

                // Configuration test: always the same five workers in this order, each given the
                // test listener instead of the thread listener.
                case TEST_THREAD:

                    // Ajout des threads...
                    vecteur.add(new fonction.testconfig.InitSequence(this.testListener, appletListener));
                    // HTTP transfer is tested after InitSequence and before the Windows store,
                    // signature and applet certificate checks.
                    vecteur.add(new fonction.testconfig.TransfertHTTP(this.testListener, appletListener));
                    vecteur.add(new fonction.testconfig.MagasinWindows(this.testListener, appletListener));
                    vecteur.add(new fonction.testconfig.Signature(this.testListener, appletListener));
                    vecteur.add(new fonction.testconfig.CertificatsApplet(this.testListener, appletListener));

                    break;

                // Document signature checks. Each document's file name, then its parent folder's
                // name, is classified by Divers.checkFileName. Only a document passing both checks
                // gets a VerifDocument worker; the rejection codes listed below remove it and set
                // a static flag.
                case VERIFDOC_THREAD:

                    AppletAWS.println("Boucle sur les documents à verifier");
                    // Unchecked cast of the "enveloppes" parameter; each envelope is processed
                    // independently.
                    ArrayList<Enveloppe> lesEnvs = (ArrayList<Enveloppe>) fireGetParam("enveloppes");

                    ArrayList<Documents> docsToVerif;
                    ArrayList<Documents> docsToDelete;
                    for (Enveloppe env : lesEnvs) {
                        docsToVerif = env.getContent();
                        // Rejected documents are collected in a separate list and removed after
                        // the loop. Removing during a for-each loop over the same ArrayList would
                        // throw ConcurrentModificationException.
                        docsToDelete = new ArrayList<Documents>();

                        for (Documents doc : docsToVerif) {
                            File fileToVerif = doc.getFichier();
                            System.err.println("File à vérifier :" + fileToVerif.getAbsolutePath());
                            // A result code matching none of the listed cases falls out of this
                            // switch; such a document gets no worker and is not removed either.
                            switch (Divers.checkFileName(fileToVerif)) {
                                case Constantes.FILE_IS_OK:
                                    // The parent folder is checked only when the file itself
                                    // passed, so a document is rejected for its folder name, e.g.
                                    // a folder named with a leading dot.
                                    switch (Divers.checkFileName(fileToVerif.getParentFile())) {
                                        case Constantes.FILE_IS_OK:
                                            // Vérification du document
                                            AppletAWS.println("Init - Thread de vérification de la signature : " + doc);
                                            vecteur.add(new fonction.verifdocument.VerifDocument(this.threadListener,
                                                                                                 appletListener,
                                                                                                 InitThread.textListener,
                                                                                                 doc));

                                            break;
                                        // The parent-folder rejections mirror the file rejections
                                        // below and set the same flags.
                                        case Constantes.FILE_IS_RACCOURCI:
                                            docsToDelete.add(doc);
                                            haveRaccourci = true;
                                            break;
                                        case Constantes.FILE_HAS_TILD:
                                            docsToDelete.add(doc);
                                            haveTild = true;
                                            break;
                                        case Constantes.FILE_WITH_DOT:
                                            docsToDelete.add(doc);
                                            fileWithDot = true;
                                            break;
                                        case Constantes.FILE_THUMBSDB:
                                            docsToDelete.add(doc);
                                            fileThumbsDb = true;
                                            break;
                                        case Constantes.FILE_DSSTORE:
                                            docsToDelete.add(doc);
                                            fileDSStore = true;
                                            break;
                                        case Constantes.FILE_WINDOWSCARAC:
                                            docsToDelete.add(doc);
                                            fileWindowsCarac = true;
                                            break;
                                    }
                                    break;
                                // The file's own rejections: each code adds the document to the
                                // removal list and sets its matching static flag.
                                case Constantes.FILE_IS_RACCOURCI:
                                    docsToDelete.add(doc);
                                    haveRaccourci = true;
                                    break;
                                case Constantes.FILE_HAS_TILD:
                                    docsToDelete.add(doc);
                                    haveTild = true;
                                    break;
                                case Constantes.FILE_WITH_DOT:
                                    docsToDelete.add(doc);
                                    fileWithDot = true;
                                    break;
                                case Constantes.FILE_THUMBSDB:
                                    docsToDelete.add(doc);
                                    fileThumbsDb = true;
                                    break;
                                case Constantes.FILE_DSSTORE:
                                    docsToDelete.add(doc);
                                    fileDSStore = true;
                                    break;
                                case Constantes.FILE_WINDOWSCARAC:
                                    docsToDelete.add(doc);
                                    fileWindowsCarac = true;
                                    break;
                            }
                        }

                        // Removal uses equals on Documents to find each entry in the content list.
                        for (Documents doc : docsToDelete) {
                            docsToVerif.remove(doc);
                        }

                        // setContent runs when any of haveRaccourci, haveTild, fileWithDot,
                        // fileThumbsDb or fileDSStore is set. These flags are static and reset
                        // only in getInstance, so a flag raised by an earlier envelope also
                        // triggers this for later envelopes.
                        if (haveRaccourci || haveTild || fileWithDot || fileThumbsDb || fileDSStore) {
                            env.setContent(docsToVerif);
                        }
                    }

                    break;
                // XML signature checks. The only filter is a shortcut test on the name; every
                // other document gets a VerifDocumentXml worker.
                case VERIFDOC_XML_THREAD:

                    AppletAWS.println("Boucle sur les documents à verifier");
                    ArrayList<Enveloppe> envs = (ArrayList<Enveloppe>) fireGetParam("enveloppes");

                    for (Enveloppe env : envs) {
                        docsToVerif = env.getContent();
                        docsToDelete = new ArrayList<Documents>();
                        for (Documents doc : docsToVerif) {
                            File fichier = doc.getFichier();
                            // The suffix test is case-sensitive and covers two spellings: "a.lnk"
                            // and "a.LNK" are dropped, but "a.Lnk" is sent to verification.
                            if (fichier.getName().endsWith(".lnk") || fichier.getName().endsWith(".LNK")) {
                                docsToDelete.add(doc);
                                InitThread.haveRaccourci = true;
                            } else {
                                // Vérification du document
                                AppletAWS.println("Init - Thread de vérification de la signature : " + doc);
                                vecteur.add(new fonction.verifdocument.VerifDocumentXml(this.threadListener,
                                                                                        appletListener, InitThread.textListener, doc));
                            }
                        }
                        for (Documents doc : docsToDelete) {
                            docsToVerif.remove(doc);
                        }
                        // Depends on the same static haveRaccourci flag, so once one envelope had
                        // a shortcut, every later envelope also has its content set.
                        if (InitThread.haveRaccourci) {
                            env.setContent(docsToVerif);
                        }
                    }

                    break;
                // Zipping a selected folder of acts. The temporary folder is built under the
                // semaphore and published as "pli_tmp", then one ZipPli worker is appended for the
                // selected folder.
                case ZIP_ACTE:
                    try {
                        // Création d'un dossier de travail dans la zone
                        // temporaire
                        AppletAWS.println("Création dossier de travail");

                        // Acquisition du sémaphore
                        Constantes.SEM.acquire();

                        // A missing "folderSelected" makes folderSelected.getName() throw below;
                        // the catch then drops "pli_tmp" and reports the error.
                        File folderSelected = (File) fireGetParam("folderSelected");

                        // Définition du dossier temporaire à l'aide d'un
                        // numéro unique
                        String tmpFolderName = "LotActesTmp" + (Math.random() * 10000000);
                        String tmpFolderPath = System.getProperty("java.io.tmpdir");

                        if (!tmpFolderPath.endsWith(System.getProperty("file.separator"))) {
                            tmpFolderPath = tmpFolderPath + System.getProperty("file.separator");
                        }
                        // For example, "LotActesTmp77123.5" becomes "LotActesTmp77123" under the
                        // temp directory.
                        tmpFolderPath = tmpFolderPath + tmpFolderName.substring(0, tmpFolderName.indexOf('.'));

                        // The working folder is a child named after the selected folder. Selecting
                        // "Lot3" gives a path like /tmp/LotActesTmp77123/Lot3, and mkdirs creates
                        // both levels.
                        File depotTmpDir = new File(tmpFolderPath + System.getProperty("file.separator")
                                                    + folderSelected.getName());
                        depotTmpDir.mkdirs();
                        depotTmpDir.setWritable(true);
                        depotTmpDir.deleteOnExit();
                        AppletAWS.println("\nDossier temporaire : " + depotTmpDir.getPath());

                        // Stockage du dossier de travail dans le blackboard
                        fireAddParam("pli_tmp", depotTmpDir);


                        // The only worker for this job is a ZipPli given the selected folder
                        // directly.
                        this.vecteur.add(new fonction.cryptage.ZipPli(this.threadListener, appletListener,
                                                                      folderSelected));
                    }
                    // Catch générique
                    catch (Exception e) {
                        if (fireParamExist("pli_tmp")) {
                            fireRemoveParam("pli_tmp");
                        }
                        fireErreur(new Erreur(e, "Erreur à l'initialisation des threads"));
                    }
                    // Libération du sémaphore
                    finally {
                        Constantes.SEM.release();
                    }

                    break;
                // Zipping a signature folder (parapheur). For a "signer" action, non-signature
                // files are deleted first. Then the folder to zip may be swapped for a signature
                // file, and finally the working folder and one ZipPli worker are set up.
                case ZIP_PARAPHEUR:
                    try {
                        // Création d'un dossier de travail dans la zone
                        // temporaire
                        AppletAWS.println("Création dossier de travail");

                        // Acquisition du sémaphore
                        Constantes.SEM.acquire();

                        // folderSelected may be replaced further down, so the folder passed to
                        // ZipPli is not always this value.
                        File folderSelected = (File) fireGetParam("folderSelected");

                        // Définition du dossier temporaire à l'aide d'un
                        // numéro unique
                        String tmpFolderName = "ParapheurTmp" + (Math.random() * 10000000);
                        String tmpFolderPath = System.getProperty("java.io.tmpdir");

                        ArrayList<Enveloppe> listEnv = (ArrayList<Enveloppe>) fireGetParam("enveloppes");
                        // typeAction must be present: a null value makes equals throw, and the
                        // catch then reports the error.
                        String typeAction = (String) fireGetParam("typeAction");

                        // Si l'action du parapheur est "signer", suppression des fichiers
                        // qui ne sont ni un pdf, ni un xml signé, ni un p7s
                        if (typeAction.equals("signer")) {
                            // The deletion below happens now, while the list is being built, not
                            // in a worker.
                            AppletAWS.println("\nSuppression des fichiers qui ne sont pas une signature...");
                            for (Enveloppe env : listEnv) {
                                for (Documents doc : env.getContent()) {
                                    String fileName = doc.getFichier().getName().toLowerCase();
                                    AppletAWS.println("\t- " + fileName);

                                    // Following these branches, only names ending in .pdf or .p7s,
                                    // and .xml names containing "_signed-", are kept on disk.
                                    // Every other file is deleted. The name
                                    // is lower-cased first, so ".PDF" counts as ".pdf". The
                                    // Documents entries stay in their envelopes; only the files
                                    // are deleted, and the result of delete() is logged, not
                                    // checked.
                                    if (!fileName.endsWith(".pdf")) {
                                        if (!fileName.endsWith(".xml")) {
                                            if (!fileName.endsWith(".p7s")) {
                                                AppletAWS.println("\t\tsuppression : " + doc.getFichier().delete());
                                            }
                                        } else if (!fileName.contains("_signed-")) {
                                            AppletAWS.println("\t\tsuppression : " + doc.getFichier().delete());
                                        }
                                    }
                                }

                            }
                        }

                        // idParapheur is stored as a String and parsed here. A non-numeric value
                        // throws NumberFormatException, which the catch reports through
                        // fireErreur.
                        int idPara = Integer.parseInt((String) fireGetParam("idParapheur"));
                        String typePara = (String) fireGetParam("parapheurType");

                        //Cas où aucun parapheur n'a été sélectionné en Helios et où la sélection est un fichier
                        if ((idPara == 0 && typePara.equals(ChargementParapheurJApplet.PARAPHEUR_TYPE_HELIOS)) &&
                            folderSelected.isFile()) {
                            //On utilise le fichier de signature du premier document
                            folderSelected =
                                    listEnv.get(0).getContent().get(0).getSignature().getFile();
                        }
                        // The separator and random-name steps match the other cases, e.g.
                        // "ParapheurTmp31.9" becomes "ParapheurTmp31".
                        if (!tmpFolderPath.endsWith(System.getProperty("file.separator"))) {
                            tmpFolderPath = tmpFolderPath + System.getProperty("file.separator");
                        }
                        tmpFolderPath = tmpFolderPath + tmpFolderName.substring(0, tmpFolderName.indexOf('.'));
                        // The child folder takes folderSelected's name after any swap, so in the
                        // Helios case with no parapheur selected, it is named after the first
                        // document's signature file.
                        File depotTmpDir = new File(tmpFolderPath + System.getProperty("file.separator")
                                                    + folderSelected.getName());
                        depotTmpDir.mkdirs();
                        depotTmpDir.setWritable(true);
                        depotTmpDir.deleteOnExit();
                        AppletAWS.println("\nDossier temporaire : " + depotTmpDir.getPath());

                        // Stockage du dossier de travail dans le blackboard
                        fireAddParam("pli_tmp", depotTmpDir);

                        // The worker receives the possibly swapped folderSelected, as in ZIP_ACTE.
                        this.vecteur.add(new fonction.cryptage.ZipPli(this.threadListener, appletListener,
                                                                      folderSelected));

                    } catch (Exception e) {
                        // Suppression de la zone temporaire
                        if (fireParamExist("pli_tmp")) {
                            fireRemoveParam("pli_tmp");
                        }

                        fireErreur(new Erreur(e, "Erreur à l'initialisation des threads"));

                    }
                    // Libération du sémaphore
                    finally {
                        Constantes.SEM.release();
                    }
                    break;
            }
        }
        // Catch général
        catch (Exception e) {
            // Any exception escaping a case ends setup at that point. Workers already appended
            // stay in vecteur, and the error is only printed, not sent through fireErreur.
            Divers.printStackTrace(e);
        }
        // Finally - tout le temps exécuté
        finally {
            AppletAWS.println(AppletAWS.memoryBean.getHeapMemoryUsage());
            // The singleton is cleared on every exit path. Since a started Thread cannot be
            // started again, the next getInstance call builds a new InitThread.
            InitThread.instance = null;
        }
    }

    /**
     * Renvoie l'extension d'un nom de fichier.
     *
     * @param name
     *
     * @return l'extension, ou une chaîne vide en cas d'erreur
     */
    private String getFileExtension(String name) {
        // Returns the text after the last '.', e.g. "report.pdf" gives "pdf".
        try {
            // Without a dot, lastIndexOf returns -1 and substring(0) returns the whole name, so
            // "README" gives "README". A trailing dot gives an empty string.
            return name.substring(name.lastIndexOf(".") + 1);
        } catch (Exception e) {
            // Reached when name is null, since the substring call then throws
            // NullPointerException.
            return "";
        }
    }
}
