package mellemex.outil.signature.xades;

import SecureBlackbox.Base.TElFileStream;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TElX509CertificateValidator;
import SecureBlackbox.XML.TElXMLDOMDocument;
import SecureBlackbox.XML.TElXMLDOMElement;
import SecureBlackbox.XML.TElXMLNamespaceMap;
import SecureBlackbox.XML.TElXMLNodeSet;
import SecureBlackbox.XMLSecurity.TElXAdESVerifier;
import SecureBlackbox.XMLSecurity.TElXMLVerifier;
import SecureBlackbox.XMLSecurity.TSBXAdESBeforeCertificateValidateEvent;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.CertificateValidation;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.signature.SignatureAbstract;

import java.io.File;
import java.util.ArrayList;

import org.freepascal.rtl.TObject;

import ui.composent.appletaws.AppletAWS;

/**
 * Classe utilitaire permettant de réaliser la signature d'un fichier au format
 * XAdES
 */
public class XAdES extends SignatureAbstract {
	
	/**
	 * Extension par défaut des fichiers signes au format XAdES
	 */
	public static final String XAdES_EXT = ".xml";
	
	/**
	 * Singleton
	 */
	private static class XAdESHolder { 
		private static XAdES INSTANCE = new XAdES();
	}
	
	/**
	 * Permet d'obtenir l'instance d'un objet {@link XAdES} ou la créer si elle n'a pas encore été créé
	 * @return	{@link XAdES}
	 */
	public static XAdES getInstance() {
		return XAdESHolder.INSTANCE;
	}
	
	/**
	 * Constructeur
	 */
	private XAdES() {
		super();
	}

	/**
	 * Surcharge de la classe {@link SignatureAbstract}
	 */
	@Override
	public ArrayList<Object> verifSign(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, File fichier, File signFile) throws Exception {
		try {
			VerifSignFile_SignThread t = new VerifSignFile_SignThread(threadListener, appletListener, textListener, fichier, signFile);
			t.start();
			while (t.isAlive()) {
				Thread.sleep(10);
			}
			ArrayList<Object> sigValues = new ArrayList<Object>();
			sigValues.add(t.getValidity());
			sigValues.add(t.getSignStatus());
			return sigValues;
		} catch (Exception e) {
			Divers.printStackTrace(e);
			throw e;
		}
	}

	/**
	 * Surcharge de la classe {@link SignatureAbstract}
	 */
	@Override
	public boolean sign(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, Certificats certif, File signFile) throws Exception {		
		try {
			SignFile_SignThread t = new SignFile_SignThread(threadListener, appletListener, textListener, signFile, certif, true);
			t.start();
			while (t.isAlive()) {
				Thread.sleep(10);
			}
			return t.getSignatureIsValid();
		} catch (Exception e) {
			Divers.printStackTrace(e);
			throw e;
		}
	}
	
	/**
	 * Vérifie si le fichier passé en paramètre est signé
	 * @param fileToVerify	Fichier à vérifier
	 * @return	True si le fichier est signé, sinon False
	 */
	public static boolean fileIsSigned(File fileToVerify) {
		// charge un document XML depuis un fichier
		TElXMLDOMDocument xml = new TElXMLDOMDocument();
		xml.loadFromFile(fileToVerify.getAbsolutePath());
		
		// sélectionne les noeuds contenant les signatures dans le document
		TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();
		nsMap.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
		TElXMLNodeSet nodeSet = xml.selectNodes("//ds:Signature", nsMap);

		try {
			AppletAWS.println(nodeSet.getCount() + " signature(s) detected.\n");
			
			// le résultat est donné par le premier noeud de signature de type élément
			for (int i = 0; i < nodeSet.getCount(); i++) {
				if (nodeSet.getNode(i) instanceof TElXMLDOMElement) {
					AppletAWS.println("node name : " + nodeSet.getNode(i).getNodeName());
					TElXMLVerifier verifier = new TElXMLVerifier();
					TElXAdESVerifier xadesVerifier = new TElXAdESVerifier();
					try {
						verifier.setXAdESProcessor(xadesVerifier);
						// l'élément de signature est chargé
						verifier.load((TElXMLDOMElement)nodeSet.getNode(i));
						return xadesVerifier.getIsEnabled();
					} finally {
						verifier.Free();
						xadesVerifier.Free();
					}
				}
			}
			return false;
		} finally {
			nodeSet.Free();
			nsMap.Free();
			xml.Free();
		}
	}
	
	/**
	 * Convertie le statut d'une signature XAdES
	 * @param reasons	Statut de la signature
	 * @return	Chaine de caractères indiquant le statut de la signature
	 */
	public static String XAdESReasonsToString(int reasons) {
		String reason = "";
		if ((reasons & 2) > 0) reason = reason + "Not Signed, ";
		if ((reasons & 4) > 0) reason = reason + "No Signing Certificate, ";
		if ((reasons & 8) > 0) reason = reason + "Signing Certificate Not Signed, ";
		if ((reasons & 0x10) > 0) reason = reason + "Signing Certificate Incomplete, ";
		if ((reasons & 0x20) > 0) reason = reason + "Signing Certificate Invalid, ";
		if ((reasons & 0x10000) > 0) reason = reason + "Individual Data Objects Timestamp Invalid, ";
		if ((reasons & 0x20000) > 0) reason = reason + "Individual Data Objects Timestamp Incomplete, ";
		if ((reasons & 0x40000) > 0) reason = reason + "All Data Objects Timestamp Invalid, ";
		if ((reasons & 0x80000) > 0) reason = reason + "All Data Objects Timestamp Incomplete, ";
		if ((reasons & 0x100000) > 0) reason = reason + "Signature Timestamp Invalid, ";
		if ((reasons & 0x200000) > 0) reason = reason + "Signature Timestamp Incomplete, ";
		if ((reasons & 0x400000) > 0) reason = reason + "References Only Timestamp Invalid, ";
		if ((reasons & 0x800000) > 0) reason = reason + "References Only Timestamp Incomplete, ";
		if ((reasons & 0x1000000) > 0) reason = reason + "Signature And References Timestamp Invalid, ";
		if ((reasons & 0x2000000) > 0) reason = reason + "Signature And References Timestamp Incomplete, ";
		if ((reasons & 0x4000000) > 0) reason = reason + "Archive Timestamp Invalid, ";
		if ((reasons & 0x8000000) > 0) reason = reason + "Archive Timestamp Incomplete, ";
		if ((reasons & 1) > 0) reason = reason + "Internal Error, ";
		if (reason != null && !reason.equals("") && reason.length() > 2) return reason.substring(0, reason.length() - 2);
		else return reason;
	}
	
	/**
	 * Sauvegarde un fichier XML dans un fichier
	 * @param xml			Document XML
	 * @param filePath		Chemin du fichier de destination
	 * @throws Exception
	 */
	public static void saveToFile(TElXMLDOMDocument xml, String filePath) throws Exception {
		TElFileStream fs = null;
		try {
			fs = new TElFileStream(filePath, "rw", true);
			xml.saveToStream(fs, (short) 0, "ISO-8859-1");
		} finally {
			if (fs != null) {
				fs.Free();
			}
		}
	}
	
	/**
	 * Prépare le validateur de certificat avant la validation du certificat de signature
	 */
	public static TSBXAdESBeforeCertificateValidateEvent.Callback onBeforeCertificateValidate = new TSBXAdESBeforeCertificateValidateEvent.Callback() {
		public void tsbxAdESBeforeCertificateValidateEventCallback(TObject sender, TElX509Certificate cert, TElX509CertificateValidator certValidator) {
			CertificateValidation.prepareCertificateValidator(certValidator);
		}
	};

}
