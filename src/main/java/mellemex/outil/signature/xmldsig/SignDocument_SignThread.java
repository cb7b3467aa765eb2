package mellemex.outil.signature.xmldsig;

import aws.jdom.input.DOMBuilder;
import aws.jdom.output.Format;

import mellemex.Constantes;
import mellemex.Documents;
import mellemex.Erreur;
import mellemex.Signature;
import mellemex.exception.certificate.UnknownACException;
import mellemex.exception.certificate.invalid.CertificateInvalidAutosignedException;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.certificat.Certificats;
import mellemex.thread.SignThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import ui.composent.appletaws.AppletAWS;

/**
 * Thread réalisant la signature XML enveloppée d'un document
 */
public class SignDocument_SignThread extends SignThread {
	
	// 	Document XML à signer
	private Documents _toSignDoc;
	// Certificat à utiliser pour signer
	private X509Certificate _cert;
	// Clef privée associée au certificat
	private PrivateKey _privatekey;
	// Fournisseur de service
	private Provider _provider;
	// Vérification de la signature après son application
	private boolean _verifSign;
	// Validité de la signature
	private boolean _isValid;
	// Outils relatifs à la signature XML
	private XMLSig _signUtils;
	
	/**
	 * Constructeur de la méthode {@link SignDocument_SignThread}
	 * Lance une vérification de la signature par défaut
	 * @param threadListener		Reference vers un objet executant {@link ExecThreadListener}
	 * @param appletListener		Reference vers un objet executant {@link AppletAWS_Listener}
	 * @param textListener			Reference vers un objet executant {@link TextAreaListener}
	 * @param toSignDoc			Document à signer
	 * @param cert				Certificat associé à la signature XML devant être apposée sur le document
	 */
	public SignDocument_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener,
			Documents toSignDoc, Certificats cert) throws Exception {
		super(threadListener, appletListener, textListener);
		
		this._toSignDoc = toSignDoc;
		this._cert = cert.getCertificate();
		this._privatekey = cert.getPrivateKey();
		this._signUtils = XMLSig.getInstance();
		this._verifSign = true;
		if (cert.isFromMSStore())
			this._provider = Security.getProvider("SunMSCAPI"); 
		else
			this._provider = Security.getProvider("BC");
	}

	/**
	 * Constructeur de la méthode {@link SignDocument_SignThread}
	 * Permet de déterminier si la signature sera verifiée après l'application de celle ci
	 * @param threadListener		Reference vers un objet executant {@link ExecThreadListener}
	 * @param appletListener		Reference vers un objet executant {@link AppletAWS_Listener}
	 * @param textListener			Reference vers un objet executant {@link TextAreaListener}
	 * @param toSignDoc			Document à signer
	 * @param cert				Certificat associé à la signature XML devant être apposée sur le document
	 * @param verifSign		True pour lancer un vérification, False pour ne pas effectuer la vérification de la signature XML
	 */
	public SignDocument_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener,
			Documents toSignDoc, Certificats cert, boolean verifSign) throws Exception {
		super(threadListener, appletListener, textListener);
		this._toSignDoc = toSignDoc;
		this._cert = cert.getCertificate();
		this._privatekey = cert.getPrivateKey();
		this._signUtils = XMLSig.getInstance();
		if (cert.isFromMSStore())
			this._provider = Security.getProvider("SunMSCAPI"); 
		else
			this._provider = Security.getProvider("BC");
		
		this._verifSign = verifSign;
	}
	
	/**
	 * Fonction réalisant la signature multithreadée d'un fichier
	 */
	@Override
	public void run() {
		String dn = this._cert == null ? null : this._cert.getSubjectDN().toString();
		String dnAc = this._cert == null ? null : this._cert.getIssuerDN().toString();
		String duCert = this._cert == null ? null : new SimpleDateFormat("dd-MM-yy").format(this._cert.getNotBefore());
		String auCert = this._cert == null ? null : new SimpleDateFormat("dd-MM-yy").format(this._cert.getNotAfter());
		String dateSign = new SimpleDateFormat("dd-MM-yy HH:mm").format(new Date());
		Signature sign = new Signature();
		
		try {
			File toSignFile = this._toSignDoc.getFichier();
			String text = "Signature du fichier : " + toSignFile.getName();
			AppletAWS.println(text);
			if (this._cert == null) {
				fireErrors(AppletAWS.getLang("pkcs7.noCertCrypto"));
				Exception execpt = new Exception("Certificat inaccessible.");
				fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noCertCrypto")));
				return;
			}
			if (this._privatekey == null) {
				fireErrors(AppletAWS.getLang("pkcs7.accessDeniedPrivateKey"));
				Exception execpt = new Exception("Clef privée inaccessible.");
				fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.accessDeniedPrivateKey")));
				return;
			}

			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

			Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
					Collections.singletonList(fac.newTransform(Transform.ENVELOPED,
                                                       (TransformParameterSpec) null)),
					null, null);
	
			SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
					(C14NMethodParameterSpec) null), fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
					Collections.singletonList(ref));

			KeyInfoFactory kif = fac.getKeyInfoFactory();
			List x509Content = new ArrayList();
			x509Content.add(this._cert.getSubjectX500Principal().getName());
			x509Content.add(this._cert);
			X509Data xd = kif.newX509Data(x509Content);
			KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));

			AppletAWS.println("Traitement du XML...");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// Les entités externes ne sont pas résolues
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(toSignFile);
			DOMBuilder builder = new DOMBuilder();
                        builder.build(doc);
	
			Format form = Format.getPrettyFormat();
			form.setIndent("\t");
			form.setLineSeparator("\n");
			doc = db.parse(toSignFile);
			// Create a DOMSignContext and specify the RSA PrivateKey and
			// location of the resulting XMLSignature's parent element
			DOMSignContext dsc = new DOMSignContext(this._privatekey, doc.getDocumentElement());

			// Create the XMLSignature, but don't sign it yet
			XMLSignature signature = fac.newXMLSignature(si, ki);

			// Marshal, generate, and sign the enveloped signature
			signature.sign(dsc);
	
			TransformerFactory tf = TransformerFactory.newInstance();
	
			tf.newTransformer().transform(new DOMSource(doc), new StreamResult(toSignFile));
			AppletAWS.println("Fichier de signature : " + toSignFile.getPath());
			
			sign.setDn(dn);
			sign.setDnAc(dnAc);
			sign.setDateDu(duCert);
			sign.setDateAu(auCert);
			sign.setDateSignature(dateSign);
			sign.setFile(toSignFile);
			
			if (this._verifSign) {
				ArrayList<Object> aReturnedValues = _signUtils.verifSign(this.threadListener, this.appletListener,
						this.textListener, sign.getFile(), null);
				for (Object o : aReturnedValues) {
					if (o instanceof Boolean) {
						boolean validity = Boolean.parseBoolean(o.toString());
						this._isValid = validity;
						this._toSignDoc.setValidity(this._isValid);
					}
					if (o instanceof Integer) {
						sign.setStatut((Integer.parseInt(o.toString())));
					}
				}
			}
		} catch (NullPointerException e) {
			this.fireErrors(AppletAWS.getLang("pkcs7.noCertCrypto"));
			Exception execpt = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + _cert);
			execpt.setStackTrace(e.getStackTrace());
	  		fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noCertCrypto")));
			return;
		} catch (FileNotFoundException e) {
			this.fireErrors(AppletAWS.getLang("pkcs7.noCertFound"));
			Exception execpt = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + _cert);
			execpt.setStackTrace(e.getStackTrace());
	  		fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noCertFound")));
			return;
		} catch (SecurityException e) {
			this.fireErrors(AppletAWS.getLang("pkcs7.noRight.user"));
			Exception execpt = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + _cert);
			execpt.setStackTrace(e.getStackTrace());
	  		fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noRight.user")));
			return;
		} catch (IOException e) {
			this.fireErrors(AppletAWS.getLang("pkcs7.noRight.file"));
			Exception execpt = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + _cert);
			execpt.setStackTrace(e.getStackTrace());
	  		fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noRight.file")));
			return;
		} catch (CertificateInvalidAutosignedException eASC) {
			sign.setStatut(Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF);
			this.fireErrors(AppletAWS.getLang("signature.erreur.autoSigned"));
			// On ajoute à l'exception le certificat ayant générer l'exception (l'erreur)
			Exception execpt = new Exception(eASC.getMessage() + "\nCertificat utilisé : \n" + _cert);
			execpt.setStackTrace(eASC.getStackTrace());
	  		fireErreur(new Erreur(execpt, AppletAWS.getLang("signature.erreur.autoSigned")));
			return;
		} catch (UnknownACException eUAC) {
			sign.setStatut(Constantes.SIGN_INVALID_UNKNOWNAC);
			this.fireErrors(AppletAWS.getLang("signature.erreur.unknownAC"));
			// On ajoute à l'exception le certificat ayant générer l'exception (l'erreur)
			Exception execpt = new Exception(eUAC.getMessage() + "\nCertificat utilisé : \n" + _cert);
			execpt.setStackTrace(eUAC.getStackTrace());
	  		fireErreur(new Erreur(execpt, AppletAWS.getLang("signature.erreur.unknownAC")));
			return;
		} catch (CertificateNotYetValidException e) {
			String text = "Le certificat sélectionné ne sera valide qu'\u00e0 partir du " + duCert;
			this.fireErrors(text);
			// On ajoute à l'exception le certificat ayant générer l'exception (l'erreur)
			Exception execpt = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + _cert);
			execpt.setStackTrace(e.getStackTrace());
	  		fireErreur(new Erreur(execpt, text));
			return;
		} catch (CertificateExpiredException e) {
			String text = "Le certificat sélectionné est \u00e9xpir\u00e9 depuis le " + auCert;
			this.fireErrors(text);
			sign.setStatut(Constantes.SIGN_INVALID_CERTIFEXPRIRE);
			// On ajoute à l'exception le certificat ayant générer l'exception (l'erreur)
			Exception execpt = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + _cert);
			execpt.setStackTrace(e.getStackTrace());
	  		fireErreur(new Erreur(execpt, text));
			return;
		} catch (Exception e) {
			sign.setStatut(Constantes.SIGN_INVALID);
			this.fireErrors(AppletAWS.getLang("pkcs7.error"));
			// On ajoute à l'exception le certificat ayant générer l'exception (l'erreur)
			Exception execpt = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + _cert);
			execpt.setStackTrace(e.getStackTrace());
	  		fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.error")));
			return;
		} catch (OutOfMemoryError out) {
			sign.setStatut(Constantes.NO_SIGN);
			Exception e = new Exception(out.getMessage());
			e.setStackTrace(out.getStackTrace());
			this.fireErrors(AppletAWS.getLang("pkcs7.noCertCrypto"));
			// On ajoute à l'exception le certificat ayant générer l'exception (l'erreur)
			Exception execpt = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + _cert);
			execpt.setStackTrace(e.getStackTrace());
	  		fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noCertCrypto")));
			return;
		} finally {
			this._toSignDoc.setSignature(sign);
		}
	}
	
	/**
	 * Obetntion de la validité de la signature XML
	 * @return 		True si la signature XML est exacte, sinon False
	 */
	public boolean getValidity() {
		return this._isValid;
	}
}
