package mellemex.reseau;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Requête HTTP POST multipart/form-data sur une URLConnection : chaque champ est écrit dans la
 * requête dès son ajout, post() termine le corps et rend la réponse du serveur.
 */
public class ClientHttpRequest
{
	private final URLConnection connection;
	private final String boundary;
	private final OutputStream os;

	public ClientHttpRequest(URLConnection connection) throws IOException
	{
		this.connection = connection;
		boundary = "----AWSFormBoundary" + Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		os = connection.getOutputStream();
	}

	private void write(String s) throws IOException
	{
		os.write(s.getBytes(StandardCharsets.UTF_8));
	}

	private void writePartHeader(String name, String filename) throws IOException
	{
		write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"");
		if (filename != null)
		{
			String type = URLConnection.guessContentTypeFromName(filename);
			write("; filename=\"" + filename + "\"\r\nContent-Type: "
					+ (type != null ? type : "application/octet-stream"));
		}
		write("\r\n\r\n");
	}

	/**
	 * Ajoute un champ texte (une valeur null est envoyée vide).
	 */
	public void setParameter(String name, String value) throws IOException
	{
		writePartHeader(name, null);
		write((value != null ? value : "") + "\r\n");
	}

	/**
	 * Ajoute un fichier, lu jusqu'au bout dans le flux, qui est ensuite fermé.
	 */
	public void setParameter(String name, String filename, InputStream is) throws IOException
	{
		writePartHeader(name, filename);
		try
		{
			is.transferTo(os);
		} finally
		{
			is.close();
		}
		write("\r\n");
	}

	/**
	 * Termine la requête et l'envoie.
	 * 
	 * @return la réponse du serveur
	 */
	public InputStream post() throws IOException
	{
		write("--" + boundary + "--\r\n");
		os.close();
		return connection.getInputStream();
	}
}
