/*
 * Writes the pli configuration XML from the enveloppes parameter using the shared
 * CryptageJPanel.parser. It saves the XML to the fichier.pli.config file in depot_temp, then
 * checks that file by parsing it with the parser from Config_XMLParser.getInstance. The XML text
 * is published as Config only when that check passes. On any exception Config is removed and an
 * Erreur is reported.
 */
package fonction.cryptage;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.xmlparser.Config_XMLParser;
import mellemex.thread.ExecThread;

import java.io.File;
import java.util.ArrayList;

import ui.composent.appletaws.AppletAWS;
import ui.entreprise.CryptageJPanel;

public class GenerateConfigXML extends ExecThread{

    public GenerateConfigXML(ExecThreadListener event, AppletAWS_Listener appletListener) throws Exception{
        super(event, appletListener);
    }

    /**
     * Génère le fichier de configuration du pli et vérifie son contenu une fois enregistré.
     */
    public void run(){
        try {
            AppletAWS.println("Création du fichier de config.", true);
            File depotTmpDir = (File)fireGetParam("depot_temp");
            // Raw ArrayList cast, so the element type is not checked here.
            CryptageJPanel.parser.writeConfig((ArrayList)fireGetParam("enveloppes"));
            File configFile = new File(depotTmpDir.getPath()+System.getProperty("file.separator")+AppletAWS.getConfig("fichier.pli.config"));
            CryptageJPanel.parser.saveXml(configFile);
            // Test le contenu xml une fois ecrit
            Config_XMLParser parserTest  = Config_XMLParser.getInstance(appletListener);
            parserTest.parse(configFile);
            // The check runs on the reloaded file, so content lost while saving fails here rather
            // than in a later step.
            if(!parserTest.isXmlCorrect()) throw new Exception("Le fichier de configuration du pli est incorrect (enregistrement du code XML dans un fichier), merci de contacter le support AWS.");
            AppletAWS.println("Config : \n"+CryptageJPanel.parser.getXmlString());
            fireAddParam("Config", CryptageJPanel.parser.getXmlString());
        } catch (Exception e) {
            if(fireParamExist("Config")) fireRemoveParam("Config");
            fireErreur(new Erreur(e, "Erreur à la création du fichier de configuration du pli."));
        }
    }

}
