package mellemex;

import java.net.URL;

/**
 * Image de /data/image/ sur le classpath, désignée par son nom de fichier (pour les pages HTML).
 */
public class Images
{
	private final String name;

	public Images(String name)
	{
		this.name = name;
	}

	/**
	 * @return l'URL de l'image, null si elle est absente
	 */
	public URL getUrl()
	{
		return Images.class.getResource("/data/image/" + name);
	}
}
