/*
 * Reads a parameter file and picks which standalone application to launch from keywords on its
 * comment lines. The caller passes the program arguments, and the result is one of the lowercase
 * application names, or an empty string.
 */
package mellemex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StandaloneUtils {


    // Lire le fichier de parametres passe en argument et determiner l'application standalone a lancer
    public static String loadFileParameters(String[] args) throws IOException {
        String sCurrentLine;
        String runApplication = ""; // Application standalone a lancer
        // args[0] is read without a length check, so an empty array throws. A missing file skips
        // reading and returns "".
        if(Files.exists(Paths.get(args[0]))) {
            try (BufferedReader br = new BufferedReader(new FileReader(args[0]))) {
                while ((sCurrentLine = br.readLine()) != null) {
                    // Only lines starting with "#" are inspected, and each one is echoed to
                    // stderr. Later matches overwrite earlier ones, across lines and within a
                    // line. For example, "# DEPOT DCE" yields "dce", because the DCE test runs
                    // last.
                    if (sCurrentLine.startsWith("#") && !(sCurrentLine.equals(""))) {
                        System.err.println(sCurrentLine);
                        if (sCurrentLine.contains("DEPOT")) {
                            runApplication = "depot";
                        }

                        if (sCurrentLine.contains("SIGNATURE")) {
                            runApplication = "signature";
                        }

                        if (sCurrentLine.contains("PARAPHEUR")) {
                            runApplication = "parapheur";
                        }

                        if (sCurrentLine.contains("ARCHIVAGE")) {
                            runApplication = "archivage";
                        }

                        if (sCurrentLine.contains("IMPORT")) {
                            runApplication = "import";
                        }

                        if (sCurrentLine.contains("OUVERTURE")) {
                            runApplication = "ouverture";
                        }

                        if (sCurrentLine.contains("DCE")) {
                            runApplication = "dce";
                        }
                    }
                }
            }
        }
        // Holds the last keyword matched, or "" if no comment line contained one.
        return runApplication;
    }
}
