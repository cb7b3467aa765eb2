package japplet;

import mellemex.Constantes;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.outil.AppletParams;
import mellemex.outil.Divers;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.helios.VerifDocumentXmlJPanel;

/**
 * Classe principale de l'application <b><i>ExportHelios</i></b>.
 * Applet contenant tout les panels nécessaires à la gestion de la transmission d'un ou plusieurs fichiers Helios.
 */
public class ExportHeliosJApplet extends AppletAWS {

    /**
     * Pairs of sub-folder entries read from the sequestre folder; they are consumed two at a time
     * when the warning is built.
     */
    private ArrayList<String> _subFoldersName;

    /**
     * Vérifie le fonctionnement de l'application. <br />
     * Enregistre dans les paramètres (la HashMap) les informations nécessaires pour l'export Helios.
     */
    @Override
    public void init() {
        super.init();

        // Use the JDK's internal Xerces DocumentBuilderFactory
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");

        this._subFoldersName = new ArrayList<String>();
        // Depuis Java 9 le chargeur de classes de l'application n'est plus un URLClassLoader : rien à lister.
        if (this.getClass().getClassLoader() instanceof URLClassLoader) {
            URLClassLoader urlClassLoader = (URLClassLoader) this.getClass().getClassLoader();
            AppletAWS.println("\nURL : ");
            for(URL url : urlClassLoader.getURLs()) {
                AppletAWS.println("\t- Path : " + url.getPath() + " | File : " + url.getFile());
            }
        }

        try {
            this.params.addParams("applet", getLang("applet.acheteur.helios.name"));
            this.params.addParams("testConfig", true);

            AppletAWS.println((String) this.getParams("applet") + "\n");

            addParams("Sequestre", "C:\\Sequestres\\Helios");
            addParams("Id_Client", "1");
            addParams("Id_Etablissement", "29");
            addParams("SIRET", "12345");
            addParams("urlTransfert", "https://transfer-host.example/helios/helios/uploadfiles");
            addParams("urlFin", "https://transfer-host.example/helios/helios/confirm/type/success/msg/envois");

            File sequestre = new File("C:\\Sequestres\\Helios");
            Enveloppe env = new Enveloppe(sequestre.getName(), "helios", Constantes.SIGN_FACULTATIF, Constantes.NO_CRYPT);

            try {
                ArrayList<String> subFoldersName = env.setDossierHelios(sequestre.getAbsoluteFile());
                this._subFoldersName = new ArrayList<String>();

                if(!subFoldersName.isEmpty()) {
                    for (String subFolder : subFoldersName) {
                        this._subFoldersName.add(subFolder);
                    }
                }
            } catch(Erreur er) {
                // A failure to read the folder is recorded and estEnErreur is set, so start()
                // shows the error report.
                er.printStackTrace();
                this.erreurs.add(er);
                this.estEnErreur = true;
            }

            ArrayList<Enveloppe> lesEnv = new ArrayList<Enveloppe>();
            lesEnv.add(env);

            if(!this._subFoldersName.isEmpty()) {
                String subFolderWrngMsg = "";
                // Entries are read in pairs: the i++ below plus the loop step advance by two. For
                // example, four entries a, b, c, d produce two warning lines, "a¤b" and "c¤d".
                for(int i=0; i<this._subFoldersName.size(); i++) {
                    // Both names of a pair are joined with "¤" and passed as one value to the
                    // helios.warning.subDirs message.
                    String subFolders= this._subFoldersName.get(i) + "¤" + this._subFoldersName.get(i + 1);
                    i++;

                    // A newline is added only between lines, so the message does not start with a
                    // blank line.
                    if(!subFolderWrngMsg.isEmpty()) {
                        subFolderWrngMsg += "\n";
                    }

                    subFolderWrngMsg += "- " + Divers.replaceInConfigOrLangVar("lang", "helios.warning.subDirs", subFolders);
                }
                subFolderWrngMsg += "\n" + AppletAWS.getLang("helios.warning.subDirs.pasUtilises");

                JOptionPane.showMessageDialog(this, subFolderWrngMsg, "Attention !", JOptionPane.WARNING_MESSAGE);
            }

            this.params.addParams(new AppletParams("enveloppes", lesEnv));
        } catch(Exception e) {
            AppletAWS.println("L'initialisation de l'applet a échoué. Veuillez contacter l'administrateur.\n");
            this.erreurs.add(new Erreur(e, "L'application a rencontré un problème et ne peut continuer son exécution :<br />&nbsp;&nbsp;" + e.getMessage() + "<br />Veuillez contacter un administrateur."));
            // start() checks this flag and shows RapportErreurJPanel instead of the normal first
            // panel.
            this.estEnErreur = true;
        }
    }

    /**
     * Démarre l'application selon l'état (erreur ou non). <br />
     * En absence d'erreur, le panel initial est ouvert, <i>VerifDocumentXmlJPanel</i>. <br />
     * S'il y a une erreur, éventuellement récupérée durant <i>init()</i>, le panel a afficher est <i>RapportErreurJPanel</i>.
     */
    @Override
    public void start() {
        super.start();

        // Unboxing requires AffConsole to hold a Boolean; a missing value throws
        // NullPointerException here.
        if(!(Boolean) this.params.getParamValue("AffConsole")) {
            AppletAWS.hideConsole();
        }

        // No errors (yet!)
        if(!this.estEnErreur) {
            this.mainpanel.changePanel(new VerifDocumentXmlJPanel(this));

        // Errors
        } else {
            // On the error path, the step and help texts are set before the report panel replaces
            // the main panel.
            AppletAWS.changeEtape(AppletAWS.getLang("fileselectorjpanel.etape"));
            AppletAWS.changeAide(AppletAWS.getLang("fileselectorjpanel.aide.frame"));

            RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this, this.erreurs);
            this.mainpanel.changePanel(erreurpanel);
        }

        this.setVisible(true);
    }

    /**
     * Left empty, so the parent's stop() is never run.
     */
    @Override
    public void stop() {}

    @Override
    public void destroy() {
        super.destroy();
    }
}
