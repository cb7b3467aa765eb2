/*
 * Downloads one file by HTTP GET with Apache HttpClient, writes it to the file held by the
 * TransfertFiles object, checks its MD5 and stores the outcome as the response. The constructor
 * builds the client. It routes through a proxy when the proxyActive parameter is "OK" and the
 * proxy list is not empty, and adds credentials when user and pass are both set. run then executes
 * the request and streams the body to disk, while update(long,long) drives the panel's progress
 * bar and status label. On an exception run calls fireChangeTransfertMode, and it always shuts
 * down the client's connection manager, so an instance serves a single run.
 */
package mellemex.thread.transfert.http.apache;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.transfert.http.TransfertHttpListener;
import mellemex.outil.Divers;
import mellemex.outil.MD5;
import mellemex.outil.singleton.Singleton;
import mellemex.thread.transfert.TransfertHttpThread;
import mellemex.transfert.TransfertFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import ui.composent.appletaws.AppletAWS;
import ui.composent.transfert.HttpJPanel;

public class DownloadApache extends TransfertHttpThread {

	private HttpJPanel panel;

	/**
	 * Human-readable size of the body, set in run before the copy loop and shown by both update
	 * methods.
	 */
	private String taille;

	private TransfertFiles pli;

	private HttpGet getMethod;

	private HttpClient httpclient;

	/**
	 * Opened in run on the destination file and closed in the finally block.
	 */
	private OutputStream out;
	private InputStream in;

	public DownloadApache(ExecThreadListener threadListener, AppletAWS_Listener listener, TransfertHttpListener httpListener, HttpJPanel panel, TransfertFiles pli) throws Exception {
		super(threadListener, listener, httpListener);
		this.panel = panel;
		this.pli = pli;

		// Each branch below assigns a new client before the constructor ends.
		this.httpclient = HttpClientBuilder.create().build();

		System.setProperty("java.net.useSystemProxies", "true");

		ArrayList<Proxy> listProxy = (ArrayList<Proxy>) fireGetParam("proxyList");
		
		AppletAWS.println("\nDownload => Apache Version 4.5.5");
		AppletAWS.println("Proxy activate :" + (String) fireGetParam("proxyActive"));

		System.setProperty("java.net.useSystemProxies", "true");

		final String user = (String) fireGetParam("user");
		final String pass = (String) fireGetParam("pass");

		// The proxy branch needs the flag to equal "OK" exactly; any other value, or no value,
		// takes the direct branch.
		if ((String) fireGetParam("proxyActive") != null && ((String) fireGetParam("proxyActive")).equals("OK") && listProxy.size() > 0) {

			Iterator<Proxy> iterator = listProxy.iterator();
			// Every pass builds a new client and overwrites httpclient, so the client kept is the
			// one for the last proxy in the list.
			while (iterator.hasNext()) {

				PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
				// Pool limits are set far above what one GET uses, so leasing a connection is not
				// bounded by the pool.
				manager.setDefaultMaxPerRoute(100000);
				manager.setMaxTotal(2000000);

				HttpClientBuilder hcBuilder = HttpClients.custom();

				hcBuilder.setConnectionManager(manager);

				CredentialsProvider credentialProvider = new BasicCredentialsProvider();

				Proxy _proxy = iterator.next();
				SocketAddress address = _proxy.address();

				if (user != null && !user.isEmpty() && pass != null && !pass.isEmpty()) {
					// Redirects are off and the connect, pool-lease and socket-read timeouts are
					// 40 s each, so a 3xx answer reaches run as a non-200 status.
					RequestConfig config = RequestConfig.custom().setRedirectsEnabled(false).setConnectTimeout(40000).setConnectionRequestTimeout(40000).setSocketTimeout(40000).build();

					UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(user, pass);
					// The credentials are scoped to this proxy's host and port, so HttpClient
					// offers them only to that host.
					credentialProvider.setCredentials(new AuthScope(((InetSocketAddress) address).getHostName(), ((InetSocketAddress) address).getPort()), credentials);
					hcBuilder.setDefaultCredentialsProvider(credentialProvider);

					hcBuilder.setDefaultRequestConfig(config);

					// Requests from this client go through this proxy host and port.
					HttpHost proxy = new HttpHost(((InetSocketAddress) address).getHostName(), ((InetSocketAddress) address).getPort());
					DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
					hcBuilder.setRoutePlanner(routePlanner);

					// Authenticator.setDefault is JVM-wide: these credentials answer only proxy
					// challenges, never a server reached by another java.net connection.
					Authenticator.setDefault(new Authenticator() {
						protected PasswordAuthentication getPasswordAuthentication() {
							return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(user, pass.toCharArray()) : null;
						}
					});

					httpclient = hcBuilder.build();
				} else {
					AppletAWS.println("Proxy Sans Auth ...");
					RequestConfig config = RequestConfig.custom().setRedirectsEnabled(false).setConnectTimeout(40000).setConnectionRequestTimeout(40000).setSocketTimeout(40000).build();
					hcBuilder.setDefaultRequestConfig(config);

					HttpHost proxy = new HttpHost(((InetSocketAddress) address).getHostName(), ((InetSocketAddress) address).getPort());
					DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
					hcBuilder.setRoutePlanner(routePlanner);

					httpclient = hcBuilder.build();
				}
			}

		} else {
			AppletAWS.println("Aucun proxy.");
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
			manager.setDefaultMaxPerRoute(100000);
			manager.setMaxTotal(2000000);

			HttpClientBuilder hcBuilder = HttpClients.custom();

			hcBuilder.setConnectionManager(manager);

			System.err.println("URL pli download :" + this.pli.getUrl());

			// Same settings as the proxy branches, but without a route planner, so requests
			// connect directly.
			RequestConfig config = RequestConfig.custom().setRedirectsEnabled(false).setConnectTimeout(40000).setConnectionRequestTimeout(40000).setSocketTimeout(40000).build();
			hcBuilder.setDefaultRequestConfig(config);

			httpclient = hcBuilder.build();
		}

		// The GET is built once for the file's URL; run executes it a single time.
		this.getMethod = new HttpGet(this.pli.getUrl());

	}

	@Override
	public void run() {
		try {
			long startTime = System.nanoTime();

			// Locking the shared singleton makes transfers that lock the same instance run one at
			// a time.
			synchronized (Singleton.getInstance()) {
				HttpResponse httpResponse = this.httpclient.execute(getMethod);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				InputStream in = httpResponse.getEntity().getContent();

				if (statusCode == 200) {
					AppletAWS.println("Réponse HTTP : OK");

					// The declared length sets the displayed size and is the divisor in update for
					// the progress percentage.
					long bytesToReceive = httpResponse.getEntity().getContentLength();

					this.taille = Divers.long2HumanSize(bytesToReceive);

					AppletAWS.println("Taille download  apache : " + this.taille + "\n" + this.pli);

					// getDossier is used here as the destination file itself, which the stream
					// opened next creates or overwrites.
					File outFile = this.pli.getDossier();

					System.err.println("dossier pli " + this.pli.getDossier().getAbsolutePath());
					out = new FileOutputStream(outFile);

					this.panel.jProgressBarTransfert.setMaximum(100);

					// Reads up to 1 MiB per chunk and calls update after each chunk with the
					// running byte count.
					byte[] buffer = new byte[1024 * 1024];
					int l;
					long bitTransfered = 0;
					while ((l = in.read(buffer)) != -1) {
						out.write(buffer, 0, l);
						bitTransfered += l;

						this.update(bitTransfered, httpResponse.getEntity().getContentLength());
					}

					out.flush();
					in.close();

					// The checksum is computed on the written file on disk; a mismatch is reported
					// through reponse and pli, not thrown.
					if (this.pli.getMd5().equalsIgnoreCase(MD5.checkSumMD5(this.pli.getDossier()))) {
						this.reponse = "OK";
						this.pli.setReponse(this.reponse);
					} else {
						this.reponse = "Erreur : les hash MD5 ne correspondent pas.";
						this.pli.setReponse(this.reponse);
					}

					long endTime = System.nanoTime();
					long duration = endTime - startTime;

					// Nanoseconds are divided by 1,000,000 to give milliseconds, e.g.
					// 2,500,000,000 ns prints 2500.
					AppletAWS.println("Durée de téléchargement : " + duration / 1000000 + " MillSec.");
				} else {
					AppletAWS.println("Réponse HTTP : " + statusCode);

					// For a non-200 status, the error body becomes the response, with its lines
					// joined without separators.
					StringWriter writer = new StringWriter();
					InputStreamReader streamReader = new InputStreamReader(in);
					BufferedReader buffer = new BufferedReader(streamReader);
					String line = "";
					while (null != (line = buffer.readLine())) {
						writer.write(line);
					}

					this.reponse = writer.toString();
					AppletAWS.println("response = " + statusCode + " - " + reponse);
					this.pli.setReponse(this.reponse);
				}

				AppletAWS.println("\nRéponse AWS : " + this.reponse);
			}
		} catch (Exception e) {
			Divers.printStackTrace(e);
			// Any failure, including a network or disk error, is passed to the listener as a
			// request to change transfer mode.
			this.fireChangeTransfertMode();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Shutting down the connection manager releases its connections and leaves this client
			// unusable, so run cannot be repeated.
			this.httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// The argument is parsed as a percentage and truncated, e.g. "42.7" shows 42.
		Float progress = Float.parseFloat(arg.toString());
		this.panel.jProgressBarTransfert.setValue(progress.intValue());
		this.panel.jProgressBarTransfert.setToolTipText(progress.intValue() + "% éffectué. Taille totale : " + this.taille);
		this.panel.jLabelStatut.setText("Taille totale : " + this.taille + " - " + progress.intValue() + "% efféctués.");
	}

	@Override
	public String getReponse() {
		return this.reponse;
	}

	public void update(long bitsTransfered, long totalBitToTransfer) {
		// Worked example: 512 of 2048 bytes gives 512 / 2048 * 100 = 25.0. The float cast happens
		// before the division, so the quotient is not truncated to zero.
		Float progress = (float) bitsTransfered / totalBitToTransfer * 100;

		String jLabelText = "Taille totale : " + this.taille + " - " + progress.intValue() + "% effectué.";

		// A non-empty label is prefixed, e.g. "Lot 3 - Taille totale : …".
		if (this.pli.getLibelle() != null && !this.pli.getLibelle().isEmpty()) {
			jLabelText = this.pli.getLibelle() + " - " + jLabelText;
		}

		// When a progress step is configured, the UI changes only on exact multiples of it. With
		// step 5, 25% is shown but 27% is skipped.
		if ((String) fireGetParam("progress") != null) {
			if (progress.intValue() % Integer.parseInt((String) fireGetParam("progress")) == 0) {
				this.panel.jProgressBarTransfert.setValue(progress.intValue());
				this.panel.jLabelStatut.setText(jLabelText);
			}
		} else {
			this.panel.jProgressBarTransfert.setValue(progress.intValue());
			this.panel.jLabelStatut.setText(jLabelText);
		}

	}
}
