/*
 * Runs the same pli import as a standalone window, taking its values from mapParams, which is
 * filled from the command-line arguments, instead of from an applet page. The constructor requires
 * a fixed order: initializationApplication fills params with the Entreprises list when casPli is
 * 2, and with the plis still to download. startApplication then shows the window, runs the
 * configuration test and picks the first panel. When no pli needs downloading, it instead fetches
 * a text report from the urlfin parameter and displays it. Folders built from parameters are
 * checked by verifierChemin to stay inside the Sequestre root before they are created. Failures
 * are gathered in erreurs and shown through a RapportErreurJPanel.
 */
package japplet;

import mellemex.Constantes;
import mellemex.Entreprises;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.LogFile;
import mellemex.outil.MD5;
import mellemex.transfert.TransfertFiles;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.acheteur.StartJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.DisplayInfosTransfertPli;
import ui.composent.appletaws.InitialisationJPanel;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.composent.swingworker.AppletAWSSwingWorker;

/**
 * Version autonome (fenêtre) du composant d'import des plis.
 */
public class ImportJAppletStandalone extends AppletAWS {

    private static final long serialVersionUID = 4556095562128187316L;

    private PliStrategyJApplet pliStratJApplet;

    private int casPli;

	/**
	 * Resolved once when the class loads, through the language bundle, and reused both for
	 * updateParameters and as the stored applet name.
	 */
	private static final String NAME = getLang("applet.acheteur.pli.import.name");

	/**
	 * Resolves both paths canonically and requires the target to equal the root or start with the
	 * root plus a separator. For example, root /data/seq accepts /data/seq/a but rejects
	 * /data/seq2/a and /data/seq/../x. The target is returned unchanged on success and an
	 * IOException is thrown otherwise.
	 */
	private static File verifierChemin(File base, File cible) throws IOException {
		String racine = base.getCanonicalPath();
		String chemin = cible.getCanonicalPath();
		String prefixe = racine.endsWith(File.separator) ? racine : racine + File.separator;
		if (!chemin.equals(racine) && !chemin.startsWith(prefixe))
			throw new IOException("Chemin hors du sequestre : " + cible.getPath());
		return cible;
	}

    /**
     * initializationApplication must run first because startApplication reads casPli, plis and
     * estEnErreur, which it sets. By the time hideAide runs, the window is already visible.
     */
    public ImportJAppletStandalone(String[] args) throws Exception, Erreur {

        this.initializationApplication(args);
        this.startApplication(args);

        this.hideAide();

    }

	/**
	 * The whole startup, including the first panel, runs inside the constructor. The icon and
	 * title are applied only after the window has been shown. The icon is loaded as a classpath
	 * resource through SignatureStandalone.
	 */
	public static void main(String[] args) throws Exception, Erreur {
        System.err.println("IMPORT RUN");

        DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
        ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(SignatureStandalone.class.getResource("/data/image/AWS.jpg")));
        ImportJAppletStandalone frame = new ImportJAppletStandalone(args);
        frame.setIconImage(icon.getImage());
        frame.setTitle(getConfig("nom") + " " + getConfig("aws.application.version.actuelle"));
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

    /**
     * Unlike the applet, no key is checked for presence. A missing value either reaches
     * Integer.parseInt as null (NumberFormatException) or is dereferenced (NullPointerException).
     * Both are caught below and recorded in erreurs with estEnErreur set.
     */
    protected void initializationApplication(String[] args) throws Exception, Erreur {

        // The singleton is fetched before initialisation and updateParameters so that the
        // command-line values land in the shared params object.
        params = GestionAppletParams.getInstance();
        super.initialisation(args);
        super.proxyFromSettings();
        updateParameters(NAME, args);
        params.addParams("applet", NAME);


        // Permet de modifier le comportement de départ:
        // Par défaut pas de lancement du test de la configuration
        // Ce test doit se faire dans l'init de chaque composant (sauf composant fils)
        // C'est le cas ici dans le composant principal
        // Donc il doit etre mis à jour sur tous les composants principaux.
		params.addParams("testConfig", Boolean.valueOf(true));

        println("Chargement du fichier de configuration pour le dce ....");

        try {
            Divers.verifVersionJVM();
            this.setBackground(Color.white);
            // Debug mode is driven only by the "mode" configuration value, not by any argument.
            if (getConfig("mode").equals("debug"))
				debug = true;
			else
				debug = false;
			frame = this;
			params = GestionAppletParams.getInstance();
			log_console = new LogFile(Constantes.logfile);

            // Each flag is true only when its argument equals "1". It is false when the argument
            // is absent or has any other value.
            addParams("ContinuOnErreurs", mapParams.get("ContinuOnErreurs") != null ? mapParams.get("ContinuOnErreurs").equals("1") : false);
            addParams("AffConsole", mapParams.get("AffConsole") != null ? mapParams.get("AffConsole").equals("1") : false);
			addParams("updateLib", mapParams.get("updateLib") != null ? mapParams.get("updateLib").equals("1") : false);
			addParams("application", "import");
            server = String.valueOf(params.getParamValue("Serveur"));
			System.err.println("test :" + params.getParamValue("plis"));

            // casPli comes from the arguments here. startApplication uses it to choose the
            // StartJPanel variant.
            this.casPli = Integer.parseInt((String) mapParams.get("casPli"));
            if (this.casPli == 2) {
                int nbent = Integer.parseInt((String) mapParams.get("nb_entreprise"));
                params.addParams("nb_entreprise", Integer.valueOf(nbent));

                DecimalFormat df = new DecimalFormat( "0" );
                ArrayList<Entreprises> vectEnt = new ArrayList<Entreprises>();
                for (Integer i = 0; i < nbent; i++) {
                    ArrayList<Enveloppe> vect = new ArrayList<Enveloppe>();
                    // Builds Sequestre/DossierAvis/dossier for each company, adding a separator
                    // only if Sequestre lacks one. The folder is then checked against the root
                    // before mkdirs.
                    String dossier = (String) mapParams.get("ent" + df.format(i) + "_dossier");

                    String path = (String) mapParams.get("Sequestre");
                    // Sécurisation du chemin du sequestre
                    if (!path.endsWith(System.getProperty("file.separator"))) {
                        path += System.getProperty("file.separator");
                    }
                    path += (String) mapParams.get("DossierAvis") + System.getProperty("file.separator") + dossier;

                    File entDir = verifierChemin(new File((String) mapParams.get("Sequestre")), new File(path));
                    if (!entDir.exists())
                        entDir.mkdirs();
                    // Each company reads ent<i>_ref0 to ent<i>_ref<nbEnv-1>. For example,
                    // ent1_nbEnv = 2 gives two Enveloppe objects built from ent1_ref0 and
                    // ent1_ref1.
                    int nbEnv = Integer.parseInt((String) mapParams.get("ent" + df.format(i) + "_nbEnv"));
                    params.addParams("ent" + df.format(i) + "_nbEnv", Integer.valueOf(nbEnv));
                    for (Integer j = 0; j < nbEnv; j++) {
                        String parameterName = "ent" + df.format(i) + "_ref" + df.format(j);
                        Enveloppe env = new Enveloppe((String) mapParams.get(parameterName));
                        vect.add(env);
                    }
                    Entreprises ent = new Entreprises(dossier, entDir);
                    ent.setEnveloppes(vect);
                    ent.setNumPli((String) mapParams.get("ent" + df.format(i) + "_numPli"));
                    vectEnt.add(ent);
                }
                params.addParams("Entreprises", vectEnt);
            }

            int nbpli = Integer.parseInt((String) mapParams.get("nb_pli"));
            DecimalFormat df = new DecimalFormat( "0" );
            ArrayList<TransfertFiles> vect = new ArrayList<TransfertFiles>();
            // Each index i reads typeDep_<i>. Only the value "Electronique" leads to a download
            // check. Any other value just ensures the pli folder exists.
            for (Integer i = 0; i < nbpli; i++) {
                TransfertFiles pli;
                File sequestre = new File((String) mapParams.get("Sequestre"));
                if (sequestre.exists()) {
                    if (
                            ((String) mapParams.get("typeDep_" + df.format(i)))
                                    .equals("Electronique")
                            ) {
                        String numPli, idr, IDE, md5, typePli;
                        File dossier;
                        numPli = (String) mapParams.get("numPli_" + df.format(i));
                        idr = (String) mapParams.get("IDR_" + df.format(i));
                        IDE = (String) mapParams.get("IDE_" + df.format(i));
                        // The checksum is read from the key MD5_<i>, in upper case. It is compared
                        // case-insensitively to the computed checksum further down.
                        md5 = (String) mapParams.get("MD5_" + df.format(i));
                        typePli = (String) mapParams.get("typePli");
                        // The encrypted pli folder is
                        // Sequestre/DossierAvis/dossier_<i>/<path.pli_crypte>. It is created after
                        // the path check. The file inside is named typePli_numPli.mpi, so "T" and
                        // "12" give T_12.mpi.
                        dossier = verifierChemin(sequestre, new File((String) mapParams.get("Sequestre") + System.getProperty("file.separator") + (String) mapParams.get("DossierAvis") + System.getProperty("file.separator") + (String) mapParams.get("dossier_" + df.format(i)) + System.getProperty("file.separator") + getConfig("path.pli_crypte")));
                        if (!dossier.isDirectory())
                            dossier.mkdirs();
                        dossier = verifierChemin(sequestre, new File(dossier.getPath() + System.getProperty("file.separator") + typePli + "_" + numPli + ".mpi"));
                        pli = new TransfertFiles(typePli, "", idr, numPli, md5, dossier, false);
                        // urlTransfert is concatenated directly with "IDR=" followed by the pli
                        // number, so it must already end with "?" or "&".
                        String url = (String) mapParams.get("urlTransfert") + "IDR=" + numPli;
                        println("Url de téléchargement : " + url);
                        pli.setUrlTransfert(url);
                        System.out.println("dossier de pli " + dossier);
                        // A missing file is queued without hashing. An existing file is queued
                        // only if its computed MD5 differs from the expected one. If that key is
                        // absent, md5 is null and the comparison throws into the handler below.
                        if (!dossier.exists()) {
                            vect.add(pli);
                        } else {
                            println("Pli trouvé dans votre séquestre! ");
                            println("Vérification du Md5 Patientez ....");
                            if (!md5.equalsIgnoreCase(MD5.checkSumMD5(dossier)))
                                vect.add(pli);

                            System.out.println("vect pli " + vect);
                        }


                    } else if (!((String) mapParams.get("typeDep_" + df.format(i))).equals("Electronique")) {
                        // A non-electronic deposit only gets its folder created. It is never added
                        // to the download list.
                        File dossier = verifierChemin(sequestre, new File((String) mapParams.get("Sequestre") + System.getProperty("file.separator") + (String) mapParams.get("DossierAvis") + System.getProperty("file.separator") + (String) mapParams.get("dossier_" + df.format(i))));
                        if (!dossier.isDirectory())
                            dossier.mkdirs();

                    }

                } else {
                    // The error is recorded and the loop goes on, so a missing séquestre adds one
                    // entry per pli index instead of stopping init.
                    addErreur(new Erreur(new Exception("Sequestre inexistant"), "L'initialisation de l'applet a échoué.\nVotre sequestre est innacessible ou inexistant."));
                }
            }
            println("Pli :" + vect);
            // An empty list means nothing needs downloading, which makes startApplication fetch
            // the final report instead of opening the import screen.
            params.addParams("plis", vect);
        } catch (Exception e) {
			// Any exception from the parsing or folder steps ends here. It is wrapped with an HTML
			// message for the error panel and sets estEnErreur so startApplication shows the
			// report.
			println("Paramètre passé à l'applet : \n" + params);
            println("initialisation de l'applet a échoué. veillez contacter l'administrateur\n");
			Divers.printStackTrace(e);
            erreurs.add(new Erreur(e, "L'application a rencontré un problème et ne peut continuer son exécution :<br />&nbsp;&nbsp;" + e.getMessage() + "<br />Veuillez contacter un administrateur."));
            estEnErreur = true;
        }
    }


    /**
     * Shows the window with an initialisation panel while the configuration test runs. It then
     * picks the next panel: the linked StartJPanel when casPli is 2, the import StartJPanel when
     * plis remain, or the server report when none do.
     */
    public void startApplication(String[] args) {
        super.startApplication();

        this.getContentPane().add(mainpanel);
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        this.setVisible(true);

        try {
            JPanel init = new InitialisationJPanel();
            mainpanel.changePanel(init);
            // A failed configuration test is recorded as an error here, and execution continues to
            // the panel choice below.
            _testConfig();
            mapParams.put("testConfig",true);
			params = GestionAppletParams.getInstance();
			showCommande();
        } catch (Erreur er) {
            println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur err.\n");
            addErreur(er);
        }


        swingWorker = new AppletAWSSwingWorker(this);
        swingWorker.execute();
        if (!estEnErreur) {
            if (this.casPli == 2) {
                mainpanel.changePanel(new StartJPanel(this, "import", true, this.pliStratJApplet));
            } else if (((ArrayList) getParams("plis")).size() > 0) {
                changeEtape(getLang("import.etape"));
                changeAide(getLang("import.aide.frame"));
                mainpanel.changePanel(new StartJPanel(this, "import"));
            } else if (((ArrayList) getParams("plis")).size() == 0) {
                println("Plis null ");
                try {
                    // The report URL is read from the lower-case key urlfin with "&appliAWS=1"
                    // appended, so the stored value must already contain a query string.
                    URL url = new URL((String) getParams("urlfin") + "&appliAWS=1");
                    URLConnection con = url.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;
                    StringBuffer html = new StringBuffer("");
                    try {
                    while ((line = in.readLine()) != null) {
                        // Keeps only lines made of at least two whitespace-separated tokens. For
                        // example, "<p>Pli reçu</p>" splits into two parts and is kept, while
                        // "</div>" or an empty line gives one part and is dropped.
                        if (line.split("\\s").length > 1) {
                            html.append(line);
                            html.append("\n");
                        }
                    }
                    } finally {
                        // The reader is closed even when reading fails. The IOException still
                        // reaches the catch below, which shows the error panel.
                        in.close();
                    }
                    System.out.println(html);
                    JPanel nextJPanel = new DisplayInfosTransfertPli(this, html.toString());
                    changeEtape("Etape 5 - Rapport du pli.");
                    mainpanel.changePanel(nextJPanel);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    addErreur(new Erreur(e, "Le rapport du pli n'a pas pu être récupéré :<br />&nbsp;&nbsp;" + e.getMessage()));
                    mainpanel.changePanel(new RapportErreurJPanel(this, erreurs));
                } catch (IOException e) {
                    e.printStackTrace();
                    addErreur(new Erreur(e, "Le rapport du pli n'a pas pu être récupéré :<br />&nbsp;&nbsp;" + e.getMessage()));
                    mainpanel.changePanel(new RapportErreurJPanel(this, erreurs));
                }

            }
            // Runs for every branch of a successful init, after the first panel has been chosen.
            checkSuppression(args);
        } else {
            // The error branch shows every collected error with the import step and help texts.
            changeEtape(getLang("import.etape"));
            changeAide(getLang("import.aide.frame"));
            RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this, erreurs);
            mainpanel.changePanel(erreurpanel);
        }
    }

}
