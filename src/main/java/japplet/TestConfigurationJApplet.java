/*
 * Setup for the configuration test applet. Its init does not call the inherited init; instead it
 * sets the look and feel, debug mode, the shared parameter singleton, the file encoding and the
 * BouncyCastle security provider. It then opens the log file and checks four required page
 * parameters. start builds the V9 menu panel and places TestJPanel in it. Failures in init are
 * only printed, never recorded, so start shows TestJPanel whatever init found.
 */
package japplet;

import mellemex.Constantes;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.LogFile;

import java.awt.Color;
import java.security.Security;

import javax.swing.UIManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import ui.TestJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.MenuAppletAWSJPanelV9;

public class TestConfigurationJApplet extends AppletAWS
{

    public void init()
    {
        try
        {
            // A failure to load this look and feel is only printed, and Swing keeps its current
            // one.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e)
        {
            Divers.printStackTrace(e);
        }
        setBackground(Color.white);
        // debug is true only when the config value of mode is exactly "debug"; any other value
        // turns it off.
        if (getConfig("mode").equals("debug"))
            debug = true;
        else
            debug = false;
        frame = this;

        params = GestionAppletParams.getInstance();// Stocke les paramètres passés à l'applet
        params.addParams("applet", getLang("applet.test.config.name"));

        // Encodage
        System.setProperty("file.encoding", "ISO8859-1");
        // Security.addProvider makes no change when a provider with the same name is already
        // installed, so running init again adds it only once.
        Security.addProvider(new BouncyCastleProvider());

        // Ouverture du fichier de log
        try
        {
            log_console = new LogFile(Constantes.logfile);

            infosExecution();

            // Récupération des valeurs des champs cachés
            if (getParameter("urlAffichage") == null) throw new Exception("Paramétre urlAffichage manquant");
            if (getParameter("urlDownload") == null) throw new Exception("Paramétre urlDownload manquant");
            if (getParameter("md5Download") == null) throw new Exception("Paramétre md5Download manquant");
            if (getParameter("urlUpload") == null) throw new Exception("Paramétre urlUpload manquant");
        }
        catch (Exception e)
        {

            println("initialisation de l'applet à échoué, il manque des paramétres. veillez contacter l'administrateur\n");
            Divers.printStackTrace(e);
            println("Paramètre passé à l'applet : \n" + params);

        }
    }

    /**
     * Cette méthode est appelée par le navigateur pour lancer l'applet.
     */

    public void start()
    {
        // Panel principal
        mainpanel = new MenuAppletAWSJPanelV9(this);
        add(mainpanel);
        hideCommande();
        changeEtape("Test de configuration");
        changeAide("");
        // Contenu panel 1
        mainpanel.changePanel(new TestJPanel(this));
        mainpanel.setVisible(true);

    }
}
