/*
 * Builds a detached CAdES-BES signature for one file on a worker thread, saves it beside the file,
 * and records the outcome on a Documents object. The constructors capture the file and
 * certificate. run() checks the certificate, signs through a SecureBlackbox processor, and saves
 * the CMS through CAdES.saveCMS. It can then verify the new signature with CAdES.verifSign and
 * copy validity and status back. Errors are mapped by exception type to localized messages sent
 * through the listeners. Callers such as CAdES.sign wait until the thread ends before reading
 * getSignatureIsValid, because the flag is written only inside run().
 */
package mellemex.outil.signature.cades;

import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElFileStream;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.PKI.TElCAdESSignatureProcessor;
import SecureBlackbox.PKI.TElCMSSignature;
import SecureBlackbox.PKI.TElSignedCMSMessage;
import SecureBlackbox.PKI.TSBCAdESBeforeSignEvent;
import SecureBlackbox.PKI.TSBCAdESCertValidatorPreparedEvent;

import mellemex.Documents;
import mellemex.Erreur;
import mellemex.Signature;
import mellemex.date.DateUtil;
import mellemex.exception.certificate.UnknownACException;
import mellemex.exception.certificate.invalid.CertificateInvalidAutosignedException;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Evenement;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.signature.pkcs7.PKCS7;
import mellemex.thread.SignThread;

import java.io.File;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.freepascal.rtl.TObject;

import ui.composent.appletaws.AppletAWS;

/**
 * Sign file with CAdES format
 */
public class SignFile_SignThread extends SignThread {


    /******** PRIVATES ********/
    private Documents _docToSign;
    /**
     * The file whose bytes are signed; its absolute path is also the base for the signature file's
     * name.
     */
    private File _fileToSign;
    /**
     * Library certificate that performs the signing; run() refuses to sign when it is null or has
     * no accessible private key.
     */
    private TElX509Certificate _telX509Cert;
    /**
     * JCA view of the same certificate, used only for reporting: subject and issuer DN, validity
     * dates, and the DN appended to every error message.
     */
    private X509Certificate _x509Certificate;
    private PrivateKey _x509CertPrivatekey;
    private boolean _verifSig;
    /**
     * Stays false unless verification is requested and returns true; read by the caller after the
     * thread has finished.
     */
    private boolean _signatureIsValid;



    /**************************************************************************
     **********************          Constructors            *******************
     * ************************************************************************
     */
    /**
     * Constructor: Threaded signature of wanted file
     *
     * @param threadListener : thread listener which fire on start (to begin loading status) and stop (when thread is done)
     * @param appletListener : listener to fire errors and updateProgress
     * @param textListener : informationnal listener
     * @param toSignFile : File to sign
     * @param cert : Certificate for signing
     * @param signatureToVerify : verify the signature once created
     * @throws Exception
     */
    public SignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, File toSignFile, Certificats cert, boolean signatureToVerify) throws Exception {
        // Wraps the bare file in a new Documents, so signature and validity results are stored on
        // an object that only this thread holds.
        super(threadListener, appletListener, textListener);
        _docToSign = new Documents (toSignFile);
        _fileToSign = toSignFile;
        _telX509Cert = cert.getTElCertificate();
        _x509Certificate = cert.getCertificate();
        _x509CertPrivatekey = cert.getPrivateKey();
        _verifSig = signatureToVerify;
    }

    /**
     * Constructor: Threaded signature of wanted file
     *
     * @param threadListener : thread listener which fire on start (to begin loading status) and stop (when thread is done)
     * @param appletListener : listener to fire errors and updateProgress
     * @param textListener : informationnal listener
     * @param docToSign : Document to sign
     * @param cert : Certificate for signing
     * @param verifSig : verify the signature once created
     * @throws Exception
     */
    public SignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, Documents docToSign, Certificats cert, boolean verifSig) throws Exception {
        // Reuses the caller's Documents, so the signature, validity and signature list set in
        // run() are visible on that object afterwards.
        super(threadListener, appletListener, textListener);
        _docToSign = docToSign;
        _fileToSign = docToSign.getFichier();
        _telX509Cert = cert.getTElCertificate();
        _x509Certificate = cert.getCertificate();
        _x509CertPrivatekey = cert.getPrivateKey();
        _verifSig = verifSig;
    }


    /**
     * Getters
     */
    public boolean getSignatureIsValid () {return _signatureIsValid;}




    /**************************************************************************
     **********************        Thread Execution         *******************
     * ************************************************************************
     */

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        /** Initalize Evenement */
        Evenement ev = new Evenement(Evenement.TYPE_FILE_SIGANDVERIF, _docToSign.getFichier());
        // The timer starts before any check, and the finally block stops it on every path, early
        // returns included.
        ev.startTimer();

        /*** Signers name ***/
        String dn = _x509Certificate.getSubjectDN().toString();

        /*** DNs of AC ***/
        String dnAc = _x509Certificate.getIssuerDN().toString();

        /*** Valitity of certificate ***/
        String duCert = new SimpleDateFormat("dd-MM-yyyy").format(_x509Certificate.getNotBefore());
        // Both validity bounds use a two-digit day-month-year pattern, so a certificate ending on
        // the fifth of March shows as 05-03 followed by the year; the same strings feed the
        // Signature record and the not-yet-valid and expired messages.
        String auCert = new SimpleDateFormat("dd-MM-yyyy").format(_x509Certificate.getNotAfter());

        /*** Date signature ***/
        String dateSign = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());

        /*** Signature ***/
        Signature signature = null;

        // The inner block rethrows everything it catches, so the typed handlers below choose the
        // user message, after the inner finally has released the native objects.
        try {
            AppletAWS.println ("Signature du fichier : "+_fileToSign.getName());
            // Returning here still runs the outer finally, so the document receives a null
            // signature and the timer is stopped.
            if (_telX509Cert == null) {
                fireErrors (AppletAWS.getLang("pkcs7.noCertCrypto"));
                Exception execpt = new Exception("Certificat inaccessible.");
                fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noCertCrypto")));
                return;
            }

            if(!_telX509Cert.getPrivateKeyExists()) {
                fireErrors (AppletAWS.getLang("pkcs7.accessDeniedPrivateKey"));
                Exception execpt = new Exception("Clé privée inaccessible.");
                fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.accessDeniedPrivateKey")));
                return;
            }

            // fs is declared outside the try so that the finally block can free it when opening
            // the file fails.
            TElFileStream fs = null;
            TElCAdESSignatureProcessor processor = new TElCAdESSignatureProcessor();
            TElSignedCMSMessage cms = new TElSignedCMSMessage();
            try {
                fs = new TElFileStream(_fileToSign.getAbsolutePath(), "r", true);
                // The content covers the whole file, from offset 0 up to the stream length.
                cms.createNew(fs, 0, fs.getLength());

                // Detached mode keeps the file content out of the CMS, so later verification needs
                // both the original file and the signature file, as verifSign takes.
                cms.setDetached(true);

                // addSignature returns the index of the new signer entry, and getSignature turns
                // it into the object configured below.
                TElCMSSignature sig = cms.getSignature(cms.addSignature());

                // Existing timestamps are removed from unsigned attributes to avoid including unnecessary data to signature ; add new ones if exists
                sig.clearTimestamps();

                // Existing countersignatures are removed from unsigned attributes to avoid including unnecessary data to signature ; add new ones if exists
                sig.clearCountersignatures();

                // Existing validation data are removed from unsigned attributes to avoid including unnecessary data to signature ; add new ones if exists
                sig.clearValidationTimestamps();

                // Include Commitment Type Indication with "ProofOfOrigin" and "ProofOfCreation"
                sig.getCommitmentTypeIndication().setIncluded(true);
                sig.getCommitmentTypeIndication().setProofOfOrigin(true);
                sig.getCommitmentTypeIndication().setProofOfCreation(true);

                // Do not use RSA-PSS encryption scheme
                sig.setUsePSS(false);

                // The processor is tied to this signature and both event handlers are set before
                // createBES, which fires them while it signs.
                processor.setSignature(sig);

                // This callback stamps the signing time just before the signature is computed.
                processor.setOnBeforeSign(new TSBCAdESBeforeSignEvent(_onBeforeSign));
                // The shared CAdES callback prepares certificate validation with the application's
                // settings whenever the library builds a validator.
                processor.setOnCertValidatorPrepared(new TSBCAdESCertValidatorPreparedEvent(CAdES.onCertValidatorPrepared));

                // Signing happens here; everything before only configures attributes, and nothing
                // is written to disk until saveCMS.
                processor.createBES(_telX509Cert);

                // Signature for same file with different PKI (different certs) => filename+nb i.p7s
                // ONLY if there's already at least one signature for this file
                int iter = PKCS7.iterationNumberOfSignForFile(_fileToSign);
                // Example with the first CAdES extension as ext: for /d/a.pdf, an iteration of 0
                // gives /d/a.pdf plus ext, and an iteration of 2 gives /d/a.pdf.2 plus ext. The
                // second form is the one retrieveFilesInfo recognizes through its name-dot-digits
                // pattern.
                String sigFileName = "";
                if(iter == 0) {
                    sigFileName = _fileToSign.getAbsolutePath() + PKCS7.CADES_EXTENSIONS[0];
                } else {
                    sigFileName = _fileToSign.getAbsolutePath() + "." + iter + PKCS7.CADES_EXTENSIONS[0];
                }

                File fileSig = new File(sigFileName);

                // saveCMS opens the target in read-write mode and turns any failure into a generic
                // Exception, which reaches the catch-all handler below.
                CAdES.saveCMS(cms, fileSig);

                // The record is built only after a successful save; if anything before this fails,
                // signature stays null for the finally block.
                signature = new Signature(fileSig);
                signature.setType(Signature.TYPE_CAdES_BES);
                signature.setDn(dn);
                signature.setDnAc(dnAc);
                signature.setDateDu(duCert);
                signature.setDateAu(auCert);
                signature.setDateSignature(dateSign);
                AppletAWS.println ("Signature done !");

                /** Verify signature if wanted */
                if (_verifSig) {
                    CAdES cades = CAdES.getInstance();
                    // verifSign starts a further thread and polls until it ends, so this thread
                    // blocks during verification; the list holds a Boolean validity, then an
                    // Integer status from 1 to 4.
                    ArrayList<Object> aReturnedValues = cades.verifSign(threadListener, appletListener, textListener, _fileToSign, fileSig);

                    // Values are dispatched by runtime type rather than by index, so the order of
                    // the returned list does not matter here.
                    for(Object o : aReturnedValues)
                    {
                        if(o instanceof Boolean) {
                            // Parsing the Boolean's string form yields the same value; it is
                            // stored both on this thread and on the document.
                            boolean validity = Boolean.parseBoolean(o.toString());
                            _signatureIsValid = validity;
                            _docToSign.setValidity(_signatureIsValid);
                        }
                        if(o instanceof Integer) {
                            signature.setStatut(Integer.parseInt(o.toString()));
                        }
                    }
                }
            } catch (Exception e) {
                // The exception is passed unchanged to the outer handlers, while the finally block
                // below frees the stream, the CMS and the processor first.
                throw e;
            } finally {
                // The native wrappers are freed explicitly; cms and processor are always created
                // before the try, so they need no null check.
                if (fs != null) {
                    fs.Free();
                    fs.Destroy();
                }
                cms.Destroy();
                processor.Destroy();
            }

        } catch (NullPointerException e) {
            /*** Exceptions "normales" ***/
            fireErrors (AppletAWS.getLang("pkcs7.noCertCrypto"));
            // Each handler follows one pattern: report a short localized message, then send an
            // Erreur whose exception text adds the signer DN.
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            // Copying the original stack trace keeps the real failure location in the wrapped
            // exception.
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noCertCrypto")));
        } catch (SecurityException e) {
            fireErrors(AppletAWS.getLang("pkcs7.noRight.user"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noRight.user")));
        } catch (CertificateInvalidAutosignedException e) {
            fireErrors(AppletAWS.getLang("signature.erreur.autoSigned"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("signature.erreur.autoSigned")));
        } catch (UnknownACException e) {
            fireErrors(AppletAWS.getLang("signature.erreur.unknownAC"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("signature.erreur.unknownAC")));
        } catch (IOException e) {
            fireErrors(AppletAWS.getLang("pkcs7.noRight.file"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noRight.file")));
        } catch (CertificateNotYetValidException e) {
            // duCert is the not-before date formatted at the start of run(), so the message shows
            // the same day-month-year form.
            String text = "Le certificat sélectionné ne sera valide qu'à partir du " + duCert;
            fireErrors(text);
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, text));
        } catch (CertificateExpiredException e) {
            String text = "Le certificat sélectionné est éxpiré depuis le " + auCert;
            fireErrors(text);
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, text));
        } catch (Exception e) {
            /*** Exception "gênante", retour console anyway ! ***/
            fireErrors(AppletAWS.getLang("pkcs7.error"));
            // Java requires the broad Exception handler after the specific subclasses above, so
            // those still receive their own messages.
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.error")));
        } catch (OutOfMemoryError out) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; it is
            // wrapped so Erreur receives an Exception with the same message and trace.
            Exception e = new Exception (out.getMessage());
            e.setStackTrace(out.getStackTrace());
            fireErrors(AppletAWS.getLang("pkcs7.file_size"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.file_size")));
        } finally {
            // Runs on every path, so on failure or early return the document gets a null
            // signature, both as its current one and as a list entry.
            _docToSign.setSignature(signature);
            _docToSign.addSignature(signature);

            /** Update evenement */
            ev.stopTimer();

            ArrayList listEvents = (ArrayList) fireGetParam("listEvents");
        }


    }

    /**
     * Held as a field so that each run() can wrap the same callback instance in a new event
     * object.
     */
    private TSBCAdESBeforeSignEvent.Callback _onBeforeSign = new TSBCAdESBeforeSignEvent.Callback() {
        @Override
        public void tsbcAdESBeforeSignEventCallback(TObject sender, TElCMSSignature sig, TElX509Certificate sigCert, TElCustomCertStorage sigCertStorage) {
            // set signing time
            Date sigDate = DateUtil.getDateTimeUTCNow();
            // The signing time is taken at signing, in UTC, not from the local dateSign string
            // shown in the Signature record.
            sig.setSigningTime(sigDate);
            AppletAWS.println(sigDate);
        }
    };
}
