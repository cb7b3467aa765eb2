package mellemex.outil.signature.cades;

import SecureBlackbox.Base.TElFileStream;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TElX509CertificateValidator;
import SecureBlackbox.PKI.TElSignedCMSMessage;
import SecureBlackbox.PKI.TSBCAdESCertValidatorPreparedEvent;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.CertificateValidation;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.signature.SignatureAbstract;
import mellemex.outil.signature.pkcs7.PKCS7;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.freepascal.rtl.TObject;

import ui.composent.appletaws.AppletAWS;

/**
 * CAdES format, used through one shared instance. Both entry points run the real work on a thread
 * and block the caller until that thread ends.
 */
public class CAdES extends SignatureAbstract {

    /******** SINGLETON ********/
    // Holder-based lazy singleton
    private static class CAdESHolder {
        /**
         * The holder class is initialised on the first getInstance call, and class initialisation
         * guarantees a single instance even with concurrent callers.
         */
        private final static CAdES INSTANCE = new CAdES();
    }
    public static CAdES getInstance() {
        return CAdESHolder.INSTANCE;
    }
    private CAdES() {}



    /**************************************************************************
     **********************         Verif signature          ******************
     * ************************************************************************
     */
    /**
     * Verify the validaty of the signature on file
     * @param threadListener
     * @param appletListener
     * @param textListener
     * @param fichier : the file which we want to verify the signautres
     * @param sigFile : the file that contains the signature
     * @return a list with :
     * - get(0) : boolean : signature is valid or not
     * - get(1) : int : 1 - No more reason not to be valid (No CRL or OCSP Validation asked, may be valid)
     *                  2 - Invalide cause : signature has been found invalid because of a revoked certificate
     *                  3 - Undefined cause maybe invalid : Status of signature has not been found because of DATE issue on CRL or OCSP
     *                  4 - Undefined cause maybe invalid : CRL or OCSP not found on certificate, signature status found undefined
     * @throws Exception
     */
    @Override
    public ArrayList<Object> verifSign (ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, File fichier, File sigFile) throws Exception {
        try {
            // The thread is polled every 10 ms until it ends, so this call is synchronous for its
            // caller. Only thread creation and an interrupted sleep surface in the catch below.
            VerifSignFile_SignThread t = new VerifSignFile_SignThread(threadListener, appletListener, textListener, fichier, sigFile);
            t.start();
            while (t.isAlive()){
                Thread.sleep(10);
            }

            // Order is fixed: validity first, then status. SignFile_SignThread reads these by
            // type, not by index.
            ArrayList<Object> sigValues = new ArrayList<Object>();
            sigValues.add(t.getValidity());
            sigValues.add(t.getSignStatus());

            return sigValues;
        } catch (Exception e) {
            Divers.printStackTrace(e);
            throw e;
        }

    }



    /**************************************************************************
     **********************          Signatures            *******************
     * ************************************************************************
     */
    /**
     * Sign the file with provided certificate using CAdES format
     * @param threadListener
     * @param appletListener
     * @param textListener
     * @param certif : Certificate to use to sign the file
     * @param signFile : file to sign
     * @return the validity of the created signature, or throw an exception with error description
     * @throws Exception
     */
    @Override
    public boolean sign (ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, Certificats certif, File signFile) throws Exception {
        try {
            // Verification of the new signature is always requested here, so the returned value is
            // the verification result.
            SignFile_SignThread t = new SignFile_SignThread(threadListener, appletListener, textListener, signFile, certif, true);
            t.start();
            while (t.isAlive()){
                Thread.sleep(10);
            }

            // Stays false when the run failed before verification, because the field is never set
            // in that case.
            return t.getSignatureIsValid();
        } catch (Exception e) {
            Divers.printStackTrace(e);
            throw e;
        }

    }



    /**************************************************************************
     **********************          TOOL BOX             *********************
     * **************************************************************************
     */
    /**
     * Says if the file is signed or not (check if it has its CAdES associated signature and return the signature extension)
     * @param fileToVerif :
     * @return an empty String if the file is not signed, or the signature extension otherwise.
     *          A String like this "Erreur|SomeTextDescription" if an error occurs
     */
    public static String fileIsSigned (File fileToVerif) {
        // Errors come back as "Erreur|" followed by a message, so callers must test for that
        // prefix before using the value as an extension.
        Map<String, Object> filesInfo = CAdES.retrieveFilesInfo(fileToVerif);
        if(filesInfo.containsKey("Erreur")) {
            return "Erreur|" + (String)filesInfo.get("Erreur");
        }

        fileToVerif = (File)filesInfo.get("fileToVerif");
        File sigFile = (File)filesInfo.get("sigFile");
        String sigExt = (String)filesInfo.get("sigExt");

        if(fileToVerif == null) {
            return "Erreur|Fichier signé introuvable.";
        } else if(sigFile == null) {
            return "";
        } else { //Get extension of signature file of fileToVerif
            TElFileStream fsCMS = null;
            TElFileStream fsData = null;
            // Created before the try so the finally block can always destroy it. The streams start
            // as null because their constructors may throw.
            TElSignedCMSMessage cms = new TElSignedCMSMessage();

            try {
                fsCMS = new TElFileStream(sigFile.getAbsolutePath(), "r", true);
                fsData = new TElFileStream(fileToVerif.getAbsolutePath(), "r", true);
                // The signature is detached: the CMS comes from sigFile and the signed content
                // from fileToVerif.
                cms.open(fsCMS, fsData, 0, 0);
                // A signature file that opens but holds no signature counts as "not signed" and
                // yields an empty string.
                if(cms.getSignatureCount() == 0) {
                    sigExt = "";
                }
                return sigExt;
            } catch (Exception e) {
                Divers.printStackTrace(e);
                return "Erreur|" + e.getMessage();
            } finally {
                // Each stream is released in finally, so a failing open still releases whichever
                // stream was created.
                if (fsCMS != null) {
                    fsCMS.Free();
                    fsCMS.Destroy();
                }
                if (fsData != null) {
                    fsData.Free();
                    fsData.Destroy();
                }
                cms.Destroy();
            }
        }
    }

    /**
     * Return the file to verify if it exists and its CAdES signature file if exists
     * @param fileToVerif
     * @return a HashMap that contains :
     * - fileToVerif : the file which has been signed
     * - sigFile : the file that contains the signature
     * - sigExt : the extension of the sigFile
     * or :
     * - Erreur : an error occurs on files finding. If this key is found, don't look for other keys.
     */
    public static Map<String, Object> retrieveFilesInfo(File fileToVerif) {
        // Walks CADES_EXTENSIONS in array order, and the first extension that matches decides the
        // result. The input may be either the signature file or the signed file.
        Map<String, Object> res = new HashMap<String, Object>();

        File sigFile = null;
        String sigExt = "";

        for(String cadesExt : PKCS7.CADES_EXTENSIONS) {
            if(fileToVerif.getName().endsWith(cadesExt)) { //We have a signature file, get associated signed file
                sigFile = fileToVerif;
                // Strips the extension from the full path. For example, with ".p7s",
                // "/d/a.pdf.p7s" becomes "/d/a.pdf".
                fileToVerif = new File(fileToVerif.getAbsolutePath().substring(0, (fileToVerif.getAbsolutePath().length() - cadesExt.length())));
                sigExt = cadesExt;
                if(!fileToVerif.exists()) {
                    /** Alternative if the signed file does'nt exists
                     * Look for files without the last extension ; if it is a signature file, should be a couple signedfile.xxx / signfile.xxx.p7s
                     * So remove the last extension (only if there is something else before the last extension)
                     */
                    String[] fileInf = Divers.fileNameInfos(sigFile.getName());

                    String fileName = "";
                    // Matches a base name, a dot, 1 to 5 alphanumeric characters, a dot and a
                    // numeric suffix. For example, "a.pdf.2" gives group 1 "a.pdf", which recovers
                    // the data file from a numbered signature such as "a.pdf.2.p7s".
                    Pattern pSig = Pattern.compile("^((.+)\\.([a-zA-Z0-9]{1,5}))\\.([0-9]*)$");
                    Matcher m = pSig.matcher(fileInf[0]);

                    if(m.matches()) { //Filename corresponds to a sign file name
                        fileName = m.group(1);
                    } else { // We suppose that the filename is a BASIC CAdES signfile format (filename.txt.p7s)
                        fileName = fileInf[0];
                    }

                    // The signed file is looked up in the same directory as the signature file.
                    fileToVerif = new File(sigFile.getParent() + System.getProperty("file.separator") + fileName);

                    if(!fileToVerif.exists()) {
                        res.put("Erreur", "Fichier de signature (" + sigFile.getName() + ") présent mais impossible de retrouver le fichier signé (" + fileToVerif.getName() + ").");
                    }
                }
                // Stops at the first matching extension, even when the signed file could not be
                // found.
                break;
            } else { //We have a signed file, get associated signature file ; use CADES extensions
                // From the data file, only the unnumbered name "file + extension" is probed, so
                // numbered signatures are not found this way.
                File newSigFile = new File(fileToVerif.getAbsolutePath() + cadesExt);
                if(newSigFile.exists()) {
                    sigFile = newSigFile;
                    sigExt = cadesExt;
                    break;
                }
            }
        }

        // On error only the "Erreur" key is present. Otherwise all three keys are set, with
        // sigFile null and sigExt "" when nothing was found.
        if(!res.containsKey("Erreur")) {
            res.put("fileToVerif", fileToVerif);
            res.put("sigFile", sigFile);
            res.put("sigExt", sigExt);
        }

        AppletAWS.println("\nRésultat de la récupération des fichiers :");
        for (Map.Entry<String, Object> ent : res.entrySet()) {
            Object val = ent.getValue();
            AppletAWS.println("\t- " + ent.getKey() + " => " + (val instanceof File ? ((File)val).getAbsolutePath() : val));
        }

        return res;
    }

    /**
     * Save a -already generated- signature in a file
     * @param cms
     * @param fileToSaveIn
     * @throws Exception
     */
    public static void saveCMS(TElSignedCMSMessage cms, File fileToSaveIn) throws Exception {
        // Any failure is rethrown as a new Exception carrying only the message, so the original
        // stack trace is not kept.
        TElFileStream fs = null;
        try {
            fs = new TElFileStream(fileToSaveIn.getAbsolutePath(), "rw", true);
            cms.save(fs);
        } catch (Exception e) {
            throw new Exception("Couldn't save (counter) signature, an error occured : " + e.getMessage());
        } finally {
            if (fs != null) {
                fs.Free();
                fs.Destroy();
            }
        }
    }



    /**************************************************************************
     **********************    EVENT ON CERT PREPARED        ******************
     ***************************************************************************
     */
    public static TSBCAdESCertValidatorPreparedEvent.Callback onCertValidatorPrepared = new TSBCAdESCertValidatorPreparedEvent.Callback() {
        // A shared static callback: every validator the processor prepares goes through
        // CertificateValidation.prepareCertificateValidator, and the same instance is handed back.
        @Override
        public TElX509CertificateValidator tsbcAdESCertValidatorPreparedEventCallback(TObject sender, TElX509CertificateValidator certValidator, TElX509Certificate certToValidate) {
            AppletAWS.println("Preparing certificate validator for certificate " + certToValidate.getSubjectRDN().saveToDNString() + "...");
            CertificateValidation.prepareCertificateValidator(certValidator);
            return certValidator;
        }
    };


}
