/*
 * Signs an XML file in a background thread with a XAdES signature built by SecureBlackbox, writes
 * the signed result next to the source file, and can then verify it. The constructors capture the
 * file, its Documents wrapper and the signing certificate in both SecureBlackbox and Java form.
 * run() loads the XML and makes sure the root carries an Id to anchor the reference. It then marks
 * header elements as dematerialised, configures the XAdES signer with policy, role and place data,
 * and generates and saves the signature. Results come back through the Documents object, the
 * validity flag, listener error callbacks and an event appended to the shared "listEvents"
 * parameter.
 */
package mellemex.outil.signature.xades;

import SecureBlackbox.Base.SBEncoding;
import SecureBlackbox.Base.SBRandom;
import SecureBlackbox.Base.SBStrUtils;
import SecureBlackbox.Base.SBUtils;
import SecureBlackbox.Base.TElFileStream;
import SecureBlackbox.Base.TElMemoryCertStorage;
import SecureBlackbox.Base.TElStream;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TSBObject;
import SecureBlackbox.HTTPClient.SBHTTPCRL;
import SecureBlackbox.HTTPClient.SBHTTPCertRetriever;
import SecureBlackbox.HTTPClient.SBHTTPOCSPClient;
import SecureBlackbox.LDAP.SBLDAPCRL;
import SecureBlackbox.XML.TElXMLDOMDocument;
import SecureBlackbox.XML.TElXMLDOMElement;
import SecureBlackbox.XML.TElXMLDOMNamedNodeMap;
import SecureBlackbox.XML.TElXMLDOMNode;
import SecureBlackbox.XML.TElXMLDOMNodeList;
import SecureBlackbox.XMLSecurity.SBXMLSec;
import SecureBlackbox.XMLSecurity.TElXAdESSigner;
import SecureBlackbox.XMLSecurity.TElXMLAnyType;
import SecureBlackbox.XMLSecurity.TElXMLC14NTransform;
import SecureBlackbox.XMLSecurity.TElXMLEnvelopedSignatureTransform;
import SecureBlackbox.XMLSecurity.TElXMLKeyInfoX509Data;
import SecureBlackbox.XMLSecurity.TElXMLReference;
import SecureBlackbox.XMLSecurity.TElXMLReferenceList;
import SecureBlackbox.XMLSecurity.TElXMLSignature;
import SecureBlackbox.XMLSecurity.TElXMLSigner;
import SecureBlackbox.XMLSecurity.TSBXAdESValidity;

import mellemex.Documents;
import mellemex.Erreur;
import mellemex.Signature;
import mellemex.date.DateUtil;
import mellemex.exception.certificate.UnknownACException;
import mellemex.exception.certificate.invalid.CertificateInvalidAutosignedException;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;
import mellemex.outil.Evenement;
import mellemex.outil.certificat.Certificats;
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

import javax.swing.JOptionPane;

import ui.composent.appletaws.AppletAWS;
import ui.signature.XAdESJDialog;

public class SignFile_SignThread extends SignThread
{
    /**
     * Receives the Signature in run's finally block, and the validity result when verification
     * runs.
     */
    private Documents _docToSign;
    private File _fileToSign;
    /**
     * The SecureBlackbox form of the certificate goes into the signing storage, KeyInfo and
     * qualifying properties; the Java form below supplies the names, dates and error-message text.
     */
    private TElX509Certificate _telX509Cert;
    private X509Certificate _x509Certificate;
    private PrivateKey _x509CertPrivatekey;
    /**
     * When true, run re-reads the written signature through XAdES.verifSign to fill the validity
     * and status.
     */
    private boolean _signatureToVerify;
    /**
     * Stays false unless verification runs and returns a Boolean, so read it only after the thread
     * has finished.
     */
    private boolean _signatureIsValid;

    /**
     * Builds a fresh Documents around the file. The certificate getters are called here, so a
     * certificate problem surfaces from the constructor rather than from run.
     */
    public SignFile_SignThread(ExecThreadListener  threadListener,
            AppletAWS_Listener   appletListener,
            TextAreaListener     textListener,
            File                 toSignFile,
            Certificats          cert,
            boolean              signatureToVerify) throws Exception
    {
        super(threadListener, appletListener, textListener);
        _docToSign = new Documents(toSignFile);
        _fileToSign = toSignFile;
        _telX509Cert = cert.getTElCertificate();
        _x509Certificate = cert.getCertificate();
        _x509CertPrivatekey = cert.getPrivateKey();
        _signatureToVerify = signatureToVerify;
    }

    /**
     * Reuses the caller's Documents and takes the file from it, so both constructors leave
     * _fileToSign and _docToSign describing the same file.
     */
    public SignFile_SignThread(ExecThreadListener  threadListener,
            AppletAWS_Listener   appletListener,
            TextAreaListener     textListener,
            Documents            docToSign,
            Certificats          cert,
            boolean              signatureToVerify) throws Exception
    {
        super(threadListener, appletListener, textListener);
        _docToSign = docToSign;
        _fileToSign = docToSign.getFichier();
        _telX509Cert = cert.getTElCertificate();
        _x509Certificate = cert.getCertificate();
        _x509CertPrivatekey = cert.getPrivateKey();
        _signatureToVerify = signatureToVerify;
    }

    /**
     * A la fin de l'exécution du Thread vaut true si la signature est valide, false dans le cas contraire.
     * 
     * @return boolean, true si la signature est valide, false dans le cas contraire
     */
    public boolean getSignatureIsValid()
    {
        return _signatureIsValid;
    }

    @Override
    public void run()
    {
        // The timer starts before any work so that the finally block can always stop it and record
        // the event, even when signing fails.
        Evenement ev = new Evenement(Evenement.TYPE_FILE_SIGANDVERIF, _docToSign.getFichier());
        ev.startTimer();

        // Récupération des informations du certificat de signature
        String dn = _x509Certificate.getSubjectDN().toString();
        String dnAc = _x509Certificate.getIssuerDN().toString();
        // Formatted up front because the not-yet-valid and expired handlers reuse duCert and
        // auCert in their messages.
        String duCert = new SimpleDateFormat("dd-MM-yyyy").format(_x509Certificate.getNotBefore());
        String auCert = new SimpleDateFormat("dd-MM-yyyy").format(_x509Certificate.getNotAfter());
        String dateSign = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());

        // Stays null if any step fails; the finally block still hands it to the document, so a
        // failed run records a null signature.
        Signature signature = null;

        // Document XML à signer
        TElXMLDOMDocument xml = new TElXMLDOMDocument();
        // The file is loaded inside the try, so a load failure reaches the handlers and the
        // finally block.

        // Storage for the certificate path
        TElMemoryCertStorage certStorage = new TElMemoryCertStorage();

        // Paramètres de la XML Signature (XML-DSIG)
        TElXMLReferenceList xmlRefsList = new TElXMLReferenceList();
        TElXMLReference xmlRef = new TElXMLReference();

        // Déclaration des autres classes SecureBlackbox utilisées
        TElStream fileStream = null;
        TElXAdESSigner xadesSigner = null;
        TElXMLSigner signer = null;

        // Identifiant du noeud racine du document à signer
        String documentId = null; // Identifiant du document (point d'ancrage de la signature)
        String sigId = null; // Identifiant de la signature

        try
        {
            xml.loadFromFile(_fileToSign.getAbsolutePath());
            documentId = xml.getDocumentElement().getAttribute("Id");
            // The signature Ids derive from the root Id, e.g. Id="bordereau" gives
            // "bordereau_SIG_1". SignatureValue, KeyInfo and SignedProperties then get the
            // suffixes _SV, _KI and _SP.
            sigId = documentId + "_SIG_1";
            // Covers both a missing and an empty attribute; sigId is recomputed, so a root without
            // Id ends up with "AWS_DocumentRootID_SIG_1".
            if (documentId == null || documentId.isEmpty())
            {
                // Le noeud racine n'a pas d'identifiant : on lui en attribue un
                xml.getDocumentElement().setAttribute("Id","AWS_DocumentRootID");
                documentId = xml.getDocumentElement().getAttribute("Id");
                sigId = documentId + "_SIG_1";
            }

            // Create a stream to read the XML document
            fileStream = new TElFileStream(_fileToSign.getAbsolutePath(), "r", true);

            // Initialisation de la reference XML-DSig
            xmlRef.setDigestMethod((short) 3);
            // The "#Id" URI ties the reference to the root element, which is also given to the
            // reference as its URI node.
            xmlRef.setURI("#" + documentId); // Ancre de la signature
            xmlRef.setURINode(xml.getDocumentElement());
            xmlRef.setURIStream(fileStream);
            xmlRef.setURIStreamOffset(0);
            xmlRef.setURIStreamCount(fileStream.getLength());
            // Initialisation de la chaine de transformation XML-DSig :
            // Enveloped Signature puis C14N
            xmlRef.getTransformChain().add(new TElXMLEnvelopedSignatureTransform());
            xmlRef.getTransformChain().add(new TElXMLC14NTransform((short) 3));
            xmlRefsList.add(xmlRef);

            // Add the certificate
            certStorage.clear();
            // Cleared first so that the signer sees exactly this one certificate.
            certStorage.add(_telX509Cert, true);

            AppletAWS.println("Certificats de signature :");
            // Logs the common name and serial of each stored certificate; with the single
            // certificate added above, this prints one line.
            for (int i = 0; i < certStorage.getCount(); i++)
            { // traitement des certificats inclus ...
                TElX509Certificate cert = certStorage.getCertificate(i);
                AppletAWS.println("\t- "+ cert.getSubjectName().CommonName + " ( "+ Divers.byte2String(cert.getSerialNumber()) +" )");
            }

            // Each header name is searched recursively under the root, and one node per name is
            // handled. Each found header ends up with an InfoDematerialisee child: a new one with
            // V="1" if absent, or an existing one whose V="0" is switched to "1". This happens
            // before the signature is generated.
            String[] enteteList = { "EnTeteDepense", "EnTeteRecette",
                    "EnTeteRole", "EnTeteBudget", "EnTeteMarche"};
                for (String entete : enteteList)
                {
                    TElXMLDOMNode node = xml.getDocumentElement().findNode(entete, true);
                    if (node!=null)
                    {
                        // <InfoDematerialisee/> ?
                        TElXMLDOMNode nodeInfoDemat = node.findNode("InfoDematerialisee");
                        if (nodeInfoDemat==null)
                        {
                            AppletAWS.println("nodeInfoDemat == null");

                            // création du noeud <InfoDematerialisee V="1"/> dans EnTete
                            TElXMLDOMElement newElement = xml.createElement("InfoDematerialisee");
                            // Puis positionne le paramètre V à 1
                            newElement.setAttribute("V", "1");

                            node.appendChild(newElement);

                            AppletAWS.println("Noeud ajouté : V = "+newElement.getAttribute("V"));
                        } else {
                            AppletAWS.println("nodeInfoDemat != null");

                            // Avec les attributs
                            TElXMLDOMNamedNodeMap attribs = nodeInfoDemat.getAttributes();
                            for (int i=0; i<attribs.getLength(); i++)
                            {
                                TElXMLDOMNode attr = attribs.getItem(i);

                                // Only an attribute named V with value exactly "0" changes; V="1"
                                // or any other value is left untouched.
                                if ( attr.getNodeName().equals("V") && attr.getNodeValue().equals("0") )
                                {
                                    // Si on a le paramètre V="0"
                                    attr.setNodeValue("1"); // on le repasse à 1

                                    AppletAWS.println("Noeud modifié : "+attr.getNodeName() + " = "+ attr.getNodeValue());
                                }
                            }
                        }
                    }
                }

            // Create the XAdES signature
            SBHTTPCRL.registerHTTPCRLRetrieverFactory();
            SBLDAPCRL.registerLDAPCRLRetrieverFactory();
            SBHTTPOCSPClient.registerHTTPOCSPClientFactory();
            SBHTTPCertRetriever.registerHTTPCertificateRetrieverFactory();

            xadesSigner = new TElXAdESSigner();

            // Setup the digital signature
            xadesSigner.setXAdESVersion((short) 1);
            xadesSigner.setXAdESForm((short) 1);
            xadesSigner.setSigningCertificates(certStorage);
            xadesSigner.setSigningTime(DateUtil.getDateTimeUTCNow());

            // Pas de serveur d'horodatage
            xadesSigner.setTSPClient(null);
            xadesSigner.setIgnoreTimestampFailure(true);

            // Chain validation errors are ignored, so a certificate whose chain cannot be built
            // still produces a signature.
            xadesSigner.setIgnoreChainValidationErrors(true);
            xadesSigner.setIncluded(3);

            // Policy utilisée dans le cadre d'Hélios
            String policyURL = AppletAWS.getConfig("sig.xades.helios.policy.url");
            String policyID = AppletAWS.getConfig("sig.xades.helios.policy.id");
            String policyHash = AppletAWS.getConfig("sig.xades.helios.policy.hash");

            // SPURI : facultatif
            TElXMLAnyType item = new TElXMLAnyType(xadesSigner.getXAdESVersion());
            item.setValue(xml.createElement("temp"));
            TElXMLDOMElement innerElement = xml.createElement("xad:SPURI");
            item.getValue().appendChild(innerElement);
            innerElement.appendChild(xml.createTextNode(policyURL));
            xadesSigner.getPolicyId().getSigPolicyId().setIdentifier(policyID);
            xadesSigner.getPolicyId().getSigPolicyId().setDescription("Politique de signature Helios de la DGFiP");
            xadesSigner.getPolicyId().getSigPolicyHash().setDigestMethod(SBXMLSec.digestMethodToURI((short) 3));
            xadesSigner.getPolicyId().getSigPolicyHash().setDigestValue(SBUtils.bytesOfString(SBEncoding.base64DecodeString(policyHash)));
            xadesSigner.getPolicyId().getSigPolicyQualifiers().add(item);

            // The identifier qualifier depends on the form of the ID: a case-insensitive "urn:"
            // prefix (e.g. "URN:oid:1.2") selects 2, any other non-empty ID selects 3, and an
            // empty ID selects 1.
            if (policyID.length() > 0)
            {
                if (policyID.substring(0, 4).toLowerCase().compareTo("urn:") == 0)
                {
                    xadesSigner.getPolicyId().getSigPolicyId().setIdentifierQualifier((short) 2);
                } else {
                    xadesSigner.getPolicyId().getSigPolicyId().setIdentifierQualifier((short) 3);
                }
            } else {
                xadesSigner.getPolicyId().getSigPolicyId().setIdentifierQualifier((short) 1);
            }

            XAdESJDialog dialog = null;

            // On teste si la boîte de dialogue XAdESJDialog a été ouverte une première fois :
            if(!fireParamExist("xadesJDialog"))
            {                
                dialog = new XAdESJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame), null, appletListener);
            }
            else
            {
                dialog = (XAdESJDialog) fireGetParam("xadesJDialog");
            }
            // The claimed signer role and the production place are copied from the dialog into the
            // XAdES properties.
            xadesSigner.getSignerRole().getClaimedRoles().addText(xadesSigner.getXAdESVersion(), xml.getOwnerDocument(), dialog.getSignerRole());
            xadesSigner.getProductionPlace().setCity(dialog.getCity());
            xadesSigner.getProductionPlace().setStateOrProvince(dialog.getStateOrProvinceName());
            xadesSigner.getProductionPlace().setPostalCode(dialog.getPostalCode());
            xadesSigner.getProductionPlace().setCountryName(dialog.getCountry());

            fireAddParam("xadesJDialog", dialog);

            // Procédure de signature
            xadesSigner.generate((short) 1);

            // Set the properties
            xadesSigner.getQualifyingProperties().setXAdESPrefix("xad");
            xadesSigner.getQualifyingProperties().setTarget(sigId);
            xadesSigner.getQualifyingProperties().getSignedProperties().setID(sigId + "_SP");
            xadesSigner.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues().getEncapsulatedX509Certificates().addCertificate(_telX509Cert, xadesSigner.getXAdESVersion());
            xadesSigner.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs().getCertRefs().addCertificate(_telX509Cert, xadesSigner.getXAdESVersion());

            // Configurer la signature
            signer = new TElXMLSigner();

            signer.setReferences(xmlRefsList);

            // Ajout de la clé dans le KeyInfo
            signer.setIncludeKey(true);
            signer.setCanonicalizationMethod((short) 3);
            signer.setSignatureType((short) 4);

            signer.setSignatureMethodType((short) 0);
            signer.setSignatureMethod((short) 3);
            signer.setXAdESProcessor(xadesSigner);

            // Référence sans URI : on attribue un identifiant aléatoire à l'élément référencé
            if (signer.getSignatureType() == 2
                && xmlRef != null
                && xmlRef.getURI().equals("")
                && xmlRef.getURINode() instanceof TElXMLDOMElement)
            {
                TElXMLDOMElement el = (TElXMLDOMElement)xmlRef.getURINode();
                el.setAttribute("Id", "id-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE)));
                xmlRef.setURI("#" + el.getAttribute("Id"));
            }

            // Inclusion du certificat dans le fichier
            if (_telX509Cert.getPrivateKeyExists())
            {
                TElXMLKeyInfoX509Data X509KeyData = new TElXMLKeyInfoX509Data(false);
                X509KeyData.setCertificate(_telX509Cert);
                signer.setKeyData(X509KeyData);
            }

            // Updating digest values in the references.
            // DigestValues are computed for data, specified by URI.
            // If the enveloped signature transform is used as one of the
            // transforms, then signature data will not be included into
            // digest calculation
            signer.updateReferencesDigest();

            // Generate the signature
            signer.generateSignature();

            TElXMLSignature sig = signer.getSignature();
            // After generation the Ids are set from sigId, e.g. "doc_SIG_1", "doc_SIG_1_SV",
            // "doc_SIG_1_KI"; the SignedSignatureProperties Id is cleared.
            sig.setID(sigId);
            sig.getSignatureValue().setID(sigId + "_SV");
            sig.getKeyInfo().setID(sigId + "_KI");
            sig.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().setID(null);

            // The reference to the signed properties uses "#" + sigId + "_SP", matching the Id
            // given to SignedProperties earlier, with the same transform chain as the document
            // reference.
            TElXMLReference signedInfoRef = sig.getSignedInfo().getSigPropRef();
            signedInfoRef.setURI("#" + sigId + "_SP");
            signedInfoRef.getTransformChain().add(new TElXMLEnvelopedSignatureTransform());
            signedInfoRef.getTransformChain().add(new TElXMLC14NTransform((short) 3));

            String sigFilePath = "";
            // Detached branch: the original tree is discarded, and saving into an empty TSBObject
            // yields the signature's own node, whose owner document is written out.
            if (signer.getSignatureType() == 1)
            {
                // On réinitialise le document XML
                xml.Destroy();

                try
                {
                    // Obtention de l'arbre XML de la signature
                    TElXMLDOMNode nodeToSign = null;
                    TSBObject obj = new TSBObject();
                    signer.save(obj);
                    nodeToSign = (TElXMLDOMNode)obj.value;

                    // On récupère le doc XML général de la signature
                    xml = nodeToSign.getOwnerDocument();

                    // The last four characters of the name are dropped before the suffix, e.g.
                    // "flux.xml" becomes "flux_signed-detached.xml" in the same directory.
                    sigFilePath = _fileToSign.getParent() + System.getProperty("file.separator")
                                + _fileToSign.getName().substring(0, _fileToSign.getName().length() - 4)
                                + "_signed-detached.xml";
                    XAdES.saveToFile(xml,
                                     sigFilePath);

                } catch (Exception e) {
                    throw e;
                }

            } else {

                // Otherwise the signature goes into the document element; the instanceof check
                // unwraps a document into its root element.
                TElXMLDOMNode nodeToSign = xml.getDocumentElement();
                if ( (Object) nodeToSign instanceof TElXMLDOMDocument)
                {
                    nodeToSign = ((TElXMLDOMDocument) (Object) nodeToSign).getDocumentElement();
                }

                try
                {
                    // Save the signature in XML
                    TSBObject obj = new TSBObject();
                    // Presetting obj.value to the node makes save insert the signature into that
                    // node of the loaded tree.
                    obj.value= nodeToSign;
                    signer.save(obj);

                    /* Attestations XML ES-C */
                    TSBXAdESValidity validityDataRefs = xadesSigner.addValidationDataRefs(_telX509Cert,
                                                                                          true,
                                                                                          true,
                                                                                          (short) 3,
                                                                                          true,
                                                                                          null);

                    /* Attestations XML ES-X-L */
                    TSBXAdESValidity validityDataValues = xadesSigner.addValidationDataValues(_telX509Cert,
                                                                                              true,
                                                                                              true,
                                                                                              null);

                    // Suppression du noeud <UnsignedProperties> de <QualifyingProperties>
                    TElXMLDOMNode nodeToRemove = sig.getQualifyingProperties().getUnsignedProperties().getXMLElement();
                    if ( nodeToRemove != null)
                    {
                        sig.getQualifyingProperties().getXMLElement().removeChild(nodeToRemove);
                    }
                    
                    AppletAWS.println("\n" + validityDataRefs.toString());
                    AppletAWS.println(validityDataValues.toString() + "\n");

                    sigFilePath = _fileToSign.getParent()
                                + System.getProperty("file.separator")
                                + _fileToSign.getName().substring(0, _fileToSign.getName().length() - 4);
                    
                    // Type 4 gives "_signed-enveloped.xml" and any other type
                    // "_signed-enveloping.xml", e.g. "recette.xml" becomes
                    // "recette_signed-enveloped.xml".
                    if (signer.getSignatureType() == 4)
                    {
                        sigFilePath += "_signed-enveloped.xml";
                    } else {
                        sigFilePath += "_signed-enveloping.xml";
                    }

                    XAdES.saveToFile(xml,
                                     sigFilePath);

                } catch (Exception e) {
                    throw e;
                }
            } // fin signature détachée ou non
            
            // The metadata records the signer and issuer DNs, the certificate validity dates and
            // the local signing time gathered at the start of run.
            File sigFile = new File(sigFilePath);

            // Informations de la signature
            signature = new Signature(sigFile);
            signature.setType(Signature.TYPE_XAdES_EPES);
            signature.setForm(Signature.XAdES_FORM_ENVELOPED);
            signature.setDn(dn);
            signature.setDnAc(dnAc);
            signature.setDateDu(duCert);
            signature.setDateAu(auCert);
            signature.setDateSignature(dateSign);

            AppletAWS.println("\nSignature done !");

            if (_signatureToVerify)
            {
                // Authentification de la signature pour mettre à jour le document à signer
                XAdES xades = XAdES.getInstance();
                // The returned list is scanned by type: a Boolean sets the validity on both the
                // thread and the document, and an Integer sets the signature status. Other types
                // are ignored, and with several Booleans the last one wins.
                ArrayList<Object> aReturnedValues = xades.verifSign(threadListener, appletListener, textListener, _fileToSign, sigFile);

                // Récupération de la validité et du statut de la signature
                for (Object o : aReturnedValues)
                {
                    if (o instanceof Boolean)
                    {
                        boolean validity = Boolean.parseBoolean(o.toString());
                        _signatureIsValid = validity;
                        _docToSign.setValidity(_signatureIsValid);
                    }

                    if (o instanceof Integer)
                    {
                        signature.setStatut(Integer.parseInt(o.toString()));
                    }
                }
            }

        } catch (NullPointerException e) {
            // Each handler reports a localized message through fireErrors, then wraps the original
            // message plus the certificate subject DN in a new Exception with the original stack
            // trace for fireErreur. It then returns, and the finally block still runs.
            this.fireErrors(AppletAWS.getLang("pkcs7.noCertCrypto"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            this.fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noCertCrypto")));
            return;
        } catch (SecurityException e) {
            this.fireErrors(AppletAWS.getLang("pkcs7.noRight.user"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            this.fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noRight.user")));
            return;
        } catch (CertificateInvalidAutosignedException eASC) {
            this.fireErrors(AppletAWS.getLang("signature.erreur.autoSigned"));
            String messageException = eASC.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(eASC.getStackTrace());
            this.fireErreur(new Erreur(execpt, AppletAWS.getLang("signature.erreur.autoSigned")));
            return;
        } catch (UnknownACException eUAC) {
            this.fireErrors(AppletAWS.getLang("signature.erreur.unknownAC"));
            String messageException = eUAC.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(eUAC.getStackTrace());
            this.fireErreur(new Erreur(execpt, AppletAWS.getLang("signature.erreur.unknownAC")));
            return;
        } catch (IOException e) {
            this.fireErrors(AppletAWS.getLang("pkcs7.noRight.file"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            this.fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noRight.file")));
            return;
        } catch (CertificateNotYetValidException e) {
            // The message reuses the start date formatted at the beginning of run.
            String text = "Le certificat sélectionné ne sera valide qu'à partir du " + duCert;
            this.fireErrors(text);
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            this.fireErreur(new Erreur(execpt, text));
            return;
        } catch (CertificateExpiredException e) {
            String text = "Le certificat sélectionné est éxpiré depuis le " + auCert;
            this.fireErrors(text);
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            this.fireErreur(new Erreur(execpt, text));
            return;
        } catch (Exception e) {
            this.fireErrors(AppletAWS.getLang("pkcs7.error"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            this.fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.error")));
            return;
        } catch (OutOfMemoryError out) {
            // OutOfMemoryError is not an Exception, so it needs its own handler; it is converted
            // to an Exception, keeping its stack trace, and reported with the file-size message
            // key.
            Exception e = new Exception(out.getMessage());
            e.setStackTrace(out.getStackTrace());
            this.fireErrors(AppletAWS.getLang("pkcs7.file_size"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            this.fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.file_size")));
            return;
        } finally {
            // On remplit les champs attestation, verification, format et type
            // de la signature
            _docToSign.setSignature(signature);
            _docToSign.addSignature(signature);

            xml.Free();
            xml.Destroy();
            // Null-checked because a failure before the stream opens leaves it null; the same
            // applies to both signers.
            if (fileStream != null)
            {
                fileStream.Free();
                fileStream.Destroy();
            }
            if (xadesSigner != null)
            {
                xadesSigner.Destroy();
            }
            if (signer != null)
            {
                signer.Destroy();
            }

            // The list must already be registered under "listEvents", since the fetched value is
            // used without a check.
            ev.stopTimer();
            @SuppressWarnings("unchecked")
            ArrayList<Evenement> listEvents = (ArrayList<Evenement>) fireGetParam("listEvents");
            listEvents.add(ev);
        }
    }

    /**
     * Searches the whole document first, then from the root element. It throws when both searches
     * are empty, so it never returns an empty list.
     */
    private TElXMLDOMNodeList _getNodeByName(TElXMLDOMDocument xml, String nodeName) throws Exception
    {
        TElXMLDOMNodeList listSignNodes = xml.getElementsByTagName(nodeName);
        if (listSignNodes.getLength() == 0)
        {
            // Nouvelle recherche à partir de l'élément racine
            listSignNodes = xml.getDocumentElement().getElementsByTagName(nodeName);
            if (listSignNodes.getLength() == 0)
            {
                throw new Exception("Aucun noeud \"" + nodeName + "\" dans ce fichier.");
            }
        }

        return listSignNodes;
    }
}
