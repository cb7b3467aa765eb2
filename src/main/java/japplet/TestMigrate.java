/*
 * Command-line check that loads the SecureBlackbox PDF and PAdES components and their native
 * library, then prints execution information. _initSecureBlackbox sets the licence key from config
 * and initialises the three modules. It then picks a library name by operating system, copies that
 * resource from the classpath into a temporary file and passes the file's path to JNI.initialize.
 * main runs the setup and infosExecution on two separate instances, so nothing set on the first is
 * seen by the second.
 */
package japplet;

import SecureBlackbox.Base.JNI;
import SecureBlackbox.Base.SBUtils;
import SecureBlackbox.PDF.SBPDF;
import SecureBlackbox.PDF.SBPDFSecurity;
import SecureBlackbox.PKIPDF.SBPAdES;

import mellemex.outil.Divers;

import data.ResourceGetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import ui.composent.appletaws.AppletAWS;

public class TestMigrate extends AppletAWS {

    int nbrFichiers;
    ArrayList<File> fichiers;

    String sig;

    private static URL _codeBase;

    private static final long serialVersionUID = -7647388681116164935L;

    public static void main(String args[]) throws Exception
    {
        println("\n--------------- INITIALISATION SECUREBLACKBOX ---------------\n");
        (new TestMigrate())._initSecureBlackbox();
        println("\n--------------- FIN INITIALISATION SECUREBLACKBOX ---------------\n");
        (new TestMigrate()).infosExecution();
    }

    /**
     * Initialisation des Composants SecureBlackbox
     */
    protected void _initSecureBlackbox() throws Exception
    {
        SBUtils.setLicenseKey(getConfig("lib.securebbox.win.licenseKey"));

        SBPDF.initialize();
        SBPAdES.initialize();
        SBPDFSecurity.initialize();

        // Déploiement de la DLL
        String dllName = "";
        // Windows
        if (System.getProperty("os.name").startsWith("Windows"))
        {
            dllName = getConfig("lib.securebbox.win.dll." + Divers.getJVMBitness() + ".name");
        }
        // Mac OS
        else if (System.getProperty("os.name").startsWith("Mac OS"))
        {
            dllName = getConfig("lib.securebbox.macos.so.name");
        }

        // Si une dllName est précisée
        if (!dllName.isEmpty())
        {
            // Génération d'un fichier temporaire héritant du nom de la DLL
            File dllFile = null;

            // On récupère l'URL de la DLL
            URL urlDLL = null;

            // Découpage du nom de la DLL pour récupérer le nom principal et l'extension
            String dllNameParts [] = dllName.split("\\.");

            // Génération du fichier temporaire DLL
            dllFile = File.createTempFile(dllNameParts[0], "." + dllNameParts[1]);
            AppletAWS.println("Installation de la DLL dans le fichier \"" +  dllFile.getAbsolutePath() + "\"");

            // Récupération de la DLL
            urlDLL = ResourceGetter.class.getResource(dllName);

            // Enregistrement de la DLL dans le fichier temporaire
            InputStream is      = null;
            FileOutputStream fos = null;
            try
            {
                is = urlDLL.openStream();
                fos = new FileOutputStream(dllFile.getAbsolutePath());
                byte[] buffer = new byte[1024];

                // Copies in 1024-byte chunks until read returns -1. Each write takes only count
                // bytes, so a short final read adds no stale buffer data.
                int count = is.read(buffer);
                while (count != -1)
                {
                    fos.write(buffer, 0, count);
                    count = is.read(buffer);
                }
            }
            catch (IOException e)
            {
                // On propage l'exception
                throw e;
            }
            finally
            {
                // The nested finally closes the input stream even if flushing or closing the
                // output stream throws.
                try
                {
                    if (fos != null)
                    {
                        fos.flush();
                        fos.close();
                    }
                }
                finally
                {
                    if (is != null) is.close();
                }
            }

            // The native library is loaded from the temporary file's absolute path; if that file
            // does not exist, the method fails with an exception instead.
            if (dllFile.exists())
            {
                AppletAWS.println("Installation réussie. Initialisation...");
                JNI.initialize(dllFile.getAbsolutePath());
                AppletAWS.println("Initialisation réussie.");
            }
            else
            {
                throw new Exception("Erreur lors de l'installation de la DLL requise pour la signature des fichiers.");
            }
        }
    }
}
