/*
 * Prepares the temporary deposit directory. Each envelope is copied into it, one after another.
 * The XML index and the HTML signature report are then built, and the index is checked in memory
 * and again after the saved file is reparsed. Both files are then signed with AppletAWS.certif
 * while the shared Constantes.SEM permit is held. The acquis flag lets the finally block return
 * the permit if an exception occurs between acquire and release. On success the XML text and the
 * report text are published as index.xml and rapport_signature.html. On failure both parameters
 * are removed.
 */
package fonction.cryptage;

import mellemex.Constantes;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Divers;
import mellemex.outil.signature.pkcs7.SignFile_SignThread;
import mellemex.outil.xmlparser.Index_XMLParser;
import mellemex.thread.ExecThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ui.composent.appletaws.AppletAWS;

public class CopieTemp extends ExecThread{
    private File depotTmpDir;

    public CopieTemp(ExecThreadListener event, AppletAWS_Listener appletListener) throws Exception{
        super(event, appletListener);
    }

    /**
     * Copie les enveloppes dans un dossier temporaire, puis constitue et signe l'index du pli et le rapport de signature.
     */
    public void run(){
        boolean acquis = false;
        try {
            depotTmpDir = (File)fireGetParam("depot_temp");
            AppletAWS.println("\nCopie du pli vers le dossier temporaire : "+depotTmpDir, true);
            // Unchecked cast: the enveloppes parameter must hold Enveloppe items, or the loop
            // fails with ClassCastException.
            ArrayList<Enveloppe> listeEnv = (ArrayList<Enveloppe>)fireGetParam("enveloppes");
            // Pour chaque enveloppe, copie les document vers le repertoire temporaire du pli
            for (Enveloppe env : listeEnv) {
                Thread t;
                t = Divers.copyEnveloppe(threadListener, appletListener, env, depotTmpDir);
                // Each copy thread is polled until it ends before the next one starts, so
                // envelopes are copied strictly in sequence.
                t.start();
                while(t.isAlive()) Thread.sleep(1);
            }
            // Constitue l'index du pli
            Index_XMLParser parser = Index_XMLParser.getInstance(appletListener);
            parser.create();
            parser.writeContent(listeEnv, depotTmpDir);
            AppletAWS.println("Contenu xml : \n"+parser.getXmlString()+"\n");
            AppletAWS.println("Contenu rapport : \n"+parser.getRapportSignaturesHasHtml());
            // A false result aborts the step before anything is written to disk.
            if (!parser.isXmlCorrect(null)) throw new Exception("L'index du pli est incorrect (création du code XML), merci de contacter le support AWS.");
            // Enregistrement du fichier XML et du fichier html
            File xmlFile = new File(depotTmpDir.getPath()+System.getProperty("file.separator")+AppletAWS.getConfig("fichier.pli.index"));
            // The report name is built from the fichier.pli.rapportSign config entry with "-" and
            // a dd-MM-yyyy-HH-mm-ss timestamp, so runs in different seconds write differently
            // named reports.
            File htmlFile = new File(depotTmpDir.getPath()+System.getProperty("file.separator")+Divers.replaceInConfigOrLangVar("config", "fichier.pli.rapportSign", "-"+new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss").format(new Date())));
            parser.saveXml(xmlFile);
            parser.saveHtml(htmlFile);
            // Test l'index une fois enregistré.
            Index_XMLParser parserTest  = Index_XMLParser.getInstance(appletListener);
            // Reparsing the saved file catches content that was correct in memory but was not
            // written correctly.
            parserTest.parse(xmlFile);
            if (!parserTest.isXmlCorrect(null)) throw new Exception("L'index du pli est incorrect (enregistrement du code XML dans le fichier index.xml), merci de contacter le support AWS.");
            // Signe l'index
            Constantes.SEM.acquire();
            // Set right after acquire, so the finally block releases the permit if signing throws.
            acquis = true;
            AppletAWS.println("Signature de l'index du pli.");
            System.err.println(AppletAWS.certif);
            Thread t = new SignFile_SignThread(threadListener, appletListener, null, xmlFile, AppletAWS.certif, false);
            // The index is fully signed before the report is started, and both signings happen
            // while the permit is held.
            t.start();
            while(t.isAlive()) Thread.sleep(10);
            // Signe le rapport de signature
            AppletAWS.println("Signature du rapport de signature.");
            t = new SignFile_SignThread(threadListener, appletListener, null, htmlFile, AppletAWS.certif, false);
            t.start();
            while(t.isAlive()) Thread.sleep(10);
            Constantes.SEM.release();
            // Cleared after the explicit release so the finally block does not release a second
            // time.
            acquis = false;
            // Publishes the in-memory strings, not the file paths.
            fireAddParam("index.xml", parser.getXmlString());
            fireAddParam("rapport_signature.html", parser.getRapportSignaturesHasHtml());
        } catch (Exception e) {
            if(fireParamExist("index.xml")) fireRemoveParam("index.xml");
            if(fireParamExist("rapport_signature.html")) fireRemoveParam("rapport_signature.html");
            fireErreur(new Erreur(e, "Erreur à la constitution du dossier temporaire."));
        } finally{
            if (acquis) Constantes.SEM.release();
        }
    }

}
