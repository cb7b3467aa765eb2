/*
 * Verifies every PAdES signature of a PDF and reports one status per signature plus an overall
 * status. The whole run holds the JVM-wide Singleton lock. It reads the signature file's bytes
 * once and finds the end of the latest signed byte range, which shows whether content was appended
 * later. For each signature it rebuilds the CMS structure over its ByteRange bytes, takes the
 * signer certificate, checks the signature, then checks the certificate against the shared AC
 * maps. Reports are published first, then any collected errors, all in the finally block.
 */
package mellemex.outil.signature.pades;

import mellemex.Constantes;
import mellemex.Documents;
import mellemex.Erreur;
import mellemex.Rapport;
import mellemex.Signature;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

import ui.composent.appletaws.AppletAWS;

/**
 * Thread de vérification des signatures PAdES d'un fichier PDF (PDFBox + BouncyCastle) :
 * chaque signature est vérifiée sur les octets de son ByteRange, puis son certificat est
 * contrôlé comme en CAdES et XAdES.
 */
public class VerifSignFile_SignThread extends SignThread
{
	private File _fileSigned;
	private File _fileSignature;
	private Documents _document;
	private List<Signature> _sigList = new ArrayList<Signature>();
	private boolean _signatureIsValid;
	/**
	 * Reset to SIGN_VALID at the start of run; replaced by the first failing signature's status,
	 * or by NO_SIGN or SIGN_INVALID for whole-file outcomes.
	 */
	private int _signatureStatus;

	/**
	 * The signed file gives the displayed name; the signature file is the one whose bytes are
	 * loaded and checked.
	 */
	public VerifSignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
			TextAreaListener textListener, File fichier, File signFile) throws Exception
	{
		super(threadListener, appletListener, textListener);
		this._fileSigned = fichier;
		this._fileSignature = signFile;
		this._document = new Documents(fichier);
	}

	/**
	 * Both files come from the document, so doc.getSignature() must not be null here.
	 */
	public VerifSignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
			TextAreaListener textListener, Documents doc) throws Exception
	{
		super(threadListener, appletListener, textListener);
		this._fileSigned = doc.getFichier();
		this._fileSignature = doc.getSignature().getFile();
		this._document = doc;
	}

	/** Vrai si le PDF porte au moins une signature et qu'elles sont toutes valides. */
	public boolean getValidity()
	{
		// False until run has finished, since the field is only set in its finally block.
		return _signatureIsValid;
	}

	/** 1 si tout est valide, sinon le statut de la première signature en défaut (0 : aucune signature). */
	public int getSignStatus()
	{
		return _signatureStatus;
	}

	/**
	 * Signatures trouvées dans le PDF, avec leur statut.
	 */
	public List<Signature> getSigList()
	{
		return _sigList;
	}

	@Override
	public void run()
	{
		// Any other code that synchronizes on the same Singleton waits until this verification
		// ends.
		synchronized (Singleton.getInstance())
		{
			System.err.println("VerifSignFile_SignThread pades ");
			DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			df.setTimeZone(TimeZone.getDefault());
			String nomFichier = _fileSigned.getName();
			_signatureStatus = Constantes.SIGN_VALID;

			// The AC maps come from the shared params when present, else they start empty. They go
			// to the certificate checks and are stored back in finally only if non-empty.
			Map<String, Certificats> listeACs = fireParamExist("listeAcs") ? (Map<String, Certificats>) fireGetParam("listeAcs") : new HashMap<String, Certificats>();
			Map<String, String> infosACs = fireParamExist("infosACs") ? (Map<String, String>) fireGetParam("infosACs") : new HashMap<String, String>();
			// Erreurs remises à la fin : le panneau interrompt le thread qui les signale, ce qui couperait l'affichage des statuts suivants
			List<Erreur> erreurs = new ArrayList<Erreur>();

			AppletAWS.println("Vérification des signatures PAdES du fichier : " + nomFichier);
			byte[] pdfBytes;
			// pdfBytes is assigned inside the resource expression, so the same bytes feed both
			// signed-content extraction and the trailing-bytes check. The PDDocument is closed
			// when the block exits.
			try (PDDocument pdf = Loader.loadPDF(pdfBytes = Files.readAllBytes(_fileSignature.toPath())))
			{
				List<PDSignature> signatures = pdf.getSignatureDictionaries();
				AppletAWS.println("\t" + signatures.size() + " signature(s) trouvée(s)...");

				// Des octets ajoutés après la révision signée la plus récente : le document a été modifié depuis
				long finSignee = 0;
				for (PDSignature sig : signatures)
				{
					int[] byteRange = sig.getByteRange();
					// ByteRange holds offset/length pairs, so the second range ends at [2]+[3].
					// For example, [0, 1000, 9000, 500] ends at 9500. The long cast keeps the sum
					// from overflowing int.
					finSignee = Math.max(finSignee, (long) byteRange[2] + byteRange[3]);
				}
				// For a 9600-byte file, bytes 9500 to 9599 count as a change only if they hold a
				// non-whitespace character. ISO-8859-1 maps each byte to one char. A true value
				// later fails every signature that otherwise passed.
				boolean modifieApres = finSignee < pdfBytes.length
						&& !new String(pdfBytes, (int) finSignee, pdfBytes.length - (int) finSignee, StandardCharsets.ISO_8859_1).isBlank();

				for (int i = 0; i < signatures.size(); i++)
				{
					AppletAWS.println("Vérification de la signature n°" + (i + 1) + " :\n");
					PDSignature sig = signatures.get(i);
					// Each signature gets its own Signature and Rapport, so statuses never mix
					// between signatures.
					Signature sign = new Signature(_fileSignature, Signature.TYPE_PAdES);
					Rapport rapport = new Rapport();
					rapport.setNomfichier(nomFichier);
					rapport.setSigType(sign.getTypeAsString());
					X509Certificate x509Cert = null;
					int status;
					try
					{
						// getSignedContent extracts the bytes covered by the ByteRange as detached
						// content for the CMS blob held in the dictionary's Contents.
						CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(sig.getSignedContent(pdfBytes)), sig.getContents());
						// Only the first signer is checked. With no signer, next() throws and the
						// generic catch below yields SIGN_INVALID.
						SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
						// If several certificates match the signer ID, the last one is kept.
						for (Object holder : cms.getCertificates().getMatches(signer.getSID()))
							x509Cert = new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) holder);
						if (x509Cert == null)
							throw new SignatureInvalidException("Impossible de récupérer le certificat du signataire.");

						String dn = x509Cert.getSubjectDN().toString();
						String dnAc = x509Cert.getIssuerDN().toString();
						String duCert = new SimpleDateFormat("dd-MM-yyyy").format(x509Cert.getNotBefore());
						String auCert = new SimpleDateFormat("dd-MM-yyyy").format(x509Cert.getNotAfter());
						// The signing date is left empty when the dictionary carries none.
						String laDate = sig.getSignDate() != null ? df.format(sig.getSignDate().getTime()) : "";
						AppletAWS.println("Signataire : " + dn + "\nSigning date : " + laDate);

						sign.setDateSignature(laDate);
						sign.setDn(dn);
						sign.setDnAc(dnAc);
						sign.setDateDu(duCert);
						sign.setDateAu(auCert);
						sign.addSigningCertificates(x509Cert);
						rapport.setDN(dn);
						rapport.setDNac(dnAc);
						rapport.setDateDu(duCert);
						rapport.setDateAu(auCert);
						rapport.setLaDate(laDate);

						// A digest mismatch means the ByteRange bytes no longer match what was
						// signed, so it is reported as altered data. A failed check without a
						// mismatch is reported as a corrupted signature.
						try
						{
							if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(x509Cert)))
								throw new SignatureInvalidException("Signature corrompue.");
						}
						catch (CMSSignerDigestMismatchException e)
						{
							throw new SignatureInvalidAlteredDataException("Le contenu signé du document a été modifié.");
						}
						// This runs after the cryptographic check, so a broken signature reports
						// its own cause before the appended-content one.
						if (modifieApres)
							throw new SignatureInvalidAlteredDataException("Le document a été modifié après sa dernière signature.");
						AppletAWS.println("Signature PAdES valide, vérification du certificat...");

						Certificats cert = new Certificats(x509Cert);
						cert.setMSStore(false);
						// These checks report problems by throwing; _status maps the exception to
						// the signature's status.
						cert.isValid(listeACs);
						cert.validate(infosACs);
						status = Constantes.SIGN_VALID;
						rapport.setMessage(AppletAWS.getLang("pkcs7.verif.success"));
					}
					catch (Exception e)
					{
						Divers.printStackTrace(e);
						status = _status(e);
						// The user text depends on the status. Expired certificates get the
						// localized message. SIGN_INVALID from anything other than
						// SignatureInvalidException gets a generic sentence. Every other status
						// shows the exception message, for example UnknownACException leads to
						// SIGN_INVALID_UNKNOWNAC with its own message.
						String text = status == Constantes.SIGN_INVALID_CERTIFEXPRIRE ? AppletAWS.getLang("signature.erreur.expire")
								: status == Constantes.SIGN_INVALID && !(e instanceof SignatureInvalidException) ? "Une erreur est survenue lors de la vérification de la signature."
								: e.getMessage();
						// The wrapped exception adds the signer subject when known and keeps the
						// original stack. HttpException is passed on unchanged.
						Exception cusEx = new Exception(e.getMessage() + (x509Cert != null ? "\nCertificat utilisé : \n" + x509Cert.getSubjectDN() : ""));
						cusEx.setStackTrace(e.getStackTrace());
						rapport.setMessage(text);
						erreurs.add(new Erreur(e instanceof HttpException ? e : cusEx, text, false));
					}
					// The status is fired right away for each signature, while its error waits in
					// the list until finally.
					fireStatus(nomFichier, status, sign.getTypeAsString());
					sign.setStatut(status);
					rapport.setEtat(status);
					rapportList.add(rapport);
					_sigList.add(sign);
					// The first failure wins. With valid, altered and unknown-AC signatures in
					// that order, the overall status is the altered one.
					if (_signatureStatus == Constantes.SIGN_VALID && status != Constantes.SIGN_VALID)
						_signatureStatus = status;
				}
				// A PDF with no signature ends as NO_SIGN, so getValidity returns false.
				if (signatures.isEmpty())
				{
					AppletAWS.println("Aucune signature détectée.");
					_signatureStatus = Constantes.NO_SIGN;
				}
			}
			catch (Exception e)
			{
				// PDF illisible
				Divers.printStackTrace(e);
				// Reached for failures outside the per-signature try, such as a file that cannot
				// be read or parsed. It produces one report for the whole file.
				_signatureStatus = Constantes.SIGN_INVALID;
				String text = AppletAWS.getLang("pkcs7.error");
				Rapport rapport = new Rapport();
				rapport.setNomfichier(nomFichier);
				rapport.setMessage(text);
				rapport.setEtat(_signatureStatus);
				rapportList.add(rapport);
				fireStatus(nomFichier, _signatureStatus, new Signature(_fileSignature, Signature.TYPE_PAdES).getTypeAsString());
				erreurs.add(new Erreur(e, text));
			}
			catch (OutOfMemoryError out)
			{
				Divers.printStackTrace(out);
				// Out of memory sets NO_SIGN and queues an error only: no report is added and no
				// status is fired.
				_signatureStatus = Constantes.NO_SIGN;
				Exception e = new Exception(out.getMessage());
				e.setStackTrace(out.getStackTrace());
				erreurs.add(new Erreur(e, AppletAWS.getLang("pkcs7.file_size")));
			}
			finally
			{
				// Runs on every path, so validity, AC maps, reports and errors are always
				// published, with errors last.
				_signatureIsValid = _signatureStatus == Constantes.SIGN_VALID;
				if (!listeACs.isEmpty())
					fireAddParam("listeAcs", listeACs);
				if (!infosACs.isEmpty())
					fireAddParam("infosACs", infosACs);
				_document.setValidity(_signatureIsValid);
				fireRapport();
				for (Erreur erreur : erreurs)
					fireErreur(erreur);
			}
		}
	}

	/** Statut de l'application pour l'erreur rencontrée (mêmes codes qu'en CAdES et XAdES). */
	private static int _status(Exception e)
	{
		// Tests run in order and the first match wins. Any exception not listed, including parsing
		// errors, gives SIGN_INVALID.
		if (e instanceof SignatureInvalidAlteredDataException) return Constantes.SIGN_INVALID_ALTEREDDATA;
		if (e instanceof CertificateInvalidAutosignedException) return Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF;
		if (e instanceof UnknownACException) return Constantes.SIGN_INVALID_UNKNOWNAC;
		if (e instanceof CertificateExpiredException) return Constantes.SIGN_INVALID_CERTIFEXPRIRE;
		if (e instanceof CertificateInvalidPRISException) return Constantes.SIGN_INVALID_CERTIFPRIS;
		if (e instanceof CertificateInvalidAWSException) return Constantes.SIGN_INVALID_CERTIFAWS;
		if (e instanceof CertificateInvalidException) return Constantes.SIGN_INVALID_CERTIFINVALIDE;
		return Constantes.SIGN_INVALID;
	}
}
