/*
 * Offers XML signature verification and signing through a single shared SignatureAbstract
 * instance. Each method creates a worker thread, starts it, polls it every 10 ms until it ends,
 * and then reads the result from the thread's getters. Exceptions from creating, starting or
 * waiting on the thread are logged and rethrown, while problems inside the thread are reported by
 * the thread itself.
 */
package mellemex.outil.signature.xmldsig;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.signature.SignatureAbstract;

import java.io.File;
import java.util.ArrayList;

public class XMLSig extends SignatureAbstract
{
    //private constructor
    private XMLSig() {}

    /**
     * The instance is created when the holder class is first loaded, on the first call, and class
     * initialization runs that only once.
     */
    public static XMLSig getInstance()
    {
        return XMLSigHolder.INSTANCE;
    }

    private static class XMLSigHolder
    {
        private static final XMLSig INSTANCE = new XMLSig();
    }

    @Override
    public ArrayList<Object> verifSign(ExecThreadListener aExecThreadListener, AppletAWS_Listener aAppletAWS_Listener, TextAreaListener aTextAreaListener, File aFileToCheck, File aSignFile)
            throws Exception
    {
      try
      {
        //lancement du thread pour la vérification de la signature
        VerifSignFile_SignThread t = new VerifSignFile_SignThread(aExecThreadListener,
                                                                  aAppletAWS_Listener,
                                                                  aTextAreaListener,
                                                                  aFileToCheck);
        t.start();

        //attente de la fin du thread
        while ( t.isAlive() )
        {
          // Polling isAlive with short sleeps blocks the caller until run ends; an interrupt
          // throws InterruptedException, which is logged and rethrown.
          Thread.sleep(10);
        }

        //tableau de valeur : validité puis statut
        ArrayList<Object> aValues = new ArrayList<Object>();
        // Index 0 holds the validity as a Boolean and index 1 holds the status code as an Integer,
        // both autoboxed.
        aValues.add(t.getValidity());
        aValues.add(t.getSignStatus());

        return aValues;
      }
      catch(Exception e)
      {
        Divers.printStackTrace(e);
        throw e;
      }
    }

    @Override
    public boolean sign(ExecThreadListener aExecThreadListener, AppletAWS_Listener aAppletAWS_Listener, TextAreaListener aTextAreaListener, Certificats certif, File aSignFile)
            throws Exception
    {
        try
        {
            //lancement du thread pour la signature
            SignFile_SignThread t = new SignFile_SignThread(aExecThreadListener, aAppletAWS_Listener, aTextAreaListener,
                                                            aSignFile, certif);
            t.start();

            //attente de la fin du thread
            while ( t.isAlive() )
            {
                Thread.sleep(10);
            }

            return t.getValidity();
        }
        catch(Exception e)
        {
            //on log l'erreur et on fait remonter l'exception
            Divers.printStackTrace(e);
            throw e;
        }
    }
    
}
