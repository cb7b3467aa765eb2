package mellemex.outil.certificat;

import java.security.Key;
import java.security.KeyException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Choisit, pour vérifier une signature XML, la clé publique donnée par le KeyInfo de la signature
 * (élément KeyValue, ou certificat d'un élément X509Data) qui convient à l'algorithme de signature.
 */
public class KeyValue_KeySelector extends KeySelector
{
	@Override
	public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
			throws KeySelectorException
	{
		if (keyInfo == null)
			throw new KeySelectorException("La signature ne contient pas d'élément KeyInfo.");
		for (Object info : keyInfo.getContent())
		{
			PublicKey pk = null;
			if (info instanceof KeyValue)
				try
				{
					pk = ((KeyValue) info).getPublicKey();
				} catch (KeyException e)
				{
					throw new KeySelectorException(e);
				}
			else if (info instanceof X509Data)
				for (Object data : ((X509Data) info).getContent())
					if (data instanceof X509Certificate)
					{
						pk = ((X509Certificate) data).getPublicKey();
						break;
					}
			if (pk != null && _algoCompatible(method.getAlgorithm(), pk.getAlgorithm()))
			{
				final Key key = pk;
				return () -> key;
			}
		}
		throw new KeySelectorException("Aucune clé publique utilisable dans le KeyInfo de la signature.");
	}

	/**
	 * L'URI de l'algorithme de signature (…#rsa-sha256, …#dsa-sha1, …#ecdsa-sha256) désigne le
	 * type de clé attendu.
	 */
	private static boolean _algoCompatible(String algoUri, String keyAlgo)
	{
		String uri = algoUri.toLowerCase();
		if (uri.contains("ecdsa"))
			return keyAlgo.equalsIgnoreCase("EC");
		if (uri.contains("rsa"))
			return keyAlgo.equalsIgnoreCase("RSA");
		if (uri.contains("dsa"))
			return keyAlgo.equalsIgnoreCase("DSA");
		return false;
	}
}
