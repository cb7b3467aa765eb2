package mellemex;

/**
 * Une ligne du rapport de vérification des signatures : fichier, état (code ErrorCode, 1 = valide),
 * message, DN du signataire et de son autorité, validité du certificat ("dd-MM-yyyy"), date de
 * signature ("dd-MM-yyyy HH:mm") et type de signature.
 */
public class Rapport
{
	private String nomFichier = "";
	private int etat;
	private String message;
	private String DN = "";
	private String DNac = "";
	private String dateDu = "";
	private String dateAu = "";
	private String laDate = "";
	private String sigType = "";

	public String getNomFichier()
	{
		return nomFichier;
	}

	public void setNomfichier(String nomFichier)
	{
		this.nomFichier = nomFichier;
	}

	public int getEtat()
	{
		return etat;
	}

	public void setEtat(int etat)
	{
		this.etat = etat;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getDN()
	{
		return DN;
	}

	public void setDN(String DN)
	{
		this.DN = DN;
	}

	public String getDNac()
	{
		return DNac;
	}

	public void setDNac(String DNac)
	{
		this.DNac = DNac;
	}

	public String getDateDu()
	{
		return dateDu;
	}

	public void setDateDu(String dateDu)
	{
		this.dateDu = dateDu;
	}

	public String getDateAu()
	{
		return dateAu;
	}

	public void setDateAu(String dateAu)
	{
		this.dateAu = dateAu;
	}

	public String getLaDate()
	{
		return laDate;
	}

	public void setLaDate(String laDate)
	{
		this.laDate = laDate;
	}

	public String getSigType()
	{
		return sigType;
	}

	public void setSigType(String sigType)
	{
		this.sigType = sigType;
	}
}
