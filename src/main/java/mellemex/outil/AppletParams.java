package mellemex.outil;

/**
 * Un paramètre de l'application : nom et valeur.
 */
public class AppletParams
{
	private final String name;
	private final Object value;

	public AppletParams(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}
}
