/*
 * Configures a SecureBlackbox X.509 certificate validator and reports what it finds.
 * prepareCertificateValidator registers library-wide factories for HTTP and LDAP CRL retrieval,
 * HTTP OCSP and HTTP certificate retrieval, then empties the validator's lists and chooses system
 * storages from the os.name property. It turns on CRL and OCSP checking without making either
 * mandatory, and attaches the three static callbacks. During validation those callbacks print a
 * line for each outcome, reason bit or error code through AppletAWS.println. The callbacks are
 * only attached by prepareCertificateValidator, so it must run before validation if any messages
 * are wanted.
 */
package mellemex.outil.certificat;

import SecureBlackbox.Base.TElAfterCertificateValidationEventParams;
import SecureBlackbox.Base.TElCustomCRLRetriever;
import SecureBlackbox.Base.TElOCSPClient;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TElX509CertificateValidator;
import SecureBlackbox.Base.TSBAfterCertificateValidationEvent;
import SecureBlackbox.Base.TSBCertificateValidatorCRLErrorEvent;
import SecureBlackbox.Base.TSBCertificateValidatorOCSPErrorEvent;
import SecureBlackbox.Base.TSBCertificateValidity;
import SecureBlackbox.HTTPClient.SBHTTPCRL;
import SecureBlackbox.HTTPClient.SBHTTPCertRetriever;
import SecureBlackbox.HTTPClient.SBHTTPOCSPClient;
import SecureBlackbox.LDAP.SBLDAPCRL;

import org.freepascal.rtl.TObject;

import ui.composent.appletaws.AppletAWS;

/**
 * Holds only static members: one setup method and the three callback fields it wires into a
 * validator.
 */
public final class CertificateValidation  {

    /**
     * Initialisation du certificateValidator
     */
    public static void prepareCertificateValidator(TElX509CertificateValidator certValidator) {


        // These factory registrations are static calls on the library rather than on
        // certValidator, so they take effect for the whole process. They let a validator build
        // retrievers for CRL locations given as HTTP or LDAP URLs, OCSP responders over HTTP, and
        // issuer certificates over HTTP.
        SBHTTPCRL.registerHTTPCRLRetrieverFactory();

        SBLDAPCRL.registerLDAPCRLRetrieverFactory();

        SBHTTPOCSPClient.registerHTTPOCSPClientFactory();

        SBHTTPCertRetriever.registerHTTPCertificateRetrieverFactory();

        // Clearing the blocked, known, CRL, OCSP and trusted lists means a reused validator starts
        // with none of its earlier entries, and nothing in this method adds entries back.
        certValidator.clearBlockedCertificates();
        certValidator.clearKnownCertificates();
        certValidator.clearKnownCRLs();
        certValidator.clearKnownOCSPResponses();
        certValidator.clearTrustedCertificates();

        //if on Windows system, using native windows certificate storage
        if (System.getProperty("os.name").startsWith("Windows")) {
            // The Windows stores are initialised before system storages are switched on, so the
            // validator has them loaded when it starts consulting them.
            certValidator.initializeWinStorages();
            certValidator.setUseSystemStorages(true);
        }
        else
        {
        	//on OS X, the system storages are not used
        	if (System.getProperty("os.name").startsWith("Mac OS")) {
        		// Only Mac OS is set explicitly here; on any other non-Windows system
        		// setUseSystemStorages is not called, so the validator keeps whatever value it
        		// already had.
        		certValidator.setUseSystemStorages(false);
        	}
        }

        //if this property is set to False, certificates in the storage and known certificates
        //will be processed even if they are not trusted. If this property is set to True, such
        //certificates will be ignored.
        certValidator.setIgnoreSystemTrust(false);

        //this property specifies whether the certificate can be considered valid if no CRL was found
        //for the certificate.
        certValidator.setMandatoryCRLCheck(false);

        //this property specifies whether the certificate can be considered valid if no revocation
        //status information was found for the certificate.
        certValidator.setMandatoryOCSPCheck(false);

        //If this property is set to False, no CRL checks will be performed on each certificate in the certificate chain.
        certValidator.setCheckCRL(true);

        //If this property is set to False, no OCSP checks will be performed on each certificate in the certificate chain.
        certValidator.setCheckOCSP(true);

        certValidator.setValidateInvalidCertificates(false);


        // Each call wraps the shared callback objects in new event objects. The callbacks keep no
        // fields, so one instance can serve every validator prepared this way.
        certValidator.setOnAfterCertificateValidation(new TSBAfterCertificateValidationEvent(onAfterCertificateValidation));

        certValidator.setOnCRLError(new TSBCertificateValidatorCRLErrorEvent(onCRLError));

        certValidator.setOnOCSPError(new TSBCertificateValidatorOCSPErrorEvent(onOCSPError));

    }

    /**
     * Prints one line for the overall Validity, then one line for each recognised bit of Reason.
     * For example, Validity cvInvalid with Reason 0x8 prints "Certificate is invalid" and then
     * "Certificate is expired".
     */
    private static TSBAfterCertificateValidationEvent.Callback onAfterCertificateValidation = new TSBAfterCertificateValidationEvent.Callback() {



       @Override

       public void tsbAfterCertificateValidationEventCallback(TObject Sender, TElX509Certificate Cert,

            TElX509Certificate CACert, TElAfterCertificateValidationEventParams ValidationData) {

          // Validity is compared against five values in turn. Any other value prints nothing here,
          // but the Reason bits below are still reported.
          if (ValidationData.Validity == TSBCertificateValidity.cvOk )

          {

        	  AppletAWS.println("Certificate was validated successfully and is valid");

          }
          else
          {
        	  if (ValidationData.Validity == TSBCertificateValidity.cvSelfSigned)

              {

        		  AppletAWS.println("Certificate is self signed");

              }
              else

              {

            	  if (ValidationData.Validity == TSBCertificateValidity.cvInvalid)

                  {

                	  AppletAWS.println("Certificate is invalid");

                  }

                  else

                  {

                	  if (ValidationData.Validity == TSBCertificateValidity.cvStorageError)

                      {

                    	  AppletAWS.println("Certificate was not validated due to certificate storage error");

                      }

                      else

                      {

                    	  if (ValidationData.Validity == TSBCertificateValidity.cvChainUnvalidated)

                          {

                        	  AppletAWS.println("Certificate chain was not validated because while the certificate itself is valid, "

                             + "one or more of CA Certificates in the chain have validation problems");

                          }

                      }

                  }

              }
          }

          // Each case is a single bit value, so each bit of the reason is tested on its own and a
          // reason with two bits set, such as 0x88 (0x8 and 0x80), prints a message for each.
          for (int bit = 0x1; bit <= 0x800; bit <<= 1)
          switch (ValidationData.Reason & bit)

          {

             // Reason & bit is either 0, which matches no case and prints nothing, or bit itself.
             // The loop stops after 0x800, so bits above it never produce a message.
             case 0x1:

            	 AppletAWS.println("Invalid certificate format or certificate is corrupted");

                break;

             case 0x2:

            	 AppletAWS.println("Certificate is revoked by Issuer");

                break;

             case 0x4:

            	 AppletAWS.println("Certificate is not valid yet");

                break;

             case 0x8:

            	 AppletAWS.println("Certificate is expired");

                break;

             case 0x10:

            	 AppletAWS.println("Certificate contains invalid digital signature, it could be corrupted");

                break;

             case 0x20:

            	 AppletAWS.println("Issuer (CA) certificate was not found.");

                break;

             case 0x40:

            	 AppletAWS.println("Issuer (CA) certificate was found but it's key usage fields don't allow use of this "

                   + "certificate for signing other certificates.");

                break;

             case 0x80:

            	 AppletAWS.println("Certificate Revocation List for this certificate could not be retrieved and/or validated.");

                break;

             case 0x100:

            	 AppletAWS.println("OCSP response for this certificate could not be retrieved and/or validated.");

                break;

             case 0x200:

            	 AppletAWS.println("Provided certificate doesn't include the specified name and / or IP address. "

                   + "Either the remote side in TLS or sender in S/MIME is misconfigured,"

                   + "or the certificate is misused by the remote side or sender, or authenticity "

                   + "of the remote side or sender is forged.");

                break;

             case 0x400:

            	 AppletAWS.println("Provided certificate may not be used for chosen activity (identifying "

                   + "TLS server or client or S/MIME message sender)");

                break;

             case 0x800:

            	 AppletAWS.println("Provided certificate has been found in the list of blocked certificates");

                break;

         }

       }

    };

    /**
     * Reports CRL problems by code only; Location and Retriever are not read. The callback changes
     * nothing on the validator, so the validation outcome is left to the library.
     */
    private static TSBCertificateValidatorCRLErrorEvent.Callback onCRLError = new TSBCertificateValidatorCRLErrorEvent.Callback() {



       @Override

       public void tsbCertificateValidatorCRLErrorEventCallback(TObject Sender, TElX509Certificate CertToVal, String Location,

            TElCustomCRLRetriever Retriever, int ErrorCode) {

          // Only the exact codes 1000 to 1005 print a message. For example, 1003 prints the
          // retrieval error, while 1006 or any other code prints nothing.
          switch (ErrorCode)

          {

             case 1000:

            	 AppletAWS.println("Base value for certificate validator CRL error codes");

                break;

             case 1001:

            	 AppletAWS.println("Validation of CRL's signature failed");

                break;

             case 1002:

            	 AppletAWS.println("Retriever class could not be created or found");

                break;

             case 1003:

            	 AppletAWS.println("Error while retrieving the CRL");

                break;

             case 1004:

            	 AppletAWS.println("Due to some reasons CRLs were not retrieved");

                break;

             case 1005:

            	 AppletAWS.println("Certificate has been found in the CRL as revoked");

                break;

          }

       }

    };

    /**
     * Unlike the other two callbacks this field is public, so code outside the class can reach it.
     * Like the CRL handler, it reads only ErrorCode.
     */
    public static TSBCertificateValidatorOCSPErrorEvent.Callback onOCSPError = new TSBCertificateValidatorOCSPErrorEvent.Callback() {



       @Override

       public void tsbCertificateValidatorOCSPErrorEventCallback(TObject Sender, TElX509Certificate CertToVal, String Responder,

            TElOCSPClient Client, int ErrorCode) {

          // The codes 2000 to 2005 line up with the CRL codes shifted by 1000. For example, 2005
          // reports a revocation found in the OCSP response, as 1005 does for a CRL. Any other
          // code prints nothing.
          switch (ErrorCode)

          {

             case 2000:

            	 AppletAWS.println("Base value for certificate validator OCSP error codes");

                break;

             case 2001:

            	 AppletAWS.println("Validation of OCSP response signature failed");

                break;

             case 2002:

            	 AppletAWS.println("OCSP client could not be created or found");

                break;

             case 2003:

            	 AppletAWS.println("Error while retrieving the OCSP response");

                break;

             case 2004:

            	 AppletAWS.println("Error parsing the response or response contained an error code");

                break;

             case 2005:

            	 AppletAWS.println("Certificate has been found in the OCSP response as revoked");

                break;

          }

       }

    };

}
