package mellemex.outil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Paramètres partagés de l'application (nom -> valeur), un seul jeu pour toute la JVM. Les noms
 * sont comparés sans tenir compte de la casse, comme l'étaient les paramètres d'applet (le code lit
 * par exemple urlFin/urlfin ou typePli/TypePli). Un nom absent donne null.
 */
public class GestionAppletParams
{
	private static GestionAppletParams instance;

	private final Map<String, Object> params = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	private GestionAppletParams()
	{
	}

	public static synchronized GestionAppletParams getInstance()
	{
		if (instance == null)
			instance = new GestionAppletParams();
		return instance;
	}

	public synchronized void addParams(String name, Object value)
	{
		params.put(name, value);
	}

	public void addParams(AppletParams param)
	{
		addParams(param.getName(), param.getValue());
	}

	public synchronized Object getParamValue(String name)
	{
		return params.get(name);
	}

	public synchronized boolean isExist(String name)
	{
		return params.containsKey(name);
	}

	public synchronized void removeParams(String name)
	{
		params.remove(name);
	}

	public synchronized void videParams()
	{
		params.clear();
	}

	/**
	 * Les paramètres "nom=valeur" séparés par des tabulations.
	 */
	@Override
	public synchronized String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet())
		{
			if (sb.length() > 0)
				sb.append('\t');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
