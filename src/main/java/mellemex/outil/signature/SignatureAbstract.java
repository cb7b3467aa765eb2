package mellemex.outil.signature;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.certificat.Certificats;

import java.io.File;
import java.util.ArrayList;

/**
 * Common contract for signature formats. verifSign returns a two-element list: index 0 is a
 * Boolean validity and index 1 an Integer status from 1 to 4, as listed on the method. sign
 * returns a boolean result. Both take the three listeners so an implementation can report progress
 * and errors while it works, not only through its return value.
 */
public abstract class SignatureAbstract {

    /******** METHODS TO OVERWRITE ********/
    /**
     * Verify signature on file
     * @param threadListener : listener activate on thread beginning/end
     * @param appletListener : listener to fire errors / send message to info zone
     * @param textListener : listener to send info to ZoneText
     * @param fichier : the file we want to get signatures of
     * @param sigFile : the file that contains the signature
     * @return an ArrayList where
     * get(0) : validity of the signature (boolean)
     * get(1) : signature status (int): 1 - No more reason not to be valid (No CRL or OCSP Validation asked, may be valid)
     *                                  2 - Invalide cause : signature has been found invalid because of a revoked certificate
     *                                  3 - Undefined cause maybe invalid : Status of signature has not been found because of DATE issue on CRL or OCSP
     *                                  4 - Undefined cause maybe invalid : CRL or OCSP not found on certificate, signature status found undefined
     * @throws Exception
     */
    public abstract ArrayList<Object> verifSign (ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, File fichier, File sigFile) throws Exception;



    /**
     * Sign the file
     *
     * @param threadListener : listener activate on thread beginning/end
     * @param appletListener : listener to fire errors / send message to info zone
     * @param textListener : listener to send info to ZoneText
     * @param certif : Certificate to use for signing
     * @param fileToSign : the file to sign
     * @return True if the signature has created successfully, False otherwise (exceptions for errors)
     * @throws Exception
     */
    public abstract boolean sign(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, Certificats certif, File fileToSign) throws Exception;

}
