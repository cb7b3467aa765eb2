package mellemex.outil.signature.xmldsig;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.certificat.Certificats;
import mellemex.thread.SignThread;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import ui.composent.appletaws.AppletAWS;

/**
 * Thread de signature XML (XMLDSig) d'un fichier : signature enveloppée écrite dans le fichier lui-même,
 * puis vérifiée par {@link XMLSig#verifSign}
 */
public class SignFile_SignThread extends SignThread
{
	private File _fileToSign;
	private Certificats _cert;
	private boolean _isValid;

	public SignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
			TextAreaListener textListener, File toSignFile, Certificats cert) throws Exception
	{
		super(threadListener, appletListener, textListener);
		this._fileToSign = toSignFile;
		this._cert = cert;
	}

	/**
	 * @return true si la signature a été apposée et vérifiée, une fois le thread terminé
	 */
	public boolean getValidity()
	{
		return _isValid;
	}

	@Override
	public void run()
	{
		X509Certificate cert = _cert.getCertificate();
		try
		{
			AppletAWS.println("Signature du fichier : " + _fileToSign.getName());
			// SHA-256 : le vérificateur du JDK refuse les signatures XML en SHA-1
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
			Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
					Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
			SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
					fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(ref));
			KeyInfoFactory kif = fac.getKeyInfoFactory();
			KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Arrays.asList(cert.getSubjectX500Principal().getName(), cert))));

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// Les entités externes ne sont pas résolues
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = dbf.newDocumentBuilder().parse(_fileToSign);
			fac.newXMLSignature(si, ki).sign(new DOMSignContext(_cert.getPrivateKey(), doc.getDocumentElement()));
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(_fileToSign));
			AppletAWS.println("Fichier de signature : " + _fileToSign.getPath());

			// validité : premier élément (Boolean) rendu par la vérification
			_isValid = (Boolean) XMLSig.getInstance().verifSign(threadListener, appletListener, textListener, _fileToSign, null).get(0);
		}
		catch (Exception e)
		{
			_isValid = false;
			this.fireErrors(AppletAWS.getLang("pkcs7.error"));
			Exception execpt = new Exception(e.getMessage() + "\nCertificat utilisé : \n" + cert);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.error")));
		}
	}
}
