/*
 * Creates a Pli folder under depot_temp and publishes it as pli_tmp. It then fills the folder
 * using concurrent copy threads for the index, the index .p7s signature, the log file, and the
 * signature report with its signature. The report files are found by scanning depot_temp for names
 * that contain the fichier.pli.rapportSign.name config value and end in .html or .p7s. run returns
 * only after joining all five copy threads. Any exception removes pli_tmp and reports an Erreur.
 */
package fonction.cryptage;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Divers;
import mellemex.thread.ExecThread;

import java.io.File;

import ui.composent.appletaws.AppletAWS;

public class CreateFinalPliDir extends ExecThread{
    private File pliTmpDir;

    public CreateFinalPliDir(ExecThreadListener event, AppletAWS_Listener appletListener) throws Exception{
        super(event, appletListener);
    }

    /**
     * Crée le dossier du pli final et y copie l'index, sa signature, le fichier de log et le rapport de signature.
     */
    public void run(){
        try {
            File depotTmpDir = (File)fireGetParam("depot_temp");
            pliTmpDir = new File(depotTmpDir.getAbsolutePath()+System.getProperty("file.separator")+"Pli");
            // An existing Pli folder is reused.
            pliTmpDir.mkdirs();
            pliTmpDir.setWritable(true);
            AppletAWS.println("\nCréation du pli final : "+pliTmpDir.getAbsolutePath(), true);
            // Published before any copying starts, and removed again in the catch if a later step
            // throws.
            fireAddParam("pli_tmp", pliTmpDir);
            // Recopie dans le dossier final
            Thread copie = Divers.copyFile(new File(depotTmpDir.getAbsolutePath()+System.getProperty("file.separator")+AppletAWS.getConfig("fichier.pli.index")), new File(pliTmpDir.getAbsolutePath()+System.getProperty("file.separator")+AppletAWS.getConfig("fichier.pli.index")));
            copie.start();
            Thread copie1 = Divers.copyFile(new File(depotTmpDir.getAbsolutePath()+System.getProperty("file.separator")+AppletAWS.getConfig("fichier.pli.index")+".p7s"), new File(pliTmpDir.getAbsolutePath()+System.getProperty("file.separator")+AppletAWS.getConfig("fichier.pli.index")+".p7s"));
            copie1.start();
            // The destination is the folder itself, whereas the index copies name the target file.
            Thread copyThread = Divers.copyFile(AppletAWS.getLogFile(), new File(pliTmpDir.getAbsolutePath()+System.getProperty("file.separator")));
            copyThread.start();
            File rapportSignFrom = null;
            File rapportSignSignFrom = null;
            // Recherche et copie le rapport de signature et sa signature
            for(File file : depotTmpDir.listFiles()){
                if(file.getName().contains(AppletAWS.getConfig("fichier.pli.rapportSign.name"))){
                    if(file.getName().endsWith(".html")){
                        rapportSignFrom = new File(depotTmpDir.getAbsolutePath()+System.getProperty("file.separator")+file.getName());
                    }
                    if(file.getName().endsWith(".p7s")){
                        rapportSignSignFrom = new File(depotTmpDir.getAbsolutePath()+System.getProperty("file.separator")+file.getName());
                    }
                    // Stops at the first .html and .p7s found, so with several reports present the
                    // choice depends on listing order.
                    if(rapportSignFrom != null && rapportSignSignFrom != null) break;
                }
            }
            Thread copie2 = Divers.copyFile(rapportSignFrom, new File(pliTmpDir.getAbsolutePath()));
            copie2.start();
            Thread copie3 = Divers.copyFile(rapportSignSignFrom, new File(pliTmpDir.getAbsolutePath()));
            copie3.start();
            // Joins every copy so the folder is complete when run returns.
            copie.join();
            copie1.join();
            copyThread.join();
            copie2.join();
            copie3.join();
        } catch (Exception e) {
            if(fireParamExist("pli_tmp")) fireRemoveParam("pli_tmp");
            fireErreur(new Erreur(e, "Erreur lors de la constituion du pli."));
        }
    }
}
