/*
 * Uploads one file as a multipart POST using the aws.apache copy of the older HttpClient API, then
 * stores the server's reply as the response. The constructor creates the client, sets an HTTP
 * proxy route from the proxy list, and sets the Nagle, user-agent and connect-timeout parameters.
 * run picks the form fields to send from the applet parameter, posts them and reads the reply
 * body. A 200 status ends with fireStop, while any other status or an exception calls
 * fireChangeTransfertMode. The connection manager is shut down afterwards, so each instance sends
 * once.
 */
package mellemex.thread.transfert.http.apache;

import aws.apache.http.HttpHost;
import aws.apache.http.HttpResponse;
import aws.apache.http.client.HttpClient;
import aws.apache.http.client.methods.HttpPost;
import aws.apache.http.conn.ConnectTimeoutException;
import aws.apache.http.entity.mime.HttpMultipartMode;
import aws.apache.http.entity.mime.MultipartEntity;
import aws.apache.http.entity.mime.content.ContentBody;
import aws.apache.http.entity.mime.content.FileBody;
import aws.apache.http.entity.mime.content.StringBody;
import aws.apache.http.impl.client.DefaultHttpClient;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.transfert.http.TransfertHttpListener;
import mellemex.outil.Divers;
import mellemex.thread.transfert.TransfertHttpThread;
import mellemex.transfert.TransfertFiles;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Observable;

import ui.composent.appletaws.AppletAWS;
import ui.composent.transfert.HttpJPanel;

public class UploadApache extends TransfertHttpThread {

	private HttpJPanel panel;

	private TransfertFiles pli;

	private String taille;

	private HttpPost postMethod;

	private HttpClient httpClient;

	public UploadApache(ExecThreadListener threadListener, AppletAWS_Listener listener, TransfertHttpListener httpListener, HttpJPanel panel, TransfertFiles pli) throws Exception {
		super(threadListener, listener, httpListener);
		this.panel = panel;

		this.pli = pli;

		this.postMethod = new HttpPost(this.pli.getUrl());

		String urlString = this.pli.getUrl();

		// A DefaultHttpClient is created here only for URLs that contain neither of the two host
		// strings.
		if (!urlString.contains("portal-alpha.example") && !urlString.contains("portal-beta.example")) {
			this.httpClient = new DefaultHttpClient();
		}
		// permettre l'utilisation de proxies si necessaire
		@SuppressWarnings("unchecked")
		ArrayList<Proxy> listProxy = (ArrayList<Proxy>) fireGetParam("proxyList");

		if (listProxy != null && !listProxy.isEmpty()) {
			AppletAWS.println("\n" + listProxy.size() + " proxy(s) détécté(s) :\n");
			InetSocketAddress addr = null;
			for (Proxy proxy : listProxy) {
				addr = (InetSocketAddress) proxy.address();
				AppletAWS.println("\t- proxy : " + proxy.type() + " - " + addr.getHostName() + ":" + addr.getPort());

				// Only HTTP-type proxies set the default route; others are just logged. Each match
				// overwrites the parameter, so the last HTTP proxy in the list is used.
				if (proxy.type().toString().equals(Proxy.Type.HTTP.toString())) {
					HttpHost proxyHttp = new HttpHost(addr.getHostName(), addr.getPort());
					httpClient.getParams().setParameter("http.route.default-proxy", proxyHttp);
				}
			}
		}

		// tcp.nodelay is false, which keeps Nagle's algorithm on for the socket.
		httpClient.getParams().setParameter("http.tcp.nodelay", false);
		// The user agent reuses the JVM's http.agent property followed by the Java version.
		httpClient.getParams().setParameter("http.useragent", System.getProperty("http.agent") + " Java/" + System.getProperty("java.version"));
		// timeout for connexion establishement.
		httpClient.getParams().setParameter("http.connection.timeout", 20000);
	}

	@Override
	public void run() {

		AppletAWS.println("\nUpload => Apache");

		InputStream in = null;

		try {
			String appletName = (String) fireGetParam("applet");
			// The file length serves only to display the size; the body length is set by the
			// multipart entity.
			long bytesToSend = this.pli.getDossier().length();
			this.taille = Divers.long2HumanSize(bytesToSend);

			AppletAWS.println("Taille du pli : " + this.taille + "\n" + this.pli);

			this.panel.jProgressBarTransfert.setMaximum(100);

			// BROWSER_COMPATIBLE writes part headers the way browsers do for a form upload.
			MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			// The applet parameter is compared with localized names. If none matches, the entity
			// has no parts and is still posted.
			if (appletName.equals(AppletAWS.getLang("applet.acheteur.dce.load.name"))) {
				ContentBody cbFile = new FileBody(this.pli.getDossier());
				mpEntity.addPart("fichier", cbFile);

				mpEntity.addPart("IDM", new StringBody((String) fireGetParam("IDM")));
				mpEntity.addPart("IDG", new StringBody((String) fireGetParam("IDG")));
				mpEntity.addPart("IDE", new StringBody((String) fireGetParam("IDE")));
				mpEntity.addPart("XML", new StringBody(this.pli.getIdr()));
				mpEntity.addPart("Numero", new StringBody(this.pli.getNumPli()));
				mpEntity.addPart("Serveur", new StringBody((String) fireGetParam("Serveur")));
				mpEntity.addPart("session", new StringBody((String) fireGetParam("session")));
				mpEntity.addPart("Type", new StringBody(this.pli.getType()));
				mpEntity.addPart("MD5", new StringBody(this.pli.getMd5()));
			} else if (appletName.equals(AppletAWS.getLang("applet.entreprise.depot.name"))) {
				// The HTML report is URL-encoded as ISO-8859-1 before being sent as a plain text
				// part.
				String bordereau = URLEncoder.encode((String) fireGetParam("rapport_signature.html"), "ISO-8859-1");
				mpEntity.addPart("fichier", new FileBody(this.pli.getDossier()));
				mpEntity.addPart("index", new StringBody((String) fireGetParam("index.xml")));
				// fileUnsigned true sends "1", false sends "0"; the parameter must be a Boolean
				// for the cast to pass.
				mpEntity.addPart("passerOutre", new StringBody(((Boolean) fireGetParam("fileUnsigned")).booleanValue() ? "1" : "0"));
				mpEntity.addPart("IDR", new StringBody(this.pli.getIdr()));
				mpEntity.addPart("Numero", new StringBody(this.pli.getNumPli()));
				mpEntity.addPart("Type", new StringBody(this.pli.getType()));
				mpEntity.addPart("MD5", new StringBody(this.pli.getMd5()));

				mpEntity.addPart("typeUpl", new StringBody("HTTP"));
				mpEntity.addPart("IDM", new StringBody((String) fireGetParam("IDM")));
				mpEntity.addPart("IDG", new StringBody((String) fireGetParam("IDG")));
				mpEntity.addPart("IDE", new StringBody((String) fireGetParam("IDE")));
				mpEntity.addPart("IDR", new StringBody(this.pli.getIdr()));
				mpEntity.addPart("Serveur", new StringBody((String) fireGetParam("Serveur")));
				mpEntity.addPart("session", new StringBody((String) fireGetParam("session")));
				mpEntity.addPart("bordereau", new StringBody(bordereau));
			} else if (appletName.equals(AppletAWS.getLang("applet.acte.upload.name"))) {
				mpEntity.addPart("serveur", new StringBody((String) fireGetParam("Serveur")));
				mpEntity.addPart("idClient", new StringBody((String) fireGetParam("idClient")));
				mpEntity.addPart("idEvenement", new StringBody((String) fireGetParam("idEvenement")));
				mpEntity.addPart("fichier", new FileBody(this.pli.getDossier()));
				mpEntity.addPart("MD5", new StringBody(this.pli.getMd5()));

				// The ecole field is added only when the caller supplied that parameter.
				if (fireParamExist("ecole")) {
					mpEntity.addPart("ecole", new StringBody((String) fireGetParam("ecole")));
				}

			} else if (appletName.equals(AppletAWS.getLang("applet.parapheur.upload.name"))) {
				mpEntity.addPart("serveur", new StringBody((String) fireGetParam("Serveur")));
				mpEntity.addPart("idClient", new StringBody((String) fireGetParam("idClient")));
				mpEntity.addPart("idParapheur", new StringBody((String) fireGetParam("idParapheur")));
				mpEntity.addPart("parapheurType", new StringBody((String) fireGetParam("parapheurType")));
				mpEntity.addPart("idEvent", new StringBody((String) fireGetParam("idEvent")));
				mpEntity.addPart("fichier", new FileBody(this.pli.getDossier()));
				mpEntity.addPart("MD5", new StringBody(this.pli.getMd5()));

				if (fireParamExist("ecole")) {
					mpEntity.addPart("ecole", new StringBody((String) fireGetParam("ecole")));
				}
			}

			this.postMethod.setEntity(mpEntity);

			AppletAWS.println("\nExecuting request " + this.postMethod.getRequestLine());
			// Blocks until the whole upload is sent and a status arrives, bounded by the 20 s
			// connect timeout set in the constructor.
			HttpResponse response = this.httpClient.execute(this.postMethod);

			int status = response.getStatusLine().getStatusCode();

			// Only a 200 reply has its body read; its lines are joined without separators to form
			// the response.
			if (status == 200) {
				in = response.getEntity().getContent();

				StringWriter writer = new StringWriter();
				InputStreamReader streamReader = new InputStreamReader(in);
				BufferedReader buffer = new BufferedReader(streamReader);
				String line = "";
				while ((line = buffer.readLine()) != null) {
					writer.write(line);
				}

				this.reponse = writer.toString();
				AppletAWS.println("Response = " + status + " - " + this.reponse);
				this.pli.setReponse(this.reponse);
				// Signaler au thread que la transfert est terminer
				this.fireStop();
			} else {
				AppletAWS.println("\nErreur HTTP detectee ( " + status + " )");
				// For any other status the body is not read and reponse keeps its previous value.
				this.fireChangeTransfertMode();
			}
		} catch (ConnectTimeoutException e) {
			AppletAWS.println("\nErreur detectee (connect timeout) : " + e.getMessage());
			Divers.printStackTrace(e);
			this.fireChangeTransfertMode();
		} catch (SocketTimeoutException e) {
			AppletAWS.println("\nErreur detectee (socket timeout) : " + e.getMessage());
			Divers.printStackTrace(e);
			this.fireChangeTransfertMode();
		} catch (Exception e) {
			AppletAWS.println("\nErreur detectee : " + e.getMessage());
			Divers.printStackTrace(e);
			this.fireChangeTransfertMode();
		} finally {
			// Runs after success and after failure alike, so the client cannot send again.
			this.httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// The argument is parsed as a percentage and truncated, e.g. "42.7" shows 42, with the
		// file label added to both texts.
		Float progress = Float.parseFloat(arg.toString());
		this.panel.jProgressBarTransfert.setValue(progress.intValue());
		this.panel.jProgressBarTransfert.setToolTipText(this.pli.getLibelle() + " " + progress.intValue() + "% éffectué. Taille total : " + this.taille);
		this.panel.jLabelStatut.setText(this.pli.getLibelle() + " - Taille totale : " + this.taille + " - " + progress.intValue() + "% éffectués.");
	}

	@Override
	public String getReponse() {
		return this.reponse;
	}
}
