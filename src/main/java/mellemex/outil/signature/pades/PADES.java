/*
 * Signs and verifies PDF files through one shared instance, and opens, closes and inspects PDF
 * documents with the SecureBlackbox PDF classes. verifSign and sign each start a worker thread,
 * poll every 10 ms until it ends, then read its results, so the caller is blocked until the work
 * is done. openPDF can first copy the file under a "_sig"-suffixed name and open that copy, and
 * closePDF releases documents opened this way. Two static callbacks log the start and end of each
 * certificate validation; the first also hands the validator to CertificateValidation for setup
 * before returning it.
 */
package mellemex.outil.signature.pades;

import SecureBlackbox.Base.TElAfterCertificateValidationEventParams;
import SecureBlackbox.Base.TElCertificateRevocationList;
import SecureBlackbox.Base.TElCustomCRLRetriever;
import SecureBlackbox.Base.TElCustomCRLStorage;
import SecureBlackbox.Base.TElFileStream;
import SecureBlackbox.Base.TElOCSPClient;
import SecureBlackbox.Base.TElOCSPResponse;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TElX509CertificateValidator;
import SecureBlackbox.Base.TSBAfterCertificateValidationEvent;
import SecureBlackbox.Base.TSBBeforeCertificateValidationEvent;
import SecureBlackbox.Base.TSBBoolean;
import SecureBlackbox.Base.TSBCRLRetrievedEvent;
import SecureBlackbox.Base.TSBCertificateValidity;
import SecureBlackbox.Base.TSBGeneralName;
import SecureBlackbox.Base.TSBOCSPResponseSignerValidEvent;
import SecureBlackbox.PDF.TElPDFDocument;
import SecureBlackbox.PKIPDF.TSBPDFCertValidatorFinishedEvent;
import SecureBlackbox.PKIPDF.TSBPDFCertValidatorPreparedEvent;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.CertificateValidation;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.file.ManageFiles;
import mellemex.outil.signature.SignatureAbstract;

import java.io.File;
import java.util.ArrayList;

import org.freepascal.rtl.TObject;

import ui.composent.appletaws.AppletAWS;

public class PADES extends SignatureAbstract {
	/**
	 * Extension of the PDF files handled by this signature format.
	 */
	public final static String PAdES_EXT = ".pdf";


	/**
	 * Lazy holder: the JVM creates INSTANCE only when getInstance first touches this class, and
	 * class initialization guarantees it is created once, even under concurrent first calls.
	 */
	private static class PADESHolder { 
		private final static  PADES INSTANCE = new PADES();
	}

	public static PADES getInstance() {
		return PADESHolder.INSTANCE;
	}

	/**
	 * Private so that getInstance is the only way to obtain the instance.
	 */
	private PADES() {}


	/**
	 * Runs verification on a VerifSignFile_SignThread and waits by polling isAlive every 10 ms.
	 * The returned list always holds two entries in a fixed order: index 0 is the thread's
	 * validity and index 1 its signature status, so callers must read them by position. Any
	 * exception is printed, then rethrown unchanged.
	 */
	@Override
	public ArrayList<Object> verifSign(ExecThreadListener threadListener,
			AppletAWS_Listener appletListener, TextAreaListener textListener, File fichier, File signFile)
					throws Exception {
		try{

			VerifSignFile_SignThread t = new VerifSignFile_SignThread(threadListener, appletListener, textListener, fichier, signFile);
			t.start();
			// Once isAlive returns false, everything the thread wrote is visible to this thread,
			// so the getters read final values.
			while(t.isAlive()){
				Thread.sleep(10);
			}

			ArrayList<Object> aValues = new ArrayList<Object>();
			aValues.add(t.getValidity());
			aValues.add(t.getSignStatus());
			return aValues;
		} catch (Exception e){
			Divers.printStackTrace(e);
			throw e;
		}
	}

	/**
	 * Same pattern as verifSign: it starts a SignFile_SignThread with the certificate and the flag
	 * true, waits until the thread ends, and returns the thread's own report of whether the
	 * signature is valid. Exceptions are printed and rethrown.
	 */
	@Override
	public boolean sign(ExecThreadListener threadListener,
			AppletAWS_Listener appletListener, TextAreaListener textListener, Certificats certif, File signFile)
					throws Exception {
		try{


			SignFile_SignThread t = new SignFile_SignThread(threadListener, appletListener, textListener, signFile, certif, true);
			t.start();
			while(t.isAlive()){
				Thread.sleep(10);
			}

			return t.getSignatureIsValid();
		} catch (Exception e){
			Divers.printStackTrace(e);
			throw e;
		}
	}

	/**
	 * Ouvre le fichier PDF, éventuellement sur une copie suffixée "_sig"
	 * @param filePDF fichier à ouvrir
	 * @param mode mode d'ouverture du flux
	 * @param saveToAnotherFile si vrai, le fichier est d'abord copié et c'est la copie qui est ouverte
	 * @throws Exception
	 */
	public static TElPDFDocument openPDF(File filePDF, String mode, boolean saveToAnotherFile) throws Exception {
		TElPDFDocument pdfStream= new TElPDFDocument();

		TElFileStream fs = null;
		
		// The copy thread is started and joined, so the copy is complete before any stream opens
		// it.
		if(saveToAnotherFile) {
			File newPDF = ManageFiles.getNewFileNameWithSuffixe(filePDF, "_sig", 1);
			Thread t = Divers.copyFile(filePDF, newPDF);
			t.start();
			t.join();
			// From here on the stream targets the copy, so later writes made through this document
			// do not go to the original file.
			filePDF = newPDF;
		}
		
		// The mode string goes straight to TElFileStream; the one-argument overload passes "r".
		fs = new TElFileStream(filePDF.getAbsolutePath(), mode, true);
		try {
			pdfStream.open(fs);
			pdfStream.setAssemblyOptions(2);
		} catch (Exception e) {
			fs.Free();
			throw e;
		}
		return pdfStream;
	}
	
	/**
	 * Accepts null so it can run in a finally block after a failed open. Errors from close are
	 * printed and swallowed, never thrown.
	 */
	public static void closePDF(TElPDFDocument pdfStream){
		if(pdfStream != null) {
			try {
				try {
					pdfStream.close(false);
				} catch (Exception e) {
					Divers.printStackTrace(e);
				}
			} finally {
			}
		}
	}
	
	/**
	 * Read-only shortcut that opens the file itself, with no copy.
	 */
	public static TElPDFDocument openPDF(File filePDF) throws Exception {
		return	openPDF(filePDF, "r", false);
	}
	
	/**
	 * Pemet de savoir si le parametre est signé
	 * @param fileToVerif
	 * @return
	 */
	public static boolean fileIsSigned(File fileToVerif) {
		// Stays null if openPDF throws; closePDF then does nothing.
		TElPDFDocument pdfStream = null;
		try {
			pdfStream =  openPDF(fileToVerif);
			return pdfStream.getSigned();
		} catch (Exception e) {
			Divers.printStackTrace(e);
			return false;
		} finally {
			// Runs after the return value has been computed, so getSigned reads the document
			// before it is closed.
			closePDF(pdfStream);
		}
	}



	/**
	 * Called by the library when a certificate validator is ready. It logs the subject and issuer
	 * DNs, lets CertificateValidation configure the validator, then returns that same validator
	 * for the library to use.
	 */
	public static TSBPDFCertValidatorPreparedEvent.Callback onCertValidatorPrepared = new TSBPDFCertValidatorPreparedEvent.Callback(){
		@Override
		public TElX509CertificateValidator tsbpdfCertValidatorPreparedEventCallback(TObject Sender, TElX509CertificateValidator CertValidator, TElX509Certificate Cert) {
			AppletAWS.println("\nStarting validation of the certificate : "+Cert.getSubjectRDN().saveToDNString() + " / " +Cert.getIssuerRDN().saveToDNString());

			CertificateValidation.prepareCertificateValidator(CertValidator);

			return CertValidator;
		}

		// Logs the certificate's subject and issuer after an OCSP response was applied to it.
		public void CertValidator_OnAfterOCSPResponseUse(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElOCSPResponse Response) {
			AppletAWS.println("Successfully used OCSP response for certificate: " + Certificate.getSubjectRDN().saveToDNString() + " / " +Certificate.getIssuerRDN().saveToDNString());
		}

		public void CertValidator_OnAfterCRLUse(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElCertificateRevocationList CRL) {
			AppletAWS.println("Successfully used CRL for certificate: " + Certificate.getSubjectRDN().saveToDNString() + " / " +Certificate.getIssuerRDN().saveToDNString());
		}



		// Logs the OCSP location and the numeric error code together with the certificate's DNs.
		public void CertValidator_OnOCSPError(TObject Sender, TElX509Certificate Certificate, String Location, TElOCSPClient Client, int ErrorCode) {
			AppletAWS.println("Encountered OCSP error when validating certificate: " + Certificate.getSubjectRDN().saveToDNString()
					+ " / " + Certificate.getIssuerRDN().saveToDNString() + ", location: " + Location + ", error: " + ErrorCode);
		}



		// Only logs the request; the CRL storage is left as it was passed in.
		public void CertValidator_OnCRLNeeded(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElCustomCRLStorage CRLs) {
			AppletAWS.println("CRL needed for certificate: " + Certificate.getSubjectRDN().saveToDNString() + " / " +Certificate.getIssuerRDN().saveToDNString());
		}



		// Logs the CRL location and the numeric error code together with the certificate's DNs.
		public void CertValidator_OnCRLError(TObject Sender, TElX509Certificate Certificate, String Location, TElCustomCRLRetriever Retriever, int ErrorCode) {
			AppletAWS.println("Encountered CRL error when validating certificate: " + Certificate.getSubjectRDN().saveToDNString()
					+ " / " + Certificate.getIssuerRDN().saveToDNString() + ", location: " + Location + ", error: " + ErrorCode);
		}



		public void CertValidator_OnBeforeOCSPClientUse(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, String OCSPLocation, TElOCSPClient OCSPClient) {
			AppletAWS.println("Will be retrieving OCSP response for certificate: " + Certificate.getSubjectRDN().saveToDNString()
					+ " / " + Certificate.getIssuerRDN().saveToDNString() + ", location: " + OCSPLocation);
		}



		// Logs the CRL location before retrieval starts; the retriever is not changed.
		public void CertValidator_OnBeforeCRLRetrieverUse(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TSBGeneralName NameType, String Location, TElCustomCRLRetriever Retriever) {
			AppletAWS.println("Will be retrieving CRL response for certificate: " + Certificate.getSubjectRDN().saveToDNString()
					+ " / " + Certificate.getIssuerRDN().saveToDNString() + ", location: " + Location);
		}

		// Callback that logs each retrieved CRL with its certificate and location.
		private TSBCRLRetrievedEvent.Callback _onCRLRetrieved = new TSBCRLRetrievedEvent.Callback(){
			@Override
			public void tsbcrlRetrievedEventCallback(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TSBGeneralName NameType, String Location, TElCertificateRevocationList CRL) {
				AppletAWS.println("Retrieved CRL for certificate: " + Certificate.getSubjectRDN().saveToDNString()
						+ " / " + Certificate.getIssuerRDN().saveToDNString() + ", location: " + Location);
			}

		};

		// Logs the certificate subject with the OCSP signer's issuer and leaves Validated as it
		// was passed in.
		private TSBOCSPResponseSignerValidEvent.Callback _onOCSPResponseSignerValid = new TSBOCSPResponseSignerValidEvent.Callback(){
			@Override
			public void tsbocspResponseSignerValidEventCallback(TObject Sender, TElX509Certificate Certificate, TElX509Certificate SignerCert, TElOCSPResponse Response, TElX509Certificate CACertificate, TSBBoolean Validated) {
				AppletAWS.println("Validating OCSP response signer for certificate: " + Certificate.getSubjectRDN().saveToDNString() + " / " + SignerCert.getIssuerRDN().saveToDNString());
			}
		};
		// Logs the DNs just before a single certificate is checked.
		private TSBBeforeCertificateValidationEvent.Callback _onBeforeCertificateValidation = new TSBBeforeCertificateValidationEvent.Callback(){
			@Override
			public void tsbBeforeCertificateValidationEventCallback(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate) {
				AppletAWS.println("Starting certificate validation: " + Certificate.getSubjectRDN().saveToDNString() + " / " + Certificate.getIssuerRDN().saveToDNString());
			}

		};

		// Logs the validity and reason from valParams once a certificate has been checked.
		private TSBAfterCertificateValidationEvent.Callback _onAfterCertificateValidation = new TSBAfterCertificateValidationEvent.Callback(){
			@Override
			public void tsbAfterCertificateValidationEventCallback(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElAfterCertificateValidationEventParams valParams) {
				AppletAWS.println("Certificate validation completed for certificate: " + Certificate.getSubjectRDN().saveToDNString()
						+ " / " + Certificate.getIssuerRDN().saveToDNString()
						+ ". Validity: " + valParams.Validity.toString()
						+ ", Reason: " + valParams.Reason);
			}

		};




	};
	
	/**
	 * Called when validation of a certificate ends. It logs the DNs, the validity and the numeric
	 * reason code, and changes no state.
	 */
	public static TSBPDFCertValidatorFinishedEvent.Callback onCertValidatorFinished =  new TSBPDFCertValidatorFinishedEvent.Callback() {
		@Override
		public void tsbpdfCertValidatorFinishedEventCallback(TObject Sender, TElX509CertificateValidator CertValidator, TElX509Certificate Cert, TSBCertificateValidity Validity, int Reason) {
			AppletAWS.println("\nFinished validation of the certificate: " + Cert.getSubjectRDN().saveToDNString()
					+ " / " + Cert.getIssuerRDN().saveToDNString()
					+ ", validity: " + Validity.toString() 
					+ ", reason: " + Reason);

		}
	};

	
}
