/*
 * Launches the DCE loading tool as a standalone window application. main builds the instance, and
 * the constructor first runs initializationApplication and then startApplication, which shows the
 * window. Initialization picks a look and feel for the OS and reads configuration. It then loads
 * the launch parameters from the argument file into mapParams and copies the required and optional
 * keys into the shared params store. Last, it builds one Dce per declared document under the
 * "dces" key. Failures are not thrown to the caller: each one is added to erreurs and sets
 * estEnErreur, which also stops the required-key checks from running.
 */
package japplet;

import aws.quaqua.QuaquaManager;

import mellemex.Constantes;
import mellemex.Dce;
import mellemex.Erreur;
import mellemex.outil.AppletParams;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.LogFile;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.composent.appletaws.AppletAWS;

/**
 * Classe principale de l'application de dépot <b><i>DCE Import</i></b>.
 * Applet contenant tout les panels nécessaires à la gestion du dépot de pli.
 *
 */
public class ImportAppletStand extends AppletAWS {

    private static final long serialVersionUID = -7986199480417406497L;

    /**
     * Launch parameters keyed by name. This starts as an empty map and is replaced by the result
     * of fetchArgFileParameters partway through initialization.
     */
    HashMap<String, Object> mapParams = new HashMap<String, Object>();

    /**
     * Only read when logging where the application was started from.
     */
    private static URL _codeBase = null;

    /**
     * Point d'entrée de l'application.
     * @param args Arguments passés à la class par la console.
     */
    public static void main(String[] args)
            throws Exception, Erreur {
        System.err.println("Import RUN");

        DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
        // The icon is loaded as a classpath resource through SignatureStandalone's class, so it
        // works from inside a jar.
        ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(SignatureStandalone.class.getResource("/data/image/AWS.jpg")));
        new ImageIcon("src/data/image/logoAWS.gif");

        // Déclaration de l'application dans le gestionnaire de fenêtre.
        ImportAppletStand frame = new ImportAppletStand(args);
        // The icon and title are applied after the constructor has returned, by which point
        // startApplication has already made the window visible.
        frame.setIconImage(icon.getImage());
        frame.setTitle("Application de DCE Import V11.0-alpha");
    }

    /**
     * Constructeur de class. <br />
     * Applet contenant tout les panels nécessaires à la gestion du dépot de
     * pli.
     * @param args
     *            Arguments passés à la class par la console.
     */
    public ImportAppletStand(String[] args)
            throws Exception, Erreur {
        // Initialization must come first: it installs the look and feel and fills params before
        // startApplication builds and shows the window. Swing components pick up the look and feel
        // that is active when they are created.
        this.initializationApplication(args);

        this.startApplication();
    }

    // ----------
    // Méthodes d'affichages
    // ----------

    /**
     * Initialise le panel.
     */
    @Override
    public void startApplication() {
        super.startApplication();

        try {
            for(UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if("Nimbus".equals(info.getName())) {
                    break;
                }
            }
        } catch(Exception e) {
        }

        // Déclaration du panel dans le container.
        this.getContentPane().add(this.mainpanel);
        // Closing the window ends the whole JVM, not just this frame.
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // Places the window at (100, 100) with a size of 750 by 650 pixels.
        this.setBounds(100, 100, 750, 650);
        this.setVisible(true);
    }

    private void initializationApplication(String[] args)
            throws Exception, Erreur {
        super.initialisation();

        DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
        new ImageIcon(custom.getToolkit().createImage(this.getClass().getResource("/data/image/AWS.jpg")));

        // params is the shared parameter store; every addParams and removeParams call below writes
        // into it.
        this.params = GestionAppletParams.getInstance();

        String osName = System.getProperty("os.name");

        try {
            String lookAndFeel = new String();

            // Apply a Look&Feel according to the OS
            // made for : Mac OS X
            if(osName.contains("Mac OS")) {
                // Quaqua is used only when installLib returns a non-empty result for the
                // configured library URL and name. Otherwise Mac falls back to the cross-platform
                // look and feel.
                if(!installLib(AppletAWS.getConfig("lib.mac.look&feel.url"), AppletAWS.getConfig("lib.mac.look&feel.name")).isEmpty()) {
                    // * Quaqua's LAF
                    Set<String> includes = new HashSet<String>();

                    includes.add("FileChooser");
                    includes.add("Component");
                    includes.add("Browser");
                    includes.add("Tree");
                    includes.add("SplitPane");

                    // Only the five UI groups listed above are passed to Quaqua as included.
                    QuaquaManager.setIncludedUIs(includes);
                    lookAndFeel = "aws.quaqua.QuaquaLookAndFeel";
                } else {
                    lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
                }

            // made for : other OS
            } else {
                // Any OS other than Mac OS gets the platform's native look and feel.
                lookAndFeel = UIManager.getSystemLookAndFeelClassName();
            }

            UIManager.setLookAndFeel(lookAndFeel);
            // swing.boldMetal set to false switches off the bold default fonts of the Metal
            // (cross-platform) look and feel. It is set only when that look and feel was chosen.
            if(lookAndFeel.equals(UIManager.getCrossPlatformLookAndFeelClassName())) {
                UIManager.put("swing.boldMetal", Boolean.FALSE);
            }
        } catch (Exception e) {
            // If loading the chosen look and feel throws, for example because the class cannot be
            // found, the code falls back to the cross-platform one.
            Divers.printStackTrace(e);

            try {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                UIManager.put("swing.boldMetal", Boolean.FALSE);
            } catch (Exception e1) {
                // Le PLAF multiplateforme n'a pas pu être chargé
                e1.printStackTrace();
            }

        }

        // ----------
        // Vérification de la version du JRE
        // ----------
        try {
            // If the JVM check throws, the catch below records the error and initialization
            // carries on with the argument file.
            Divers.verifVersionJVM();

            this.setBackground(Color.white);

            // ----------
            // Mode debug
            // ----------
            if(getConfig("mode").equals("debug")) {
                // Debug output is enabled only when the configured "mode" is exactly "debug".
                AppletAWS.debug = true;
            } else {
                AppletAWS.debug = false;
            }

            AppletAWS.frame = this;
            this.params = GestionAppletParams.getInstance();

            // Console output is also written to the log file named by Constantes.logfile.
            AppletAWS.log_console = new LogFile(Constantes.logfile);

            // ----------
            // Paramètres de lancement
            // ----------
            this.addParams("ContinuOnErreurs", (this.mapParams.get("ContinuOnErreurs") != null && this.mapParams.get("ContinuOnErreurs").equals("1")));
            // mapParams is still the empty initial map here, so these flags are added as false.
            // They are set again from the argument file after fetchArgFileParameters.
            this.addParams("AffConsole", (this.mapParams.get("AffConsole") != null && this.mapParams.get("AffConsole").equals("1")));
            this.addParams("updateLib", (this.mapParams.get("updateLib") != null && this.mapParams.get("updateLib").equals("1")));

            AppletAWS.println("\n--------------- INITIALISATION SECUREBLACKBOX ---------------\n");
            this._initSecureBlackbox();
            AppletAWS.println("\n--------------- FIN INITIALISATION SECUREBLACKBOX ---------------\n");

            this.infosExecution();

            // When no browser is given, "default" is stored so that the cast and read on the next
            // line find a value.
            if(this.mapParams.get("navigateur") == null) {
                this.params.addParams("navigateur", "default");
            }

            browser = (String) this.params.getParamValue("navigateur");
            // String.valueOf turns a missing "execution" value into "null" instead of throwing, so
            // jwsRunning is true only when the value is exactly "getdown".
            jwsRunning = String.valueOf(this.params.getParamValue("execution")).equals("getdown");
            AppletAWS.println("JWSRUNNIGN CHECK = " + jwsRunning);

            // A missing Serveur value is likewise logged as the string "null".
            server = String.valueOf(this.params.getParamValue("Serveur"));

            AppletAWS.println("\nBrowser : " + browser);
            AppletAWS.println("Running as : " + String.valueOf(this.params.getParamValue("execution")));
            AppletAWS.println("Started from : " + ImportAppletStand._codeBase);
            AppletAWS.println("Server : " + server + "\n");

            // Initialisation des évennements lors du démarrage de
            // l'applet
            this.params.addParams("listEvents", new ArrayList<String>());

        } catch(Exception e) {
            // The error is recorded and the flag set, but the method does not return. The argument
            // file is still read below.
            AppletAWS.println("L'initialisation de l'applet a \ufffdchou\ufffd, veuillez contacter l'administrateur\n");
            this.erreurs.add(new Erreur(e, "L'application a rencontr\ufffd un probl\ufffdme et ne peut continuer sont ex\ufffdcution :<br />&nbsp;&nbsp;" + e.getMessage() + "<br />veuillez contacter un administrateur."));
            this.estEnErreur = true;
        }
        println("Chargement du fichiers de configuration pour le dce ....");
        // From here on, every launch parameter comes from the file or arguments parsed by
        // fetchArgFileParameters.
        this.mapParams = this.fetchArgFileParameters(args);
        this.addParams("ContinuOnErreurs", (this.mapParams.get("ContinuOnErreurs") != null && this.mapParams.get("ContinuOnErreurs").equals("1")));
        this.addParams("AffConsole", (this.mapParams.get("AffConsole") != null && this.mapParams.get("AffConsole").equals("1")));
        this.addParams("updateLib", (this.mapParams.get("updateLib") != null && this.mapParams.get("updateLib").equals("1")));
        // The browser is overridden only when the argument file provides one; otherwise the value
        // set earlier stays.
        if(this.mapParams.get("navigateur") != null) {
            this.params.addParams("navigateur", this.mapParams.get("navigateur"));
            browser = (String) this.params.getParamValue("navigateur");
        }

        println("\n--------------- INITIALISATION SECUREBLACKBOX ---------------\n");
        // SecureBlackbox initialization and the execution info run again, now with the parameters
        // from the argument file in place.
        this._initSecureBlackbox();
        println("\n--------------- FIN INITIALISATION SECUREBLACKBOX ---------------\n");
         infosExecution();

        try {
            // Gestion des paramètres en fonction des paramètres de
            // démarrage de l'applet
            addParams("applet", getLang("applet.acheteur.dce.load.name"));
            // testConfig is false in this tool, whereas the configuration-test mode stores true.
            addParams("testConfig", false);
            // When an earlier step already failed, the checks are skipped and nb_dce is removed.
            // The nb_dce check below then throws, so the error report gains one more entry.
            if (!estEnErreur) {
                // The required keys are checked in order. The first missing one throws an
                // exception whose message names it, and the catch at the end of the method records
                // that message.
                if (mapParams.get("Serveur") == null)
                    throw new Exception("Param\ufffdtre Serveur manquant");
                if (mapParams.get("urlSession") == null)
                    throw new Exception("Param\ufffdtre urlSession manquant");
                if (mapParams.get("urlChargement") == null)
                    throw new Exception("Param\ufffdtre urlChargement manquant");
                if (mapParams.get("urlFin") == null)
                    throw new Exception("Param\ufffdtre urlFin manquant");
                if (mapParams.get("IDM") == null)
                    throw new Exception("Param\ufffdtre IDM manquant");
                if (mapParams.get("IDG") == null)
                    throw new Exception("Param\ufffdtre IDG manquant");
                if (mapParams.get("session") == null)
                    throw new Exception(
                            "Param\ufffdtre session manquant");
                // Each optional key is copied into params when present and removed when absent, so
                // no value from an earlier run is left in the shared store.
                if (mapParams.get("proxyAddr") != null) {
                    mapParams.put("proxyAddr", mapParams
                            .get("proxyAddr"));
                    addParams("proxyAddr", mapParams.get("proxyAddr"));
                } else
                    params.removeParams("proxyAddr");
                if (mapParams.get("proxyUser") != null) {
                    mapParams.put("proxyUser", mapParams
                            .get("proxyUser"));
                    addParams("proxyUser", mapParams.get("proxyUser"));
                } else
                    params.removeParams("proxyUser");
                if (mapParams.get("proxyPass") != null) {
                    mapParams.put("proxyPass", mapParams
                            .get("proxyPass"));
                    addParams("proxyPass", mapParams.get("proxyPass"));
                } else
                    params.removeParams("proxyPass");
                if (mapParams.get("proxyType") != null) {
                    mapParams.put("proxyType", mapParams
                            .get("proxyType"));
                    addParams("proxyType", mapParams.get("proxyType"));
                } else
                    params.removeParams("proxyType");
                if (mapParams.get("sizeMaxBeforeFTP") != null) {
                    mapParams.put("sizeMaxBeforeFTP", mapParams
                            .get("sizeMaxBeforeFTP"));
                    addParams("sizeMaxBeforeFTP", mapParams
                            .get("sizeMaxBeforeFTP"));
                } else
                    params.removeParams("sizeMaxBeforeFTP");
                if (mapParams.get("marcheAcheteur") != null) {
                    mapParams.put("marcheAcheteur", mapParams
                            .get("marcheAcheteur"));
                    addParams("marcheAcheteur", mapParams.get("marcheAcheteur"));
                } else
                    params.removeParams("marcheAcheteur");

                if (mapParams.get("marcheRemiseLimite") != null) {
                    mapParams.put("marcheRemiseLimite", mapParams
                            .get("marcheRemiseLimite"));
                    addParams("marcheRemiseLimite", mapParams
                            .get("marcheRemiseLimite"));
                } else
                    params.removeParams("marcheRemiseLimite");

                if (mapParams.get("marcheRef") != null) {
                    mapParams.put("marcheRef", mapParams
                            .get("marcheRef"));
                    addParams("marcheRef", mapParams.get("marcheRef"));
                } else
                    params.removeParams("marcheRef");

                if (mapParams.get("marcheObjet") != null) {
                    mapParams.put("marcheObjet", mapParams
                            .get("marcheObjet"));
                    addParams("marcheObjet", mapParams.get("marcheObjet"));
                } else
                    params.removeParams("marcheObjet");

                if (mapParams.get("sequestre_dce") != null) {
                    mapParams.put("sequestre_dce", mapParams
                            .get("sequestre_dce"));
                    addParams("sequestre_dce", mapParams.get("sequestre_dce"));
                } else
                    params.removeParams("sequestre_dce");
                // nb_dce is added even when it is null; its presence is checked after the
                // sequestre handling.
                mapParams.put("nb_dce", mapParams.get("nb_dce"));
                addParams("nb_dce", mapParams.get("nb_dce"));
            } else {
                params.removeParams("nb_dce");
            }

            // sequestre_dce ends up as a File only if that path exists and is a directory. A null
            // path makes the File constructor throw NullPointerException, which removes the key
            // the same way.
            String sequestreDce = (String) mapParams.get("sequestre_dce");
            try {
                File seqDce = new File(sequestreDce);
                if (seqDce.exists() && seqDce.isDirectory())
                    params.addParams("sequestre_dce", seqDce);
                else
                    params.removeParams("sequestre_dce");
            } catch (NullPointerException e) {
                params.removeParams("sequestre_dce");
            }
            // Reached with nb_dce absent either when it was missing from the arguments or when the
            // error branch above removed it.
            if (null == getParams("nb_dce"))
                throw new Exception("Param\ufffdtre nb_dce manquant");

            // A non-numeric value such as "abc" throws NumberFormatException, which the outer
            // catch records.
            int nbDCE = Integer.parseInt((String) mapParams.get("nb_dce"));

            // The string value stored earlier is replaced by its parsed integer.
            params.addParams("nb_dce", nbDCE);

            // The pattern "0" formats the index with no decimals, so i = 2 yields the keys Nom_2
            // and Type_2.
            DecimalFormat df = new DecimalFormat("0");
            ArrayList<Dce> vect = new ArrayList<Dce>();
            Dce pli;

            // With nb_dce "3", indexes 0, 1 and 2 are checked, and three Dce objects are built in
            // that order.
            for (int i = 0; i < nbDCE; i++) {
                if (getParameter("Nom_" + df.format(i)) == null
                        || mapParams.get("Type_" + df.format(i)) == null)
                    throw new Exception("Param\ufffdtre Nom_" + df.format(i)
                            + " ou Type_" + df.format(i) + " manquant");

                // Every Dce shares the same IDM, which is checked as required above.
                pli = new Dce((String) mapParams.get("IDM"));
                pli.setLibelle((String) mapParams.get("nom_" + df.format(i)));
                pli.setTypeDoc((String) mapParams.get("Type_" + df.format(i)));
                vect.add(pli);
            }

            // The list is stored under "dces"; with nb_dce "0" it is stored empty.
            params.addParams(new AppletParams("dces", vect));

        } catch (Exception e) {
            println("initialisation de l'applet a \ufffdchou\ufffd. veillez contacter l'administrateur\n");
            Divers.printStackTrace(e);
            erreurs
                    .add(new Erreur(e,
                            "L'application a rencontr\ufffde un probl\ufffdme et ne peut continuer sont \ufffdx\ufffdcution :<br />&nbsp;&nbsp;"
                                    + e.getMessage()
                                    + "<br />Veuillez contacter un administrateur."));
            // The flag tells the rest of the application that initialization failed, and erreurs
            // holds the reasons.
            estEnErreur = true;
        }
    }
}
