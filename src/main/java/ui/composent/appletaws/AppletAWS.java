/*
 * Serves as the abstract window base that starts up the signing client and holds the state that
 * later screens share. Startup reads launch parameters from a signed token or a key=value file and
 * checks them against a per-application rule set. It also picks a look and feel, extracts and
 * loads the SecureBlackbox native library, asks the update server for its version, and resolves
 * proxy settings. Most state is static: the params singleton, the log file, the frame, the main
 * panel and the loader with its current Loading stage. Callers need params assigned before any
 * addParams call, and loader set before any stage that reports progress. Output goes to the log
 * file, to standard out and to the pipeOut buffer.
 */
package ui.composent.appletaws;

import SecureBlackbox.Base.JNI;
import SecureBlackbox.Base.SBUtils;
import SecureBlackbox.PDF.SBPDF;
import SecureBlackbox.PDF.SBPDFSecurity;
import SecureBlackbox.PKIPDF.SBPAdES;

import aws.quaqua.QuaquaManager;
import aws.utils.AWSUtils;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.date.DateUtil;
import mellemex.exception.DecalageErreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.CryptoOutils;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.LogFile;
import mellemex.outil.Verrous;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.param.ParamException;
import mellemex.outil.param.Params;
import mellemex.outil.param.ParamsFactory;
import mellemex.test.TestConfig;

import com.github.markusbernhardt.proxy.ProxySearch;

import data.ResourceGetter;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;

import japplet.PliStrategyJApplet;
import japplet.loading.LoaderThread;
import japplet.loading.Loading;
import japplet.loading.LoadingParam;
import japplet.loading.LoadingSBB;
import japplet.loading.LoadingVersionServeur;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;

import ui.composent.swingworker.AppletAWSSwingWorker;
import ui.composent.swingworker.SwingWorkerLoaderThreadInit;

public abstract class AppletAWS extends JFrame implements AppletAWS_Listener {
	private static final long serialVersionUID = -5547558057814101451L;

	protected AppletAWSSwingWorker swingWorker;

	protected static MenuAppletAWSJPanel mainpanel;

	protected GestionAppletParams params;
	protected boolean estEnErreur = false;
	/**
	 * Problems are collected here rather than thrown, and estEnErreur is raised alongside each one
	 * so later code can test a single flag.
	 */
	protected ArrayList<Erreur> erreurs = new ArrayList<Erreur>();

	/**
	 * Stays null until init or initialisation(String[]) opens Constantes.logfile; println and
	 * print skip the file write while it is null, but getLogFile then throws NullPointerException.
	 */
	protected static LogFile log_console;
	private static URL _codeBase;
	
	/**
	 * Both bundles load when the class loads, so a missing data/lang or data/config makes class
	 * initialization fail; getString on a missing key throws MissingResourceException.
	 */
	private static ResourceBundle lang = ResourceBundle.getBundle("data/lang");
	private static ResourceBundle config = ResourceBundle.getBundle("data/config");
	public static Verrous verrous = Verrous.getInstance();
	/**
	 * Set to the instance by init and by initialisation(String[]), giving static code a handle on
	 * the running window.
	 */
	public static AppletAWS frame;
	public static MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
	public static Certificats certif;
	public static boolean debug;
	/**
	 * Receives a copy of everything written through println and print, by way of printToConsoleAWS
	 * and printlnToConsoleAWS.
	 */
	public static ByteArrayOutputStream pipeOut = new ByteArrayOutputStream();
	public static String browser;
	/**
	 * The proxy probe in proxyVole_ sets statusPing per proxy, and a true value triggers the
	 * credential prompt; statusPingAuth becomes true once any proxy answers 200.
	 */
	public static String executionMode;
	public static boolean jwsRunning;
	public static String server;
	
    private boolean statusPing;
    private boolean statusPingAuth = false;
    private String usernameProxy = "";
    private String passwordProxy = "";

    /**
     * Holds the raw launch parameters from fetchArgFileParameters; initialisation(String[]) reads
     * its flag values, and addParameters copies it into params.
     */
    protected HashMap<String,Object> mapParams = new HashMap<>();
	ArrayList<String> listProxys = new ArrayList<>();
	
    /**
     * Records name with an empty value in params and returns that empty string, so every caller
     * receives "" and the stored value replaces any earlier one.
     */
    public String getParameter(String name) {
		String value = "" ;
		params.addParams(name, value);
		return value;
	}

	/**
	 * Listener methods that delegate to the main panel or to the GestionAppletParams singleton;
	 * the params ones throw NullPointerException until params is assigned.
	 */
	@Override
	public void changePanel(JPanel panel) {
		mainpanel.changePanel(panel);
	}

	@Override
	public void addParams(String name, Object value) {
		params.addParams(name, value);
	}

	@Override
	public void removeParams(String name){
		params.removeParams(name);
	}

	@Override
	public Object getParams(String name) {
		return params.getParamValue(name);
	}

	@Override
	public boolean paramExist(String name){
		return params.isExist(name);
	}

	@Override
	public String params() {
		return params.toString();
	}

	public static void println(Object msg) {
		println(msg, true);
	}

	/**
	 * The line is written to the log file when one is open. It is then printed to System.out under
	 * the class lock and copied into pipeOut, and these last two steps run even when no log file
	 * exists.
	 */
	public static void println(Object msg, boolean force) {
		try {
			if (log_console != null)
				log_console.write(msg.toString() + "\n");
				synchronized (AppletAWS.class) { System.out.println(msg); }
				printlnToConsoleAWS(msg);
		} catch(Exception e) {
			Divers.printStackTrace(e); 
		}
	}

	public static void  print(Object msg) {
		print(msg, true);
	}

	/**
	 * Same as println(Object, boolean) but adds no line break, either in the log file or on the
	 * console.
	 */
	public static void print(Object msg, boolean force) {
		try {
			if (log_console != null)
				log_console.write(msg.toString());
				synchronized (AppletAWS.class) { System.out.print(msg); }
				printToConsoleAWS(msg);
		} catch(Exception e) {
			Divers.printStackTrace(e); 
		}
	}

	// synchronized (both): two threads swapping System.out at once lost console lines.
	public static synchronized void printToConsoleAWS(Object text) {
		// PrintStream wraps pipeOut only until the old stream is restored, so only this one write
		// lands in the buffer.
		PrintStream oldOut = System.out;
		System.setOut(new PrintStream(pipeOut));
		System.out.print(text);
		System.setOut(oldOut);
	}

	public static synchronized void printlnToConsoleAWS(Object text) {
		PrintStream oldOut = System.out;
		System.setOut(new PrintStream(pipeOut));
		System.out.println(text);
		System.setOut(oldOut);
	}

	public static void err(Object msg) {
		err(msg, false);
	}

	/**
	 * Writes to the log file and to System.err only; error lines never reach pipeOut.
	 */
	public static void err(Object msg, boolean force) {
		try {
			if (log_console != null)
				log_console.write(msg.toString() + "\n");
				System.err.println(msg);
		} catch(Exception e) {
			Divers.printStackTrace(e); 
		}
	}

	/**
	 * Returns a fixed base URL rather than reading it from the config bundle.
	 */
	public static String getDomainName() {
		return "http://avis-server.example/avis/";		
	}

	public static File getLogFile() {
		return log_console.getLog();
	}

	public static LogFile getLogFileObject() {
		return log_console;
	}
	
	@Deprecated
	public static String getI18n(String cle) {
		return lang.getString(cle);
	}
	
	public static String getConfig(String cle) {
		return config.getString(cle);
	}
	
	public static String getLang(String cle) {
		return lang.getString(cle);
	}
	
	/**
	 * Re-reads the default browser on every call and stores it in the static browser field. On
	 * Windows, unless the name is "default", it runs "start <browser> \"<url>\"" and falls back to
	 * Desktop.browse when that command reports failure. Other systems always use Desktop.browse.
	 * Bad URIs, I/O errors and an unsupported Desktop are only logged.
	 */
	public static void sortiURL(String url) {
	    String os = System.getProperty("os.name");
	    System.out.println("SORTI URL : "+url);
	    try { 
	        browser = getDefaultBrowser();
	 	    println("\nURL appelée : "+"\""+url+"\"");
	 	    println("Browser : "+"\""+browser+"\"");
	 	    println("OS : "+"\""+os+"\"");
	        if(os.contains("Windows") && !browser.equals("default")) {
	        	URI uri = new URI(url);
	        	String cmd = "start "+browser;
	        	if(!browser.contains(":")) {
	        		cmd += " ";
	        	}
	        	cmd+="\""+uri.toASCIIString()+"\"";
				if(!AWSUtils.winCmdExec(cmd)) {
					Desktop.getDesktop().browse(uri);
				}
	        }
	        else {
	        	Desktop.getDesktop().browse(new URI(url));
	        }
	    } catch(IOException | URISyntaxException | UnsupportedOperationException e) {
	    	Divers.printStackTrace(e);
	    }
	}

	/**
	 * Delegates opening to the applet's ouverturePli.
	 */
	public static void sortiURL(String url, PliStrategyJApplet applet) {
		applet.ouverturePli();
	}

	/**
	 * The license key must be set and the PDF, PAdES and PDF security classes initialized before
	 * the native library is bound through JNI.initialize. Windows picks a DLL name keyed by JVM
	 * bitness and Mac OS picks a .so name. Any other system leaves the name empty, so no native
	 * file is extracted. Needs loader to be set, because progress is reported through a new
	 * LoadingSBB.
	 */
	protected void _initSecureBlackbox() throws Exception {
		/* Licence SecureBlackbox */
		SBUtils.setLicenseKey(getConfig("lib.securebbox.win.licenseKey"));
		
		/* Initialisation des class Java */
		SBPDF.initialize();
		SBPAdES.initialize();
		SBPDFSecurity.initialize();
		String dllName = "";
		
		if(System.getProperty("os.name").startsWith("Windows")) {
			dllName = getConfig("lib.securebbox.win.dll."+Divers.getJVMBitness()+".name");
		} else if(System.getProperty("os.name").startsWith("Mac OS")){
			dllName = getConfig("lib.securebbox.macos.so.name");
		}
		
		if(!dllName.isEmpty()) {
			File dllFile = null;
			URL urlDLL = null;
			// The temp file keeps only the text before the first dot as its prefix and the part
			// between the first and second dots as its suffix. For example, "sbb64.dll" gives
			// prefix "sbb64" and suffix ".dll".
			String[] dllNameParts = dllName.split("\\.");
			dllFile = File.createTempFile(dllNameParts[0], "."+dllNameParts[1]);
			println("Installation de la DLL dans le fichier \""+dllFile.getAbsolutePath()+"\"");
			urlDLL = ResourceGetter.class.getResource(dllName);
			try (
				InputStream is = urlDLL.openStream();
				FileOutputStream fos = new FileOutputStream(dllFile.getAbsolutePath());
			) {
				byte[] buffer = new byte[1024];
				// Replaces the shared currentLoading, so later update calls on it move this
				// stage's progress bar.
				currentLoading = new LoadingSBB(loader.getProgressBar(), loader.getLabel());
				int i;
				/* Pour la progressBar */
				double loopNb = (is.available()/1024.0)+1;
				double count = 0;
				// Progress is reads done divided by the estimated read count. With available() at
				// 4096, loopNb is 5, so four full reads show 80%. available() is only an estimate,
				// so the percentage can stop short of or pass 100.
				for(i = is.read(buffer); i != -1; i = is.read(buffer)) {
					fos.write(buffer, 0, i);	
					count++;
					currentLoading.update((int) Math.round((count/loopNb)*100));
				}
			} catch (IOException e) {
				println(e.getMessage());
				// The exception is logged and rethrown, so the caller sees the copy failure;
				// nothing past the try runs.
				throw e;
			}
			
			if(!dllFile.exists()) {
				throw new Exception("Erreur lors de l'installation de la DLL requise pour la signature des fichiers."); 
			}
			
			println("Installation réussie. Initialisation...");
			// JNI binds to the extracted temp copy, so the file must stay in place for as long as
			// the library is used.
			JNI.initialize(dllFile.getAbsolutePath());
			println("Initialisation réussie.");
		}
	}
	
	public void infosExecution() {
		// The bundle is loaded and then discarded, so this call only fails with
		// MissingResourceException when data/version is absent.
		ResourceBundle.getBundle("data/version");
		println("\n---------------  Infos Systems & Build  ---------------\n");
		println("Java                : "+System.getProperty("java.version"));
        println("Version Application : "+getConfig("aws.application.version.actuelle").trim());
        println("Build               : "+getConfig("aws.application.time.build"));
        println("Profil Build        : "+getConfig("aws.application.profil.build"));
        println("Id Build            : "+getConfig("aws.application.git.id"));
        println("N° Build            : "+getConfig("aws.jenkins-build"));
        println("SecureBlackbox v    : 15.0.295.0");
        println("LookAndFeel         : "+UIManager.getLookAndFeel().getName());
        println("System File Encoding: "+System.getProperty("file.encoding"));
	}
	
	/**
	 * Asks the platform ProxySelector, with system proxies turned on, which proxies serve the
	 * configured production domain. Only entries with an address are kept, and a DIRECT entry is
	 * logged as "No Proxy". Selector failures are wrapped in an Erreur.
	 */
	@Deprecated()
	public List<Proxy> proxy() throws Erreur {
		println("\n--------------- PROXY ---------------\n");
		System.setProperty("java.net.useSystemProxies", "true");
		List<Proxy> listProxyAddress = new ArrayList<Proxy>();
		List<?> l = null;
		try {
			l = ProxySelector.getDefault().select(new URI(getConfig("domain.prod")));
		} catch (Exception e) {
			throw new Erreur(e, "Erreur lors de la tentative de connexion, accès impossible.");
		}
        if (l != null) {
            for (Iterator<?> iter = l.iterator(); iter.hasNext();) {
                java.net.Proxy proxy = (java.net.Proxy) iter.next();
                InetSocketAddress addr = (InetSocketAddress) proxy.address();
                if (addr == null) {
                    println("No Proxy");
                } else {
                    println("proxy hostname : " + addr.getHostName());
                    println("proxy port : " + addr.getPort());
                    listProxyAddress.add(proxy);
                }
            }
        }
        return listProxyAddress;
    }
	
	/**
	 * Collects candidate proxies from two sources. The first is the Java deployment properties
	 * file for this OS; its HTTP proxy is kept only when deployment.proxy.type is "1". The second
	 * is the selector from ProxySearch, which is also installed as the JVM default. Each found
	 * host and port is written into the http.proxyHost and http.proxyPort system properties, so
	 * the last one found wins. Each candidate is then probed with a POST, and the user is asked
	 * for credentials when the probe is not answered with 200.
	 */
	public List<Proxy> proxyVole_() throws Erreur, URISyntaxException, FileNotFoundException, IOException{
		
		System.setProperty("java.net.useSystemProxies", "true");
		List<Proxy> allProxy = new ArrayList<Proxy>();
		Map<String,Object> map = new HashMap<>();
			
		URI aws = new  URI("http://portal.example/");

		System.setProperty("java.net.useSystemProxies", "true");
		/* Recherche Proxy JVM*/
		System.out.println("Tentative de chercher les proxys dans le jre ...");
		System.setProperty("java.net.useSystemProxies", "true");
		
		Properties systemSettings = System.getProperties();
		systemSettings.put("proxySet", "true");

		String pathJavaConfig = null;
		if(System.getProperty("os.name").startsWith("Windows")) {
			pathJavaConfig = systemSettings.getProperty("user.home")+"\\AppData\\LocalLow\\Sun\\Java\\Deployment\\deployment.properties";
		} else if(System.getProperty("os.name").startsWith("Mac OS")){
			pathJavaConfig = systemSettings.getProperty("user.home")+"/Library/Application Support/Oracle/Java/Deployment/deployment.properties";
		} else if(System.getProperty("os.name").startsWith("Linux")) {
			pathJavaConfig = systemSettings.getProperty("user.home")+"/.java/deployment/deployment.properties";
		}

		List<?> l = null;
		Properties prop = new Properties();
		try {
			l = ProxySelector.getDefault().select(new URI("http://portal.example/"));
			// On systems other than Windows, Mac OS and Linux the path is null, and the stream
			// constructor throws NullPointerException, which the catches below do not cover.
			try (FileInputStream fisConfig = new FileInputStream(pathJavaConfig)) {
				prop.load(fisConfig);
			}
		} catch (URISyntaxException e) {
			println(e.getMessage());
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			println(e.getMessage());
		}
		if(prop.getProperty("deployment.proxy.http.host") != null && prop.getProperty("deployment.proxy.http.port") != null) {
            systemSettings.setProperty("http.proxyHost", prop.getProperty("deployment.proxy.http.host"));
            systemSettings.setProperty("http.proxyPort", prop.getProperty("deployment.proxy.http.port"));
            
            Proxy proxy = new Proxy(
                    Proxy.Type.HTTP,
                    new InetSocketAddress(prop.getProperty("deployment.proxy.http.host"),
                    Integer.parseInt(prop.getProperty("deployment.proxy.http.port"))));
			// The HTTP host and port are copied into system properties even when the type check
			// fails and the proxy is left out of the list.
			if(prop.getProperty("deployment.proxy.type") != null && prop.getProperty("deployment.proxy.type").equals("1")) {
            	allProxy.add(proxy);
            }
		}
		
		/*
		 * 
		 * Recherche de proxys dans IE
		 */
		System.out.println("Tentative de chercher les proxys dans IE ...");
		ProxySearch proxySearch = ProxySearch.getDefaultProxySearch();
		ProxySelector proxySelector = proxySearch.getProxySelector();
		ProxySelector.setDefault(proxySelector);
		ProxySelector.setDefault(proxySelector);
		if(proxySelector != null) {
			try {
				List<Proxy> proxyList = proxySelector.select(aws);
				if (proxyList != null && !proxyList.isEmpty()) {
					for (Proxy proxy : proxyList) {
						SocketAddress address = proxy.address();
						// Only socket addresses with a host and port count; DIRECT entries have no
						// address and are skipped.
						if (address instanceof InetSocketAddress) {
							String host = ((InetSocketAddress) address).getHostName();
						    String port = Integer.toString(((InetSocketAddress) address).getPort());
							System.setProperty("http.proxyHost", host);
							System.setProperty("http.proxyPort", port);
							allProxy.add(proxy);
						}
					}
				}
			} catch (NullPointerException nullEx) {
			}
		}
				
		// UNIQUE LIST
		Set<Proxy> uniqueList = new TreeSet<Proxy>(new Comparator<Proxy>() {
			@Override
		    public int compare(Proxy o1, Proxy o2) {
		        if (((InetSocketAddress)o1.address()).getHostName().equals(((InetSocketAddress) o2.address()).getHostName())) {
		            return 0;
		        } 
		        return 1;
		    }
		});
		// Cached entries decrypted in this block are printed to stderr, and the temp file is
		// deleted on every path out of the block; allProxy is built only from the two sources
		// above.
		if(new File(pathJavaConfig+"/proxy.tmp").exists()) {	
			println("chargement du fichier du config d'aws .");

			try {
				if(System.getProperty("os.name").startsWith("Windows")) {
					pathJavaConfig = systemSettings.getProperty("user.home")+"\\AppData\\Roaming\\AwsSoft";
				} else if(System.getProperty("os.name").startsWith("Mac OS")){
					pathJavaConfig = systemSettings.getProperty("user.home")+"/Library/Application Support/Oracle/Java/Deployment";
				} else if(System.getProperty("os.name").startsWith("Linux")) {
					pathJavaConfig = systemSettings.getProperty("user.home")+"/.java/deployment";
				}
				try {
					CryptoOutils co = new CryptoOutils();
					File configXmlOut = new File(pathJavaConfig+"/proxy.config");
					File configXmlIn = new File(pathJavaConfig+"/proxy.crypt");
					String keyConfig = AppletAWS.getConfig("cryptage.cle.config");
					byte[] key = keyConfig.getBytes();
					System.out.println(key.length);

					co.decryptFichier(configXmlIn, new File(pathJavaConfig+"/proxy.tmp"), key);
					
					File file;
					try(BufferedReader br = new BufferedReader(new FileReader(file = new File(pathJavaConfig+"/proxy.tmp")))) {
						String sCurrentLine;
						while ((sCurrentLine = br.readLine()) != null) {
							java.net.Proxy proxy = new Proxy(Proxy.Type.HTTP,
		                            new InetSocketAddress(sCurrentLine.split(":")[0],Integer.parseInt(sCurrentLine.split(":")[1])));
		                    System.err.println("proxy cache :"+proxy.toString());
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					new File(pathJavaConfig+"/proxy.tmp").delete();
				} catch (Exception e3) {
					e3.printStackTrace();
				}

			} catch (Exception e) {
				
			}
			new File(pathJavaConfig+"/proxy.tmp").delete();
		}
		
		// Checker l'authentification
		if(allProxy.size() > 0) {
		    // Each candidate gets its own client, routed through that proxy, with a credentials
		    // provider scoped to the proxy host and port.
		    for (Iterator<Proxy> iterator = allProxy.iterator(); iterator.hasNext();) {
		        Proxy proxy_ = iterator.next();
		        SocketAddress address = proxy_.address();
		        HttpClientBuilder hcBuilder = HttpClients.custom();
		        CredentialsProvider credentialProvider = new BasicCredentialsProvider();
		        CloseableHttpClient httpClient = hcBuilder.build();
		        // Random hex strings serve as the probe credentials, so the answer shows whether
		        // the proxy lets the request through without real ones.
		        Credentials credentials = new UsernamePasswordCredentials(
		        		Long.toHexString(Double.doubleToLongBits(Math.random())),
		        		Long.toHexString(Double.doubleToLongBits(Math.random())));
		        credentialProvider.setCredentials(new AuthScope(((InetSocketAddress)address).getHostName(),((InetSocketAddress)address).getPort()), credentials);
		        hcBuilder.setDefaultCredentialsProvider(credentialProvider);
		        HttpHost proxy = new HttpHost(((InetSocketAddress)address).getHostName(), ((InetSocketAddress)address).getPort(),"http");
		        DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
		        hcBuilder.setRoutePlanner(routePlanner);
		      
		        // The first client was built before the credentials and route planner were set, so
		        // it is closed and a new one is built that carries both.
		        httpClient.close();
		        httpClient = hcBuilder.build();
		        MultipartEntityBuilder mpEntityTest = MultipartEntityBuilder
						.create()
						.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		        HttpEntity multiPartEntityPing = mpEntityTest.build();
		        HttpPost postMethod = new HttpPost(getParameter("urlChargement"));
		        postMethod.setEntity(multiPartEntityPing);
		        File temp = null;
				try {
					temp = File.createTempFile("Ping_Proxy_407_verif", ".tmp");
					ContentBody cbFilePing = new FileBody(new File(temp.getAbsolutePath()));
					mpEntityTest.addPart("userfile", cbFilePing);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
		        
		        try {
					HttpResponse responsePing = httpClient.execute(postMethod);
					statusPing = Boolean.valueOf(false);
					// Only status 200 counts as no authentication needed; any other status, not
					// just 407, marks the proxy as needing a login.
					if(responsePing.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						statusPingAuth = true;
						String message =  "Aucune authentification Requise Pour le Proxy :"+((InetSocketAddress)address).getHostName()+":"+((InetSocketAddress)address).getPort();
						JOptionPane.showMessageDialog(new JFrame(), message, " -----     Proxy Information   -----" , JOptionPane.WARNING_MESSAGE);
						statusPing = false;
					} else {
						String message =  "Authentification Requise pour le Proxy :"+((InetSocketAddress)address).getHostName()+":"+((InetSocketAddress)address).getPort();
						JOptionPane.showMessageDialog(new JFrame(), message, " *** Proxy Information ***" , JOptionPane.WARNING_MESSAGE);
						statusPing = true;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					// The client and the temp probe file are released whether or not the request
					// succeeded.
					try {
						httpClient.close();
					} catch (IOException e3) {
						e3.printStackTrace();
					}
					if (temp != null) {
						temp.delete();
					}
				}
		        
		        // Shows a blocking dialog for the user and password. The values go into the
		        // http.proxyUser and http.proxyPassword system properties, into the instance
		        // fields and into params as userProxy and passwordProxy. A later proxy that also
		        // needs authentication overwrites them.
		        if(statusPing) {
		    		JTextField user;
		    		JPasswordField pass;
		    		Hashtable<String, String> logininformation;
		    		logininformation=new Hashtable<String, String>();
		    		JPanel panel;
		    		JPanel label;
		    		JPanel controls;
		    		panel=new JPanel(new BorderLayout(5,5));
		    		label=new JPanel(new GridLayout(0,1,2,2));
		    		label.add(new JLabel("  Utilisateur          :   ", SwingConstants.RIGHT));
		    		label.add(new JLabel("  Mot de passe         :   ", SwingConstants.RIGHT));
		    		panel.add(label, BorderLayout.WEST);
		    		controls=new JPanel(new GridLayout(0,1,2,2));
		    		controls.add(user=new JTextField());
		    		controls.add(pass=new JPasswordField());
		    		panel.add(controls, BorderLayout.CENTER);
		    		JOptionPane.showMessageDialog(null, panel, "Proxy Authentification ...", JOptionPane.WARNING_MESSAGE);
		    		logininformation.put("user",user.getText());
		    		logininformation.put("pass",new String(pass.getPassword()));
		    		System.setProperty("http.proxyUser", user.getText());
		    		System.setProperty("http.proxyPassword", pass.getText());
		    		this.usernameProxy = user.getText();
		    		this.passwordProxy = pass.getText();
		    		addParams("userProxy", usernameProxy);
		    		addParams("passwordProxy", passwordProxy);
		        }
		        println("Proxy trouvé : "+((InetSocketAddress)address).getHostName()+":"+((InetSocketAddress)address).getPort());
				if(statusPing) {
					println("Ce proxy necessite une authentification sécurisé .");
					println("Proxy dispatcher dans l'applet .");
				}
		    }
		} else {
			println("Proxy : Direct .");
		}

	    return allProxy;
	}

/**
 * Keeps the first occurrence of each proxy in input order. Equality is Proxy.equals, meaning the
 * same type and address, so a proxy reached under two host names counts twice.
 */
public static List<Proxy> removeDuplicates(List<Proxy> input) {
	List<Proxy> outputList = new ArrayList<Proxy>();
    Set<Proxy> noDups = new LinkedHashSet<Proxy>();
    for (int i = 0; i < input.size(); i++) {
        noDups.add(input.get(i));
    }
    outputList = new ArrayList<Proxy>(noDups);
    return outputList;
}
	
	/**
	 * Runs three environment checks in a fixed order; the first to throw Erreur stops the rest.
	 */
	protected void _testConfig() throws Erreur {
		TestConfig.bouncycastle();
		TestConfig.displayKeyStore();
		TestConfig.certificatApplet();
	}

	/**
	 * Looks for libName in the first extension directory that exists, where java.ext.dirs is split
	 * on ':' on Mac OS and on ';' elsewhere. If the jar is absent it is downloaded there. Returns
	 * the jar path on success, and an empty string when no directory exists, the download fails,
	 * or an error occurs; errors also add an Erreur and raise estEnErreur.
	 */
	public String installLib(String libUrl, String libName) {
		try {
			String classPath = System.getProperty("java.ext.dirs");
			String[] classPathList = null;
			String osName = System.getProperty("os.name");
			if(osName.contains("Mac OS")) {
				classPathList = classPath.split(":");
			} else {
				classPathList = classPath.split(";");
			}
			// Returns as soon as an existing directory is found, so later directories are never
			// searched even if the jar sits in one of them.
			if(classPathList.length > 0) {
				for(int i=0; i<classPathList.length; i++) {
					File extDir = new File(classPathList[i]); 
					if(extDir.exists()) {
							File libJar = new File(extDir.getAbsolutePath()+System.getProperty("file.separator")+libName);
							if(!libJar.exists()) {	// Si la librairie n'existe pas dans les ext...
								// On télécharge la librairie...
								println("Téléchargement de la librairie \""+libName+"\" depuis : \""+libUrl+"\".", true);
								return Divers.dlLibsFile(libUrl, extDir.getAbsolutePath()) ? libJar.getAbsolutePath() : "";
							} else {
								println("Librairie \""+libName+"\" déjà présente sur le système.", true);
								return libJar.getAbsolutePath();
							}
					} else {
						println("Classpath \""+extDir.getPath()+"\" inexistant.", true);
					}
				}
			} else {
				println("Le système ne comporte pas de classpath ("+System.getProperty("java.ext.dirs")+")", true);
			}
			return "";
		} catch (Exception e) {
			println("Le t\ufffdl\ufffdchargement de la librairie \""+libName+"\" a \ufffdchou\ufffd, l'Applet ne peut s'initialiser.\n");
			Divers.printStackTrace(e);		
			erreurs.add(new Erreur(e, "L'application a rencontr\ufffd un probl\ufffdme :<br />&nbsp;&nbsp;"+e.getMessage()));
			estEnErreur = true;
			return "";
		} catch(Erreur er) {
			println("Le t\ufffdl\ufffdchargement de la librairie \""+libName+"\" a \ufffdchou\ufffd, l'Applet ne peut s'initialiser.\n");
			Divers.printStackTrace(er.getException());		
			erreurs.add(er);
			estEnErreur = true;
			return "";
		}
	}
	
	/*********** MISES A JOUR VISIBILITE ERREURS ********************/

	public static void changeEtape(String _message){
		// These static helpers use mainpanel, which only start and startApplication create; before
		// that they throw NullPointerException.
		mainpanel.changeEtape(_message);
	}

	public static void changeAide(String _aide){
		mainpanel.changeAide(_aide);
	}
	
	public static void hideCommande(){
		mainpanel.hideCommande();
	}

	public static void showCommande(){
		mainpanel.showCommande();
	}

	public static void hideAide(){
		mainpanel.hideAide();
	}

	public static void showAide(){
		mainpanel.showAide();
	}

	public static void hideConsole(){
		mainpanel.hideConsole();
	}

	public static void showConsole(){
		mainpanel.showConsole();
	}
	
	/**
	 * Reports whether javax.jnlp.ServiceManager can be loaded, which is used as the test for a
	 * Java Web Start launch.
	 */
	@Deprecated
	private boolean _isRunningJavaWebStart() {
		try {
			Class.forName("javax.jnlp.ServiceManager");
			return true;
		} catch (ClassNotFoundException ex) {
			return false;
		}
	}
	
	public static final String SWINGBOLDMETAL = "swing.boldMetal";

    /**
     * Older startup path: it starts the loader worker and sets the look and feel using the same
     * logic as setupLookAndFeel. It then assigns params and the log file before anything writes to
     * them, reads three switch flags, initializes SecureBlackbox and logs build information. Any
     * failure is recorded as an Erreur instead of being thrown. frame is assigned even after a
     * failure.
     */
    @Deprecated
	public void init() {
		new SwingWorkerLoaderThreadInit().execute();
		
		/*****  LOOK AND FEEL   *****/
		String osName = System.getProperty("os.name");
		try {
			String lookAndFeel = new String();
			if(osName.contains("Mac OS")) {
				if(!installLib(getConfig("lib.mac.look&feel.url"), getConfig("lib.mac.look&feel.name")).isEmpty()) {
					java.util.Set<String> includes = new HashSet<String>();
					includes.add("FileChooser");
					includes.add("Component");
					includes.add("Browser");
					includes.add("Tree");
					includes.add("SplitPane");
					QuaquaManager.setIncludedUIs(includes);
					lookAndFeel = "aws.quaqua.QuaquaLookAndFeel";
				} else {
					lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
				}
			} else {
				lookAndFeel = UIManager.getSystemLookAndFeelClassName();
			}
			UIManager.setLookAndFeel(lookAndFeel);
			
			if(lookAndFeel.equals(UIManager.getCrossPlatformLookAndFeelClassName())) {
				UIManager.put("swing.boldMetal", Boolean.FALSE);
			}
		} catch (Exception e) {
			Divers.printStackTrace(e);
			try {
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
					UIManager.put("swing.boldMetal", Boolean.FALSE);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		// Debug mode ?
		try {

			Divers.verifVersionJVM();
			
			setBackground(Color.white);
			if(getConfig("mode").equals("debug")) {
				debug = true; 
			} else {
				debug = false;
			}
			// Must come before getMemoryAvailable and every getParameter call, since both write
			// into params.
			params = GestionAppletParams.getInstance();
			log_console = new LogFile(Constantes.logfile);
			getMemoryAvailable();
			
			// getParameter returns "" here, so each of the three flags resolves through the
			// equals("1") test. An empty value gives false.
			if(getParameter("ContinuOnErreurs") == null) {
				params.addParams("ContinuOnErreurs", false);
			} else {
				if(getParameter("ContinuOnErreurs").equals("1")) {
					params.addParams("ContinuOnErreurs", true);
				}
				else {
					params.addParams("ContinuOnErreurs", false);
				}
			}

			if(getParameter("AffConsole") == null) {
				params.addParams("AffConsole", false);
			} else {
				if(getParameter("AffConsole").equals("1")) {
					params.addParams("AffConsole", true);
				}
				else {
					params.addParams("AffConsole", false);
				}
			}
			
			if(getParameter("updateLib") == null) {
				params.addParams("updateLib", false);
			} else {
				if(getParameter("updateLib").equals("1")) {
					params.addParams("updateLib", true);
				}
				else {
					params.addParams("updateLib", false);
				}
			}
			
			println("\n--------------- INITIALISATION SECUREBLACKBOX ---------------\n");
			_initSecureBlackbox();
			println("\n--------------- FIN INITIALISATION SECUREBLACKBOX ---------------\n");

			infosExecution();

	        // Missing navigateur becomes "default", the value that makes sortiURL use
	        // Desktop.browse.
	        if(getParameter("navigateur") == null){
				params.addParams("navigateur","default");
        	}
	        getParameter("Serveur");
	        getParameter("execution");
	        
	        browser = (String) params.getParamValue("navigateur");
	        // jwsRunning becomes true only when the stored execution value is exactly "getdown".
	        // start uses it to choose between the two main panel classes.
	        jwsRunning = String.valueOf(params.getParamValue("execution")).equals("getdown") ? true : false;
	        
	        server = String.valueOf(params.getParamValue("Serveur"));
	        
	        println("Server : "+server+"\n");
	        
	        // Initialisation de la liste des evenements s'ils existent...
	        params.addParams("listEvents", new ArrayList<Map<String,String>>());
        } catch(Exception e) {
			println("L'initialisation de l'applet a \u00e9chou\u00e9, veuillez contacter l'administrateur\n");
			erreurs.add(new Erreur(e, "L'application a rencontr\u00e9 un probl\u00e8me et ne peut continuer sont ex\ufffdcution :<br />&nbsp;&nbsp;" +
					  e.getMessage()+"<br />veuillez contacter un administrateur."));
			estEnErreur = true;
        }
        frame = this;
    }
	
	/**
	 * Builds the main panel, where the V9 variant is chosen when jwsRunning is true, and adds it
	 * to the content pane. It then shows the frame and switches to the initialisation panel. The
	 * testConfig parameter must hold a Boolean; if it is missing, the unboxing throws
	 * NullPointerException, which is recorded as an Erreur.
	 */
	@Deprecated
	public void start() {
		if(jwsRunning) {
			mainpanel = new MenuAppletAWSJPanelV9(this);
		} else {
			mainpanel = new MenuAppletAWSJPanel(this);
		}
		getContentPane().add(mainpanel);
		
    	changeEtape("");
    	changeAide("");
    	setVisible(true);

		try {
			JPanel init = new InitialisationJPanel();
			mainpanel.changePanel(init);
        	if((Boolean) params.getParamValue("testConfig")) _testConfig();
			showCommande();
		} catch (Exception e) {
			println("L'initialisation de l'applet a \u00e9chou\u00e9, veuillez contacter l'administrateur.\n");
			erreurs.add(new Erreur(e, "L'application a rencontr\u00e9 un probl\u00e8me :<br />&nbsp;&nbsp;"+e.getMessage()));
			estEnErreur = true;
		}
		catch (Erreur er) {
			println("L'initialisation de l'applet a \u00e9chou\u00e9, veuillez contacter l'administrateur.\n");
			erreurs.add(er);
			estEnErreur = true;
		}
	}

	@Deprecated
	public void stop() {
	}

	/**
	 * Clears every stored parameter through the singleton, which also affects any other holder of
	 * it.
	 */
	@Deprecated
	public void destroy() {
		params.videParams();
	}
	
	/**
	 * Records the server version and refreshes the memory figures; MBean failures are only
	 * printed.
	 */
	public void initialisation() {
		params.addParams("aws.application.version.serveur", getVersionOnServer());
		try {
			getMemoryAvailable();
		} catch (InstanceNotFoundException | AttributeNotFoundException | MalformedObjectNameException | ReflectionException | MBeanException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Newer startup path: it always uses the V9 panel and sizes the window to 750 by 720 at (100,
	 * 100). A wrong computer date is recorded as a DecalageErreur. The configuration checks run
	 * unconditionally. The loader stops before the frame becomes visible, so the loading display
	 * is dismissed first.
	 */
	public void startApplication() {
		
		try {
		    for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
		        if ("Nimbus".equals(info.getName())) {
		            break;
		        }
		    }
		} catch (Exception e) {
		}
		
		mainpanel = new MenuAppletAWSJPanelV9(this);
		
    	changeEtape("");
    	changeAide("");
    	setBounds(100, 100, 750, 720); 
    	
    	if(!DateUtil.isComputerDateCorrect()) {
    		addErreur(new DecalageErreur());
    	}
    	
		try {
			JPanel init = new InitialisationJPanel();
			mainpanel.changePanel(init);
        	
        	_testConfig();
			showCommande();
			
			loader.setStop();
			setVisible(true);
		} catch (Exception e) {
			println("L'initialisation de l'applet a \u00e9chou\u00e9, veuillez contacter l'administrateur.\n");
			erreurs.add(new Erreur(e, "L'application a rencontr\u00e9 un probl\u00e8me :<br />&nbsp;&nbsp;"+e.getMessage()));
			estEnErreur = true;
		}
		catch (Erreur er) {
			println("L'initialisation de l'applet a \u00e9chou\u00e9, veuillez contacter l'administrateur.\n");
			erreurs.add(er);
			estEnErreur = true;
		}
	}
	
	/**
	 * Decrypts proxy.caws from the per-OS settings folder into a plain file named proxy and reads
	 * its lines. Only the first line is used, as host:port:user:pass:flag. When the flag contains
	 * "OK", the proxy is stored in params, becomes the JVM HTTP and HTTPS proxy, and a user name,
	 * if any, installs a default authenticator. The plain file is deleted at the end.
	 */
	public void proxyFromSettings() {
		ArrayList<String> listProxys = new ArrayList<>();
		Properties systemSettings = System.getProperties();
		String pathJavaConfig = null;
		if(System.getProperty("os.name").startsWith("Windows")) {
			pathJavaConfig = systemSettings.getProperty("user.home")+"\\AppData\\Roaming\\AwsSoft";
		} else if(System.getProperty("os.name").startsWith("Mac OS")){
			pathJavaConfig = systemSettings.getProperty("user.home")+"/Library/Application Support/Oracle/Java/Deployment";
		} else if(System.getProperty("os.name").startsWith("Linux")) {
			pathJavaConfig = systemSettings.getProperty("user.home")+"/.java/deployment";
		}
		
		/*
		 * 
		 * Decryptage des proxys
		 */
		try {
		    CryptoOutils co = new CryptoOutils();
		    File configXmlOut = new File(pathJavaConfig+"/proxy");
		    File configXmlIn = new File(pathJavaConfig+"/proxy.caws");
		    String keyConfig = AppletAWS.getConfig("cryptage.cle.config");
		    byte[] key = keyConfig.getBytes();
		    System.out.println(key.length);
		    try {
		    	println("Décryptage du fichier du proxy ...");
				co.decryptFichierV9(configXmlIn, configXmlOut, key);
				println("Décryptage du fichier du proxy finis ...");
				
				try(BufferedReader br = new BufferedReader(new FileReader(pathJavaConfig+"/proxy"))) {
					   String sCurrentLine;
					   while ((sCurrentLine = br.readLine()) != null) {
						   listProxys.add(sCurrentLine);
					   }
					} catch (IOException e) {
					    e.printStackTrace();
				}
		    } catch (Erreur e1) {
				// The wrapped exception is rethrown only to reach the outer catch, so decryption
				// failures are printed and the method goes on with an empty list.
				throw e1.getException();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		ArrayList<String> listProxyRoamingAsString = listProxys;
		ArrayList<java.net.Proxy> listProxy = new ArrayList<>();
		String host = null, port = null, user = null, pass = null, proxyActivate = null;
		// For example, "h:8080:u:p:OK" gives host h, port 8080, user u, pass p and flag OK. A
		// first line with fewer than five fields throws ArrayIndexOutOfBoundsException out of this
		// method, because these splits sit outside any try.
		if(listProxyRoamingAsString.size()>0) {
				String proxAsString = listProxyRoamingAsString.get(0);
				host = proxAsString.split(":")[0];
				port = proxAsString.split(":")[1];
				proxyActivate = proxAsString.split(":")[4];
				user =  proxAsString.split(":")[2];
				pass = proxAsString.split(":")[3];
				try {
					java.net.Proxy _proxy_ = new java.net.Proxy(java.net.Proxy.Type.HTTP,new InetSocketAddress(host,Integer.parseInt(port)));
					listProxy.add(_proxy_);
				} catch (Exception e) {
					println(e.getMessage());
				}
				
		}
		if(proxyActivate!=null && proxyActivate.contains("OK")) {
			println("PROXY ACTIVE   => "+listProxyRoamingAsString.get(0).split(":")[0]+":"+listProxyRoamingAsString.get(0).split(":")[1]);
			params.addParams("proxyList", listProxy);
			params.addParams("proxyActive","OK");
			params.addParams("user", user);
			params.addParams("pass", pass);
			params.addParams("proxyListAsString", listProxyRoamingAsString);
			
			// Both the http and https proxy properties get the same host and port, so HTTPS
			// traffic goes through the same proxy.
			System.setProperty("java.net.useSystemProxies", "true");
			System.setProperty("http.proxyHost",listProxyRoamingAsString.get(0).split(":")[0]);
			System.setProperty("http.proxyPort",listProxyRoamingAsString.get(0).split(":")[1]);
			System.setProperty("https.proxyHost",listProxyRoamingAsString.get(0).split(":")[0]);
			System.setProperty("https.proxyPort",listProxyRoamingAsString.get(0).split(":")[1]);
			
			if(user != null && !user.isEmpty() ) {
				Authenticator.setDefault(new ProxyAuthenticator(user, pass));
			}
			
		}else {
			println("PROXY DIRECT ");
		}
		
			// Runs whether or not the proxy was activated, so the decrypted plain-text copy does
			// not stay on disk; a failed delete is recorded as an Erreur.
			if (Files.exists(Paths.get(pathJavaConfig+"/proxy"))) {
				try {
					Files.delete(Paths.get(pathJavaConfig+"/proxy"));
				} catch (IOException e) {
					Exception exception = new Exception();
					addErreur(new Erreur(exception, "Problème suppression fichier proxy"));
				}


			}
	}
	
	/**
	 * Supplies the stored credentials only when the request comes from a proxy and returns null
	 * for server challenges, so a site's own login prompts are not answered with proxy
	 * credentials.
	 */
	class ProxyAuthenticator extends Authenticator {

		  private String user, password;

		  public ProxyAuthenticator(String user, String password) {
		    this.user = user;
		    this.password = password;
		  }

		  protected PasswordAuthentication getPasswordAuthentication() {
		    return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(user, password.toCharArray()) : null;
		  }
		}

	/**
	 * Newer initialisation: it assigns frame, params and the log file first, because
	 * getMemoryAvailable and later params writes depend on them. The server version check needs
	 * loader to be set. The three switch flags come from mapParams, which updateParameters fills;
	 * with an empty map all three are false. Failures after the look and feel step are recorded
	 * with addErreur.
	 */
	public void initialisation(String[] args) throws Exception{
		
		getConfig("aws.application.version.actuelle");
		frame = this;
		params = GestionAppletParams.getInstance();
		log_console = new LogFile(Constantes.logfile);
		getMemoryAvailable();
		DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
		// The icon is built and dropped at once, so this line only fails if the image resource is
		// missing.
		new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/AWS.jpg")));
		params.addParams("aws.application.version.serveur", getVersionOnServer());
		
		setupLookAndFeel();
		try {
			Divers.verifVersionJVM();
			setBackground(Color.white);
					
			if(getConfig("mode").equals("debug")) {
				debug = true; 
			} else {
				debug = false;
			}
			
			addParams("ContinuOnErreurs"	,mapParams.get("ContinuOnErreurs") != null && mapParams.get("ContinuOnErreurs").equals("1")	? true : false);
			addParams("AffConsole" 			,mapParams.get("AffConsole") != null 		&& mapParams.get("AffConsole").equals("1") 		? true : false);
			addParams("updateLib"			,mapParams.get("updateLib") != null 		&& mapParams.get("updateLib").equals("1") 		? true : false);
			
			println("\n--------------- INITIALISATION SECUREBLACKBOX ---------------\n");
			_initSecureBlackbox();
			println("\n--------------- FIN INITIALISATION SECUREBLACKBOX ---------------\n");

	        if(mapParams.get("navigateur") == null){
	        	params.addParams("navigateur","default");
        	}
	        
	        browser = (String) params.getParamValue("navigateur");
	        // Here jwsRunning becomes true only when execution equals "stadalone", a different
	        // test from the one init uses.
	        jwsRunning = String.valueOf(params.getParamValue("execution")).equals("stadalone") ? true : false;
	        server = String.valueOf(params.getParamValue("Serveur"));
	        
	        // Initialisation de la liste des evenements s'ils existent...
	        params.addParams("listEvents", new ArrayList<Map<String,String>>());
        } catch(Exception e) {
			println("L'initialisation de l'applet a \u00e9chou\u00e9, veuillez contacter l'administrateur\n");
			addErreur(new Erreur(e, "L'application a rencontr\u00e9 un probl\u00e8me et ne peut continuer son ex\u00e9cution :<br />&nbsp;&nbsp;" +
					  e.getMessage()+"<br />veuillez contacter un administrateur."));
        }
	}
	
	/**
	 * On Mac OS it installs the Quaqua jar when possible and limits Quaqua to the listed UI parts;
	 * otherwise it falls back to the cross-platform look and feel. Other systems use the native
	 * look and feel. Whenever the cross-platform one is chosen, bold Metal fonts are turned off.
	 * Any failure falls back to cross-platform.
	 */
	protected void setupLookAndFeel() {
		String osName = System.getProperty("os.name");
		try {
			String lookAndFeel = "";
			if(osName.contains("Mac OS")) {
				if(!installLib(getConfig("lib.mac.look&feel.url"), getConfig("lib.mac.look&feel.name")).isEmpty()) {
					java.util.Set<String> includes = new HashSet<String>();
					includes.add("FileChooser");
					includes.add("Component");
					includes.add("Browser");
					includes.add("Tree");
					includes.add("SplitPane");
					QuaquaManager.setIncludedUIs(includes);
					lookAndFeel = "aws.quaqua.QuaquaLookAndFeel";
				} else {
					lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
				}
			} else {
				lookAndFeel = UIManager.getSystemLookAndFeelClassName();
			}
			UIManager.setLookAndFeel(lookAndFeel);
			
			if(lookAndFeel.equals(UIManager.getCrossPlatformLookAndFeelClassName())) {
				UIManager.put("swing.boldMetal", Boolean.FALSE);
			}
		} catch (Exception e) {
			Divers.printStackTrace(e);
			try {
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
					UIManager.put("swing.boldMetal", Boolean.FALSE);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the bytes with the platform default charset.
	 */
	protected String readFile(String path) throws IOException {
		byte[] bytes = java.nio.file.Files.readAllBytes(Paths.get(path));
		return new String(bytes);
	}

	/**
	 * Verifies the token's signature with the configured secret, as UTF-8 bytes, and copies every
	 * claim into a map with its original object type. A token that does not parse throws
	 * MalformedJwtException; other verification failures come through as other JWT exceptions.
	 */
	protected HashMap<String,Object> loadParametersJwt(String token) throws IOException, MalformedJwtException {
		HashMap<String,Object> hashParams = new HashMap<>();
		Jws<Claims> claimsJws = null;		
		claimsJws = Jwts.parser().setSigningKey(getConfig("aws.application.jwtsecret").getBytes("UTF-8")).parseClaimsJws(token);
		for(@SuppressWarnings("rawtypes") Iterator claim = claimsJws.getBody().entrySet().iterator(); claim.hasNext();) {
			// The key is the text before the first '=' in the entry's string form, so a claim name
			// that itself contains '=' is looked up under a shortened name.
			String key = claim.next().toString().split("=")[0];
			hashParams.put(key, claimsJws.getBody().get(key));
		}
		return hashParams;
	}

	/**
	 * Reads key=value lines, skipping blank lines and lines that start with '#'. If the file
	 * cannot be read, the error is logged and the entries read so far are returned.
	 */
	protected HashMap<String,Object> loadParametersAws(String file) throws IOException {
		
		HashMap<String,Object> hashParams = new HashMap<>();
		try {
			try(BufferedReader br = new BufferedReader(new FileReader(file))) {
			   String sCurrentLine;
			   while ((sCurrentLine = br.readLine()) != null) {
				   if(!sCurrentLine.startsWith("#") && !sCurrentLine.equals("")) {
					  // Splitting at the first '=' only keeps '=' inside values. For example,
					  // "url=a?b=c" gives key url and value "a?b=c", and a line "flag" with no '='
					  // gives flag mapped to "".
					  String[] split = sCurrentLine.split("=", 2);
					  if(split.length == 1) {
						  hashParams.put(split[0], "");
					  } 
					  else {
						  hashParams.put(split[0], split[1]);
					  }
				    }
				}
			}
		} catch (IOException ioe) {
			println(ioe.getMessage());
		}
		return hashParams;	    
	}
	
	/**
	 * Tries args[0] as a signed token first and parses the same file as key=value lines only when
	 * the token is malformed. A read failure leaves an empty map, and an empty args array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public HashMap<String, Object> fetchArgFileParameters(String[] args) {
		HashMap<String, Object> map = new HashMap<>();
		println("Chargement du fichier de configuration ....");
		try {
			String token = readFile(args[0]);			
			println("\""+args[0]+"\" ouvert...");
			try {
				map = loadParametersJwt(token);
			} catch(MalformedJwtException e) {
				map = loadParametersAws(args[0]);
			}
		} catch (IOException e) {
			println(e.getMessage());
		}
		return map;
	}
	
	/**
	 * Reads total and free physical memory from the OperatingSystem platform MBean and stores them
	 * in params in MiB. For example, 8589934592 bytes divided by 1024 twice gives 8192.
	 */
	public void getMemoryAvailable() throws InstanceNotFoundException, AttributeNotFoundException, MalformedObjectNameException, ReflectionException, MBeanException {
				
		MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
		Object attribute = mBeanServer.getAttribute(new ObjectName("java.lang", "type", "OperatingSystem"), "TotalPhysicalMemorySize");
		Object attribute2 = mBeanServer.getAttribute(new ObjectName("java.lang", "type", "OperatingSystem"), "FreePhysicalMemorySize");
		addParams("TotalPhysicalMemorySize", Long.parseLong(attribute.toString())/1024/1024);
		addParams("FreePhysicalMemorySize", Long.parseLong(attribute2.toString())/1024/1024);
	}
	
	/**
	 * Starts from the local version and replaces it with the text after the first '=' on the first
	 * server line that mentions the version key. For example, "aws.application.version.serveur =
	 * 2.3 " gives "2.3". Any I/O failure returns the local version, but only a timeout moves the
	 * progress stage to 100.
	 */
	public static String getVersionOnServer() {
		String versionActuelle = getConfig("aws.application.version.actuelle").trim();
		String versionServer = versionActuelle;
		currentLoading = new LoadingVersionServeur(loader.getProgressBar(), loader.getLabel());
		try {
			int connectTimeout = Integer.parseInt(getConfig("connect.timeout"));
			// The read timeout reuses connect.timeout, so both limits are the same value.
			int readTimeout = Integer.parseInt(getConfig("connect.timeout"));
			URL versionUrl = new URL(getConfig("aws.application.url.update"));
			URLConnection con = versionUrl.openConnection();
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeout);
			try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
				String inputLine;
				
				while ((inputLine = in.readLine()) != null) {
					if(inputLine.contains("aws.application.version.serveur")) {
					versionServer = inputLine.split("=")[1].trim();
					break;
					}
				}
				in.close();
			}
			
			currentLoading.update(100);
			return versionServer;
		} catch (SocketTimeoutException e) {
			currentLoading.update(100);
			e.printStackTrace();
		} catch (java.io.IOException e1) {
			e1.printStackTrace();
		}
		return versionServer;
	}
	
	/**
	 * Check if the parameter {@code Serveur} contains
	 * <ul>
	 * <li> {@code Grenoble}
	 * <li> {@code Test}
	 * </ul>
	 * in order to delete or not auto-generated {@code .aws} files
	 * 
	 * @param args
	 */
	public void checkSuppression(String[] args) {
		// Needs Serveur in params; if it is absent, toString throws NullPointerException. A name
		// containing either marker keeps the file.
		String server = getParams("Serveur").toString();
        if ((!server.contains("Grenoble")) && (!server.contains("Test"))){
        	suppressionFichierAws(args);
        } else {
        	println(" > On garde les fichiers .aws");
        }	
	}

	/**
	 * Suppression des fichier .aws
	 * @param args
	 */
	public static void suppressionFichierAws(String[] args) {
		// A failed delete is silent; only a successful one is logged.
		if(new File(args[0]).delete()) {
			println("Suppression du fichier :"+args[0]);
		}
	}
	
	/**
	 * Queries the registry for the http open command, turns backslashes into slashes, and takes
	 * the text between the last slash and the next dot on the first matching line, with its first
	 * letter upper-cased. For example, "\"C:/Apps/browser.exe\" %1" gives "Browser". When nothing
	 * matches or the query fails, it returns an error message instead of a name.
	 */
	public static String getDefaultBrowser() {
		try {
			Process process = Runtime.getRuntime().exec("REG QUERY HKEY_CLASSES_ROOT\\http\\shell\\open\\command");
			Scanner regOutput = new Scanner(process.getInputStream());
			while(regOutput.hasNextLine()) {
				String registry = regOutput.nextLine().replaceAll("\\\\", "/").trim();
				// The lookahead anchors the match on the last slash of the line; the lazy group
				// then stops at the first dot after it.
				Matcher matcher = Pattern.compile("/(?=[^/]*$)(.+?)[.]").matcher(registry);
				if (matcher.find()) {
					regOutput.close();
					String defaultBrowser = matcher.group(1);
					defaultBrowser = defaultBrowser.substring(0, 1).toUpperCase() + defaultBrowser.substring(1, defaultBrowser.length());
					return defaultBrowser;
				}
			}
			regOutput.close();
			return "Error: Unable to get default browser";
		} catch (Exception e) {
			e.printStackTrace();
			return "Error: Unable to get default browser";
		}
	}
	
	/**
	 * Replaces the sequestreBase string with a File only when it names an existing directory; in
	 * every other case, including a missing value, the key is removed from params. A non-String
	 * value makes the cast throw ClassCastException.
	 */
	public void checkSequestreBaseParameterExists(Map<String,Object> map) {
		String sequestreBase = (String) map.get("sequestreBase");
		
		if (sequestreBase != null) {
			File sequestreBaseDir = new File(sequestreBase);
	
			if (sequestreBaseDir.exists() && sequestreBaseDir.isDirectory()) {
				params.addParams("sequestreBase", sequestreBaseDir); // Mis à jour
			}	else {
				params.removeParams("sequestreBase");
			} 
		} 
		else {
			params.removeParams("sequestreBase");
		}
	}
	
	/**
	 * Every recorded problem goes through here so the list and the flag stay in step.
	 */
	protected void addErreur(Erreur e) {
		erreurs.add(e);
		estEnErreur = true;
	}

	/**
	 * Loads, checks and then stores the launch parameters, moving a new LoadingParam stage to 33,
	 * 66 and 100. Check problems are recorded as one Erreur and do not stop the values being
	 * stored; only a ParamException from building the rule set skips the store step.
	 */
	public void updateParameters(String appName, String[] args) {
		currentLoading = new LoadingParam(loader.getProgressBar(), loader.getLabel());
		
		try {
			println("Recupération des paramètres...");
			mapParams = fetchArgFileParameters(args);
			currentLoading.update(33);
			println("Vérification des paramètres");
			checkParameters(appName);
			currentLoading.update(66);
			println("Ajout des paramètres");
			addParameters();
			currentLoading.update(100);
		} catch (ParamException e) {
			addErreur(new Erreur(e));
		}
	}

	/**
	 * Writing the same keys back into mapParams changes no keys, so iterating its entry set stays
	 * valid; each pair is then stored in params.
	 */
	public void addParameters() {
		for(Map.Entry<String, Object> entry : mapParams.entrySet()) {
			mapParams.put(entry.getKey(), entry.getValue());
			addParams(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Missing required names are listed before unknown ones, and all of them go into a single
	 * Erreur whose message uses <br/> line breaks.
	 */
	public void checkParameters(String appName) throws ParamException {
		Params parametersList = ParamsFactory.getParams(appName, mapParams);
		
		StringBuilder sb = new StringBuilder();
		
		checkParametersMissing(parametersList, sb);
		checkParametersUnknown(parametersList, sb);
		
		if (!sb.toString().isEmpty()) {
			addErreur(new Erreur(new ParamException(), sb.toString()));
		}
	}

	private void checkParametersMissing(Params parametersList, StringBuilder sb) {
		List<String> missing = parametersList.getObligatoiresManquants();
		if (!missing.isEmpty()) {
			for (String string : missing) {
				sb.append("\nParamètre obligatoire \"" + string + "\" manquant<br/>");
			}
		}
	}
	
	private void checkParametersUnknown(Params parametersList, StringBuilder sb) {
		List<String> unknown = parametersList.getInconnus();
		if (!unknown.isEmpty()) {
			for (String string : unknown) {
				sb.append("\nParamètre \"" + string + "\" inconnu<br/>");
			}
		}
	}
	
	/**
	 * Shared by every startup stage. Each stage replaces currentLoading with a new Loading bound
	 * to this loader's progress bar and label, so setLoader must run before those stages if a
	 * different loader is used.
	 */
	public static LoaderThread loader = new LoaderThread();
	public static Loading currentLoading;

	public static void setLoader(LoaderThread loader) {
		AppletAWS.loader = loader;
	}
}
