package japplet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import ui.composent.appletaws.AppletAWS;

/**
 * Exemple d'hôte des applets japplet.*JApplet* : fait la part du conteneur d'applets du navigateur,
 * et rien de plus. Il crée l'applet nommée, lui donne sa place (750x720), répond à ses getParameter
 * à partir d'un fichier de paramètres au format simple (lignes "nom=valeur", "#..." ignorées ; null
 * pour un nom absent ; noms sans distinction de casse, comme les paramètres d'une page), la montre,
 * puis appelle init() et start().
 * <p>
 * Usage : java japplet.AppletHost &lt;classe de l'applet&gt; &lt;fichier de paramètres&gt;
 */
public class AppletHost
{
	/** Les paramètres de la "page" de l'applet lancée. */
	private static final Map<String, String> page = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2)
		{
			System.err.println("Usage : java japplet.AppletHost <classe de l'applet> <fichier de paramètres>");
			System.exit(2);
		}
		lance(args[0], new File(args[1])).setDefaultCloseOperation(AppletAWS.EXIT_ON_CLOSE);
	}

	public static AppletAWS lance(String classe, File parametres) throws IOException
	{
		page.clear();
		try (BufferedReader br = new BufferedReader(new FileReader(parametres)))
		{
			for (String ligne; (ligne = br.readLine()) != null;)
				if (!ligne.startsWith("#") && ligne.contains("="))
					page.put(ligne.substring(0, ligne.indexOf('=')), ligne.substring(ligne.indexOf('=') + 1));
		}
		AppletAWS applet = cree(classe.substring(classe.lastIndexOf('.') + 1));
		applet.setBounds(100, 100, 750, 720);
		applet.setVisible(true);
		applet.init();
		applet.start();
		return applet;
	}

	/**
	 * La valeur du paramètre dans la page ; comme AppletAWS.getParameter, elle est aussi mise dans les
	 * paramètres de l'application.
	 */
	static String parametre(AppletAWS applet, String nom)
	{
		String valeur = page.get(nom);
		if (valeur != null)
			applet.addParams(nom, valeur);
		return valeur;
	}

	/** Une sous-classe anonyme par applet, dont getParameter répond à partir de la page. */
	private static AppletAWS cree(String classe)
	{
		switch (classe)
		{
		case "ActeChargementJApplet": return new ActeChargementJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "ArchivageJApplet": return new ArchivageJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "CertificatAcheteurJApplet": return new CertificatAcheteurJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "ChargementParapheurJApplet": return new ChargementParapheurJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "DCEDownloadAllJAppelt": return new DCEDownloadAllJAppelt() { public String getParameter(String n) { return parametre(this, n); } };
		case "DceJApplet": return new DceJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "DefinirSequestreJApplet": return new DefinirSequestreJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "DepotJApplet": return new DepotJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "ExportHeliosJApplet": return new ExportHeliosJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "ImportJApplet": return new ImportJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "OuvertureJApplet": return new OuvertureJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "PliStrategyJApplet": return new PliStrategyJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "TestCertificatsJApplet": return new TestCertificatsJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "TestConfigJApplet": return new TestConfigJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "TestConfigurationJApplet": return new TestConfigurationJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "ValideCandidatureJApplet": return new ValideCandidatureJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		case "VerifSequestreJApplet": return new VerifSequestreJApplet() { public String getParameter(String n) { return parametre(this, n); } };
		default: throw new IllegalArgumentException("Applet inconnue : " + classe);
		}
	}
}
