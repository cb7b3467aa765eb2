package mellemex;

/**
 * Erreur remontée à l'utilisateur : l'exception d'origine plus un message destiné à l'affichage
 * (HTML accepté). Ce n'est pas une Exception, pour être traitée à part (catch Exception puis Erreur).
 */
public class Erreur extends Throwable
{
	private static final long serialVersionUID = 1L;

	private String _message;
	private boolean _bloquant;

	public Erreur(Exception exception)
	{
		this(exception, null, true);
	}

	public Erreur(Exception exception, String message)
	{
		this(exception, message, true);
	}

	/**
	 * Un Throwable qui n'est pas une Exception (Error...) est enveloppé dans une Exception.
	 */
	public Erreur(Throwable throwable, String message)
	{
		this(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable), message, true);
	}

	/**
	 * @param bloquant indique si l'erreur empêche de poursuivre le traitement
	 */
	public Erreur(Exception exception, String message, boolean bloquant)
	{
		super(message, exception);
		_message = message;
		_bloquant = bloquant;
	}

	public Exception getException()
	{
		return (Exception) getCause();
	}

	/**
	 * Message destiné à l'utilisateur, à défaut celui de l'exception d'origine.
	 */
	@Override
	public String getMessage()
	{
		if (_message != null)
			return _message;
		return getException() != null ? getException().getMessage() : null;
	}

	public void setMessage(String message)
	{
		_message = message;
	}

	@Override
	public String toString()
	{
		return "Erreur" + (_bloquant ? "" : " (non bloquante)") + " : " + getMessage()
				+ (getException() != null ? "\n\t- Exception : " + getException() : "");
	}
}
