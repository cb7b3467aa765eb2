package mellemex.outil.certificat;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;

/**
 * Magasin personnel de certificats du système : "Windows-MY" sous Windows, le trousseau d'accès
 * sous Mac OS. Les autres systèmes n'en ont pas : la liste est alors vide.
 */
public class KeyStoreListing
{
	private static KeyStoreListing instance;

	/** null quand le système n'a pas de magasin personnel */
	private final KeyStore ks;

	private KeyStoreListing() throws Exception
	{
		String osName = System.getProperty("os.name");
		String type = osName.startsWith("Windows") ? "Windows-MY" : osName.startsWith("Mac OS") ? "KeychainStore" : null;
		if (type != null)
		{
			ks = KeyStore.getInstance(type);
			ks.load(null, null);
		} else
			ks = null;
	}

	public static synchronized KeyStoreListing getInstance() throws Exception
	{
		if (instance == null)
			instance = new KeyStoreListing();
		return instance;
	}

	KeyStore getKeyStore()
	{
		return ks;
	}

	/**
	 * @return l'entrée du magasin portant cet alias, null si elle est absente
	 */
	public KeyStoreEntry getKeyStoreEntry(String alias) throws KeyStoreException
	{
		if (ks == null || alias == null || !ks.containsAlias(alias))
			return null;
		return new KeyStoreEntry(ks, alias);
	}

	/**
	 * Une ligne par entrée : alias, type, titulaire et fin de validité, séparés par des tabulations.
	 */
	@Override
	public String toString()
	{
		if (ks == null)
			return "Aucun magasin personnel de certificats sur ce système (" + System.getProperty("os.name") + ").";
		StringBuilder sb = new StringBuilder("Magasin " + ks.getType() + " :\n");
		try
		{
			for (String alias : Collections.list(ks.aliases()))
			{
				Certificate cert = ks.getCertificate(alias);
				sb.append(alias).append('\t').append(ks.isKeyEntry(alias) ? "clé privée" : "certificat");
				if (cert instanceof X509Certificate)
					sb.append('\t').append(((X509Certificate) cert).getSubjectX500Principal().getName())
							.append("\tvalide jusqu'au ").append(((X509Certificate) cert).getNotAfter());
				sb.append('\n');
			}
		} catch (KeyStoreException e)
		{
			sb.append("Lecture impossible : ").append(e.getMessage());
		}
		return sb.toString();
	}
}
