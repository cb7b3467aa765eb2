/* Stand-in for the procurement platform the client talks to: a small local server on 127.0.0.1, written from what
 * the client sends and parses; it keeps what it receives in a storage folder and answers from it. */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Serveur local de la plateforme de dématérialisation : tient lieu, sur 127.0.0.1, de la plateforme
 * à laquelle le client parle (HTTP, et FTP pour les gros fichiers de DCE). Écrit d'après ce que le
 * client envoie et lit ; il range ce qu'il reçoit dans son dossier de stockage et répond d'après ce
 * dossier :
 * <pre>
 * www/                        fichiers servis tels quels (version, pades.decor/default.jpg, ...)
 * ac/*.cer                    AC connues (DER)
 * certificats/IDA/Service.cer certificats de chiffrement enregistrés par l'acheteur (et CAO.cer)
 * consultations/IDM/plis/IDR/ plis déposés ; consultations/IDM/dce/TYPE_NUMERO/ fichiers du DCE
 * parapheurs/CLIENT/PARAPHEUR/, actes/CLIENT/EVENEMENT/  lots envoyés
 * ftp/                        dossier du compte FTP ; erreurs/ rapports d'erreur ; journal/ journaux
 * </pre>
 * Chaque envoi est gardé avec ses champs dans champs.properties.
 * Usage : PlatformServer [stockage] [--port 8765] [--ftp-port 2121] [--extra-port 80]
 * [--seed stubs/testdata/platform] [--ftp-user aws] [--ftp-pass aws] [--https-port 443]
 */
public class PlatformServer implements HttpHandler
{
	private final File storage;
	private final List<HttpServer> servers = new ArrayList<>();
	private FtpServer ftp;

	public PlatformServer(File storage)
	{
		this.storage = storage.getAbsoluteFile();
	}

	public static void main(String[] args) throws Exception
	{
		Map<String, String> opt = new LinkedHashMap<>();
		String store = "platform-storage";
		for (int i = 0; i < args.length; i++)
			if (args[i].startsWith("--") && i + 1 < args.length)
				opt.put(args[i].substring(2), args[++i]);
			else
				store = args[i];
		PlatformServer server = new PlatformServer(new File(store));
		File seed = new File(opt.getOrDefault("seed", "stubs/testdata/platform"));
		if (seed.isDirectory())
			server.seed(seed);
		int port = Integer.parseInt(opt.getOrDefault("port", "8765"));
		server.startHttp(port);
		if (opt.containsKey("extra-port"))
			server.startHttp(Integer.parseInt(opt.get("extra-port")));
		if (opt.containsKey("https-port"))
			server.startHttps(Integer.parseInt(opt.get("https-port")));
		server.startFtp(Integer.parseInt(opt.getOrDefault("ftp-port", "2121")), opt.getOrDefault("ftp-user", "aws"),
				opt.getOrDefault("ftp-pass", "aws"));
		System.out.println("Plateforme locale sur http://127.0.0.1:" + port + "/ , stockage " + server.storage);
	}

	/** Copie dans le stockage les fichiers du dossier d'amorce qui n'y sont pas encore. */
	public void seed(File seedDir) throws IOException
	{
		Path from = seedDir.toPath();
		try (Stream<Path> walk = Files.walk(from))
		{
			for (Path p : walk.filter(Files::isRegularFile).collect(Collectors.toList()))
			{
				Path to = storage.toPath().resolve(from.relativize(p).toString());
				if (!Files.exists(to))
				{
					Files.createDirectories(to.getParent());
					Files.copy(p, to);
				}
			}
		}
	}

	public void startHttp(int port) throws IOException
	{
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		servers.add(http);
	}

	/**
	 * Les mêmes réponses en HTTPS, pour les adresses https figées dans le client (export Hélios, image
	 * PAdES du lanceur sans fichier), nommées vers 127.0.0.1 pour l'essai : certificat tls/serveur.p12
	 * du stockage ; le certificat que le client présente est demandé, accepté et noté au journal.
	 */
	public void startHttps(int port) throws Exception
	{
		char[] pass = "serveur-pass".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path("tls", "serveur.p12")))
		{
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		TrustManager anyClient = new X509TrustManager()
		{
			public void checkClientTrusted(X509Certificate[] chain, String auth) {}
			public void checkServerTrusted(X509Certificate[] chain, String auth) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		};
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), new TrustManager[] { anyClient }, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl)
		{
			@Override
			public void configure(HttpsParameters params)
			{
				SSLParameters sp = ssl.getDefaultSSLParameters();
				sp.setWantClientAuth(true);
				params.setSSLParameters(sp);
			}
		});
		https.createContext("/", this);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		servers.add(https);
	}

	public void startFtp(int port, String user, String pass) throws Exception
	{
		File home = dir("ftp");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager manager = users.createUserManager();
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(pass);
		account.setHomeDirectory(home.getAbsolutePath());
		account.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		manager.save(account);
		factory.setUserManager(manager);
		ftp = factory.createServer();
		ftp.start();
	}

	public void stop()
	{
		for (HttpServer http : servers)
			http.stop(0);
		if (ftp != null)
			ftp.stop();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		Multipart form = null;
		try
		{
			Map<String, String> p = query(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if ("POST".equals(ex.getRequestMethod()) && type != null && type.startsWith("multipart/form-data"))
			{
				form = Multipart.parse(ex.getRequestBody(), type, dir("tmp"));
				p.putAll(form.fields);
			}
			String path = ex.getRequestURI().getPath();
			System.out.println(ex.getRequestMethod() + " " + path + " " + p.keySet());
			switch (path)
			{
			case "/cert/service":
				buyerCertificates(ex, p, "Service");
				break;
			case "/cert/cao":
				buyerCertificates(ex, p, "CAO");
				break;
			case "/cert/racine":
				caCertificates(ex, p);
				break;
			case "/cert/verify":
				verify(ex, p);
				break;
			case "/cert/ajoutAC":
				addCa(ex, p);
				break;
			case "/cert/enregistrement":
				register(ex, p);
				break;
			case "/depot":
			case "/dce":
			case "/parapheur":
			case "/actes":
				upload(ex, path.substring(1), p, form);
				break;
			case "/fin":
				receipt(ex, p);
				break;
			case "/archivage":
				archive(ex, p);
				break;
			case "/import":
				download(ex, p);
				break;
			case "/dce/fichier":
				dceFile(ex, p);
				break;
			case "/helios/helios/uploadfiles":
				heliosUpload(ex);
				break;
			case "/helios/helios/confirm/type/success/msg/envois":
				heliosReceipt(ex);
				break;
			case "/notification":
			case "/avis/infosDepot":
			case "/sequestre":
			case "/session":
				journal(ex, path.substring(path.lastIndexOf('/') + 1), p);
				break;
			case "/erreur":
				errorReport(ex, p, form);
				break;
			case "/testconfig":
				testUpload(ex, form);
				break;
			default:
				staticFile(ex, path);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// Le client lit l'erreur d'un envoi dans le corps d'une réponse 200 (il attend "OK").
			send(ex, "POST".equals(ex.getRequestMethod()) ? 200 : 500, "Erreur : " + e.getMessage());
		} finally
		{
			if (form != null)
				form.deleteFiles();
			ex.close();
		}
	}

	// ---------------------------------------------------------------- certificats

	/** Certificats Service ou CAO enregistrés pour l'IDA : DER en hexadécimal, séparés par 'z'. */
	private void buyerCertificates(HttpExchange ex, Map<String, String> p, String type) throws Exception
	{
		File cert = new File(path("certificats", id(p, "IDA")), type + ".cer");
		answerCertificates(ex, cert.isFile() ? Collections.singletonList(cert) : Collections.emptyList());
	}

	/** Les AC connues dont le sujet est le DN demandé. */
	private void caCertificates(HttpExchange ex, Map<String, String> p) throws Exception
	{
		List<File> found = new ArrayList<>();
		for (File f : knownCas())
			if (sameDn(read(f).getSubjectX500Principal(), p.get("Dn")))
				found.add(f);
		answerCertificates(ex, found);
	}

	private void answerCertificates(HttpExchange ex, List<File> certs) throws IOException
	{
		if (certs.isEmpty())
		{
			send(ex, 200, "Erreur : Aucun certificat trouvé");
			return;
		}
		List<String> hex = new ArrayList<>();
		for (File f : certs)
			hex.add(hex(Files.readAllBytes(f.toPath())));
		send(ex, 200, String.join("z", hex));
	}

	/** Statut d'un certificat (numéro de série, DN de l'AC émettrice) : STATUT|détail. */
	private void verify(HttpExchange ex, Map<String, String> p) throws Exception
	{
		String answer = "Inconnu|L'autorité de certification " + p.get("Dn") + " n'est pas référencée par la plateforme.";
		for (File f : knownCas())
		{
			X509Certificate ca = read(f);
			if (!sameDn(ca.getSubjectX500Principal(), p.get("Dn")))
				continue;
			if (ca.getNotAfter().before(new Date()))
				answer = "Invalide|Le certificat de l'autorité " + ca.getSubjectX500Principal().getName() + " a expiré.";
			else
			{
				answer = "Valide|Certificat n° " + p.get("serial") + " émis par l'autorité référencée "
						+ ca.getSubjectX500Principal().getName() + ".";
				break;
			}
		}
		send(ex, 200, answer);
	}

	/** Demande d'ajout d'une AC inconnue : l'AC transmise devient connue. */
	private void addCa(HttpExchange ex, Map<String, String> p) throws Exception
	{
		String dn = URLDecoder.decode(p.getOrDefault("Dn", ""), "ISO-8859-1");
		journal("ajoutAC", "Dn=" + dn + " expiration=" + p.get("expiration"));
		String cert = p.getOrDefault("cert", "");
		if (!cert.isEmpty())
		{
			byte[] der = unhex(cert);
			X509Certificate ca = read(der);
			Files.write(new File(dir("ac"), sha1(der) + ".cer").toPath(), der);
			journal("ajoutAC", "AC enregistrée : " + ca.getSubjectX500Principal().getName());
		}
		send(ex, 200, "OK");
	}

	/** Enregistrement d'un certificat de chiffrement de l'acheteur (Service ou CAO) pour son IDA. */
	private void register(HttpExchange ex, Map<String, String> p) throws Exception
	{
		String type = p.get("TypeCertif");
		if (!"Service".equals(type) && !"CAO".equals(type))
		{
			send(ex, 200, "Erreur : type de certificat inconnu (" + type + ")");
			return;
		}
		byte[] der = unhex(p.getOrDefault("Certificat", ""));
		read(der);
		File folder = dir("certificats", id(p, "IDA"));
		Files.write(new File(folder, type + ".cer").toPath(), der);
		store(new File(folder, type + ".properties"), p, "Certificat");
		send(ex, 200, "OK");
	}

	private List<File> knownCas()
	{
		File[] files = dir("ac").listFiles((d, n) -> n.endsWith(".cer"));
		List<File> list = new ArrayList<>(Arrays.asList(files));
		Collections.sort(list);
		return list;
	}

	private static boolean sameDn(X500Principal subject, String dn)
	{
		try
		{
			return dn != null && subject.equals(new X500Principal(dn));
		} catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	// ---------------------------------------------------------------- envois de fichiers

	/**
	 * Pli déposé, fichier de DCE, lot du parapheur ou d'actes : le fichier (partie "fichier", ou
	 * déposé par FTP quand typeUpl=FTP) est rangé avec ses champs si son MD5 est celui annoncé.
	 */
	private void upload(HttpExchange ex, String kind, Map<String, String> p, Multipart form) throws Exception
	{
		File folder;
		switch (kind)
		{
		case "depot":
			folder = path("consultations", id(p, "IDM"), "plis", id(p, "IDR"));
			break;
		case "dce":
			folder = path("consultations", id(p, "IDM"), "dce", safe(p.get("Type") + "_" + p.get("Numero")));
			break;
		case "parapheur":
			folder = path("parapheurs", id(p, "idClient"), id(p, "idParapheur"));
			break;
		default:
			folder = path("actes", id(p, "idClient"), id(p, "idEvenement"));
		}
		File received;
		String name;
		if ("FTP".equals(p.get("typeUpl")))
		{
			name = safe(p.containsKey("fichier_nom") ? p.get("fichier_nom") : p.get("fichier"));
			received = new File(dir("ftp"), name);
			if (!received.isFile())
				received = new File(dir("ftp"), safe(p.get("fichier")));
		} else
		{
			Multipart.Upload part = form == null ? null : form.files.get("fichier");
			if (part == null)
			{
				send(ex, 200, "Erreur : aucun fichier reçu");
				return;
			}
			name = safe(part.filename);
			received = part.file;
		}
		if (!received.isFile())
		{
			send(ex, 200, "Erreur : fichier " + name + " introuvable");
			return;
		}
		String md5 = md5(received);
		if (!md5.equalsIgnoreCase(p.getOrDefault("MD5", "")))
		{
			send(ex, 200, "Erreur : l'empreinte MD5 du fichier reçu (" + md5 + ") diffère de celle annoncée (" + p.get("MD5") + ")");
			return;
		}
		folder.mkdirs();
		for (File old : folder.listFiles())
			old.delete();
		Files.move(received.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Map<String, String> fields = new TreeMap<>(p);
		fields.put("recu", now());
		fields.put("fichier_recu", name);
		fields.put("md5_recu", md5);
		store(new File(folder, "champs.properties"), fields, "params");
		send(ex, 200, "OK");
	}

	/** Fichier Hélios envoyé en HTTPS : le corps de la requête, rangé sous helios/ par son MD5. */
	private void heliosUpload(HttpExchange ex) throws Exception
	{
		File received = File.createTempFile("helios", ".tmp", dir("tmp"));
		try (InputStream in = ex.getRequestBody())
		{
			Files.copy(in, received.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		String md5 = md5(received), client = "aucun";
		long size = received.length();
		Files.move(received.toPath(), new File(dir("helios"), md5).toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (ex instanceof HttpsExchange)
			try
			{
				client = ((X509Certificate) ((HttpsExchange) ex).getSSLSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
			} catch (javax.net.ssl.SSLPeerUnverifiedException e)
			{
				// le client n'a présenté aucun certificat
			}
		journal("helios", md5 + " " + size + " octets, certificat client " + client);
		send(ex, 200, "OK");
	}

	/** Page de fin de l'export Hélios : les fichiers reçus (journal helios). */
	private void heliosReceipt(HttpExchange ex) throws IOException
	{
		File log = new File(dir("journal"), "helios.log");
		StringBuilder html = new StringBuilder("<html>\n<head><meta charset=\"UTF-8\"></head>\n<body>\n<p>Fichiers Hélios reçus :</p>\n");
		for (String line : log.isFile() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>())
			html.append("<p>").append(esc(line)).append("</p>\n");
		send(ex, 200, "text/html; charset=UTF-8", html.append("</body>\n</html>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- page de fin

	/** Accusé de réception (HTML) de ce qui a été reçu pour les identifiants de l'URL de fin. */
	private void receipt(HttpExchange ex, Map<String, String> p) throws Exception
	{
		List<File> folders = new ArrayList<>();
		String about;
		if (p.containsKey("IDM"))
		{
			File consultation = path("consultations", id(p, "IDM"));
			about = "la consultation " + p.get("IDM");
			if (p.containsKey("IDR"))
			{
				folders.add(new File(consultation, "plis/" + id(p, "IDR")));
				about = "le pli " + p.get("IDR") + " de " + about;
			} else
				for (String sub : new String[] { "dce", "plis" })
					folders.addAll(children(new File(consultation, sub)));
		} else if (p.containsKey("idParapheur"))
		{
			folders.add(path("parapheurs", id(p, "idClient"), id(p, "idParapheur")));
			about = "le parapheur " + p.get("idParapheur");
		} else if (p.containsKey("idEvenement"))
		{
			folders.add(path("actes", id(p, "idClient"), id(p, "idEvenement")));
			about = "le lot d'actes " + p.get("idEvenement");
		} else if (!p.containsKey("IDA"))
		{
			send(ex, 200, "Erreur : identifiants absents de l'URL de fin");
			return;
		} else
			about = "les certificats de l'acheteur " + p.get("IDA");
		StringBuilder html = new StringBuilder("<html>\n<head><meta charset=\"UTF-8\"></head>\n<body>\n");
		html.append("<div class=\"resumeAvis\"><span>Accusé de réception de la plateforme pour ").append(about)
				.append("</span></div>\n");
		int count = 0;
		if (p.containsKey("IDA") && folders.isEmpty())
			for (String type : new String[] { "Service", "CAO" })
			{
				File cert = new File(path("certificats", id(p, "IDA")), type + ".cer");
				if (!cert.isFile())
					continue;
				X509Certificate x = read(cert);
				count++;
				html.append("<p>Certificat ").append(type).append(" : <span>").append(esc(x.getSubjectX500Principal().getName()))
						.append("</span>, valable jusqu'au ").append(x.getNotAfter()).append("</p>\n");
			}
		for (File folder : folders)
		{
			File champs = new File(folder, "champs.properties");
			if (!champs.isFile())
				continue;
			Properties f = load(champs);
			count++;
			html.append("<p>Fichier reçu : <span>").append(esc(f.getProperty("fichier_recu"))).append("</span> (")
					.append(new File(folder, f.getProperty("fichier_recu")).length()).append(" octets)</p>\n");
			html.append("<p>Reçu le ").append(esc(f.getProperty("recu"))).append(", empreinte MD5 ")
					.append(esc(f.getProperty("md5_recu"))).append("</p>\n");
			for (String key : new String[] { "IDE", "IDR", "Type", "Numero", "passerOutre", "typeUpl" })
				if (f.getProperty(key) != null && !f.getProperty(key).isEmpty())
					html.append("<p>").append(key).append(" : ").append(esc(f.getProperty(key))).append("</p>\n");
		}
		if (count == 0)
			html.append("<p class=\"rougeFonce\">Aucun fichier reçu pour ").append(esc(about)).append(".</p>\n");
		html.append("</body>\n</html>\n");
		send(ex, 200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- téléchargements

	/**
	 * Archive de la consultation : tout ce qui est rangé pour l'IDM, dans l'ordre des chemins, à date
	 * fixe, pour que son empreinte MD5 ne dépende que de ce contenu.
	 */
	private void archive(HttpExchange ex, Map<String, String> p) throws IOException
	{
		Path base = new File(dir("consultations"), id(p, "IDM")).toPath();
		if (!Files.isDirectory(base))
		{
			send(ex, 404, "Erreur : rien n'est archivé pour la consultation " + p.get("IDM"));
			return;
		}
		File zip = File.createTempFile("archive", ".zip", dir("tmp"));
		try
		{
			try (Stream<Path> walk = Files.walk(base);
					ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
			{
				for (Path f : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
				{
					ZipEntry entry = new ZipEntry(base.relativize(f).toString().replace(File.separatorChar, '/'));
					entry.setTimeLocal(LocalDateTime.of(1980, 1, 1, 0, 0));
					// Entrées non compressées : l'archive ne dépend pas de la version de zlib.
					CRC32 crc = new CRC32();
					try (InputStream in = new CheckedInputStream(new FileInputStream(f.toFile()), crc))
					{
						in.transferTo(OutputStream.nullOutputStream());
					}
					entry.setMethod(ZipEntry.STORED);
					entry.setSize(Files.size(f));
					entry.setCrc(crc.getValue());
					out.putNextEntry(entry);
					Files.copy(f, out);
					out.closeEntry();
				}
			}
			sendFile(ex, zip, "archive-" + p.get("IDM") + ".zip");
		} finally
		{
			zip.delete();
		}
	}

	/** Pli électronique déposé, demandé par son IDR (et l'IDM s'il est donné). */
	private void download(HttpExchange ex, Map<String, String> p) throws IOException
	{
		String idr = id(p, "IDR");
		List<File> candidates = new ArrayList<>();
		if (p.containsKey("IDM"))
			candidates.add(new File(path("consultations", id(p, "IDM")), "plis/" + idr));
		else
			for (File c : children(dir("consultations")))
				candidates.add(new File(c, "plis/" + idr));
		for (File folder : candidates)
			if (sendReceived(ex, folder))
				return;
		send(ex, 404, "Erreur : pli " + idr + " introuvable");
	}

	/** Envoie le fichier reçu rangé dans folder (nommé dans ses champs.properties) ; false s'il n'y en a pas. */
	private boolean sendReceived(HttpExchange ex, File folder) throws IOException
	{
		File champs = new File(folder, "champs.properties");
		if (!champs.isFile())
			return false;
		String name = load(champs).getProperty("fichier_recu");
		sendFile(ex, new File(folder, name), name);
		return true;
	}

	/** Fichier d'un DCE rangé (IDM, Type, Numero), pour le téléchargement de toutes les pièces. */
	private void dceFile(HttpExchange ex, Map<String, String> p) throws IOException
	{
		File folder = path("consultations", id(p, "IDM"), "dce", safe(p.get("Type") + "_" + p.get("Numero")));
		if (!sendReceived(ex, folder))
			send(ex, 404, "Erreur : DCE " + p.get("Type") + "_" + p.get("Numero") + " introuvable");
	}

	// ---------------------------------------------------------------- journaux et rapports

	/** Notification de téléchargement, infos de dépôt, séquestre, session : noté au journal. */
	private void journal(HttpExchange ex, String name, Map<String, String> p) throws IOException
	{
		if ("sequestre".equals(name) && p.containsKey("chemin"))
			p.put("chemin", URLDecoder.decode(p.get("chemin"), "UTF-8"));
		journal(name, p.toString());
		send(ex, 200, "OK");
	}

	private synchronized void journal(String name, String line) throws IOException
	{
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir("journal"), name + ".log"), true),
				StandardCharsets.UTF_8))
		{
			w.write(now() + " " + line + "\n");
		}
	}

	/** Rapport d'erreur du client : ses champs et le journal joint (partie "Fichier"). */
	private void errorReport(HttpExchange ex, Map<String, String> p, Multipart form) throws IOException
	{
		File folder = dir("erreurs", new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()));
		store(new File(folder, "champs.properties"), p, null);
		Multipart.Upload log = form == null ? null : form.files.get("Fichier");
		if (log != null)
			Files.move(log.file.toPath(), new File(folder, safe(log.filename)).toPath());
		send(ex, 200, "OK");
	}

	/** Fichier envoyé par le test de configuration (partie "fichier") : gardé dans testconfig/. */
	private void testUpload(HttpExchange ex, Multipart form) throws Exception
	{
		Multipart.Upload part = form == null ? null : form.files.get("fichier");
		if (part == null)
		{
			send(ex, 200, "Erreur : aucun fichier reçu");
			return;
		}
		Files.move(part.file.toPath(), new File(dir("testconfig"), safe(part.filename)).toPath(), StandardCopyOption.REPLACE_EXISTING);
		send(ex, 200, "OK");
	}

	/** Fichier de www/ (version, image PAdES, ...). */
	private void staticFile(HttpExchange ex, String path) throws IOException
	{
		File www = dir("www");
		File f = new File(www, path).getCanonicalFile();
		if (!f.isFile() || !f.getPath().startsWith(www.getCanonicalPath() + File.separator))
			send(ex, 404, "Erreur : " + path + " introuvable");
		else
			sendFile(ex, f, null);
	}

	// ---------------------------------------------------------------- outils

	private void send(HttpExchange ex, int status, String text) throws IOException
	{
		send(ex, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	private void sendFile(HttpExchange ex, File f, String attachment) throws IOException
	{
		String type = URLConnection.guessContentTypeFromName(f.getName());
		ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		if (attachment != null)
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + attachment + "\"");
		ex.sendResponseHeaders(200, f.length());
		try (OutputStream out = ex.getResponseBody())
		{
			Files.copy(f.toPath(), out);
		}
	}

	/** Paramètres de l'URL (les DN y sont encodés en ISO-8859-1 par le client). */
	private static Map<String, String> query(String raw) throws IOException
	{
		Map<String, String> p = new LinkedHashMap<>();
		if (raw != null)
			for (String pair : raw.split("&"))
				if (!pair.isEmpty())
				{
					int eq = pair.indexOf('=');
					String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "ISO-8859-1");
					p.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
				}
		return p;
	}

	/** Sous-dossier du stockage, créé s'il manque. */
	private File dir(String... names)
	{
		File f = path(names);
		f.mkdirs();
		return f;
	}

	private File path(String... names)
	{
		File f = storage;
		for (String n : names)
			f = new File(f, n);
		return f;
	}

	private static List<File> children(File folder)
	{
		File[] files = folder.listFiles(File::isDirectory);
		List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
		Collections.sort(list);
		return list;
	}

	/** Identifiant servant de nom de dossier : obligatoire, sans séparateur ni "..". */
	private static String id(Map<String, String> p, String key)
	{
		String v = p.get(key);
		if (v == null || !v.matches("[\\w.-]+") || v.matches("\\.+"))
			throw new IllegalArgumentException("paramètre " + key + " absent ou invalide (" + v + ")");
		return v;
	}

	/** Nom de fichier sans chemin, réduit aux caractères sûrs. */
	private static String safe(String name)
	{
		String base = name == null ? "" : name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		base = base.replaceAll("[^\\w.-]", "_");
		return base.isEmpty() || base.matches("\\.+") ? "fichier" : base;
	}

	private static void store(File f, Map<String, String> fields, String skip) throws IOException
	{
		Properties props = new Properties();
		for (Map.Entry<String, String> e : fields.entrySet())
			if (!e.getKey().equals(skip))
				props.setProperty(e.getKey(), e.getValue());
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8))
		{
			props.store(w, null);
		}
	}

	private static Properties load(File f) throws IOException
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(f))
		{
			props.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return props;
	}

	private static X509Certificate read(File f) throws Exception
	{
		return read(Files.readAllBytes(f.toPath()));
	}

	private static X509Certificate read(byte[] der) throws Exception
	{
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	private static String md5(File f) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		try (InputStream in = new FileInputStream(f))
		{
			byte[] buffer = new byte[65536];
			for (int n; (n = in.read(buffer)) != -1;)
				md.update(buffer, 0, n);
		}
		return hex(md.digest());
	}

	private static String sha1(byte[] data) throws Exception
	{
		return hex(MessageDigest.getInstance("SHA-1").digest(data));
	}

	private static String hex(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static byte[] unhex(String s)
	{
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static String esc(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String now()
	{
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
	}
}
