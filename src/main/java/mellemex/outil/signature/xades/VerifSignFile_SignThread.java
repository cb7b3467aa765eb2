/*
 * Verifies an XML signature file (XAdES or plain XMLDSIG) on a worker thread and records the
 * outcome on a Documents object. The constructors fix the signed file, the signature file and the
 * document. run() then loads the signature XML and checks the signature value, the XAdES data,
 * every reference and finally the signer certificate, using CA maps shared through listener
 * parameters. Failure handlers set _signatureIsValid and _signatureStatus and fire a status and an
 * error. The closing finally stores the Signature on the document, appends the Rapport and fires
 * the report, so getValidity, getSignStatus and getDocument are meant to be read after run() has
 * finished.
 */
package mellemex.outil.signature.xades;

import SecureBlackbox.Base.TElFileStream;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.XML.EElXMLSecurityError;
import SecureBlackbox.XML.EXMLDOMSyntax;
import SecureBlackbox.XML.SBXMLUtils;
import SecureBlackbox.XML.TElXMLDOMDocument;
import SecureBlackbox.XML.TElXMLDOMElement;
import SecureBlackbox.XML.TElXMLDOMNode;
import SecureBlackbox.XMLSecurity.TElXAdESVerifier;
import SecureBlackbox.XMLSecurity.TElXAdESVerifierResult;
import SecureBlackbox.XMLSecurity.TElXMLReference;
import SecureBlackbox.XMLSecurity.TElXMLReferenceList;
import SecureBlackbox.XMLSecurity.TElXMLVerifier;
import SecureBlackbox.XMLSecurity.TSBXAdESBeforeCertificateValidateEvent;
import SecureBlackbox.XMLSecurity.TSBXAdESValidity;

import mellemex.Constantes;
import mellemex.Documents;
import mellemex.Erreur;
import mellemex.Rapport;
import mellemex.Signature;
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
import java.net.URLDecoder;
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

public class VerifSignFile_SignThread extends SignThread {

	/**
	 * Signed data file; its name labels every status event, and its parent directory is where
	 * file: references are looked up.
	 */
	private File _fileSigned;
	/**
	 * XML file holding the signature; it is parsed in run() and is also passed to the Signature
	 * built there.
	 */
	private File _fileSignature;
	/**
	 * Document that receives the Signature and validity flag in run()'s finally block.
	 */
	private Documents _document;
	
	private ArrayList<X509Certificate> _certificates;
	
	/**
	 * Result fields written only by run(); before it has run the getters return the defaults false
	 * and 0.
	 */
	private boolean _signatureIsValid;
	private int _signatureStatus;
	
	/**
	 * Builds a new Documents from the signed file, so the caller supplies the signature file
	 * separately.
	 */
	public VerifSignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, File fichier, File signFile) throws Exception{
		super(threadListener, appletListener, textListener);
		_fileSigned = fichier;
		_fileSignature = signFile;
		_document = new Documents(fichier);
	}

	/**
	 * Reuses an existing document and takes both files from it, so the document must already carry
	 * a Signature with a file.
	 */
	public VerifSignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, Documents doc) throws Exception{
		super(threadListener, appletListener, textListener);
		_fileSigned = doc.getFichier();
		_fileSignature = doc.getSignature().getFile();
		_document = doc;
	}
	
	/**
	 * True only when every check, certificate validation included, has succeeded.
	 */
	public boolean getValidity(){
		return _signatureIsValid;
	}
	
	public int getSignStatus(){
		return _signatureStatus;
	}
	
	public Documents getDocument(){
		return _document;
	}
	
	public void run(){
		// Locks the shared singleton for the whole verification, so this run never overlaps other
		// code that synchronizes on the same instance.
		synchronized(Singleton.getInstance()){
			System.err.println("VerifSignFile_SignThread xades ");
			Rapport rapport = new Rapport();
			// Created before the try so the finally block can attach it, with whatever type and
			// status were reached, to the document.
			Signature sign = new Signature(_fileSignature);
			
			// The signing date is shown and stored as dd-MM-yyyy HH:mm in the default time zone.
			TimeZone tz = TimeZone.getDefault();
			DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			df.setTimeZone(tz);
			
			
			try{
				String nomFichier = _fileSigned.getName();
								
				AppletAWS.println("Vérification de la signature du fichier : "+nomFichier);

				TElXMLDOMDocument xml = new TElXMLDOMDocument();
				// If parsing throws EXMLDOMSyntax, the outer handler reports XML_INVALID_PARSER.
				xml.loadFromFile(_fileSignature.getAbsolutePath());
				
				TElXAdESVerifier xadesVerifier = new TElXAdESVerifier();
				
				/* We will check the certificate manually, so disable the automatic chain validation. */
				xadesVerifier.setIgnoreChainValidationErrors(true);
				// Registers XAdES.onBeforeCertificateValidate as the callback for the
				// before-certificate-validate event.
				xadesVerifier.setOnBeforeCertificateValidate(new TSBXAdESBeforeCertificateValidateEvent(XAdES.onBeforeCertificateValidate));
				
				TElXMLVerifier xmlVerifier = new TElXMLVerifier();
				
				// The root element is handed to the verifier as the signature node; the cast below
				// assumes the root is an element.
				TElXMLDOMNode sigNode = xml.getDocumentElement();
			
				// The XAdES verifier is attached before load(), and all XAdES data read later
				// (validity, signing time, signer certificate, form) comes from it.
				xmlVerifier.setXAdESProcessor(xadesVerifier);
				// Sans signature XML dans le fichier : statut 0, le finally enregistre le rapport.
				if (!xmlVerifier.load((TElXMLDOMElement)sigNode))
					return;

				// check the signature.
				boolean signValid;
				// A false result is reported as altered data, which the outer handler maps to
				// SIGN_INVALID_ALTEREDDATA.
				signValid = xmlVerifier.validateSignature();
				if (!signValid)
					throw new SignatureInvalidAlteredDataException("Signature invalide.");
				
				AppletAWS.println("Signature valide ! Vérification des données XAdeS...");
				
				// Perform XAdES validation.
				TElXAdESVerifierResult xadesRes = null;
				try {
					// Exceptions from validate() propagate unchanged to the outer handlers.
					xadesRes = xadesVerifier.validate();
				} catch (Exception e) {
					throw e;
				}
				
				// The signing time comes back in UTC and is converted to a local Date before it is
				// formatted with df.
				Date sigDate = DateUtil.convertDateUTCToLocaleDate(xadesVerifier.getSigningTime());
				
				AppletAWS.println("Signing date : "+df.format(sigDate));
										
				// Any result other than xsvValid becomes a plain Exception and lands in the outer
				// generic branch. That branch sets SIGN_INVALID and uses the text built here
				// (invalid or incomplete plus the reasons, or an unknown-error line) as the report
				// message.
				if (xadesRes.Validity != TSBXAdESValidity.xsvValid) 
				{
					String exTxt = "";
				  if (xadesRes.Validity == TSBXAdESValidity.xsvInvalid)
					  exTxt += "Signature invalide : "+XAdES.XAdESReasonsToString(xadesRes.Reasons);
					
				  else
				     if (xadesRes.Validity == TSBXAdESValidity.xsvIncomplete)
				    	 exTxt += "Signature incomplète : "+XAdES.XAdESReasonsToString(xadesRes.Reasons);
				     else
				      exTxt += "Echec de la vérification, une erreur inconnue s'est produite."; 
				  throw new Exception(exTxt);
				}
				
				// We have a valid signature. Now we will do our own checks to make sure the cert is trustworthy.
				TElX509Certificate signerCert = xadesVerifier.getSignerCertificate();
				// A missing signer certificate also ends in the outer generic branch, with this
				// message as the report text.
				if (signerCert == null)
					throw new Exception("Impossible de récupérer le certificat du signataire.");
				
				Certificats cert = new Certificats(signerCert);
				X509Certificate x509Cert = cert.getCertificate();
				//On recupere le nom du porteur du certificat
				cert.setMSStore(false);
				String dn = x509Cert.getSubjectDN().toString();
				//On recupere le nom de l AC
				String dnAc = x509Cert.getIssuerDN().toString();
				
				// The certificate validity dates keep only the day; these strings go to both the
				// Signature and the Rapport.
				String duCert = new SimpleDateFormat("dd-MM-yyyy").format(x509Cert.getNotBefore());
				String auCert = new SimpleDateFormat("dd-MM-yyyy").format(x509Cert.getNotAfter());
			
				

				// The switches below translate both codes into the application's own type and form
				// constants.
				short sigForm = xadesVerifier.getXAdESForm();
				short sigType = xmlVerifier.getSignatureType();
				
				int sigXAdESType = 0;
				short mySigForm = -1;
				
				// Correspondance forme XAdES -> type de signature de l'application
				switch(sigForm){
				case 2 : 
					sigXAdESType = Signature.TYPE_XAdES_BES;
					break;
				case 3 :	
					sigXAdESType = Signature.TYPE_XAdES_EPES;
					break;
				case 4 :	
					sigXAdESType = Signature.TYPE_XAdES_T;
					break;
				case 5 :	
					sigXAdESType = Signature.TYPE_XAdES_C;
					break;
				case 6 :	
					sigXAdESType = Signature.TYPE_XAdES_X;
					break;
				case 7 :	
					sigXAdESType = Signature.TYPE_XAdES_XL;
					break;
				case 8 :	
					sigXAdESType = Signature.TYPE_XAdES_A;
					break;
				default :	
					sigXAdESType = Signature.TYPE_XMLDSIG;
					break;
				}				
				// Correspondance type de signature XML -> forme de signature de l'application
				switch(sigType){
				case 1:
					mySigForm = Signature.XAdES_FORM_DETACHED;
					break;
				case 2:
					mySigForm = Signature.XAdES_FORM_ENVELOPING;
					break;
				case 4:
					mySigForm = Signature.XAdES_FORM_ENVELOPED;
					break;
				}
				AppletAWS.println("\nVérification des références :\n");
				TElXMLReferenceList xmlRefsList = xmlVerifier.getReferences();
				TElXMLReference ref;
				String refURI;
				boolean refsValid = true;
				// Every reference is checked and printed even after a failure; refsValid only
				// records that at least one failed, and the throw comes after the loop.
				for(int i=0; i<xmlRefsList.getCount(); i++){
					ref = xmlRefsList.getReference(i);
					refURI =  ref.getURI();
					AppletAWS.println("- Ref n°"+(i+1));
					AppletAWS.println("\t- URI : "+refURI);

					TElFileStream fs = null;
					boolean verifResult;
					try {
					if (refURI.startsWith("file")){
						File fileSigned = new File(URLDecoder.decode(refURI,"UTF-8"));
						String fileName = fileSigned.getName();
						fileSigned = new File(_fileSigned.getParent() + System.getProperty("file.separator") + fileName);
						AppletAWS.println("\t- file name : "+fileName);
						
						fs = new TElFileStream(fileSigned.getAbsolutePath(), "r", true);
						
						// The whole referenced file is read into a byte array; running out of
						// memory on a large file ends in the OutOfMemoryError handler with status
						// NO_SIGN.
						byte[] uriData = new byte[(int) fs.getLength()];
						fs.read(uriData, 0, uriData.length);
						ref.setURIData(uriData);

						// The same stream is also attached, with offset 0 and the full file length
						// as the count.
						ref.setURIStream(fs);
						ref.setURIStreamOffset(0L);
						ref.setURIStreamCount(fs.getLength());
						
						// With the transform chain cleared, the referenced file bytes are digested
						// as they are, with none of the signature's transforms applied.
						ref.getTransformChain().clear();
						
					}else if (ref.getURINode() == null){
						if (refURI.compareTo("") == 0)
							ref.setURINode(xml.getDocumentElement());
						else
							try {
								// Lookup failures are swallowed, and when no id can be extracted
								// the node stays unset; validateReference then judges the
								// reference as it stands.
								String s = SBXMLUtils.extractIdFromLocalURI(refURI);
								if (s.compareTo("") != 0)
									ref.setURINode(SBXMLUtils.findElementById(xml.getDocumentElement(), s));
							} catch (Exception e) {
							}
					}
					verifResult = xmlVerifier.validateReference(ref);
					} finally {
						// The stream is freed whether or not validation throws, so at most one
						// referenced file is held open at a time.
						if (fs != null)
							fs.Free();
					}
					AppletAWS.println("\t- result : "+verifResult);
					if (!verifResult)
						refsValid = false;
				}
				// Reaching past this point needs every reference to pass; otherwise the outer
				// handler reports SIGN_INVALID_ALTEREDDATA.
				if (!refsValid)
					throw new SignatureInvalidAlteredDataException("Signature invalide : les données référencées ne correspondent pas.");
				

				// The Signature and Rapport details are set only once the signature, XAdES and
				// reference checks have all passed.
				sign.setType(sigXAdESType);
				sign.setForm(mySigForm);
				sign.setDateSignature(df.format(sigDate));
				sign.setDn(dn);
				sign.setDnAc(dnAc);
				sign.setDateDu(duCert);
				sign.setDateAu(auCert);
					
				rapport.setNomfichier(nomFichier);
				rapport.setDN(dn);
				rapport.setDNac(dnAc);
				rapport.setDateDu(duCert);
				rapport.setDateAu(auCert);
				rapport.setLaDate(df.format(sigDate));
				rapport.setSigType(sign.getTypeAsString());
				
					// The CA maps are shared with other runs through listener parameters; when a
					// parameter is absent an empty map is used, so the certificate checks always
					// receive a non-null map.
					Map<String,Certificats> listeACs = null;
					
					 if(fireParamExist("listeAcs"))
							listeACs = (Map<String,Certificats>) fireGetParam("listeAcs");
					 else 
						listeACs = new HashMap<String, Certificats>();
			
					Map<String,String> infosACs = null;
					
						if(fireParamExist("infosACs"))
							infosACs = (Map<String,String>)fireGetParam("infosACs");
						else
							infosACs = new HashMap<String, String>();

							// Certificate checks run in their own try, so their failures are
							// handled here and never reach the outer handlers; each handler sets
							// its own status and fires an Erreur whose message has the signer's
							// subject DN appended.
							try {

							
					
							// Both calls must return without throwing for the signature to count
							// as valid; the type of exception thrown picks the status below.
							cert.isValid(listeACs);
							cert.validate(infosACs);
							_signatureIsValid = true;
							_signatureStatus = Constantes.SIGN_VALID;
							
							fireStatus(_fileSigned.getName(),_signatureStatus, sign.getTypeAsString());
							rapport.setMessage(AppletAWS.getLang("pkcs7.verif.success"));
		
						}catch(CertificateInvalidAutosignedException e){ // Cas de la signature autosignée
							// Java rejects a handler placed after one for its superclass, so the
							// narrower certificate exceptions have to stay above
							// CertificateInvalidException and Exception.
							Divers.printStackTrace(e);
							_signatureIsValid = false;
							_signatureStatus = Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF;
							
							String text = e.getMessage();
							Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+x509Cert.getSubjectDN());
							execpt.setStackTrace(e.getStackTrace());
							rapport.setMessage(text);
							
							fireStatus(_fileSigned.getName(),_signatureStatus, sign.getTypeAsString());
							fireErreur(new Erreur(execpt, text, false));
						}catch(UnknownACException e){ // Cas de l'autorité de certification inconnue
							Divers.printStackTrace(e);
							_signatureIsValid = false;
							_signatureStatus = Constantes.SIGN_INVALID_UNKNOWNAC;
							
							String text = e.getMessage();
							Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+x509Cert.getSubjectDN());
							execpt.setStackTrace(e.getStackTrace());
							rapport.setMessage(text);
							
							fireStatus(_fileSigned.getName(),_signatureStatus, sign.getTypeAsString());
							fireErreur(new Erreur(execpt, text, false));
						}catch(CertificateExpiredException e){ // Cas du certificat expiré
							// Unlike the other handlers, this one takes the report text from the
							// localized signature.erreur.expire string, not from the exception
							// message.
							Divers.printStackTrace(e);
							_signatureIsValid = false;
							_signatureStatus = Constantes.SIGN_INVALID_CERTIFEXPRIRE;
							
							String text = AppletAWS.getLang("signature.erreur.expire");
							Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+x509Cert.getSubjectDN());
							execpt.setStackTrace(e.getStackTrace());
							rapport.setMessage(text);
							
							fireStatus(_fileSigned.getName(),_signatureStatus, sign.getTypeAsString());
							fireErreur(new Erreur(execpt, text, false));
						}catch(CertificateInvalidPRISException e){ // Cas du certificat non conforme à PRIS
							Divers.printStackTrace(e);
							_signatureIsValid = false;
							_signatureStatus = Constantes.SIGN_INVALID_CERTIFPRIS;
							
							String text = e.getMessage();
							Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+x509Cert.getSubjectDN());
							execpt.setStackTrace(e.getStackTrace());
							rapport.setMessage(text);
							
							fireStatus(_fileSigned.getName(),_signatureStatus, sign.getTypeAsString());
							fireErreur(new Erreur(execpt, text, false));
						}catch(CertificateInvalidAWSException e){ // Cas du certificat non conforme à AWS
							Divers.printStackTrace(e);
							_signatureIsValid = false;
							_signatureStatus = Constantes.SIGN_INVALID_CERTIFAWS;
							
							String text = e.getMessage();
							Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+x509Cert.getSubjectDN());
							execpt.setStackTrace(e.getStackTrace());
							rapport.setMessage(text);
							
							fireStatus(_fileSigned.getName(),_signatureStatus, sign.getTypeAsString());
							fireErreur(new Erreur(execpt, text, false));
						}catch(CertificateInvalidException e){ // Cas du certificat invalide
							Divers.printStackTrace(e);
							_signatureIsValid = false;
							_signatureStatus = Constantes.SIGN_INVALID_CERTIFINVALIDE;
							
							String text = e.getMessage();
							Exception execpt = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+x509Cert.getSubjectDN());
							execpt.setStackTrace(e.getStackTrace());
							rapport.setMessage(text);
							
							fireStatus(_fileSigned.getName(),_signatureStatus, sign.getTypeAsString());
							fireErreur(new Erreur(execpt, text, false));
						}catch(Exception e){ // Cas d'une erreur de vérification
							// An HttpException is passed to Erreur unchanged, and any other
							// exception is wrapped with the signer DN appended; this Erreur is
							// built without the false flag the handlers above pass.
							Divers.printStackTrace(e);
							_signatureIsValid = false;
							_signatureStatus = Constantes.SIGN_INVALID;
							
							String text = "Une erreur est survenue lors de la vérification de la signature.";
							Exception customEx = new Exception(e.getMessage()+"\nCertificat utilisé : \n"+x509Cert.getSubjectDN());
							customEx.setStackTrace(e.getStackTrace());
							
							Erreur err = new Erreur((e instanceof HttpException) ? e : customEx, text);
							rapport.setMessage(text);
							
							fireStatus(_fileSigned.getName(),_signatureStatus, sign.getTypeAsString());
							fireErreur(err);
						}finally{
							// The maps are written back only when non-empty, so an empty map is
							// never stored as a parameter.
							if(listeACs!=null && !listeACs.isEmpty())
							fireAddParam("listeAcs", listeACs);
							if(infosACs!=null && !infosACs.isEmpty())
							fireAddParam("infosACs", infosACs);
						}
				
			} catch(SignatureInvalidAlteredDataException e){ // Cas d'une signature invalide (trame du contenu signé corrompue)
				// Reached from an invalid signature value or a failing reference; the exception
				// message becomes the report text.
				Divers.printStackTrace(e);
				
				_signatureIsValid = false;
				_signatureStatus = Constantes.SIGN_INVALID_ALTEREDDATA;
				
				String retour = e.getMessage();
				Exception customEx = new Exception(e.getMessage());
				customEx.setStackTrace(e.getStackTrace());
				rapport.setMessage(retour);
				
				fireStatus(_fileSigned.getName(),_signatureStatus, sign.getTypeAsString());
				fireErreur(new Erreur(customEx, retour, false));
			}catch(SignatureInvalidException e){ // Cas d'une signature invalide (autre que alteration des données)
			
				
			}catch(Exception e){ // Cas d'une erreur de lecture de la signature XML
				// The three checks are separate ifs: a security error gets SIGN_INVALID with the
				// pkcs7.error text, a DOM syntax error gets XML_INVALID_PARSER with the parser
				// text, and anything else uses its own message when it has one.
				if(e instanceof EElXMLSecurityError){
					Divers.printStackTrace(e);
					
					_signatureIsValid = false;
					_signatureStatus = Constantes.SIGN_INVALID;
					
					String text = AppletAWS.getLang("pkcs7.error");
					Exception execpt = new Exception(e.getMessage());
					execpt.setStackTrace(e.getStackTrace());
					rapport.setMessage(text);
					
					fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
					fireErreur(new Erreur(execpt, text));
				}
				if(e instanceof EXMLDOMSyntax){

					_signatureIsValid =false;
					_signatureStatus = Constantes.XML_INVALID_PARSER;
				
					
					String text = AppletAWS.getLang("parser.xml.error");
					Exception execpt = new Exception(e.getMessage());
					execpt.setStackTrace(e.getStackTrace());
					rapport.setMessage(text);
					
					fireStatus(_fileSigned.getName(), _signatureStatus,sign.getTypeAsString());
					fireErreur(new Erreur(execpt, text));
				}
				if(!(e instanceof EElXMLSecurityError) && !(e instanceof EXMLDOMSyntax)){
					Divers.printStackTrace(e);
					
					_signatureIsValid = false;
					_signatureStatus = Constantes.SIGN_INVALID;
					
					// Example: the plain Exception thrown for an incomplete XAdES result has a
					// message, so that message is shown; an exception without a message falls back
					// to pkcs7.error.
					String text = (e.getMessage() != null) ? e.getMessage() : AppletAWS.getLang("pkcs7.error");
					Exception execpt = new Exception(e.getMessage());
					execpt.setStackTrace(e.getStackTrace());
					rapport.setMessage(text);
					
					fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
					fireErreur(new Erreur(execpt, text));
				}
		
			}catch(OutOfMemoryError out){ // Cas d'une erreur liée à la taille du fichier
				// Catching the Error keeps it from ending the thread, and the handler records
				// NO_SIGN with the file-size text.
				Divers.printStackTrace(out);
				
				_signatureIsValid = false;
				_signatureStatus = Constantes.NO_SIGN;
				
				String text = AppletAWS.getLang("pkcs7.file_size");
				Exception e = new Exception(out.getMessage());
				e.setStackTrace(out.getStackTrace());
				rapport.setMessage(text);
				
				fireStatus(_fileSigned.getName(), _signatureStatus, sign.getTypeAsString());
				fireErreur(new Erreur(e, text));
			}finally{
				// Runs on every exit, including the early return after a failed load, so the
				// document always receives the Signature, the validity flag and a report entry.
				sign.setStatut(_signatureStatus);
				rapport.setEtat(_signatureStatus);
				
				_document.setSignature(sign);
				
				_document.setValidity(_signatureIsValid);
								
				// The report is appended before fireRapport is called, so the new entry is already
				// present when the report is fired.
				rapportList.add(rapport);
					
				fireRapport();
			
				
			}
		}
	}
	
}
