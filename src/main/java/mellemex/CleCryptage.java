package mellemex;

import aws.bouncycastle.util.encoders.Base64;

/**
 * Holds a public-key certificate as text, its DN, and an encryption key kept in clear as bytes.
 * The key can be read and written as Base64.
 */
public class CleCryptage
{
    /**
     * Constructeur par défaut
     */
    public CleCryptage()
    {
	    // The default constructor leaves the key null, so a key must be set before
	    // getCleCryptString() is called.
	    certifClePublique = new String();
        certificatDN = new String();
    	cleCrypt = null;
    }

    /**
     * Constructeur qui initialise les variables de classe
     *
     * @param certificatDN correspond au DN du certificat de clé publique. Il s'agit de la racine de la CLE de la clé
     * de cryptage
     * @param certifClePublique correspond au certificat de clé publique. Le DN du certificat est inclus dans celui-ci
     * @param cleCrypt correspond à la clé de cryptage en clair
     */
    public CleCryptage(String certificatDN, String certifClePublique, byte[] cleCrypt)
    {
    	this.certificatDN = certificatDN;
        this.certifClePublique = certifClePublique;
        this.cleCrypt = cleCrypt;
    }

    /**
     * Initialise les variables liées au certificat de la clé publique
     *
     * @param certificatDN correspond au DN du certificat de clé publique. Il s'agit de la racine de la clé de
     * cryptage
     * @param certifClePublique correspond au certificat de clé publique. Le DN du certificat est inclus dans celui-ci
     */
    public void setCertifClePublique(String certificatDN, String certifClePublique)
    {
        this.certificatDN = certificatDN;
        this.certifClePublique = certifClePublique;
    }

    /**
     * Permet d'initialiser la clé de cryptage
     *
     * @param cleCrypt correspond à la clé de cryptage en clair
     */
    public void setCleCrypt(byte[] cleCrypt)
    {
        this.cleCrypt = cleCrypt;
    }

    /**
     * Permet d'initialiser la clé de cryptage chiffrée
     *
     * @param cleCrypt correspond à la clé de cryptage encodée en Base64
     */
    public void getCleCryptString(String cleCrypt)
    {
        // Despite its name, this is a setter. It decodes the Base64 text and replaces the stored
        // key bytes.
        this.cleCrypt = Base64.decode(cleCrypt);
    }

    /**
     * Retourne le certificat de clé publique
     *
     * @return le certificat de clé publique
     */
    public String getCertifClePublique()
    {
        return certifClePublique;
    }

    /**
     * Retourne la clé de cryptage chiffrée
     *
     * @return la clé de cryptage chiffrée
     */
    public String getCleCryptString()
    {
        // Base64 output is ASCII, so the platform charset used by new String does not change the
        // result.
        return new String(Base64.encode(cleCrypt));
    }

    /**
     * Retourne le DN du certificat de clé publique
     *
     * @return le DN du certificat de clé publique
     */
    public String getCertifDN()
    {
        return certificatDN;
    }

    /**
     * Retourne la clé de cryptage en clair
     *
     * @return la clé de cryptage en clair
     */
    public byte[] getCleCrypt()
    {
        return cleCrypt;
    }

    /**
     * Récupère le modulus du certificat
     * @return une chaine modulus
     */
    public String getModulus()
    {
    	String modulus = "";

    	// Splits on LF or CRLF and keeps the last line containing "modulus". The value is the text
    	// after its first colon, trimmed: "modulus: ab12" gives "ab12". With no such line, the
    	// result is "".
    	String[] lines = getCertifClePublique().toString().trim().split("\\r?\\n");
		for(int i = 0; i < lines.length; i++)
		{
			if(lines[i].toString().contains("modulus"))
				modulus = lines[i].split(":")[1].trim();
		}

    	return modulus;
    }

    /**
     * Variables de classe
     */
    private String certifClePublique;
    private String certificatDN;
    private byte[] cleCrypt;
}
