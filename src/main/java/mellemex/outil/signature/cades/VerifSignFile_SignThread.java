/*
 * Verifies a CAdES signature file against the data file it signs, in a worker thread, and reports
 * the result through the listeners inherited from SignThread. run() opens the CMS with
 * SecureBlackbox and checks each signature in turn: first the CMS validation, then the CAdES
 * processor, and a TElMessageVerifier pass when the CAdES result is not valid. It then checks the
 * signer certificate against CA maps held as shared thread parameters. The run fills a Signature
 * and a single Rapport, sets the validity and status fields read by the getters, and always pushes
 * the outcome to the Documents object and the report list at the end. _CAdESReason turns a
 * TElMessageVerifier error code into readable text for the report.
 */
package mellemex.outil.signature.cades;

import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElFileStream;
import SecureBlackbox.Base.TElMessageVerifier;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TSBCMSAdvancedSignatureValidity;
import SecureBlackbox.Base.TSBInteger;
import SecureBlackbox.PKI.TElCAdESSignatureProcessor;
import SecureBlackbox.PKI.TElCMSSignature;
import SecureBlackbox.PKI.TElSignedCMSMessage;
import SecureBlackbox.PKI.TSBCAdESCertValidatorPreparedEvent;
import SecureBlackbox.PKI.TSBCAdESSignatureValidity;

import mellemex.Constantes;
import mellemex.Documents;
import mellemex.Erreur;
import mellemex.Rapport;
import mellemex.date.DateUtil;
import mellemex.exception.HttpException;
import mellemex.exception.certificate.UnknownACException;
import mellemex.exception.certificate.invalid.CertificateInvalidAWSException;
import mellemex.exception.certificate.invalid.CertificateInvalidAutosignedException;
import mellemex.exception.certificate.invalid.CertificateInvalidException;
import mellemex.exception.certificate.invalid.CertificateInvalidPRISException;
import mellemex.exception.signature.SignatureInvalidException;
import mellemex.exception.signature.invalid.SignatureInvalidAlteredDataException;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.singleton.Singleton;
import mellemex.thread.SignThread;

import java.io.File;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import ui.composent.appletaws.AppletAWS;

/**
 * Thread de vérification d'un fichier cades
 *
 */
public class VerifSignFile_SignThread extends SignThread {

    /**
     * The plain data file that the signature covers; also read in full by the detached fallback
     * check and used as the name in every fireStatus call.
     */
    private File           _fileSigned;
    /**
     * The CAdES/CMS signature file; opened as the CMS stream and, in the fallback path, read whole
     * into memory.
     */
    private File           _fileSignature;
    /**
     * Receives the final Signature and validity in run()'s closing finally block, whatever the
     * outcome.
     */
    private Documents      _document;
    private ArrayList<X509Certificate> _certificates;
    /**
     * Overall validity after run(); false until run() sets it, and false on any failure path.
     */
    private boolean        _signatureIsValid;
    /**
     * One of the Constantes SIGN_* or NO_SIGN codes, set by run() and copied into the Signature,
     * the Rapport and each fireStatus call.
     */
    private int            _signatureStatus;

    /**
     * Constructeur
     *
     * @param threadListener
     * @param appletListener
     * @param textListener
     * @param fichier
     *            (clair)
     * @param signFile
     *            (signature)
     * @throws Exception
     */
    public VerifSignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
            TextAreaListener textListener, File fichier, File signFile) throws Exception {
        // Listeners are stored by SignThread; the fire* methods used in run() report through them.
        super(threadListener, appletListener, textListener);
        this._fileSigned    = fichier;
        this._fileSignature = signFile;
        // Wraps the data file in a new Documents so run() has a document to update even when the
        // caller only has files.
        this._document      = new Documents(fichier);
    }

    /**
     * Constructeur
     *
     * @param threadListener
     * @param appletListener
     * @param textListener
     * @param doc
     * @throws Exception
     */
    public VerifSignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
            TextAreaListener textListener, Documents doc) throws Exception {
        super(threadListener, appletListener, textListener);

        // Both files come from the document itself: the data file and the file of its attached
        // Signature, so doc must already carry a signature.
        this._fileSigned = doc.getFichier();
        this._fileSignature = doc.getSignature().getFile();
        this._document = doc;
    }

    /**
     * Meaningful only after run() has finished; before that it returns the default false.
     */
    public boolean getValidity() {
        return _signatureIsValid;
    }

    /**
     * Status code from the last run(), e.g. Constantes.SIGN_VALID or NO_SIGN; 0 before run()
     * executes.
     */
    public int getSignStatus() {
        return _signatureStatus;
    }

    /**
     * The same Documents instance that run() updates with the new Signature and validity.
     */
    public Documents getDocument() {
        return _document;
    }

    /**
     * Runs the whole verification; every outcome, including thrown errors and OutOfMemoryError,
     * ends in the finally block that updates the document and sends the report.
     */
    @Override
    public void run() {
        // Locks on the shared singleton, so verification runs that lock the same instance execute
        // one at a time.
        synchronized (Singleton.getInstance()) {
            System.err.println("VerifSignFile_SignThread cades ");
            // One Rapport per run; its fields are overwritten for each signature, so with several
            // signatures it carries the details of the last one reached.
            Rapport            rapport     = new Rapport();
            // Created from the signature file before the try so the catch and finally blocks can
            // update it even if verification fails early.
            mellemex.Signature sign        = new mellemex.Signature(_fileSignature);
            TimeZone           tz          = TimeZone.getDefault();
            // Formats the signing date for the Signature and the Rapport, e.g. 05-03-2021 14:30
            // for day, month, year, hour and minute.
            DateFormat         df          = new SimpleDateFormat("dd-MM-yyyy HH:mm");

            df.setTimeZone(tz);

            try {
                String nomFichier = _fileSigned.getName();

                AppletAWS.println("Vérification de la signature du fichier cades : " + nomFichier);
                AppletAWS.println("Signature CAdES : " + _fileSignature.getName() + "\n");

                // Declared null outside the inner try so its finally block can release only the
                // streams that were actually opened.
                TElFileStream                fsCMS    = null;
                TElFileStream                fsData   = null;
                // The CMS message and the processor are created once, reused for every signature,
                // and destroyed in the inner finally.
                TElSignedCMSMessage          cms      = new TElSignedCMSMessage();
                TElCAdESSignatureProcessor   processor = new TElCAdESSignatureProcessor();


                try {
                    // The signature and the data are opened as two separate streams, so the CMS is
                    // treated as detached from its content.
                    fsCMS  = new TElFileStream(_fileSignature.getAbsolutePath(), "r", true);
                    fsData = new TElFileStream(_fileSigned.getAbsolutePath(), "r", true);

                    cms.open(fsCMS, fsData, 0L, 0L);
                    // Zero signatures leads to NO_SIGN; otherwise each index from 0 to nbSign-1 is
                    // checked in the loop below.
                    int                   nbSign         = cms.getSignatureCount();
                    // Certificates embedded in the CMS; the signer certificate is looked up here
                    // after each signature's checks.
                    TElCustomCertStorage  cmsCertStorage = cms.getCertificates();

                    AppletAWS.println("Number of certificates in the CMS : " + cmsCertStorage.getCount());

                    if (nbSign != 0) {

                        AppletAWS.println("\t" + nbSign + " found...");

                        // Any SignatureInvalidException or other exception thrown inside the loop
                        // leaves it at once, so later signatures are not checked.
                        for (int i = 0; i < nbSign; i++) {

                            AppletAWS.println("Vérification de la signature n°" + (i + 1) + " :\n");

                            TElCMSSignature sig = cms.getSignature(i);
                            sig.getCountersignatureCount();
                            // The raw signing time is taken as UTC and converted to local time;
                            // the converted value feeds the report and the Signature date.
                            Date sigDate = DateUtil.convertDateUTCToLocaleDate(sig.getSigningTime());
                            // First level of checking: the CMS signature itself; only casvValid
                            // goes on to the CAdES processor, and every other value gets a message
                            // below.
                            TSBCMSAdvancedSignatureValidity sigVal = sig
                                    .validate((short) 0);//validate signature

                            AppletAWS.println("\nSigning date = "+sig.getSigningTime());
                            AppletAWS.println("Signing date converted = "+sigDate+"\n");


                            AppletAWS.println("Hash algorithme        = "+sig.getDigestAlgorithm()+"\n");
                            AppletAWS.println("Signing algorithme     = "+sig.getSignatureAlgorithm()+"\n");
                            AppletAWS.println("PublicKey algorithme     = "+sig.getPublicKeyAlgorithm()+"\n");

                            // sigIsOK decides, after the certificate details are recorded, whether
                            // this signature throws; errMsg carries the reason text into that
                            // exception.
                            boolean sigIsOK  = false;
                            String  errMsg   = "";

                            // Only a cryptographically valid CMS signature is handed to the CAdES
                            // processor.
                            if (sigVal == TSBCMSAdvancedSignatureValidity.casvValid) {

                                processor.setSignature(sig);
                                // Chain errors do not fail the CAdES check here; the signer
                                // certificate is checked later against the CA maps through
                                // Certificats.
                                processor.setIgnoreChainValidationErrors(true);
                                // Registers the callback defined in CAdES that the processor
                                // raises when its certificate validator has been prepared.
                                processor.setOnCertValidatorPrepared(
                                        new TSBCAdESCertValidatorPreparedEvent(CAdES.onCertValidatorPrepared));

                                // The result also sets the processor's level flags (isBES, isT and
                                // so on) that are read once the signature is accepted.
                                TSBCAdESSignatureValidity cadesVal = processor.validate();

                                // asvValid accepts the signature directly; asvInvalid and
                                // asvIncomplete fall back to a TElMessageVerifier check on the raw
                                // bytes.
                                if (cadesVal == TSBCAdESSignatureValidity.asvValid) {

                                    AppletAWS.println("\nDonnées CAdES valides !");
                                    sigIsOK = true;
                                } else {

                                    // Stays empty for any CAdES result other than asvInvalid or
                                    // asvIncomplete, so the printed line then begins with a comma.
                                    String exTxt = "";
                                    if (cadesVal == TSBCAdESSignatureValidity.asvInvalid) {

                                        exTxt += "Données CAdES invalides";
                                    } else if (cadesVal == TSBCAdESSignatureValidity.asvIncomplete){

                                        exTxt += "Données CAdES incomplètes";
                                    }

                                    AppletAWS.println("\n" + exTxt + ", on effectue d'autres tests de vérification...");

                                    // cms.open already read both streams, so they are rewound to
                                    // offset 0 before being read again in full.
                                    fsCMS.setPosition(0L);
                                    fsData.setPosition(0L);

                                    // verifVal starts at -1 so it can only become 0 when one of
                                    // the verify calls below returns 0.
                                    TElMessageVerifier v = new TElMessageVerifier();
                                    // The whole signature file is loaded into memory; a very large
                                    // file can end in the OutOfMemoryError handler at the bottom
                                    // of run().
                                    byte[] inBuf    = new byte[(int) _fileSignature.length()];
                                    byte[] outBuf   = new byte[0];
                                    TSBInteger iSize = new TSBInteger();
                                    int        verifVal = -1;

                                    fsCMS.read(inBuf, 0, inBuf.length);

                                    // A detached signature needs the data file bytes as a second
                                    // input; an enveloping one carries its own content.
                                    if (TElMessageVerifier.isSignatureDetached(inBuf)) {

                                        byte[] inBufData = new byte[(int) _fileSigned.length()];
                                        fsData.read(inBufData, 0, inBufData.length);
                                        // verifyDetached returns 0 on success, or an error code
                                        // that _CAdESReason turns into text.
                                        verifVal = v.verifyDetached(inBufData, inBuf);
                                    } else {

                                        // First call with an empty output buffer, made only so the
                                        // verifier writes the content size it needs into iSize.
                                        v.verify(inBuf, outBuf, iSize);

                                        // on redimensionne le buffer destinée aux données contenues dans la signature
                                        outBuf = new byte[iSize.value];

                                        // Second call with a buffer of exactly iSize.value bytes;
                                        // its return code is the one that counts.
                                        verifVal = v.verify(inBuf, outBuf, iSize);
                                    }

                                    // Success here makes the signature acceptable even though the
                                    // CAdES processor did not return asvValid.
                                    if (verifVal == 0) {

                                        sigIsOK  = true;
                                        v.getCertificates();
                                        Date signingTime = v.getSigningTime();

                                        AppletAWS.println("\t\t- Validity (TElMessageVerifier) : valid");
                                        AppletAWS.println("\t\t- Signing time : " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(signingTime));
                                    } else {

                                        // For example, a result of 8205 gives "Validity : invalid.
                                        // Reason : Signed message contains invalid message
                                        // digest..." as the text of the exception thrown below.
                                        errMsg = _CAdESReason(verifVal);
                                    }
                                }
                            } else {

                                // Maps each non-valid CMS result to a French message; the message
                                // is only thrown after the signer certificate details have been
                                // recorded.
                                String exTxt = "";

                                if (sigVal == TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted) {
                                    exTxt += "Signature corrompue.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvSignerNotFound) {
                                    exTxt += "Signataire introuvable.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvIncompleteChain) {
                                    exTxt += "La chaîne de certification du certificat est incomplète.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvBadCountersignature) {
                                    exTxt += "Contre-signature corrompue.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvBadTimestamp) {
                                    exTxt += "Timestamp incorrect.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvCertificateExpired) {
                                    exTxt += "Certificat de signature expiré.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvCertificateRevoked) {
                                    exTxt += "Certificat de signature révoqué.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted) {
                                    exTxt += "Certificat de signature corrompu.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvUntrustedCA) {
                                    exTxt += "Autorité de certification non incluse dans les autorités de confiance.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound) {
                                    exTxt += "Informations de révoquation introuvables.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvTimestampInfoNotFound) {
                                    exTxt += "Informations de timestamp introuvables.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvFailure) {
                                    exTxt += "Erreur générale lors de la vérification.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvCertificateMalformed) {
                                    exTxt += "Certificat de signature mal formé.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvUnknown) {
                                    exTxt += "Validité inconnue.";
                                } else if (sigVal == TSBCMSAdvancedSignatureValidity.casvChainValidationFailed) {
                                    exTxt += "Validation de la chaîne de certification impossible.";
                                } else {
                                    exTxt += "Echec de la vérification, une erreur inconnue s'est produite.";
                                }


                                errMsg = exTxt;
                            }

                            // The signer is looked up among the CMS's own certificates; this runs
                            // even for a failed signature so the report can show who signed.
                            TElX509Certificate telX509SignerCert = Certificats.findCertInStorage(sig.getSigner(), cmsCertStorage);

                            if (telX509SignerCert == null) {

                                // A generic Exception ends the run through the outer catch with
                                // status SIGN_INVALID and the pkcs7.error text.
                                throw new Exception("Impossible de récupérer le certificat du signataire.");
                            }

                            // Récuperation des intformations du certificats
                            Certificats        cert        = new Certificats(telX509SignerCert);
                            // The certificate is converted to a java.security X509Certificate to
                            // read subject, issuer and validity dates.
                            X509Certificate    x509Cert    = cert.getCertificate();

                            cert.setMSStore(false);

                            String dn = x509Cert.getSubjectDN().toString();
                            String dnAc = x509Cert.getIssuerDN().toString();
                            String duCert = new SimpleDateFormat("dd-MM-yyyy").format(x509Cert.getNotBefore());
                            String auCert = new SimpleDateFormat("dd-MM-yyyy").format(x509Cert.getNotAfter());

                            // on complete les informations de la signature
                            sign.setType(mellemex.Signature.TYPE_CAdES_BES);
                            // Starts with type CAdES-BES; the type is replaced with the detected
                            // CAdES level once the signature is accepted.
                            sign.setDateSignature(df.format(sigDate));
                            sign.setDn(dn);
                            sign.setDnAc(dnAc);
                            sign.setDateDu(duCert);
                            sign.setDateAu(auCert);

                            // The report gets the same certificate fields as the Signature, so a
                            // failed signature still reports who signed and when.
                            rapport.setNomfichier(nomFichier);
                            rapport.setDN(dn);
                            rapport.setDNac(dnAc);
                            rapport.setDateDu(duCert);
                            rapport.setDateAu(auCert);
                            rapport.setLaDate(df.format(sigDate));
                            rapport.setSigType(sign.getTypeAsString());

                            // A failed signature ends the run here; the outer catches set the
                            // status and send the errMsg text.
                            if (!sigIsOK) {

                                // A corrupted CMS signature gets its own exception type, which
                                // maps to SIGN_INVALID_ALTEREDDATA; every other failure maps to
                                // SIGN_INVALID.
                                if (sigVal == TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted) {

                                    throw new SignatureInvalidAlteredDataException(errMsg);
                                }
                                throw new SignatureInvalidException(errMsg);
                            }

                            // STATUT DE VALIDATION DE CADES

                            // on mets à jour le type de la signature
                            int sigCAdESType = 0;

                            // The first matching flag in the order BES, EPES, T, C, X, XL, A sets
                            // the type; when none matches, the signature is reported as plain
                            // PKCS7.
                            if (processor.isBES()) {
                                sigCAdESType = mellemex.Signature.TYPE_CAdES_BES;
                            } else if (processor.isEPES()) {
                                sigCAdESType = mellemex.Signature.TYPE_CAdES_EPES;
                            } else if (processor.isT()) {
                                sigCAdESType = mellemex.Signature.TYPE_CAdES_T;
                            } else if (processor.isC()) {
                                sigCAdESType = mellemex.Signature.TYPE_CAdES_C;
                            } else if (processor.isX()) {
                                sigCAdESType = mellemex.Signature.TYPE_CAdES_X;
                            } else if (processor.isXL()) {
                                sigCAdESType = mellemex.Signature.TYPE_CAdES_XL;
                            } else if (processor.isA()) {
                                sigCAdESType = mellemex.Signature.TYPE_CAdES_A;
                            } else {
                                sigCAdESType = mellemex.Signature.TYPE_PKCS7;
                            }

                            // The Signature and the Rapport are updated together so both show the
                            // same level label.
                            sign.setType(sigCAdESType);
                            rapport.setSigType(sign.getTypeAsString());

                            /* Récuperation de la liste des acs */
                            Map<String, Certificats> listeACs = null;


                            // The CA certificate map is a parameter shared through the thread
                            // listener; when absent, an empty map is used and published later only
                            // if it gains entries.
                            if (fireParamExist("listeAcs")) {

                                listeACs = (Map<String, Certificats>) fireGetParam("listeAcs");
                            } else {

                                listeACs = new HashMap<String, Certificats>();
                            }

                            /* Récuperation de la liste des informations des AC (table ACINFO) */
                            Map<String, String> infosACs = null;

                            // CA information strings, keyed by string, are handled the same way as
                            // the CA map: reused when present, otherwise started empty.
                            if (fireParamExist("infosACs")) {

                                infosACs = (Map<String, String>) fireGetParam("infosACs");
                            } else {

                                infosACs = new HashMap<String, String>();
                            }

                            // No exception from both checks means the certificate is accepted.
                            // Validity is set only for the first signature or while every earlier
                            // one was valid, so after a failure a later success leaves the failing
                            // status. For example, if signature 1 has an expired certificate and
                            // signature 2 passes, SIGN_INVALID_CERTIFEXPRIRE is reported again for
                            // signature 2.
                            try {
                                cert.isValid(listeACs);
                                cert.validate(infosACs);
                                // s'il n'a pas déclencher d'exceptions tout est ok
                                if (i == 0 || _signatureIsValid) {
                                    _signatureIsValid  = true;
                                    _signatureStatus   = Constantes.SIGN_VALID;
                                    rapport.setMessage(AppletAWS.getLang("pkcs7.verif.success"));
                                }
                                // A status is sent for each signature that reaches this point, not
                                // only once per run.
                                fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
                            } catch (CertificateInvalidAutosignedException e) {

                                // Each catch below sets its own SIGN_INVALID_* code and sends both
                                // a status and an Erreur; the loop goes on with the next
                                // signature.
                                Divers.printStackTrace(e);
                                _signatureIsValid   = false;
                                _signatureStatus    = Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF;

                                String    text    = e.getMessage();
                                // The wrapper adds the signer's subject DN to the message and
                                // copies the original stack trace, so the error shows both the
                                // certificate and where the check failed.
                                Exception execpt  = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + x509Cert.getSubjectDN());

                                execpt.setStackTrace(e.getStackTrace());
                                rapport.setMessage(text);

                                fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
                                fireErreur(new Erreur(execpt, text, false));
                            } catch (UnknownACException e) {

                                Divers.printStackTrace(e);
                                _signatureIsValid   = false;
                                _signatureStatus    = Constantes.SIGN_INVALID_UNKNOWNAC;

                                String    text    = e.getMessage();
                                Exception execpt  = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + x509Cert.getSubjectDN());

                                execpt.setStackTrace(e.getStackTrace());
                                rapport.setMessage(text);

                                fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
                                fireErreur(new Erreur(execpt, text, false));
                            } catch (CertificateExpiredException e) {

                                Divers.printStackTrace(e);
                                _signatureIsValid   = false;
                                _signatureStatus    = Constantes.SIGN_INVALID_CERTIFEXPRIRE;

                                // Unlike the other catches, the report text for an expired
                                // certificate comes from the language resources rather than from
                                // the exception message.
                                String    text    = AppletAWS.getLang("signature.erreur.expire");
                                Exception execpt  = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + x509Cert.getSubjectDN());

                                execpt.setStackTrace(e.getStackTrace());
                                rapport.setMessage(text);

                                fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
                                fireErreur(new Erreur(execpt, text, false));
                            } catch (CertificateInvalidPRISException e) {

                                Divers.printStackTrace(e);
                                _signatureIsValid   = false;
                                _signatureStatus    = Constantes.SIGN_INVALID_CERTIFPRIS;

                                String    text    = e.getMessage();
                                Exception execpt  = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + x509Cert.getSubjectDN());

                                execpt.setStackTrace(e.getStackTrace());
                                rapport.setMessage(text);

                                fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
                                fireErreur(new Erreur(execpt, text, false));
                            } catch (CertificateInvalidAWSException e) {

                                Divers.printStackTrace(e);
                                _signatureIsValid   = false;
                                _signatureStatus    = Constantes.SIGN_INVALID_CERTIFAWS;

                                String    text    = e.getMessage();
                                Exception execpt  = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + x509Cert.getSubjectDN());

                                execpt.setStackTrace(e.getStackTrace());
                                rapport.setMessage(text);

                                fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
                                fireErreur(new Erreur(execpt, text, false));
                            } catch (CertificateInvalidException e) {

                                Divers.printStackTrace(e);
                                _signatureIsValid   = false;
                                _signatureStatus    = Constantes.SIGN_INVALID_CERTIFINVALIDE;

                                String    text    = e.getMessage();
                                Exception execpt  = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + x509Cert.getSubjectDN());

                                execpt.setStackTrace(e.getStackTrace());
                                rapport.setMessage(text);

                                fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
                                fireErreur(new Erreur(execpt, text, false));
                            } catch (Exception e) {

                                // Any other failure of the certificate checks gets the generic
                                // SIGN_INVALID status and a fixed message.
                                Divers.printStackTrace(e);
                                _signatureIsValid   = false;
                                _signatureStatus    = Constantes.SIGN_INVALID;

                                String       text  = "Une erreur est survenue lors de la vérification de la signature.";
                                Exception  cusEx   = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + x509Cert.getSubjectDN());

                                cusEx.setStackTrace(e.getStackTrace());
                                // An HttpException is passed on unchanged; any other exception is
                                // replaced by the wrapper that carries the certificate DN.
                                Erreur err = new Erreur((e instanceof HttpException ? e : cusEx), text);

                                rapport.setMessage(text);
                                fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
                                fireErreur(err);
                            } finally {

                                // Runs whether or not the checks threw, so maps filled during this
                                // signature are still stored for later runs; empty maps are not
                                // published.
                                if ((listeACs != null) && !listeACs.isEmpty()) {

                                    fireAddParam("listeAcs", listeACs);
                                }

                                if ((infosACs != null) && !infosACs.isEmpty()) {

                                    fireAddParam("infosACs", infosACs);
                                }
                            }
                        }
                    } else {

                        // No signature in the CMS: nothing is thrown, and the status becomes
                        // NO_SIGN with validity false.
                        AppletAWS.println("Aucune signature détectée.");

                        _signatureIsValid = false;
                        _signatureStatus  = Constantes.NO_SIGN;
                    }
                } catch (Exception e) {
                    // Rethrows so the outer catches below map the error to a status after the
                    // inner finally has released the streams.
                    throw e;
                } finally {

                    // Only streams that were created are released; fsCMS can be null if its
                    // constructor failed.
                    if (fsCMS != null) {

                        fsCMS.Free();
                        fsCMS.Destroy();
                    }

                    if (fsData != null) {

                        fsData.Free();
                        fsData.Destroy();
                    }

                    // The CMS message and processor were created before the inner try, so they are
                    // always destroyed here.
                    cms.Destroy();

                    processor.Destroy();
                }
            } catch (SignatureInvalidAlteredDataException e) {

                // Caught before SignatureInvalidException so corrupted signatures get the
                // altered-data status.
                Divers.printStackTrace(e);
                _signatureIsValid = false;
                _signatureStatus  = Constantes.SIGN_INVALID_ALTEREDDATA;

                String    retour   = e.getMessage();
                Exception cusEx    = new Exception(e.getMessage());

                cusEx.setStackTrace(e.getStackTrace());
                rapport.setMessage(retour);

                fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
                fireErreur(new Erreur(cusEx, retour, false));
            } catch (SignatureInvalidException e) {

                Divers.printStackTrace(e);
                _signatureIsValid = false;
                _signatureStatus  = Constantes.SIGN_INVALID;

                String    retour   = e.getMessage();
                Exception cusEx    = new Exception(e.getMessage());

                cusEx.setStackTrace(e.getStackTrace());
                rapport.setMessage(retour);

                fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
                fireErreur(new Erreur(cusEx, retour, false));
            } catch (Exception e) {

                // Catches any other exception from the run, including the missing signer
                // certificate, and reports it with the pkcs7.error text.
                Divers.printStackTrace(e);
                _signatureIsValid = false;
                _signatureStatus  = Constantes.SIGN_INVALID;

                String     text   = AppletAWS.getLang("pkcs7.error");
                Exception  execpt = new Exception(e.getMessage());

                execpt.setStackTrace(e.getStackTrace());
                rapport.setMessage(text);

                fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
                fireErreur(new Erreur(execpt, text));
            } catch (OutOfMemoryError out) {

                // Loading a whole file into a byte array can run out of memory; this case is
                // reported with the file-size message and status NO_SIGN.
                Divers.printStackTrace(out);
                _signatureIsValid = false;
                _signatureStatus  = Constantes.NO_SIGN;

                String     text   = AppletAWS.getLang("pkcs7.file_size");
                Exception  e      = new Exception(out.getMessage());

                e.setStackTrace(out.getStackTrace());
                rapport.setMessage(text);

                fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
                fireErreur(new Erreur(e, text));
            } finally {

                // on mets à jour la signature
                sign.setStatut(_signatureStatus);
                // Runs on every path, so the Signature, the Rapport and the document always
                // receive the final status, even when the run failed before any signature was
                // read.
                rapport.setEtat(_signatureStatus);
                // Replaces the document's signature with the one built in this run.
                _document.setSignature(sign);
                // on mets à jour la validité du document
                _document.setValidity(_signatureIsValid);

                // on ajoute le rapport à la liste et on l'envois
                rapportList.add(rapport);
                // rapportList comes from SignThread; the single Rapport of this run is added and
                // then sent through the listener.
                fireRapport();
            }
        }
    }

    /**
     * Retourne la raison du résultat de la validation de la signature.
     * @param validityResult : résultat de la validation
     * @return Une chaine de caractères
     */
    private String _CAdESReason(int validityResult) {

        // Every result starts with this prefix; an unknown code returns the prefix with nothing
        // after it.
        String validityTxt = "\t\t- Validity : invalid. Reason : ";

        // Codes are TElMessageVerifier result values; the comment beside each case gives the
        // library constant name.
        switch (validityResult) {

        case 8201:/* SB_MESSAGE_ERROR_ENCRYPTION_FAILED */
            validityTxt += "TElMessageEncryptor was unable to encrypt message due to internal error";
            break;
        case 8200:/* SB_MESSAGE_ERROR_UNSUPPORTED_MESSAGE */
            validityTxt += "\n\t\t\t- TElMessageDecryptor/ElMessageVerifier: The incoming message contains data encrypted using unsupported algorithm" +
                    "\n\t\t\t- TElMessageEncryptor/ElMessageSigner: Algorithm or DigestAlgorithm property is set to invalid value";
            break;
        case 8199:/* SB_MESSAGE_ERROR_CERT_INVALID */
            validityTxt += "CertStorage is empty or contains invalid certificates";
            break;
        case 8198:/* SB_MESSAGE_ERROR_INVALID_MESSAGE */
            validityTxt += "The message passed to Decrypt/Verify routine is not valid PKCS7 message.";
            break;
        case 8197:/* SB_MESSAGE_ERROR_DECRYPTION_FAILED */
            validityTxt += "TElMessageDecryptor was unable to decrypt the content. The high possibility that message is corrupted.";
            break;
        case 8196:/* SB_MESSAGE_ERROR_OUTPUT_BUFFER_TOO_SMALL */
            validityTxt += "The buffer for output data is too small. Check the OutSize property to obtain the required buffer size.";
            break;
        case 8195:/* SB_MESSAGE_ERROR_KEY_DECRYPTION_FAILED */
            validityTxt += "TElMessageDecryptor was unable to decrypt the content encryption key. The high possibility that message is corrupted.";
            break;
        case 8194:/*SB_MESSAGE_ERROR_CERT_NOT_FOUND*/
            validityTxt += "\n\t\t\t- Decryption/Signature verification: Certificate which was used to encrypt/sign message was not found." +
                    "\n\t\t\t- Encryption/Signing: Certificate storage is empty." +
                    "\n\t\t\t -Signing: Certificate storage doesn't contain any certificate with corresponding private key." +
                    "\n\t\t\t -Decryption: The required certificate is found but it doesn't contain the corresponding private key.";
            break;
        case 8193:/*SB_MESSAGE_ERROR_NO_ENCRYPTED_DATA*/
            validityTxt += "Message doesn't contain encrypted data";
            break;
        case 8207:/*SB_MESSAGE_ERROR_INTERNAL*/
            validityTxt += "Internal error occured.";
            break;
        case 8206:/*SB_MESSAGE_ERROR_SIGNING_FAILED*/
            validityTxt += "TElMessageSigner was unable to sign message due to internal error";
            break;
        case 8205:/*SB_MESSAGE_ERROR_DIGEST_VALUE*/
            validityTxt += "Signed message contains invalid message digest. The high possibility that original message was tampered.";
            break;
        case 8204:/*SB_MESSAGE_ERROR_SIGN_VALUE*/
            validityTxt += "Signed message contains invalid digital signature. The high possibility that signature was corrupted.";
            break;
        case 8203:/*SB_MESSAGE_ERROR_NO_SIGNED_DATA*/
            validityTxt += "No signed data was found.";
            break;
        case 8226:/*SB_MESSAGE_DC_NOT_FOUND*/
            validityTxt += "Distributed Cryptography module is unavailable.";
            break;
        case 8225:/*SB_MESSAGE_DC_OPERATION_FAILED*/
            validityTxt += "A remote servere reported error during Distributed Cryptography asynchronous operation.";
            break;
        case 8224:/*SB_MESSAGE_DC_BAD_STATE*/
            validityTxt += "Wrong Distributed Cryptography asynchronous operation state.";
            break;
        case 8223:/*SB_MESSAGE_ERROR_ECKEY_FAILED*/
            validityTxt += "EC key operation failed.";
            break;
        case 8222:/*SB_MESSAGE_ERROR_NO_COMPRESSED_DATA*/
            validityTxt += "Compressed data was not found.";
            break;
        case 8221:/*SB_MESSAGE_ERROR_RSAPSSKEY_FAILED*/
            validityTxt += "This error is reported, when operation with RSA PSS key has failed";
            break;
        case 8220:/*SB_MESSAGE_ERROR_DSAKEY_FAILED*/
            validityTxt += "This error is reported, when operation with DSA key has failed";
            break;
        case 8219:/*SB_MESSAGE_ERROR_RSAKEY_FAILED*/
            validityTxt += "This error is reported, when operation with RSA key has failed";
            break;
        case 8218:/*SB_MESSAGE_TS_ERROR_VERIFICATION_FAILED*/
            validityTxt += "This error is reported, if message time stamp does not succeed verification";
            break;
        case 8217:/*SB_MESSAGE_TS_ERROR_NO_TS_CLIENT*/
            validityTxt += "This error is reported, when there is no object associated with TSP client";
            break;
        case 8216:
            validityTxt += "This error is reported, when MAC calculation is failed.";
            break;
        case 8215:/*SB_MESSAGE_ERROR_DIGEST_EXCEPTION*/
            validityTxt += "This error is reported if any exception is rised during digest calculation.";
            break;
        case 8214:/*SB_MESSAGE_ERROR_VERIFY_EXCEPTION*/
            validityTxt += "This error is reported if any exception is rised during message verification.";
            break;
        case 8213:/*SB_MESSAGE_ERROR_USER_CANCELLED*/
            validityTxt += "The action is cancelled by user.";
            break;
        case 8212:/*SB_MESSAGE_ERROR_WRONG_ALGORITHM*/
            validityTxt += "Digest value is computed via an unsupported digest algorithm";
            break;
        case 8211:/*SB_MESSAGE_ERROR_DIGEST*/
            validityTxt += "Cannot obtain message digest.";
            break;
        case 8210:/*SB_MESSAGE_ERROR_COUNTERSIGNATURE_INVALID*/
            validityTxt += "The countersignature is not valid.";
            break;
        case 8209:/*SB_MESSAGE_ERROR_UNSUPPORTED_SIGNATURE_TYPE*/
            validityTxt += "Message signature is of an unsupported type.";
            break;
        case 8208:/*SB_MESSAGE_ERROR_WRONG_MAC*/
            validityTxt += "Signed message contains invalid MAC signature. The high possibility that signature was tampered.";
            break;
        case 8230:
            validityTxt += "Timestamped data was not found.";
            break;
        case 8229:
            validityTxt += "Message timestamping has failed.";
            break;
        case 8228:
            validityTxt += "This error is reported when trying to timestamp a message which content could not be found.";
            break;
        case 8227:/*SB_MESSAGE_ERROR_GOSTKEY_FAILED*/
            validityTxt += "GOST key operation failed.";
            break;
        default:
            break;
        }

        // Returned text begins with tab characters so it lines up as a sub-item in the applet
        // output.
        return validityTxt;
    }
}
