package mellemex.outil.certificat;

import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElX509Certificate;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

/**
 * Un certificat d'un stockage de certificats (magasin Windows, token PKCS#11, fichier PFX) ou du
 * magasin personnel du système, avec son verdict de validité : 0 valide, 1 pas encore valide,
 * 2 expiré.
 */
public class KeyStoreEntry
{
	private static final int VALIDE = 0;
	private static final int PAS_ENCORE_VALIDE = 1;
	private static final int EXPIRE = 2;

	/** null pour une entrée du magasin système */
	private final TElCustomCertStorage storage;
	private final TElX509Certificate telCert;
	private final X509Certificate certif;
	private final String alias;
	private KeyStore ks;
	private String ksAlias;
	private int validityCode;
	private String errorMessage = "";

	public KeyStoreEntry(TElCustomCertStorage storage, int index)
	{
		this.storage = storage;
		telCert = storage.getCertificate(index);
		certif = telCert.toX509Certificate();
		alias = telCert.getSubjectName().CommonName;
		_checkValidity();
	}

	KeyStoreEntry(KeyStore ks, String alias) throws KeyStoreException
	{
		storage = null;
		this.ks = ks;
		ksAlias = alias;
		this.alias = alias;
		certif = (X509Certificate) ks.getCertificate(alias);
		telCert = new TElX509Certificate();
		telCert.fromX509Certificate(certif);
		_checkValidity();
	}

	private void _checkValidity()
	{
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		try
		{
			certif.checkValidity();
			validityCode = VALIDE;
		} catch (CertificateNotYetValidException e)
		{
			validityCode = PAS_ENCORE_VALIDE;
			errorMessage = "le certificat ne sera valide qu'à partir du " + format.format(certif.getNotBefore());
		} catch (CertificateExpiredException e)
		{
			validityCode = EXPIRE;
			errorMessage = "le certificat a expiré le " + format.format(certif.getNotAfter());
		}
	}

	/**
	 * Alias du certificat dans le magasin personnel du système, null s'il n'y est pas.
	 */
	private String _ksAlias() throws Exception
	{
		if (ks == null)
		{
			ks = KeyStoreListing.getInstance().getKeyStore();
			if (ks != null)
				ksAlias = ks.getCertificateAlias(certif);
		}
		return ksAlias;
	}

	public String getAlias()
	{
		return alias;
	}

	public TElX509Certificate getTElCert()
	{
		return telCert;
	}

	public X509Certificate getCertif()
	{
		return certif;
	}

	/**
	 * Clé privée du certificat : celle que porte le certificat du stockage (fichier PFX, token PKCS#11), sinon celle du
	 * magasin personnel du système ; null si elle n'est ni l'un ni l'autre.
	 */
	public PrivateKey getPrivateKey() throws Exception
	{
		if (telCert.getJavaPrivateKey() != null)
			return telCert.getJavaPrivateKey();
		String a = _ksAlias();
		return a != null && ks.isKeyEntry(a) ? (PrivateKey) ks.getKey(a, null) : null;
	}

	/**
	 * Certificat de l'autorité émettrice : celui de la chaîne du magasin système, sinon celui du
	 * stockage dont le titulaire est l'émetteur ; null s'il est introuvable.
	 */
	public X509Certificate getAC() throws Exception
	{
		String a = _ksAlias();
		if (a != null)
		{
			Certificate[] chain = ks.getCertificateChain(a);
			if (chain != null && chain.length > 1)
				return (X509Certificate) chain[1];
		}
		if (storage != null)
			for (int i = 0; i < storage.getCount(); i++)
			{
				X509Certificate cert = storage.getCertificate(i).toX509Certificate();
				if (cert != null && cert.getSubjectX500Principal().equals(certif.getIssuerX500Principal()))
					return cert;
			}
		return null;
	}

	public boolean isValid()
	{
		return validityCode == VALIDE;
	}

	public int getValidityCode()
	{
		return validityCode;
	}

	/**
	 * Raison de l'invalidité, vide si le certificat est valide.
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}
}
