/*
 * Verifies every XML-DSig Signature element in the signature file attached to a Documents and
 * records the outcome in a Rapport, in the document's Signature object and in the document's
 * validity flag. run parses the file, unmarshals and validates each Signature element, and on
 * failure writes a per-reference breakdown. It then picks a certificate from the KeyInfo, checks
 * it against the validation key, runs a Certificats check and fills the report. Each exception
 * type maps to its own status code. The finally block copies the report state into the Signature,
 * sets the document validity and fires the report.
 */
package mellemex.outil.signature.xmldsig;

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
import mellemex.outil.certificat.Certificats;
import mellemex.outil.certificat.KeyValue_KeySelector;
import mellemex.thread.SignThread;

import java.io.File;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ui.composent.appletaws.AppletAWS;

/**
 * the thread to verify the signing of an xml document
 */
public class VerifSignDocument_SignThread 
  extends SignThread
{
    //the tested document and its signature file
    private Documents _doc;
    private File      _fileToCheck;
    /**
     * Final status code, copied from the report in the finally block; it stays 0 until run reaches
     * that block.
     */
    private int       _signStatus;
    /**
     * Left at the default false unless the status after the signature loop equals SIGN_VALID.
     */
    private boolean   _isValid;
    
    private ArrayList _checkList;
    /**
     * Certificate chosen for the latest Signature element; it keeps its value across iterations
     * and is null until the first one is found, so error messages built before that show "null".
     */
    private X509Certificate _certificate;

    /**
     * aDoc must carry a non-null Signature, because its file is read here and the dereference
     * would throw from the constructor.
     */
    public VerifSignDocument_SignThread(ExecThreadListener aThreadListener,
                                        AppletAWS_Listener aAppletListener,
                                        TextAreaListener aTextareaListener,
                                        Documents aDoc)
      throws Exception
    {
        super(aThreadListener, aAppletListener, aTextareaListener);

        _doc         = aDoc;
        _fileToCheck = _doc.getSignature().getFile();
        _checkList   = new ArrayList();
    }

        
  /**
   * Only meaningful once run has finished, since the value is written in its finally block.
   */
  public int getSignStatus()
  {
    return _signStatus;
  }
  
  public boolean getValidity()
  {
    return _isValid;
  }

  /**
   * Two keys match when their encoded byte forms are equal, so distinct Key objects for the same
   * public key still match; a null on either side always gives false.
   */
  private static boolean isSameKey(Key aKey, Key bKey)
  {
    return aKey != null && bKey != null
           && Arrays.equals(aKey.getEncoded(), bKey.getEncoded());
  }


  @Override
  public void run()
  {
      // One report and one Signature serve every loop iteration and every handler, so later writes
      // overwrite earlier ones.
      Rapport rapport = new Rapport();
      Signature sign = _doc.getSignature();
      try
      {
          String outputText = "Vérification de la signature du fichier : " + _fileToCheck.getName();
          AppletAWS.println(outputText);

          // text displayed in the error or success textarea
          String retour = "";
          DOMValidateContext valContext = null;
          XMLSignature signature = null;

          // Create a DOM XMLSignatureFactory that will be used to unmarshal the
          // document containing the XMLSignature
          XMLSignatureFactory fac = XMLSignatureFactory
                                    .getInstance("DOM");

          // Instantiate the document to be validated
          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
          // Namespace awareness is needed for getElementsByTagNameNS to match the XML-DSig
          // namespace; without it the lookup finds nothing and the no-signature exception below is
          // thrown.
          dbf.setNamespaceAware(true);
          // no external entities or DTDs are resolved from the checked file
          dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
          dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          DocumentBuilder db = dbf.newDocumentBuilder();
          Document doc = db.parse(_fileToCheck);

          // Find Signature element
          NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
          // A file without Signature elements ends in the generic Exception handler, which reports
          // SIGN_INVALID with the pkcs7.error text.
          if (nl.getLength() == 0)
          {
              throw new Exception("Aucune signature présente dans le fichier.");
          }

          //then we loop through the signature
          for (int i = 0; i < nl.getLength(); i++)
          {
              Node domElement = nl.item(i);
              // Each element gets its own context, so key selection and reference resolution are
              // tied to that Signature node.
              valContext = new DOMValidateContext(new KeyValue_KeySelector(), domElement);
              signature = fac.unmarshalXMLSignature(valContext);

              //check the validation of the signature
              try
              {
                // Core validation covers both the signature value and every reference digest;
                // false means at least one of them failed.
                boolean coreValidity = signature.validate(valContext);

                if (!coreValidity)
                {
                  //if the validation fails, we try to find where
                  AppletAWS.err("\nSIGNATURE XML INVALIDE :");
                  // The signature value and each reference are validated again separately to show
                  // which part failed; retour is not cleared in this branch, so text from an
                  // earlier invalid element stays in it.
                  retour += "- Validation de la valeur de la signature : " +
                            signature.getSignatureValue().validate(valContext)
                            + "\n";

                  //loop through each reference contained into the signature
                  Iterator iter = signature.getSignedInfo().getReferences()
                                  .iterator();
                  retour +=
                      "- Validation des références une à une :\n";
                  int j = 0;
                  while (iter.hasNext())
                  {
                    //get the reference on which we're going
                    Reference refer = (Reference) iter.next();
                    // References are numbered from 0 in SignedInfo order, e.g. two references
                    // print "Référence 0)" then "Référence 1)"; a null or empty URI prints as
                    // "empty".
                    retour += "\t- Référence " + j + ") [\n";

                    //fill the string with all the informations
                    retour += "\t\t- ID : " + refer.getId()
                              + "\n\t\t- Type : " +
                              refer.getType() + "\n\t\t- URI : " +
                              ((refer.getURI() == null || refer.getURI().isEmpty()) ? "empty":refer.getURI())
                              + "\n\t\t- Status : " +
                              refer.validate(valContext) + "\n";

                    retour += "\t]";
                    j++;
                  }

                  //print the list we retrieved
                  AppletAWS.err(retour);
                  rapport.setEtat(Constantes.SIGN_INVALID);
                  sign.setStatut(Constantes.SIGN_INVALID);
                }
                else
                {
                  AppletAWS.err("\nSIGNATURE XML VALIDE.");
                  retour = AppletAWS.getLang("pkcs7.verif.success");
                  rapport.setEtat(Constantes.SIGN_VALID);
                  sign.setStatut(Constantes.SIGN_VALID);

                }
              }
              catch (Exception e)
              {
                // A failure during validation or its reporting marks the signature invalid and
                // fires an error, but the loop still goes on to the certificate part for this
                // element.
                rapport.setEtat(Constantes.SIGN_INVALID);
                sign.setStatut(Constantes.SIGN_INVALID);
                fireErreur(new Erreur(e, e.getMessage()));
              }


              // The first KeyInfo entry must be X509Data; a different type or a missing KeyInfo
              // throws, and the outer generic handler reports it.
              X509Data certData = (X509Data) signature.getKeyInfo().getContent().get(0);
              Iterator elem = certData.getContent().iterator();
              // When no key was selected during validation, validationKey is null, isSameKey fails
              // for every certificate, and the mismatch message follows.
              Key validationKey = (signature.getKeySelectorResult() == null)
                                  ? null : signature.getKeySelectorResult().getKey();
              boolean keyMatches = false;
              //keep the X509 certificate holding the key that validated the signature,
              //or else the last one found in the KeyInfo
              while (elem.hasNext()) {
                  Object element = elem.next();
                  // Example: with certificates A, B and C where only B holds the key, A is
                  // assigned and fails, B is assigned and matches, and C is skipped, leaving B; if
                  // none match, C remains.
                  if(element instanceof X509Certificate && !keyMatches)
                  {
                      _certificate = (X509Certificate) element;
                      keyMatches = isSameKey(validationKey, _certificate.getPublicKey());
                  }
              }

              // A key mismatch downgrades even a valid signature to SIGN_INVALID; in that case
              // retour holds the success text followed by the mismatch line.
              if (!keyMatches)
              {
                  String mismatch = "\n- Le certificat ne correspond pas à la clé de la signature.\n";
                  AppletAWS.err(mismatch);
                  retour += mismatch;
                  rapport.setEtat(Constantes.SIGN_INVALID);
                  sign.setStatut(Constantes.SIGN_INVALID);
              }

              String dn = _certificate.getSubjectDN().toString();
              String dnAc = _certificate.getIssuerDN().toString();
              // Validity dates are formatted as two-digit day, month and year; dateSign is the
              // moment of verification, not a time taken from the signature.
              String duCert = new SimpleDateFormat("dd-MM-yy").format(_certificate.getNotBefore());
              String auCert = new SimpleDateFormat("dd-MM-yy").format(_certificate.getNotAfter());
              String dateSign = new SimpleDateFormat("dd-MM-yy HH:mm").format(new Date());

              AppletAWS.println("\nSignature effectuée par "
                                +_certificate.getSubjectX500Principal().getName(X500Principal.RFC1779) +
                                "\nValidité : du " + duCert +
                                " au " + auCert);

              Certificats cert = new Certificats();
              cert.setCertificate(_certificate);
              cert.setMSStore(false);

              // No return value is used here; only an exception raised during the check changes
              // the outcome, jumping to the typed handlers and skipping the rest of this element
              // and any later ones.
              cert.certEstValide();

              //we fill the rapport
              AppletAWS.println("Vérification de la signature du fichier : " + _fileToCheck.getName());
              rapport.setNomfichier(_fileToCheck.getName());
              rapport.setDN(_certificate.getSubjectDN().toString());
              rapport.setDNac(_certificate.getIssuerDN().toString());
              rapport.setDateDu(duCert);
              rapport.setDateAu(auCert);
              rapport.setMessage(retour);

              // These fields are overwritten for each element, so after the loop they describe the
              // last Signature processed.
              sign.setDn(dn);
              sign.setDnAc(dnAc);
              sign.setDateDu(duCert);
              sign.setDateAu(auCert);
              sign.setDateSignature(dateSign);
              
              // Added once per Signature element; the handlers add the same object again, and the
              // finally block adds it only when it is still missing.
              rapportList.add(rapport);

          }

          //fires OK or not according to status
          _isValid = (sign.getStatut() == Constantes.SIGN_VALID);
          // The status comes from the last loop iteration, because each one sets it again; e.g. an
          // invalid first element followed by a valid second one fires SIGN_VALID.
          if ( !_isValid )
          {
            fireStatus( _fileToCheck.getName(),Constantes.SIGN_INVALID, sign.getTypeAsString() );
          }
          else
          {
            fireStatus( _fileToCheck.getName(),Constantes.SIGN_VALID, sign.getTypeAsString() );
          }
          
      }
      catch (CertificateInvalidAutosignedException eASC)
      {
          // This handler reports SIGN_INVALID_AUTOSIGNEDCERTIF; the Signature picks that status up
          // only in the finally block.
          _isValid = false;
          eASC.printStackTrace();
          String retour = AppletAWS.getLang("signature.erreur.autoSigned");

          fireStatus(_fileToCheck.getName(), Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF, sign.getTypeAsString() );

          String messageException = eASC.getMessage() + "\nCertificat utilisé : \n" + _certificate;
          Exception execpt = new Exception(messageException);
          // The new exception carries the certificate text in its message but keeps the original
          // stack trace for the error listener.
          execpt.setStackTrace(eASC.getStackTrace());
          rapport.setEtat(Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF);
          rapport.setMessage(retour);

          rapportList.add(rapport);
          fireErreur(new Erreur(execpt, retour));

          // The finally block still runs after this return, so the report is fired once on every
          // path.
          return;
      }
      catch (UnknownACException eUAC)
      {
          _isValid = false;
          eUAC.printStackTrace();
          String retour = AppletAWS.getLang("signature.erreur.unknownAC");

          fireStatus(_fileToCheck.getName(), Constantes.SIGN_INVALID_UNKNOWNAC, sign.getTypeAsString() );

          String messageException = eUAC.getMessage() + "\nCertificat utilisé :\n" + _certificate;
          Exception execpt = new Exception(messageException);
          execpt.setStackTrace(eUAC.getStackTrace());
          rapport.setEtat(Constantes.SIGN_INVALID_UNKNOWNAC);
          rapport.setMessage(retour);

          rapportList.add(rapport);
          fireErreur(new Erreur(execpt, retour));

          return;
      }
      catch (Exception e)
      {
          _isValid = false;
          String text = AppletAWS.getLang("pkcs7.error");

          String messageException = e.getMessage() + "\nCertificat utilisé :\n" + _certificate;
          Exception execpt = new Exception(messageException);
          execpt.setStackTrace(e.getStackTrace());

          fireStatus(_fileToCheck.getName(), Constantes.SIGN_INVALID, sign.getTypeAsString() );

          rapport.setEtat(Constantes.SIGN_INVALID);
          rapport.setMessage(text);

          rapportList.add(rapport);
          fireErreur(new Erreur(execpt, text));

          return;
      }
      catch (OutOfMemoryError out)
      {
          // OutOfMemoryError is not an Exception, so it needs its own handler; it is wrapped in an
          // Exception with the same message and trace because Erreur is built from one.
          _isValid = false;
          Exception e = new Exception(out.getMessage());
          e.setStackTrace(out.getStackTrace());
          String text = AppletAWS.getLang("pkcs7.error");

          fireStatus(_fileToCheck.getName(), Constantes.SIGN_INVALID, sign.getTypeAsString() );

          rapport.setEtat(Constantes.SIGN_INVALID);
          rapport.setMessage(text);

          rapportList.add(rapport);
          fireErreur(new Erreur(e, text));

          return;
      }
      finally
      {
          // Copying from the report lets handler-only codes such as SIGN_INVALID_UNKNOWNAC reach
          // the Signature, and makes the report state win over any status set in the loop.
          sign.setStatut(rapport.getEtat());
          
          _signStatus = sign.getStatut();
    
          _doc.setValidity(_isValid);
          
          // This adds the report when no handler did, for example on an Error other than
          // OutOfMemoryError.
          if (!rapportList.contains(rapport))
          {
              rapportList.add(rapport);
          }

          // Called once per run, after the status, the validity and the report list are final.
          fireRapport();
      }
  }

    
}
