/*
 * Verifies a detached CMS signature for a content file on a worker thread, with more certificate
 * outcomes than the single certEstValide check. The class can be built from a content file and a
 * signature file, creating a new Documents, or from an existing Documents whose Signature supplies
 * the signature file. run() reads and, where it fits the Base64 pattern, decodes the signature,
 * checks the first signer with its embedded certificate, then calls Certificats.isValid and
 * validate with two maps shared through the thread parameter calls. Every branch sets _signStatus
 * and _isValid; the outer finally copies the status to the Signature and Rapport, updates the
 * Documents and emits the report.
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
import mellemex.exception.HttpException;
import mellemex.exception.certificate.UnknownACException;
import mellemex.exception.certificate.invalid.CertificateInvalidAWSException;
import mellemex.exception.certificate.invalid.CertificateInvalidAutosignedException;
import mellemex.exception.certificate.invalid.CertificateInvalidException;
import mellemex.exception.certificate.invalid.CertificateInvalidPRISException;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.composent.appletaws.AppletAWS;

public class VerifSignFile_SignThread extends SignThread {

	private File _fichier;
	private File _signFile;
    private Documents _doc;
    /**
     * Single status for the run, set in every branch and applied to sign and rapport only in the
     * outer finally, so any new branch must set it.
     */
    private int _signStatus;
    private boolean _isValid;
    
    /**
     * Assigned before the inner try, so the inner handlers can use it; the outer handlers may
     * still see it null.
     */
    private X509Certificate _certificate;

    /**
     * Results go to a Documents created here; callers of this constructor read the outcome through
     * getSignStatus and getValidity.
     */
    public VerifSignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, File fichier, File signFile) throws Exception {
        super(threadListener, appletListener, textListener);
        this._fichier = fichier;
        this._signFile = signFile;
        this._doc = new Documents(fichier);
    }

    /**
     * Uses the Signature already attached to doc for the signature file; doc then receives the
     * replacement Signature at the end of run.
     */
    public VerifSignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, Documents doc) throws Exception {
        super(threadListener, appletListener, textListener);
        this._fichier = doc.getFichier();
        this._signFile = doc.getSignature().getFile();
        this._doc = doc;
    }

    /**
     * Meaningful once run has finished; before that it holds the int default 0.
     */
    public int getSignStatus(){
    	return _signStatus;
    }
    
    /**
     * False until run sets it after a successful signature and certificate check.
     */
    public boolean getValidity(){
    	return _isValid;
    }

    @SuppressWarnings("resource")
	@Override
    public void run() {

        // traitement de la signature
        Rapport rapport = new Rapport();
        // Replaces doc's Signature in the outer finally, whatever the outcome.
        Signature sign = new Signature(_signFile);

        try {        	
            String nomFichier = _fichier.getName();
            AppletAWS.println("Vérification de la signature du fichier : " + nomFichier);
            // Récupère la signature
            byte[] bufferS = new byte[(int) _signFile.length()];
            // Buffer sized to the whole signature file; a huge file ends in the OutOfMemoryError
            // handler with NO_SIGN.
            DataInputStream insig = new DataInputStream(new FileInputStream(_signFile));
            insig.readFully(bufferS);
            insig.close();

            String fileContent = new String(bufferS);

            fileContent = fileContent.replaceAll("[\r\n]+", "");
            // Base64 check on the text without line breaks: "QUJD" and "QUI=" match, "QUJ=" does
            // not, and non-matching content is used as raw CMS bytes.
            Pattern pSig = Pattern.compile("^([A-Za-z0-9+/]{4})*(([A-Za-z0-9+/]{2}[AEIMQUYcgkosw048]=)|([A-Za-z0-9+/][AQgw]==))?$");
            Matcher m = pSig.matcher(fileContent);

            if(m.matches())
                bufferS = Base64.decode(bufferS);

            // Charge la signature
            CMSProcessableFile data = new CMSProcessableFile(_fichier);
            // The content file is the signed data, so the signature is detached; parse failures
            // here reach the outer catch.
            CMSSignedData signature = new CMSSignedData(data, bufferS);
            // Only the first signer is verified; an empty signer set throws into the outer catch.
            SignerInformation signer = (SignerInformation) signature.getSignerInfos().getSigners().iterator().next();
            CertStore cs = signature.getCertificatesAndCRLs("Collection", "BC");
            
            // First embedded certificate matching the signer identifier; the signature is checked
            // with it.
            Iterator<?> iter = cs.getCertificates(signer.getSID()).iterator();
            _certificate = (X509Certificate) iter.next();

            Certificats cert = new Certificats();
            cert.setCertificate(_certificate);
            cert.setMSStore(false);

            String dn = _certificate.getSubjectDN().toString();
            String dnAc = _certificate.getIssuerDN().toString();
            String duCert = new SimpleDateFormat("dd-MM-yy").format(_certificate.getNotBefore());
            String auCert = new SimpleDateFormat("dd-MM-yy").format(_certificate.getNotAfter());
            // The signature date recorded is the moment of this verification.
            String dateSign = new SimpleDateFormat("dd-MM-yy HH:mm").format(new Date());

            rapport.setNomfichier(nomFichier);
            rapport.setDN(dn);
            rapport.setDNac(dnAc);
            rapport.setDateDu(duCert); rapport.setDateAu(auCert);
            rapport.setLaDate(dateSign);

            // Informations rentrées dans le nouvel objet signature
            sign.setDn(dn); sign.setDnAc(dnAc);
            sign.setDateDu(duCert); sign.setDateAu(auCert);
            sign.setDateSignature(dateSign);

            String printMsg = "Vérification de la signature du fichier : " + nomFichier
                    + "\nSignature effectuée par " + _certificate.getSubjectX500Principal().getName("RFC1779")
                    + "\nValidités : du " + duCert + " au " + auCert;
            AppletAWS.println(printMsg);

            // Certificate authority data shared with other runs through the thread parameters: an
            // existing "listeAcs" entry is reused, otherwise an empty map; the unchecked cast
            // requires the stored object to be a Map<String, Certificats>.
            Map<String, Certificats> listeACs = null;
            if(fireParamExist("listeAcs"))
            	listeACs = (Map<String, Certificats>) fireGetParam("listeAcs");
            else
            	listeACs = new HashMap<String, Certificats>();
            
            // Same scheme for "infosACs", which must hold a Map<String, String>.
            Map<String, String> infosACs = null;
            if(fireParamExist("infosACs"))
            	infosACs = (Map<String, String>) fireGetParam("infosACs");
            else
            	infosACs = new HashMap<String, String>();

            try {
                // A false result becomes SignatureException; certificate checks run only after the
                // signature itself verifies.
                if (!signer.verify(_certificate, "BC"))
                    throw new SignatureException("Signature invalide");

                // isValid receives listeACs and validate receives infosACs; whatever they leave in
                // these maps is written back in the inner finally.
                cert.isValid(listeACs);
                cert.validate(infosACs);

                fireStatus(_fichier.getName(), Constantes.SIGN_VALID, sign.getTypeAsString());
                rapport.setMessage(AppletAWS.getLang("pkcs7.verif.success"));
                _isValid = true;
                _signStatus = Constantes.SIGN_VALID;

            } catch (SignatureException e) {

                // SignatureException and CMSException, both from verify, end as SIGN_INVALID with
                // the signature.erreur.invalid message.
                Divers.printStackTrace(e);

                _isValid = false;
                _signStatus = Constantes.SIGN_INVALID;
                String retour = AppletAWS.getLang("signature.erreur.invalid");

                Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+_certificate);
                execpt.setStackTrace(e.getStackTrace());

                rapport.setMessage(retour);
                fireStatus(_fichier.getName(), Constantes.SIGN_INVALID, sign.getTypeAsString());
                fireErreur(new Erreur(execpt, retour, false));

            } catch (CMSException e){
                Divers.printStackTrace(e);
                
                _isValid = false;
                _signStatus = Constantes.SIGN_INVALID;
                String text = AppletAWS.getLang("signature.erreur.invalid");

                Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+_certificate);
                execpt.setStackTrace(e.getStackTrace());

                rapport.setMessage(text);
                fireStatus(_fichier.getName(), Constantes.SIGN_INVALID, sign.getTypeAsString());
                fireErreur(new Erreur(execpt, text, false));

            } catch(CertificateInvalidAutosignedException e) {
                // For self-signed, unknown authority, PRIS, AWS and generic invalid certificate
                // cases, the report message is the exception's own message rather than a localised
                // key.
                Divers.printStackTrace(e);
                
                _isValid = false;
                _signStatus = Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF;
                String text = e.getMessage();

                Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+_certificate);
                execpt.setStackTrace(e.getStackTrace());
                
                rapport.setMessage(text);
                fireStatus(_fichier.getName(), Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF, sign.getTypeAsString());
				fireErreur(new Erreur(execpt, text, false));

			} catch (UnknownACException e) {
                Divers.printStackTrace(e);
                
                _isValid = false;
                _signStatus = Constantes.SIGN_INVALID_UNKNOWNAC;
                String text = e.getMessage();

                Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+_certificate);
                execpt.setStackTrace(e.getStackTrace());
                
                rapport.setMessage(text);
                fireStatus(_fichier.getName(), Constantes.SIGN_INVALID_UNKNOWNAC, sign.getTypeAsString());
				fireErreur(new Erreur(execpt, text, false));

			} catch (CertificateExpiredException e) {
                // Expiry keeps the localised signature.erreur.expire text instead of the exception
                // message.
                Divers.printStackTrace(e);
                
                _isValid = false;
                _signStatus = Constantes.SIGN_INVALID_CERTIFEXPRIRE;
                String text = AppletAWS.getLang("signature.erreur.expire");

                Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+_certificate);
                execpt.setStackTrace(e.getStackTrace());
                
                rapport.setMessage(text);
                fireStatus(_fichier.getName(), Constantes.SIGN_INVALID_CERTIFEXPRIRE, sign.getTypeAsString());
				fireErreur(new Erreur(execpt, text, false));

			} catch (CertificateInvalidPRISException e) {
                Divers.printStackTrace(e);
                
                _isValid = false;
                _signStatus = Constantes.SIGN_INVALID_CERTIFPRIS;
                String text = e.getMessage();

                Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+_certificate);
                execpt.setStackTrace(e.getStackTrace());
                
                rapport.setMessage(text);
                fireStatus(_fichier.getName(), Constantes.SIGN_INVALID_CERTIFPRIS, sign.getTypeAsString());
				fireErreur(new Erreur(execpt, text, false));

			} catch (CertificateInvalidAWSException e) {
                Divers.printStackTrace(e);
                
                _isValid = false;
                _signStatus = Constantes.SIGN_INVALID_CERTIFAWS;
                String text = e.getMessage();

                Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+_certificate);
                execpt.setStackTrace(e.getStackTrace());
                
                rapport.setMessage(text);
                fireStatus(_fichier.getName(), Constantes.SIGN_INVALID_CERTIFAWS, sign.getTypeAsString());
				fireErreur(new Erreur(execpt, text, false));

			} catch (CertificateInvalidException e) {
                // Placed after the more specific certificate exceptions, so it only receives
                // CertificateInvalidException cases not matched above.
                Divers.printStackTrace(e);
                
                _isValid = false;
                _signStatus = Constantes.SIGN_INVALID_CERTIFINVALIDE;
                String text = e.getMessage();

                Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+_certificate);
                execpt.setStackTrace(e.getStackTrace());
                
                rapport.setMessage(text);
                fireStatus(_fichier.getName(), Constantes.SIGN_INVALID_CERTIFINVALIDE, sign.getTypeAsString());
				fireErreur(new Erreur(execpt, text, false));

			} catch (Exception e){
                // An HttpException is passed to Erreur unchanged, keeping its own type; any other
                // exception is wrapped with just the certificate subject DN, and this Erreur uses
                // the two-argument constructor unlike the handlers above.
                Divers.printStackTrace(e);
                
                _isValid = false;
                _signStatus = Constantes.SIGN_INVALID;
                String text = "Une erreur est survenue lors de la vérification de la signature.";

                Exception customEx = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+_certificate.getSubjectDN());
                customEx.setStackTrace(e.getStackTrace());
                
                Erreur err = new Erreur(e instanceof HttpException ? e : customEx, text);

                rapport.setMessage(text);
                fireStatus(_fichier.getName(), Constantes.SIGN_INVALID, sign.getTypeAsString());
                fireErreur(err);
                
            }  finally {
            	// Runs after every inner outcome, so maps filled during a failed validation are
            	// still stored; empty maps are not written back.
            	if(!listeACs.isEmpty())
            		fireAddParam("listeAcs", listeACs);
            	if(!infosACs.isEmpty())
            		fireAddParam("infosACs", infosACs);
            }

        } catch (Exception e) {
            // Catches failures before the inner block, such as reading, decoding, parsing or
            // certificate extraction, and anything thrown from the inner finally.
            Divers.printStackTrace(e);
            
            _isValid = false;
            _signStatus = Constantes.SIGN_INVALID;
            String text = AppletAWS.getLang("pkcs7.error");

            Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+_certificate);
            execpt.setStackTrace(e.getStackTrace());
            
            rapport.setMessage(text);
            fireStatus(_fichier.getName(), Constantes.SIGN_INVALID, sign.getTypeAsString());
            fireErreur(new Erreur(execpt, text));

        } catch (OutOfMemoryError out) {
            // OutOfMemoryError is not an Exception, so only this handler sees it; it yields
            // NO_SIGN and is wrapped into an Exception for Erreur.
            Divers.printStackTrace(out);
            
            _isValid = false;
            _signStatus = Constantes.NO_SIGN;
            String text = AppletAWS.getLang("pkcs7.file_size");

            Exception e = new Exception(out.getMessage());
            e.setStackTrace(out.getStackTrace());
            
            rapport.setMessage(text);
            fireStatus(_fichier.getName(), Constantes.NO_SIGN, sign.getTypeAsString());
            fireErreur(new Erreur(e, text));

        } finally {
        	// Status is applied here rather than in each handler, so sign and rapport carry the
        	// same value as _signStatus on every path.
        	sign.setStatut(_signStatus);
        	rapport.setEtat(_signStatus);
            
            // doc receives the new Signature and validity flag, and a report is appended and
            // fired, even after a failure.
            _doc.setSignature(sign);
            _doc.setValidity(_isValid);
            rapportList.add(rapport);
            fireRapport();
        }
    }
}
