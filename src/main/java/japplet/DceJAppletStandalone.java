/*
 * The DCE loading tool run as a desktop window. The constructor runs initializationApplication,
 * which loads the configuration and launch arguments, records the environment (browser, execution
 * mode, server) and builds the DCE list in params. It then runs startApplication, which shows a
 * waiting panel during the configuration test and then the DCE selector or the error report.
 * Errors at either stage go through addErreur, and startApplication reads estEnErreur to pick the
 * final panel.
 */
package japplet;

import mellemex.Constantes;
import mellemex.Dce;
import mellemex.Erreur;
import mellemex.outil.AppletParams;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.LogFile;

import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.InitialisationJPanel;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.composent.swingworker.AppletAWSSwingWorker;
import ui.dce.SelectorDceJPanel;

// application (version stand-alone)
public class DceJAppletStandalone extends AppletAWS {

    private static final long serialVersionUID = -7986199480417406497L;

    private static URL _codeBase = null;

    private static final String NAME = AppletAWS.getLang("applet.acheteur.dce.load.name");

    /**
     * The window title and icon are set only after the constructor has built and shown the frame.
     */
    public static void main(String[] args) throws Exception, Erreur {
        System.err.println("DCE RUN");
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        ImageIcon icon = new ImageIcon(renderer.getToolkit().createImage(SignatureStandalone.class.getResource("/data/image/AWS.jpg")));
        new ImageIcon("src/data/image/logoAWS.gif");

        DceJAppletStandalone frame = new DceJAppletStandalone(args);

        frame.setIconImage(icon.getImage());
        frame.setTitle(getConfig("nom") + " " + getConfig("aws.application.version.actuelle"));

    }

    public DceJAppletStandalone(String[] args) throws Exception, Erreur {

        initializationApplication(args);
        startApplication(args);
    }

    public void startApplication(String[] args) {

        super.startApplication();

        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    break;
                }
            }
        } catch (Exception ex) {
        }

        getContentPane().add(mainpanel);

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // The frame is made visible before the configuration test so that the waiting panel below
        // can be seen while it runs.
        this.setVisible(true);

        try {
            // The InitialisationJPanel stays shown while _testConfig runs, until the final panel
            // replaces it.
            JPanel init = new InitialisationJPanel();
            mainpanel.changePanel(init);

            this._testConfig();
            // The testConfig flag is set in mapParams only when _testConfig returns without
            // throwing.
            mapParams.put("testConfig", true);

            // Initialisation première de l'objet params
            params = GestionAppletParams.getInstance();

            // On affiche la commande
            showCommande();

        } catch (Erreur er) {
            // An Erreur is recorded as is, while any other exception is wrapped with its message
            // as HTML.
            println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur err.\n");
            addErreur(er);
        } catch (Exception e) {
            println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur exc.\n");
            addErreur(new Erreur(e, "L'application a rencontré un problème :<br />&nbsp;&nbsp;" + e.getMessage()));
        }

        swingWorker = new AppletAWSSwingWorker(this);
        hideAide();

        // This branch depends on estEnErreur reflecting errors from both initialization and the
        // configuration test above.
        if (!estEnErreur) {
            // IDE is set to an empty value before the selector opens in mode 2; checkSuppression
            // runs only on this success path.
            addParams("IDE", "");
            mainpanel.changePanel(new SelectorDceJPanel(this, 2));
            checkSuppression(args);

        } else {
            changeEtape(AppletAWS.getLang("dceselectorjpanel.etape"));
            changeAide(getLang("dceselectorjpanel.aide.frame"));
            RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this, erreurs);
            mainpanel.changePanel(erreurpanel);
        }

        this.setVisible(true);

    }

    protected void initializationApplication(String[] args) throws Exception, Erreur {

        params = GestionAppletParams.getInstance();

        // The superclass initialisation and proxy settings run before the tool's own configuration
        // is loaded with updateParameters.
        super.initialisation(args);
        super.proxyFromSettings();
        println("Chargement du fichier de configuration pour le dce ....");
        updateParameters(NAME, args);

        try {
            // The static frame reference points to this window.
            frame = this;

            log_console = new LogFile(Constantes.logfile); // Construction du log fichier

            // When no browser is given, "default" is stored, so browser is not null afterwards.
            if (mapParams.get("navigateur") == null)
                addParams("navigateur", "default");
            browser = (String) params.getParamValue("navigateur");

            // jwsRunning is true only for execution "getdown". A missing value becomes the text
            // "null" and gives false.
            jwsRunning = String.valueOf(params.getParamValue("execution")).equals("getdown");
            println("JWSRUNNIGN CHECK = " + this.jwsRunning);
            server = String.valueOf(params.getParamValue("Serveur"));

            println("\nBrowser : " + browser);
            println("Running as : " + String.valueOf(params.getParamValue("execution")));
            println("Started from : " + _codeBase);
            println("Server : " + server + "\n");

            // Each initialization stores a new, empty event list.
            params.addParams("listEvents", new ArrayList<>());
            addParams("applet", NAME);
            addParams("testConfig", false);

            if (!estEnErreur) {

                // When sequestre_dce is absent, new File(null) throws NullPointerException, which
                // is caught and removes the entry.
                String sequestreDce = (String) mapParams.get("sequestre_dce");

                File seqDce;
                try {
                    seqDce = new File(sequestreDce);
                    if (seqDce.exists() && seqDce.isDirectory())
                        addParams("sequestre_dce", seqDce);
                    else
                        removeParams("sequestre_dce");
                } catch (NullPointerException e) {
                    removeParams("sequestre_dce");
                }

                // A missing or non-numeric nb_dce makes parseInt throw NumberFormatException. The
                // catch below records this as an error and no DCE list is stored.
                int nbDCE = Integer.parseInt((String) mapParams.get("nb_dce"));
                addParams("nb_dce", nbDCE);
                DecimalFormat df = new DecimalFormat("0");
                ArrayList<Dce> vect = new ArrayList<Dce>();
                // The keys read are nom_i and Type_i, with i printed as a plain integer (for
                // example nom_0, Type_0). No presence check is made here, so an absent key leaves
                // a null label or type on that Dce.
                for (int i = 0; i < nbDCE; i++) {
                    Dce pli = new Dce((String) mapParams.get("IDM"));
                    pli.setLibelle((String) mapParams.get("nom_" + df.format(i)));
                    pli.setTypeDoc((String) mapParams.get("Type_" + df.format(i)));
                    vect.add(pli);
                }
                params.addParams(new AppletParams("dces", vect));
            }
        } catch (Exception e) {
            AppletAWS.println("initialisation de l'applet a échoué. veillez contacter l'administrateur\n");
            Divers.printStackTrace(e);

            addErreur(new Erreur(e,
                "L'application a rencontré un problème et ne peut continuer son exécution :<br />&nbsp;&nbsp;" + e.getMessage()
                    + "<br />Veuillez contacter un administrateur."));
        }

    }

}
