package mellemex.outil.singleton;

/**
 * Objet unique de la JVM servant de verrou global : synchronized (Singleton.getInstance()) { ... }.
 */
public class Singleton
{
	private static final Singleton INSTANCE = new Singleton();

	private Singleton()
	{
	}

	public static Singleton getInstance()
	{
		return INSTANCE;
	}
}
