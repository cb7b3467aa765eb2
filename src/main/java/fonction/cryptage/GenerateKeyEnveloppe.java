/*
 * Prepares the encryption material for one envelope on a worker thread. It creates a CryptoOutils
 * and passes it to the listeners, then picks the buyer certificate from the envelope's encryption
 * level, then publishes that certificate and the key. CAO and SERVICE levels download the
 * certificate from a configured URL, SIMPLE publishes null, and any other level fails. Failures go
 * to fireErreur instead of escaping run.
 */
package fonction.cryptage;

import aws.utils.URLComposer;

import mellemex.Constantes;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.CryptageInfoListener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.CryptoOutils;
import mellemex.outil.certificat.Certificats;
import mellemex.thread.CryptageThread;

import java.net.URL;

import ui.composent.appletaws.AppletAWS;

public class GenerateKeyEnveloppe extends CryptageThread 
{
  /**
   * Its level decides how the certificate is chosen, and its label appears in log and error
   * messages; it is set once in the constructor.
   */
  private final Enveloppe env;
  
  
	public GenerateKeyEnveloppe(ExecThreadListener threadListener,AppletAWS_Listener appletListener, CryptageInfoListener cryptListener, Enveloppe env) throws Exception 
	{
		super(threadListener, appletListener, cryptListener);
		
		this.env = env;
	}
  
  
  public void run()
  {
		try
		{
		  AppletAWS.println("Generation cle enveloppe.", true);
		  
		  /** récupération du certificat destinataire */
		  AppletAWS.println("URL de recuperation du certificat acheteur pour l'enveloppe '" + env.getLibelle() + "' : ");
		  
  		CryptoOutils crypt = new CryptoOutils();
  		// This is published before the certificate is fetched, so listeners receive the tool even
  		// when a later step fails.
  		fireCryptoOutils(crypt);
  		
  		Certificats certif;
		  if (env.getCryptageLevel() == Constantes.CRYPT_CAO)
  		{
        URLComposer composer = new URLComposer(AppletAWS.server, "url.cert_CAO");
  			
        // Each appended part starts with an ampersand, so the configured base URL must already
        // contain a query string.
        String url = composer.getUrl() + "&IDA=" + fireGetParam("IDA") + "&Serveur=" + AppletAWS.server;
  			AppletAWS.println(url);
  
  			certif = new Certificats(new URL(url));
  		}
		  else if (env.getCryptageLevel() == Constantes.CRYPT_SERVICE)
  		{			
        URLComposer composer = new URLComposer(AppletAWS.server, "url.cert_SERVICE");
  			
        String url = composer.getUrl() + "&IDA=" + fireGetParam("IDA") + "&Serveur=" + AppletAWS.server;
        AppletAWS.println(url);

  			certif = new Certificats(new URL(url));
  		}
		  else if (env.getCryptageLevel() == Constantes.CRYPT_SIMPLE)
  			{
  				AppletAWS.println("aucune");
  				certif = null;
  			}
  		else
  		{
  			certif = null;  			
  			// Any level other than the three constants lands here; the catch below wraps this
  			// exception with the localized certificate message.
  			throw new Exception("Aucun niveau de cryptage défini pour l'enveloppe '" + env.getLibelle() + "'");
  		}
		  
  		fireCertificatAcheteur(certif);
  
  		/** génération de la clé de cryptage */
  		byte[] key = crypt.getKey();
  		fireCleCryptage(key);
		}
		catch(Exception e)
		{
			fireErreur(new Erreur(e, AppletAWS.getLang("cryptagejpanel.erreur.certificat_acheteur") + " (enveloppe \"" + env.getLibelle() + "\")."));
		}
		catch(Erreur er)
		{
			// Erreur is caught after Exception, which only compiles because it is not an Exception
			// subclass; it is forwarded unchanged.
			fireErreur(er);
		}
  }

}
