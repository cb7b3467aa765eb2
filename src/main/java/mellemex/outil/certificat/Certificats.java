package mellemex.outil.certificat;

import SecureBlackbox.Base.SBCryptoProvJCE;
import SecureBlackbox.Base.TElCertificateLookup;
import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElJCECryptoProvider;
import SecureBlackbox.Base.TElPKCS7Issuer;
import SecureBlackbox.Base.TElPublicKeyMaterial;
import SecureBlackbox.Base.TElRSAKeyMaterial;
import SecureBlackbox.Base.TElWinCertStorage;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TSBPKCS7IssuerType;
import SecureBlackbox.PKI.TElPKCS11CertStorage;

import aws.utils.URLComposer;

import mellemex.Erreur;
import mellemex.exception.HttpException;
import mellemex.exception.certificate.CertificateValidationException;
import mellemex.exception.certificate.UnknownACException;
import mellemex.exception.certificate.invalid.CertfificateInvalidRevokedException;
import mellemex.exception.certificate.invalid.CertificateInvalidAWSException;
import mellemex.exception.certificate.invalid.CertificateInvalidAutosignedException;
import mellemex.exception.certificate.invalid.CertificateInvalidException;
import mellemex.exception.certificate.invalid.CertificateInvalidPRISException;
import mellemex.outil.Divers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import ui.composent.appletaws.AppletAWS;

/**
 * Cette classe regroupe et gère tous les types de certificats susceptibles d'être
 * utilisés dans AWS.
 * 
 * Au sein d'AWS, trois types de certificats sont utilisés :
 * <ul>
 * <li>des certificats x509 issus de l'API Java
 * <li>des certificats x509 issus du store de certificats Windows (cf {@link TElX509Certificate})
 * <li>des certificats x509 issus des stores de certificats via PKCS11 (cf {@link TElX509Certificate})
 * </ul>
 * 
 * Cette classe permet donc de conserver les différents certificats récupérés.
 */
public class Certificats
{
	// Constantes servant à vérifier les KeyUsages du certificat
	public static final String DIGITAL_SIGNATURE = "digitalSignature";
	public static final String NON_REPUDIATION   = "nonRepudiation";
	public static final String KEY_ENCIPHERMENT  = "keyEncipherment";
	public static final String DATA_ENCIPHERMENT = "dataEncipherment";
	public static final String KEY_AGREEMENT     = "keyAgreement";
	public static final String KEY_CERT_SIGN     = "keyCertSign";
	public static final String CRL_SIGN          = "cRLSign";
	public static final String ENCIPHER_ONLY     = "encipherOnly";
	public static final String DECIPHER_ONLY     = "decipherOnly";
	private final String []    USAGES            = new String[] { DIGITAL_SIGNATURE,
		                                                          NON_REPUDIATION,
		                                                          KEY_ENCIPHERMENT,
		                                                          DATA_ENCIPHERMENT,
		                                                          KEY_AGREEMENT,
		                                                          KEY_CERT_SIGN,
		                                                          CRL_SIGN,
		                                                          ENCIPHER_ONLY,
		                                                          DECIPHER_ONLY };
	private X509Certificate _cert;
	private TElX509Certificate _telCert;
	private TElCustomCertStorage _storage;
	private PrivateKey _pKey;
	private ArrayList<X509Certificate> _vectCert;
	private ArrayList<PrivateKey> _vectPKey;
	/**
	 * This is a boxed Boolean. A null passed to the three- or four-argument constructor makes
	 * isFromMSStore throw when it unboxes the value.
	 */
	private Boolean _is_MSStore = false;
	/**
	 * This stays 0 until certEstValide has read the class from the server.
	 */
	private int _classe;
	private String _alias = "";
	
	/**
	 * Constructeur par défaut
	 */
	public Certificats ()
	{}
	
	/**
	 * Constructeur par URL avec vérification des dates de validité du certificat récupéré.
	 * @param pUrl
	 *            L'URL où le certificat va être récupéré.
	 * @throws Erreur
	 *             Exception applicative AWS.
	 */
	public Certificats (URL pUrl) throws Erreur
	{
		try
		{
			_initUrl (pUrl, true);
		}
		catch (Erreur er)
		{
			throw er;
		}
	}
	
	/**
	 * Constructeur par URL avec autorisation de vérifier les dates de validité du certificat récupéré.
	 * @param pUrl
	 *            L'URL où le certificat va être récupéré.
	 * @param pVerifValidite
	 *            Autorisation de vérifier les dates de validité du certificat récupéré.
	 * @throws Erreur
	 *             Exception applicative AWS.
	 */
	public Certificats (URL pUrl, boolean pVerifValidite) throws Erreur
	{
		try
		{
			_initUrl (pUrl, pVerifValidite);
		}
		catch (Erreur er)
		{
			throw er;
		}
	}
	
	public Certificats (X509Certificate pCert, PrivateKey pKey, Boolean pIs_MSStore)
	{
		// addProvider returns -1 and changes nothing when a provider of the same name is already
		// installed, so building many instances does not stack BouncyCastle entries.
		Security.addProvider (new BouncyCastleProvider ());
		_cert = pCert;
		_telCert = null;
		_pKey = pKey;
		_is_MSStore = pIs_MSStore;
	}
	
	public Certificats (X509Certificate pCert, PrivateKey pKey, Boolean pIs_MSStore, String pAlias)
	{
		this (pCert, pKey, pIs_MSStore);
		_alias = pAlias;
	}
	
	/**
	 * Certificates wrapped from TElX509Certificate are always flagged as coming from the MS store.
	 */
	public Certificats (TElX509Certificate pCert)
	{
		_cert = pCert.toX509Certificate ();
		_telCert = pCert;
		_alias = pCert.getSubjectName ().CommonName;
		_is_MSStore = true;
	}
	
	public Certificats (TElX509Certificate pCert, String pAlias)
	{
		_cert = pCert.toX509Certificate ();
		_telCert = pCert;
		_alias = pAlias;
		_is_MSStore = true;
	}
	
	/**
	 * Built with an empty alias, so getAC on a non-Windows system looks up the "" alias.
	 */
	public Certificats (X509Certificate pCert)
	{
		_cert = pCert;
		_telCert = null;
		_alias = "";
		_is_MSStore = true;
	}
	
	public PublicKey getPublicKey ()
	{
		return _cert.getPublicKey ();
	}
	
	public String getAlias ()
	{
		return _alias;
	}
	
	public X509Certificate getCertificate ()
	{
		return _cert;
	}
	
	public TElX509Certificate getTElCertificate ()
	{
		return _telCert;
	}
	
	public void setCertStorage (TElCustomCertStorage pStorage)
	{
		_storage = pStorage;
	}
	
	public void setTElCertificate (String sCertFile, String sPfxPassword)
	{
		// An existing _telCert is reused, and the file content is loaded into it.
		if (_telCert == null)
			_telCert = new TElX509Certificate ();
		_telCert.loadFromFileAuto (sCertFile, sPfxPassword);
	}
	
	public PrivateKey getPrivateKey ()
	{
		return _pKey;
	}
	
	public ArrayList<X509Certificate> getCertificateArrayList ()
	{
		return _vectCert;
	}
	
	public ArrayList<PrivateKey> getPrivateKeyArrayList ()
	{
		return _vectPKey;
	}
	
	public int getClasse ()
	{
		return _classe;
	}
	
	public void closeStorage ()
	{
		// Only PKCS#11 storages are closed. For any other storage type this does nothing. Sessions
		// on slot 0 are closed before the storage itself, and Free comes last because the object
		// is unusable after it.
		if (_storage instanceof TElPKCS11CertStorage)
		{
			TElPKCS11CertStorage storage = (TElPKCS11CertStorage) _storage;
			storage.closeAllSessions (storage.getModule ().getSlot (0));
			storage.close ();
			storage.Free ();
		}
	}
	
	public X509Certificate getAC () throws Exception
	{
		X509Certificate ac = null;
		// On Windows the entry is found by _telCert in the "MY" store. Elsewhere it is found by
		// _alias and may be absent, in which case null is returned.
		if (System.getProperty ("os.name").startsWith ("Windows"))
		{
			TElWinCertStorage winCertStorage = new TElWinCertStorage ();
			winCertStorage.getSystemStores ().add ("MY");
			KeyStoreEntry ksEntry = new KeyStoreEntry (winCertStorage,
					winCertStorage.indexOf (_telCert));
			ac = ksEntry.getAC ();
		}
		else
		{
			KeyStoreListing ksPerso = KeyStoreListing.getInstance ();
			AppletAWS.println ("\nalias = " + _alias + "\n");
			KeyStoreEntry ksEntry = ksPerso.getKeyStoreEntry (_alias);
			if (ksEntry != null)
				ac = ksEntry.getAC ();
		}
		return ac;
	}
	
	public boolean isFromMSStore ()
	{
		return _is_MSStore;
	}
	
	public void setCertificate (X509Certificate pCert)
	{
		_cert = pCert;
	}
	
	public void setPrivateKey (PrivateKey pKey)
	{
		_pKey = pKey;
	}
	
	public void setMSStore (boolean pIs_MSStore)
	{
		_is_MSStore = pIs_MSStore;
	}
	
	private void _initUrl (URL pUrl, boolean verifValidite) throws Erreur
	{
		_vectCert = new ArrayList<X509Certificate> ();
		_vectPKey = new ArrayList<PrivateKey> ();
		try
		{
			String certRep = _recoitCert (pUrl);
			if (certRep.startsWith ("Erreur"))
			{
				_cert = null;
				_pKey = null;
				_vectCert = new ArrayList<X509Certificate> ();
				_vectPKey = new ArrayList<PrivateKey> ();
				// The match stops before the accented letter, so it holds however the server's
				// reply bytes decode that character.
				if (certRep.contains ("Erreur : Aucun certificat trouv"))
				{
					throw new UnknownACException ();
				}
				throw new Exception (certRep);
			}
			CertificateFactory cf = CertificateFactory.getInstance ("X.509");
			X509Certificate certif = null;
			byte[] certBytes = null;
			ByteArrayInputStream certStream = null;
			// Les certificats sont encodés en hexadécimal et séparés par des 'z'
			String []tabCert = certRep.split ("z");
			// i advances only after a certificate passes the date check and is added. Every
			// failure throws out of the method, so the loop cannot spin on one entry.
			for (int i = 0; i < tabCert.length; )
			{
				certBytes = Divers.stringHex2Byte (tabCert[i]);
				certStream = new ByteArrayInputStream (certBytes);
				certif = (X509Certificate) cf.generateCertificate (certStream);
				try
				{
					if (verifValidite)
					{
						certif.checkValidity ();
					}
					_vectCert.add (certif);
					i++;
				}
				catch (CertificateExpiredException cee)
				{
					SimpleDateFormat dateFormat = new SimpleDateFormat ("dd/MM/yyyy HH:mm");
					throw new Erreur (cee, Divers.replaceInConfigOrLangVar ("lang",
							"erreurs.certificats.acheteur.expire", dateFormat
							.format (certif.getNotAfter ())));
				}
				catch (CertificateNotYetValidException cey)
				{
					SimpleDateFormat dateFormat = new SimpleDateFormat ("dd/MM/yyyy HH:mm");
					throw new Erreur (cey, Divers.replaceInConfigOrLangVar ("lang",
							"erreurs.certificats.pasvalide", dateFormat
							.format (certif.getNotBefore ())));
				}
				catch (Exception e)
				{
					throw new Erreur (e, AppletAWS.getLang ("erreurs.erreurFatal"));
				}
			}
		}
		catch (CertificateException ce)
		{
			throw new Erreur (ce, AppletAWS.getLang ("cryptagejpanel.erreur.certificat_acheteur"));
		}
		catch (Erreur e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new Erreur (e, AppletAWS.getLang ("cryptagejpanel.erreur.certificat_acheteur"));
		}
		finally
		{
			// This runs on success too, so an instance built from a URL never keeps a single
			// certificate or key. Only getCertificateArrayList carries the result, and
			// getCertificate, getPublicKey and getKeyUsage on such an instance see a null _cert.
			_cert = null;
			_pKey = null;
		}
	}
	
	private String _recoitCert (URL url) throws Erreur
	{
		String reponse = new String ();
		try
		{
			BufferedReader in = new BufferedReader (new InputStreamReader (url.openStream ()));
			reponse = in.readLine ();
			in.close ();
			AppletAWS.println ("Certificat récupéré depuis l'URL : " + reponse);
			// Only the first line of the reply is read. The revocation exception thrown here is
			// caught by the handler below and rethrown as an Erreur carrying the MPI message.
			if (reponse.indexOf ("Revoque") != -1)
			{
				throw new CertfificateInvalidRevokedException ();
			}
			return reponse;
		}
		catch (Exception e)
		{
			throw new Erreur (e, AppletAWS.getLang ("erreurs.certificats.erreurMPI"));
		}
	}
	
	private int _recoitClasse (URL url) throws Exception
	{
		String reponse = null;
		int retry = 0;
		while (true)
		{
			BufferedReader in = null;
			try
			{
				in = new BufferedReader (new InputStreamReader (url.openStream ()));
				reponse = in.readLine ();
				in.close ();
				AppletAWS.println ("Classe récupérée depuis l'URL : " + reponse);
				// This test must stay before the generic "Erreur" test, because this message also
				// contains "Erreur". Otherwise it would turn into a plain Exception instead of
				// UnknownACException.
				if (reponse.indexOf ("Erreur : Aucun certificat trouv") != -1)
				{
					throw new UnknownACException ();
				}
				if (reponse.indexOf ("Erreur") != -1)
				{
					throw new Exception ("Erreur depuis MPI");
				}
				if (reponse.indexOf ("Revoque") != -1)
				{
					throw new CertfificateInvalidRevokedException ();
				}
				return (Integer.parseInt (reponse));
			}
			catch (IOException e)
			{
				// Only IOException is retried: the first try plus two retries, three reads in all.
				// Error replies, a revoked reply and a non-numeric reply (NumberFormatException
				// from parseInt) fail at once without a retry.
				if (retry < 2)
				{
					AppletAWS.println ("Time-out reseau, nouvelle tentative...");
					retry++;
				}
				else
				{
					throw new HttpException ();
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close ();
					}
					catch (IOException ignore)
					{}
				}
			}
		}
	}
	
	/**
	 * Cette méthode permet de vérifier si le certificat est encore valide. <br/>
	 * Dans un premier temps, il est vérifié que le certificat n'est pas autosigné. S'il est autosigné,
	 * une exception de type {@link CertificateInvalidAutosignedException} est levée. <br/>
	 * Dans un second temps, la classe du certificat est récupérée depuis l'URL du serveur, puis les
	 * certificats de l'AC émettrice sont récupérés également depuis l'URL du serveur et la signature du
	 * certificat est vérifiée avec leurs clés. Si un problème est détecté, une exception de type
	 * {@link CertfificateInvalidRevokedException} ou {@link HttpException} ou
	 * {@link UnknownACException} est levée.
	 * 
	 * @throws CertificateInvalidAutosignedException
	 * @throws CertfificateInvalidRevokedException
	 * @throws HttpException
	 * @throws UnknownACException
	 * @throws Exception
	 * 
	 * @see CertificateInvalidAutosignedException
	 * @see CertfificateInvalidRevokedException
	 * @see HttpException
	 * @see UnknownACException
	 * @see Exception
	 */
	public void certEstValide () throws Exception
	{
		try
		{
			String DN = _cert.getIssuerDN ().toString ();
			String serial = _cert.getSerialNumber ().toString ();
			if (DN.equalsIgnoreCase (_cert.getSubjectDN ().toString ()))
			{
				throw new CertificateInvalidAutosignedException ();
			}
			_classe = _recoitClasse (
					new URL (AppletAWS.getConfig ("url.cert_classe") + "&serial=" + serial + "&Dn="
							+ URLEncoder.encode (DN, "ISO-8859-1")));
			// The CA certificates are fetched with the date check on, so an expired CA fails here
			// before any signature is checked.
			Certificats certTmp = new Certificats (new URL (AppletAWS.getConfig ("url.cert_racine")
					+ "&Dn=" + URLEncoder.encode (DN, "ISO-8859-1")));
			ArrayList<X509Certificate> acList = certTmp.getCertificateArrayList ();
			int nbErreur = 0;
			SignatureException sigErr = null;
			for (X509Certificate ac : acList)
			{
				try
				{
					_cert.verify (ac.getPublicKey ());
				}
				catch (InvalidKeyException ike)
				{
					AppletAWS.println (ike);
					nbErreur++;
					AppletAWS.println ("Nombre de cles differentes : " + nbErreur + "/"
							+ acList.size ());
				}
				catch (SignatureException se)
				{
					sigErr = se;
					nbErreur++;
				}
				catch (Exception e1)
				{
					throw e1;
				}
			}
			// UnknownACException is raised only when every CA key failed with InvalidKeyException.
			// A bad signature is thrown only when no CA key verified the certificate. Any other
			// verify failure has already propagated from the loop. An empty CA list also gives
			// 0 == 0 and lands here.
			if (nbErreur == acList.size ())
			{
				if (sigErr != null)
					throw sigErr;
				throw new UnknownACException ();
			}
		}
		catch (Erreur er)
		{
			AppletAWS.println (er.getMessage ());
			// Callers get the exception Erreur.getException returns, not the Erreur wrapper
			// itself.
			throw er.getException ();
		}
		catch (Exception ex)
		{
			AppletAWS.println (ex);
			throw ex;
		}
	}
	
	/**
	 * Cette méthode vérifie la validité du certificat.
	 * 
	 * @param listeAcs
	 * @throws Exception
	 */
	public void isValid (Map<String, Certificats> listeAcs) throws Exception
	{
		try
		{
			String dnAc = _cert.getIssuerDN ().toString ();
			String urlEncodedDnAc = URLEncoder.encode (dnAc, "ISO-8859-1");
			if (dnAc.equalsIgnoreCase (_cert.getSubjectDN ().toString ()))
			{
				throw new CertificateInvalidAutosignedException ();
			}
			/**
			 * Une fois le "issuer" récupéré, on vérifie dans la liste des AC déjà récupérées si ce "issuer"
			 * a déjà été récupéré auparavant. S'il ne l'a pas encore été, on le stocke dans la liste des
			 * AC déjà récupérées.
			 */
			Certificats certTmp = null;
			// listeAcs caches CA lists by the exact issuer DN string and is shared across calls.
			// Each issuer is therefore fetched once per map, with its validity dates checked.
			if (listeAcs.containsKey (dnAc))
			{
				certTmp = listeAcs.get (dnAc);
			}
			else
			{
			  AppletAWS.println("AppletAWS.server :"+AppletAWS.server);
			  URLComposer composer = new URLComposer(AppletAWS.server,"url.cert_racine");
        URL  urlRetriveCert = new URL(composer.getUrl() + "&Dn=" + urlEncodedDnAc);
			  AppletAWS.println("\nURL = " + urlRetriveCert + "\n");
			  certTmp = new Certificats (urlRetriveCert);
			}
			if (!listeAcs.containsKey (dnAc))
			{
				listeAcs.put (dnAc, certTmp);
			}
			ArrayList<X509Certificate> acList = certTmp.getCertificateArrayList ();
			int nbErreur = 0;
			SignatureException sigErr = null;
			for (X509Certificate ac : acList)
			{
				try
				{
					_cert.verify (ac.getPublicKey ());
				}
				catch (InvalidKeyException ike)
				{
					Divers.printStackTrace (ike);
					nbErreur++;
					AppletAWS.println ("Nombre de cles differentes : " + nbErreur + "/"
							+ acList.size ());
					continue;
				}
				catch (SignatureException se)
				{
					sigErr = se;
					nbErreur++;
				}
				catch (Exception e1)
				{
					throw e1;
				}
			}
			// Same rule as in certEstValide. The exception is raised only when no CA key was
			// usable and no other verify error occurred. An empty list counts as all keys failing.
			if (nbErreur == acList.size ())
			{
				if (sigErr != null)
					throw sigErr;
				throw new UnknownACException ();
			}
		}
		catch (Erreur er)
		{
			AppletAWS.println (er);
			throw er.getException ();
		}
		catch (Exception ex)
		{
			AppletAWS.println (ex.getMessage ());
			throw ex;
		}
	}
	
	public String validate (Map<String, String> infosAC) throws CertificateInvalidAutosignedException,
			CertificateValidationException, UnknownACException, CertificateInvalidPRISException,
			CertificateInvalidAWSException, CertificateInvalidException, Exception
	{
		/* Étape 1 : Vérification si le certificat est autosigné */
		AppletAWS.println ("\nVérification du certificat...");
		// Unlike certEstValide and isValid, this compares the DN principals with equals and not as
		// case-insensitive strings.
		if (_cert.getSubjectDN ().equals (_cert.getIssuerDN ()))
		{
			throw new CertificateInvalidAutosignedException ();
		}
		/* Étape 2 : Récupération des infos sur le certificat depuis l'URL (numéro de série) */
		SimpleDateFormat simpleDF = new SimpleDateFormat ("dd/MM/yyyy HH:mm");
		String certSerialNum = _cert.getSerialNumber ().toString ();
		String certDnAC = _cert.getIssuerDN ().toString ();
		// The cache key is serial and issuer DN, e.g. "12345|CN=AC Exemple". Non-empty replies are
		// cached whatever their status. A second call for the same certificate therefore throws
		// the same exception without a network request.
		String infosACKey = certSerialNum + "|" + certDnAC;
		String reponse = "";
		AppletAWS.println ("	- Certificate DN : " + _cert.getSubjectDN ());
		AppletAWS.println ("	- Certificate serial number : " + certSerialNum);
		AppletAWS.println ("	- Certificate's AC : " + certDnAC);
		AppletAWS.println ("	- Certificate's validity : from "
				+ simpleDF.format (_cert.getNotBefore ()) + " to "
				+ simpleDF.format (_cert.getNotAfter ()));
		if (infosAC.containsKey (infosACKey) && !(infosAC.get (infosACKey)).equals (""))
		{
			reponse = infosAC.get (infosACKey);
			AppletAWS.println ("\nInfos déjà récupérées : " + reponse);
		}
		else
		{
			BufferedReader in = null;
			try
			{
				String paramsUrl = "&serial=" + certSerialNum + "&Dn="
						+ URLEncoder.encode (certDnAC, "ISO-8859-1");
				URLComposer urlComp = new URLComposer(AppletAWS.server,"url.cert.verify"); 
				AppletAWS.println("AppletAWS.server :"+AppletAWS.server);
				URL url = new URL (urlComp.getUrl() + paramsUrl);
				AppletAWS.println ("\nValidation du certificat depuis l'URL : " + url.toString ());
				InputStreamReader is = new InputStreamReader (url.openStream ());
				in = new BufferedReader (is);
				reponse = in.readLine ();
				in.close ();
			}
			catch (Exception e)
			{
				throw e;
			}
			finally
			{
				if (in != null)
					in.close ();
			}
			if (!reponse.equals (""))
			{
				infosAC.put (infosACKey, reponse);
			}
			AppletAWS.println ("Infos récupérées : " + reponse);
		}
		/* Récupération des différentes infos comprises dans la réponse */
		String[] aCertInfos = reponse.split ("\\|");
		/* Étape 3 : Vérification de la réponse recue et levée d'exception si nécessaire */
		if (aCertInfos[0].equalsIgnoreCase ("Erreur"))
		{
			throw new CertificateValidationException (aCertInfos[1]);
		}
		else if (aCertInfos[0].equalsIgnoreCase ("Inconnu"))
		{
			throw new UnknownACException ();
		}
		else if (aCertInfos[0].equalsIgnoreCase ("PRIS"))
		{
			throw new CertificateInvalidPRISException (aCertInfos[1]);
		}
		else if (aCertInfos[0].equalsIgnoreCase ("AWS"))
		{
			throw new CertificateInvalidAWSException (aCertInfos[1]);
		}
		else if (aCertInfos[0].equalsIgnoreCase ("Invalide"))
		{
			throw new CertificateInvalidException (aCertInfos[1]);
		}
		else
		{
			// On success the raw server reply is returned, status field included.
			return reponse;
		}
	}
	
	/**
	 * Cette méthode permet de récupérer les KeyUsages du certificat. Elle permet de renvoyer les
	 * types d'utilisations du certificat avec, pour chacun, s'il est autorisé ou non.
	 * @return
	 * 		La table des KeyUsages du certificat associés à leur valeur,
	 * 		ou null si le certificat ne définit pas de KeyUsage.
	 * @throws Exception, Exception pour retourner une éventuelle exception qui a été retenue par la méthode.
	 */
	@SuppressWarnings ("rawtypes")
	public HashMap<String, Boolean> getKeyUsage () throws Exception
	{
		if (_cert == null)
		{
			throw new Exception ("Un problème est survenu lors de la récupération du certificat.");
		}
		HashMap<String, Boolean> certUsages = new HashMap<String, Boolean> ();
		try
		{
			boolean[] keyUsagesVal = _cert.getKeyUsage();
			Set critSet = _cert.getCriticalExtensionOIDs ();
			if (keyUsagesVal == null)
			{
				return null;
			}
			AppletAWS.println ("\nKey usages : ");
			for (int i = 0; i < keyUsagesVal.length; i++)
			{
				// USAGES follows the KeyUsage bit order, bit 0 first. Index i of the array from
				// getKeyUsage names the same usage as USAGES[i].
				certUsages.put (USAGES[i], keyUsagesVal[i]);
				AppletAWS.println ("- " + USAGES[i] + " : " + keyUsagesVal[i]);
			}
			if (critSet != null && !critSet.isEmpty ())
			{
				AppletAWS.println ("\nSet of critical extensions :");
				for (Iterator it = critSet.iterator (); it.hasNext ();)
				{
					String oid = (String) it.next ();
					AppletAWS.println (oid);
				}
			}
			return certUsages;
		}
		catch (Exception e)
		{
			throw e;
		}
		
	}
	
	/**
	 * Cette méthode permet de vérifier si la clé KeyUsage du certificat est associée à l'usage passé en
	 * argument.
	 * @param usageName Nom de l'usage dont on veut savoir si le certificat l'autorise. Un tel usage
	 * 					doit être une des constantes {@link #DIGITAL_SIGNATURE},
	 * 					{@link #NON_REPUDIATION}, {@link #KEY_ENCIPHERMENT}, {@link #DATA_ENCIPHERMENT},
	 * 					{@link #KEY_AGREEMENT}, {@link #KEY_CERT_SIGN}, {@link #CRL_SIGN},
	 * 					{@link #ENCIPHER_ONLY} ou {@link #DECIPHER_ONLY}.
	 * @return
	 * 		Vrai si le certificat autorise l'usage ou ne définit pas de KeyUsage ; faux sinon.
	 * @throws Exception
	 */
	public Boolean hasKeyUsage (String usageName) throws Exception
	{
		try
		{
			HashMap<String, Boolean> certKeyUsages = getKeyUsage ();
			if (certKeyUsages == null)
			{
				// A certificate without a KeyUsage extension is treated as allowing every usage.
				return true;
			}
			// This returns null, not false, for a name absent from the map. Unboxing that result
			// into a boolean throws NullPointerException.
			return certKeyUsages.get (usageName);
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Cette méthode statique permet de convertir un objet de type {@link TElX509Certificate} en un objet de type {@link X509Certificate}
	 * @param pTelX509Cert L'objet à convertir de type {@link TElX509Certificate}.
	 * @return L'objet converti en entrée de type {@link X509Certificate}.
	 * @throws CertificateException Si un problème est rencontré lors de la conversion.
	 */
	public static X509Certificate getX509CertificateFromTElX509Certificate(TElX509Certificate pTelX509Cert) throws CertificateException {
		try {
			// Récupération du certificat dans un flux
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			pTelX509Cert.saveToStream(os);
			
			// Création du certificat de type X509Certificate
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			InputStream in = new ByteArrayInputStream(os.toByteArray());
			return (X509Certificate) certFactory.generateCertificate(in);
		} catch(CertificateException ce) {
			throw ce;
		}
	}
	
	/**
	 * Retrieves the certificate from the Windows "MY" store whose serial number matches the {@link X509Certificate}
	 * @param winX509Certificate The {@link X509Certificate} certificate we are looking for in the Windows "MY" store
	 * @return A copy of the matching {@link TElX509Certificate}, or null if none matches.
	 * 
	 * @see TElX509Certificate
	 * @see X509Certificate
	 */	
	public static TElX509Certificate getWinTElX509CertificateFromWinX509Certificate(X509Certificate winX509Certificate) {
		TElX509Certificate myTelX509Certificate = null;
        TElWinCertStorage winMYCertStorage = new TElWinCertStorage();
        winMYCertStorage.getSystemStores().add("MY");
		for(int i=0; i<winMYCertStorage.getCount(); i++) {
			TElX509Certificate telX509Certificate = winMYCertStorage.getCertificate(i);
			String telX509CertSerialNumber = Divers.byte2String(telX509Certificate.getSerialNumber());
			// toString(16) drops leading zeros. The store form may carry one, so both "8a3f" and
			// "08a3f" are tried. The value is rebuilt on each pass, so the "0" prefix never piles
			// up.
			String X509CertSerialNumber = winX509Certificate.getSerialNumber().toString(16);
			if(X509CertSerialNumber.equals(telX509CertSerialNumber)) {
				myTelX509Certificate = new TElX509Certificate();
				telX509Certificate.clone(myTelX509Certificate, true);
				break;
			} else {
				// The store's serial number may carry a leading zero
				X509CertSerialNumber = "0" + X509CertSerialNumber;
				if(X509CertSerialNumber.equals(telX509CertSerialNumber)) {
					myTelX509Certificate = new TElX509Certificate();
					telX509Certificate.clone(myTelX509Certificate, true);
					break;
				}
			}
		}
		return myTelX509Certificate;
	}
	
	/**
     * Convert a X509Certificate (X.509 form) and its private key to a TElX509Certificate.
     *
     * @param pX509Cert  		the likely certificate (X.509).
     * @param pX509CertKey 		the certificate key (X.509).
     * @return  {@code pX509Cert} and {@code pX509CertKey} as a {@code TElX509Certificate}.
     *
     * @see TElX509Certificate
     * @see X509Certificate
     */
    public static TElX509Certificate toTElX509Certificate(X509Certificate pX509Cert, PrivateKey pX509CertKey)
    {
    	TElJCECryptoProvider cp = (TElJCECryptoProvider) SBCryptoProvJCE.jceCryptoProvider();
        // class used for public/private key work
        TElPublicKeyMaterial km = new TElRSAKeyMaterial(cp);
        km.setKeyPair(new KeyPair(pX509Cert.getPublicKey(), pX509CertKey));
        TElX509Certificate telX509Certificate = new TElX509Certificate();
        telX509Certificate.fromX509Certificate(pX509Cert);

        telX509Certificate.setKeyMaterial(km);
        return telX509Certificate;
    }

	/**
	 * Retrieves an X.509 certificate from a TElCustomCertStorage store (KeyStore, Certstore, etc.).
	 * @param issuer a PKCS7 issuer use to identify the certificate 
	 * @param certStorage
	 * @return the X.509 certificate if it was found or null if not found
	 * @throws Exception
	 */
	public static TElX509Certificate findCertInStorage(TElPKCS7Issuer issuer,
			TElCustomCertStorage certStorage) throws Exception
	{
		TElX509Certificate cert = null;
		TElCertificateLookup lookup = null;
		int index = 0;

		try
		{
			lookup = new TElCertificateLookup();
			lookup.setOptions((short) 2);

			if (issuer.getIssuerType() == TSBPKCS7IssuerType.itIssuerAndSerialNumber)
			{
				lookup.getIssuerRDN().assign(issuer.getIssuer());
				lookup.setSerialNumber(issuer.getSerialNumber());
				lookup.setCriteria(1025);
			}
			else
			{
				lookup.setCriteria(128);
				lookup.setSubjectKeyIdentifier(issuer.getSubjectKeyIdentifier());
			}

			index = certStorage.findFirst(lookup);
			// A negative index means no match, and the method then returns null.
			if (index >= 0)
			{
				cert = certStorage.getCertificate(index);
			}
		}
		finally
		{
			// The lookup is freed even when findFirst throws.
			if (lookup != null)
			{
				lookup.Free();
				lookup.Destroy();
			}
		}
		return cert;
	} 
	/**
	 * Returns the subject DN and issuer DN of the certificate in a readable and simple format.
	 */
	@Override
	public String toString()
	{
		String subjectDN = null;
		String issuerDN = null;
		try
		{
			subjectDN = _telCert.getSubjectRDN().saveToDNString();
			issuerDN = _telCert.getIssuerRDN().saveToDNString();
		}
		catch(NullPointerException e)
		{
			subjectDN = _cert.getSubjectDN().toString();
			issuerDN = _cert.getIssuerDN().toString();
		}
		return "Subject DN : " + subjectDN + "\nIssuer DN : " + issuerDN;
	}
}
