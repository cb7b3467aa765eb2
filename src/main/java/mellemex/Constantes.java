package mellemex;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

import ui.composent.appletaws.AppletAWS;

/**
 * Shared numeric codes and process-wide locks. The int and char codes are compile-time constants,
 * so callers inline them and using them does not load this class.
 */
public class Constantes
{
    /**
     * Type de certificat
     */
    public static final int CERT_SERVICE = 0;
    public static final int CERT_CAO = 1;

    /**
     * type de cryptage
     */
    public static final int NO_CRYPT = 0;
    public static final int CRYPT_SIMPLE = 1;
    public static final int CRYPT_SERVICE = 2;
    public static final int CRYPT_CAO = 3;

    /**
     * type de signature tu Paramètrage
     */
    public static final int SIGN_FACULTATIF = 1;
    public static final int SIGN_COMPLET = 2;
    public static final int SIGN_CONTRAINT = 3;

    /**
     * type d'enveloppe
     */
    public static final int ENV_CONTENT_CAND = 1;
    public static final int ENV_CONTENT_OFFRE = 2;
    public static final int ENV_CONTENT_CAND_OFFRE = 3;

    /**
     * Mode de dépôt (dématérialisé ou papier)
     */
    public static final char DEPOT_DEMAT = 'D';
    public static final char DEPOT_PAPIER = 'P';

    /**
     * État de la signature
     */
    public static final int NO_SIGN = 0;
    public static final int SIGN_VALID = 1;
    public static final int SIGN_INVALID = 2;
    /**
     * Each SIGN_INVALID_* code refines SIGN_INVALID. Keep every value distinct, since states are
     * told apart only by value.
     */
    public static final int SIGN_INVALID_UNKNOWNAC = 3;
    public static final int SIGN_INVALID_AUTOSIGNEDCERTIF = 4;
    public static final int SIGN_INVALID_CERTIFEXPRIRE = 5;
    public static final int SIGN_INVALID_CERTIFPRIS = 6;
    public static final int SIGN_INVALID_CERTIFINVALIDE = 7;
    public static final int SIGN_INVALID_CERTIFAWS = 8;
    public static final int SIGN_INVALID_ALTEREDDATA = 9;
    public static final int SIGN_UNKNOWN = 10;

    /**
     * type de transfert
     */
    public static final int TRANSFERT_UPLOAD = 0;
    public static final int TRANSFERT_DOWNLOAD = 1;
    public static final int TRANSFERT_UPLOAD_HELIOS = 2;

    /**
     * Etat du transfert
     */
    public static final int TRANSFERT_NOT = 0;
    public static final int TRANSFERT_OK = 1;
    public static final int TRANSFERT_MD5 = 2;
    public static final int TRANSFERT_ERREUR = 3;

    /**
     * Identifie les requetes HTTP
     */
    public static final int HTTP_JAVA = 1;
    public static final int HTTP_APACHE = 0;

    /**
     * Type de signature
     */
    public static final String SIGN_XMLSIG = "XMLSig";
    public static final String SIGN_PKCS7 = "PKCS7";
    public static final String SIGN_CAdES = "CAdES";
    public static final String SIGN_PAdES = "PAdES";
    public static final String SIGN_XAdES = "XAdES";

    /**
     * Verrous de synchronisation partagés
     */
    public static final ReentrantLock MUTEX = new ReentrantLock(true);
    /**
     * A one-permit semaphore acts as a mutex, but unlike MUTEX it can be released by a thread
     * other than the one that acquired it.
     */
    public static final Semaphore SEM = new Semaphore(1);

    /**
     * Fichier de log
     */
    public static final File logfile = getLogFile();

    /**
     * Erreur de formatage des fichiers
     */
    public static final int FILE_IS_OK = 0;
    public static final int FILE_IS_RACCOURCI = 1;
    public static final int FILE_HAS_TILD = 2;
    public static final int FILE_WITH_DOT = 3;
    public static final int FILE_THUMBSDB = 4;
    public static final int FILE_DSSTORE = 5;
    public static final int FILE_WINDOWSCARAC = 6;
    public static final int FILE_HAS_TILD2 = 7;

    /**
     * Chiffrement en xml des fichiers au format XML
     *
     */
    public static final int FILE_NOT_ENCRYPTED = 0;
    public static final int FILE_ENCRYPTED = 1;

    /**
     * Vérification des signatures
     */
    public static final int VERIF_SIGN_ON = 1;
    public static final int VERIF_SIGN_OFF = 2;

    /**
     * Gestion du popup infoDepot
     */
    public static final int INFOSDEPOT_TIMEOUT = 5000;

    /**
     * Erreur de veille du fichier XML
     */
    public static final int XML_INVALID_PARSER = 11;

    /**
     * Fonction privée retournant le nom et le path du fichier de log
     * @return le fichier de log horodaté
     */
    private static File getLogFile()
    {
        String path = System.getProperty("java.io.tmpdir");
        // Guarantees a trailing separator so that the file name can be appended directly.
        if (!path.endsWith(System.getProperty("file.separator")))
            path += System.getProperty("file.separator");

        Properties systemSettings = System.getProperties();
        // Répertoire temporaire par défaut hors Windows
        String pathJavaConfig = path;

        if(System.getProperty("os.name").startsWith("Windows"))
        {
            // On Windows the log goes under the user's roaming profile instead of the temp
            // directory.
            pathJavaConfig = systemSettings.getProperty("user.home") + "/AppData/Roaming/AwsSoft/logs/";
        }

        // mkdirs also creates missing parents. Its result is not checked.
        if(!new File(pathJavaConfig).exists())
            new File(pathJavaConfig).mkdirs();

        // Name is <fichier.log.name>_<ddMMyyyyHHmmss>.log, giving 14 digits with one-second
        // resolution. Two starts within the same second get the same name.
        return new File(pathJavaConfig + AppletAWS.getConfig("fichier.log.name") + "_" +
        		new SimpleDateFormat("ddMMyyyyHHmmss").format(((GregorianCalendar)GregorianCalendar.getInstance()).getTime()) + ".log");
    }
}
