/*
 * Verifies a detached CMS signature for one Documents entry on a worker thread and records the
 * outcome. The constructor takes the content file and the signature file from the Documents. run()
 * reads the signature as Base64 text or raw bytes, checks the first signer against its embedded
 * certificate, then asks Certificats.certEstValide to judge that certificate. Each outcome puts a
 * status constant on a new Signature and on a Rapport, and reports it through the inherited
 * fireStatus and fireErreur. The finally block stores the Signature and validity on the Documents,
 * appends the Rapport to rapportList and calls fireRapport.
 */
package mellemex.outil.signature.pkcs7;

import aws.bouncycastle.cms.CMSException;
import aws.bouncycastle.cms.CMSProcessableFile;
import aws.bouncycastle.cms.CMSSignedData;
import aws.bouncycastle.cms.SignerInformation;
import aws.bouncycastle.util.encoders.Base64;

import mellemex.Constantes;
import mellemex.Documents;
import mellemex.Erreur;
import mellemex.Rapport;
import mellemex.Signature;
import mellemex.exception.certificate.UnknownACException;
import mellemex.exception.certificate.invalid.CertificateInvalidAutosignedException;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.thread.SignThread;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.SignatureException;
import java.security.cert.CertStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.composent.appletaws.AppletAWS;

public class VerifSignDocument_SignThread extends SignThread {

	private File fichier;
	private File signFile;
	private Documents doc;
	/**
	 * Stays false unless the CMS check and certEstValide both pass; the finally block copies it to
	 * doc.
	 */
	private boolean isValid;
	
	/**
	 * Null until the signer certificate is extracted, so a failure before that shows "null" in the
	 * error text.
	 */
	private X509Certificate certificate;

	public VerifSignDocument_SignThread(ExecThreadListener threadListener,
										AppletAWS_Listener appletListener,
										TextAreaListener textListener,
										Documents doc) throws Exception {	
		super(threadListener, appletListener, textListener);		
		this.doc = doc;
		this.fichier = doc.getFichier();
		// The Documents passed in must already carry a Signature; its file is the one read and
		// checked in run().
		this.signFile = doc.getSignature().getFile();
	}

	@Override
	public void run() {

		// traitement de la signature
		Rapport rapport = new Rapport();
		// New Signature on the same signature file; it is filled in during run and replaces doc's
		// Signature in the finally block, even on failure.
		Signature sign = new Signature(signFile);

		try {

			String nomFichier = fichier.getName();

			// Récupère la signature
			byte[] bufferS = new byte[(int) signFile.length()];
			// The buffer is sized to the whole signature file, so a very large file can raise the
			// OutOfMemoryError handled at the end; readFully fails if fewer bytes can be read than
			// that length.
			DataInputStream insig = new DataInputStream(new FileInputStream(signFile));
			insig.readFully(bufferS);
			insig.close();

			// Line breaks are stripped only for the pattern test; the decode below works on the
			// raw bytes.
			String fileContent = new String(bufferS).replaceAll("[\r\n]+", "");
			// Accepts text made of 4-character Base64 groups with optional padding: "QUJD" and
			// "QQ==" match, while "QUJ=" fails because J may not precede a single "=". Content
			// that fails the test is passed on unchanged as raw CMS bytes.
			Pattern pSig = Pattern.compile("^([A-Za-z0-9+/]{4})*(([A-Za-z0-9+/]{2}[AEIMQUYcgkosw048]=)|([A-Za-z0-9+/][AQgw]==))?$");
			Matcher m = pSig.matcher(fileContent);

			if (m.matches()) 
				bufferS = Base64.decode(bufferS);

			// Charge la signature
			CMSProcessableFile data = new CMSProcessableFile(fichier);
			// The content file is supplied as the signed data, so the signature is checked against
			// that file; a parse failure here reaches the outer catch, not the inner CMSException
			// handler.
			CMSSignedData signature = new CMSSignedData(data, bufferS);

			// Only the first signer is checked; an empty signer set throws from next() into the
			// outer catch.
			SignerInformation signer = (SignerInformation) signature.getSignerInfos().getSigners().iterator().next();

			CertStore cs = signature.getCertificatesAndCRLs("Collection", "BC");

			// Takes the first embedded certificate matching the signer identifier; verification
			// uses this certificate, not one looked up elsewhere.
			Iterator iter = cs.getCertificates(signer.getSID()).iterator();

			certificate = (X509Certificate) iter.next();

			Certificats verif = new Certificats();
			verif.setCertificate(certificate);
			verif.setMSStore(false);

			String dn = certificate.getSubjectDN().toString();
			String dnAc = certificate.getIssuerDN().toString();
			String duCert = new SimpleDateFormat("dd-MM-yy").format(certificate.getNotBefore());
			String auCert = new SimpleDateFormat("dd-MM-yy").format(certificate.getNotAfter());
			// The date recorded as the signature date is the time of this verification, to the
			// minute.
			String dateSign = new SimpleDateFormat("dd-MM-yy HH:mm").format(new Date());

			rapport.setNomfichier(nomFichier);
			rapport.setDN(dn);
			rapport.setDNac(dnAc);
			rapport.setDateDu(duCert);
			rapport.setDateAu(auCert);
			rapport.setLaDate(dateSign);

			// Informations rentrées dans le nouvel objet signature
			sign.setDn(dn);
			sign.setDnAc(dnAc);
			sign.setDateDu(duCert);
			sign.setDateAu(auCert);
			sign.setDateSignature(dateSign);

			String printMsg = "Vérification de la signature du fichier : "
					+ nomFichier 
					+ "\nSignature effectuée par "
					+ certificate.getSubjectX500Principal().getName("RFC1779")
					+ "\nValidités : du "
					+ duCert + " au " + auCert;

			AppletAWS.println(printMsg);
			try {

				// A false result from verify becomes a SignatureException, so it reaches the same
				// handler as other signature failures; certificate validation runs only once the
				// signature itself checks out.
				if (!signer.verify(certificate, "BC"))
					throw new SignatureException("Signature invalide");
				verif.certEstValide();
				fireStatus(fichier.getName(), Constantes.SIGN_VALID, sign.getTypeAsString());
				sign.setStatut(Constantes.SIGN_VALID);
				rapport.setEtat(Constantes.SIGN_VALID);
				rapport.setMessage(AppletAWS.getLang("pkcs7.verif.success"));
				isValid = true;

			} catch (CertificateInvalidAutosignedException eASC){
				// Each handler sets its status on sign and rapport, picks a localised message, and
				// sends an Erreur whose exception holds the original message, the certificate text
				// and the original stack trace.
				isValid = false;
				sign.setStatut(Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF);
				rapport.setEtat(Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF);

				eASC.printStackTrace();

				String retour = AppletAWS.getLang("signature.erreur.autoSigned");

				fireStatus(fichier.getName(), Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF, sign.getTypeAsString());
				rapport.setMessage(retour);

				String messageException = eASC.getMessage()+"\nCertificat utilisé : \n"+certificate;

				Exception execpt = new Exception(messageException);
				execpt.setStackTrace(eASC.getStackTrace());

				fireErreur(new Erreur(execpt, retour));

			} catch (UnknownACException eUAC){
				isValid = false;
				sign.setStatut(Constantes.SIGN_INVALID_UNKNOWNAC);
				rapport.setEtat(Constantes.SIGN_INVALID_UNKNOWNAC);

				eUAC.printStackTrace();

				String retour = AppletAWS.getLang("signature.erreur.unknownAC");

				fireStatus(fichier.getName(), Constantes.SIGN_INVALID_UNKNOWNAC, sign.getTypeAsString());
				rapport.setMessage(retour);

				String messageException = eUAC.getMessage()+"\nCertificat utilisé : \n"+certificate;

				Exception execpt = new Exception(messageException);
				execpt.setStackTrace(eUAC.getStackTrace());

				fireErreur(new Erreur(execpt, retour));

			} catch (SignatureException e) {

				isValid = false;
				sign.setStatut(Constantes.SIGN_INVALID);
				rapport.setEtat(Constantes.SIGN_INVALID);

				Divers.printStackTrace(e);

				String retour = AppletAWS.getLang("pkcs7.sign.authCert");

				fireStatus(fichier.getName(), Constantes.SIGN_INVALID, sign.getTypeAsString());
				rapport.setMessage(retour);

				String messageException = e.getMessage()+"\nCertificat utilisé : \n"+certificate;

				Exception execpt = new Exception(messageException);
				execpt.setStackTrace(e.getStackTrace());

				fireErreur(new Erreur(execpt, retour));

			} catch (CMSException e){
				// Covers CMSException thrown by signer.verify; parse errors from the CMSSignedData
				// constructor go to the outer handler instead.
				isValid = false;
				sign.setStatut(Constantes.SIGN_INVALID);
				rapport.setEtat(Constantes.SIGN_INVALID);

				Divers.printStackTrace(e);

				String retour = AppletAWS.getLang("signature.erreur.invalid");

				fireStatus(fichier.getName(), Constantes.SIGN_INVALID, sign.getTypeAsString());
				rapport.setMessage(retour);

				String messageException = e.getMessage()+"\nCertificat utilisé : \n"+certificate;

				Exception execpt = new Exception(messageException);
				execpt.setStackTrace(e.getStackTrace());

				fireErreur(new Erreur(execpt, retour));

			} catch(CertificateExpiredException e) {
				isValid = false;
				sign.setStatut(Constantes.SIGN_INVALID_CERTIFEXPRIRE);
				rapport.setEtat(Constantes.SIGN_INVALID_CERTIFEXPRIRE);

				String text = AppletAWS.getLang("signature.erreur.expire");

				fireStatus(fichier.getName(), Constantes.SIGN_INVALID_CERTIFEXPRIRE, sign.getTypeAsString());
				rapport.setMessage(text);

				String messageException = e.getMessage()+"\nCertificat utilisé : \n"+certificate;

				Exception execpt = new Exception(messageException);
				execpt.setStackTrace(e.getStackTrace());

				fireErreur(new Erreur(execpt, text));

			} catch (Exception e) {
				// Any other failure from verify or certEstValide ends as SIGN_INVALID with the
				// generic invalid-signature message.
				isValid = false;
				sign.setStatut(Constantes.SIGN_INVALID);
				rapport.setEtat(Constantes.SIGN_INVALID);

				String text = AppletAWS.getLang("signature.erreur.invalid");

				fireStatus(fichier.getName(), Constantes.SIGN_INVALID, sign.getTypeAsString());
				rapport.setMessage(text);

				String messageException = e.getMessage()+"\nCertificat utilisé : \n"+certificate;

				Exception execpt = new Exception(messageException);
				execpt.setStackTrace(e.getStackTrace());

				fireErreur(new Erreur(execpt, text));

			}

		} catch (Exception e) {
			// Reached for failures before the inner try, such as reading the file, parsing the CMS
			// data or extracting the signer and certificate; the pkcs7.error message sets these
			// apart from verification failures.
			isValid = false;
			sign.setStatut(Constantes.SIGN_INVALID);
			rapport.setEtat(Constantes.SIGN_INVALID);

			String text = AppletAWS.getLang("pkcs7.error");

			fireStatus(fichier.getName(), Constantes.SIGN_INVALID, sign.getTypeAsString());
			rapport.setMessage(text);

			String messageException = e.getMessage()+"\nCertificat utilisé : \n"+certificate;

			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());

			fireErreur(new Erreur(execpt, text));

		} catch (OutOfMemoryError out) {
			// OutOfMemoryError is not an Exception, so it skips the handler above; the status is
			// NO_SIGN rather than SIGN_INVALID, and the error is wrapped into an Exception because
			// Erreur is built from one.
			isValid = false;
			sign.setStatut(Constantes.NO_SIGN);
			rapport.setEtat(Constantes.NO_SIGN);

			Exception e = new Exception(out.getMessage());
			e.setStackTrace(out.getStackTrace());
			
			String text = AppletAWS.getLang("pkcs7.file_size");
			fireStatus(fichier.getName(), Constantes.NO_SIGN, sign.getTypeAsString());
			rapport.setMessage(text);

			fireErreur(new Erreur(e, text));

		} finally {
			// Runs on success and on each handled failure, so doc gets the new Signature and a
			// validity flag and a report is added whatever the outcome.
			doc.setSignature(sign);
			doc.setValidity(isValid);
			rapportList.add(rapport);
			fireRapport();
		}
	}
}
