/* Part of the local platform stand-in: reads the multipart/form-data bodies the client posts. */
package localserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lecture d'un corps multipart/form-data (serveur local de la plateforme) : les champs texte sont
 * gardés en mémoire, les fichiers écrits dans un dossier temporaire. Pour un nom envoyé deux fois
 * (le client envoie IDR deux fois), la première valeur est gardée.
 */
class Multipart
{
	/** Un fichier reçu : nom annoncé par le client et copie temporaire. */
	static class Upload
	{
		final String filename;
		final File file;

		Upload(String filename, File file)
		{
			this.filename = filename;
			this.file = file;
		}
	}

	final Map<String, String> fields = new LinkedHashMap<>();
	final Map<String, Upload> files = new LinkedHashMap<>();

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern CHARSET = Pattern.compile("charset=([\\w.:-]+)");

	/**
	 * @param contentType l'en-tête Content-Type de la requête (porte le séparateur)
	 * @param tmpDir dossier des fichiers reçus
	 */
	static Multipart parse(InputStream body, String contentType, File tmpDir) throws IOException
	{
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!b.find())
			throw new IOException("Séparateur multipart absent");
		byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		// Le premier séparateur n'est pas précédé d'une fin de ligne : on en ajoute une.
		InputStream in = new BufferedInputStream(new SequenceInputStream(
				new ByteArrayInputStream("\r\n".getBytes(StandardCharsets.ISO_8859_1)), body), 65536);
		Multipart form = new Multipart();
		if (!copyUntil(in, delimiter, OutputStream.nullOutputStream()))
			throw new IOException("Corps multipart vide");
		while (true)
		{
			int c1 = in.read(), c2 = in.read();
			if (c1 == '-' && c2 == '-')
				break;
			String disposition = "", charset = null;
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
			{
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:"))
					disposition = line;
				else if (lower.startsWith("content-type:"))
				{
					Matcher m = CHARSET.matcher(line);
					if (m.find())
						charset = m.group(1);
				}
			}
			Matcher n = NAME.matcher(disposition), f = FILENAME.matcher(disposition);
			String name = n.find() ? n.group(1) : "";
			boolean ended;
			if (f.find())
			{
				File tmp = File.createTempFile("part", ".bin", tmpDir);
				try (OutputStream out = new FileOutputStream(tmp))
				{
					ended = copyUntil(in, delimiter, out);
				}
				if (form.files.containsKey(name))
					tmp.delete();
				else
					form.files.put(name, new Upload(f.group(1), tmp));
			} else
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ended = copyUntil(in, delimiter, out);
				form.fields.putIfAbsent(name, text(out.toByteArray(), charset));
			}
			if (!ended)
				throw new IOException("Corps multipart tronqué");
		}
		return form;
	}

	/** Copie jusqu'au séparateur (exclu) ; faux si le flux finit avant. */
	private static boolean copyUntil(InputStream in, byte[] delimiter, OutputStream out) throws IOException
	{
		// Le séparateur commence par '\r', qu'il ne contient pas ailleurs : après un échec, seul
		// l'octet courant peut commencer une nouvelle correspondance.
		int matched = 0, c;
		while ((c = in.read()) != -1)
		{
			if (c == delimiter[matched])
			{
				if (++matched == delimiter.length)
					return true;
				continue;
			}
			out.write(delimiter, 0, matched);
			matched = 0;
			if (c == delimiter[0])
				matched = 1;
			else
				out.write(c);
		}
		return false;
	}

	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Texte dans le jeu annoncé, sinon UTF-8 s'il est valide, sinon ISO-8859-1. */
	static String text(byte[] bytes, String charset)
	{
		if (charset != null && Charset.isSupported(charset))
			return new String(bytes, Charset.forName(charset));
		try
		{
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e)
		{
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	void deleteFiles()
	{
		for (Upload u : files.values())
			u.file.delete();
	}
}
