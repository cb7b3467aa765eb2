/*
 * Sends one file, taken from the TransfertFiles object, as a multipart HTTP POST on a worker
 * thread using Apache HttpClient. run() takes the proxy path when the "proxyActive" parameter
 * equals "OK" and the proxy list has entries, and the direct path otherwise. Both paths build a
 * client with 40-second timeouts and redirects off, add form fields chosen by the applet name, and
 * send the body through a progress-reporting wrapper. A 200 response body goes into reponse and
 * onto the pli; any other status or a caught exception calls fireChangeTransfertMode. Progress
 * comes back through update(), which shows the taille computed earlier in run(), and the client is
 * closed in a finally block on both paths.
 */
package mellemex.thread.transfert.http.apache;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.transfert.http.TransfertHttpListener;
import mellemex.listener.transfert.http.TransfertHttpProgressListener;
import mellemex.outil.Divers;
import mellemex.thread.transfert.TransfertHttpThread;
import mellemex.transfert.TransfertFiles;
import mellemex.transfert.http.TransfertHttpRequestEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import ui.composent.appletaws.AppletAWS;
import ui.composent.transfert.HttpJPanel;
import ui.composent.transfert.ProgressHttpEntityWrapper;

/**
 * The Class UploadApacheLast.
 */
public class UploadApacheLast extends TransfertHttpThread {
    /**
     * Swing panel whose progress bar and status label update() writes; run() sets the bar's
     * maximum to 100, so the percentage values passed to update() fill it directly.
     */
    private HttpJPanel panel;
    /**
     * Supplies the target URL, the file to send (getDossier), and several form values such as the
     * number, type and MD5; it also receives the server's reply through setReponse on success.
     */
    private TransfertFiles pli;
    /**
     * Human-readable size of the file, set in run() before the request is sent; until then it is
     * null, and update() would print it as "null".
     */
    private String taille;
    /**
     * Created in the constructor against the pli URL; run() sets its entity again just before
     * execute, so only that last entity is sent.
     */
    private HttpPost postMethod;
    /**
     * The constructor fills this with a default client, but run() replaces it on both paths before
     * any request, so a client passed to setHttpClient before run() is not the one used; run()
     * closes whichever client it ends with.
     */
    private CloseableHttpClient httpClient;
    /**
     * Proxy credentials stay empty strings unless both user and pass are non-empty; the
     * Authenticator installed in run() reads these fields each time a proxy challenge arrives.
     */
    private String usernameProxy = "";
    private String passwordProxy = "";

    private boolean statusPing;
    private boolean statusPingAuth = false;

    /**
     * Instanciates a new upload apache last.
     *
     * @param threadListener the thread listener
     * @param listener       the listener
     * @param httpListener   the http listener
     * @param panel          the panel
     * @param pli            the pli
     * @throws Exception the exception
     */
    public UploadApacheLast(final ExecThreadListener threadListener,
                            final AppletAWS_Listener listener, final TransfertHttpListener httpListener,
                            HttpJPanel panel, TransfertFiles pli) throws Exception {
        // The three listeners go to the parent thread class; the fireGetParam, fireParamExist and
        // fireChangeTransfertMode calls in run() are inherited from it.
        super(threadListener, listener, httpListener);
        this.panel = panel;
        this.pli = pli;
        System.err.println("URL PLI " + this.pli.getUrl());
        // HttpPost(String) parses the URL with URI.create, so a malformed pli URL throws
        // IllegalArgumentException here, at construction time.
        this.postMethod = new HttpPost(this.pli.getUrl());
        // Placeholder client; run() builds its own with timeouts and, when needed, a proxy route.
        httpClient = HttpClientBuilder.create().build();

    }

    /**
     *  Get HttpClient
     *
     * @return the httpClient
     */
    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Set HttpClient
     *
     * @param httpClient the httpClient to set
     */
    public void setHttpClient(CloseableHttpClient httpClient) {
        // Whatever is set here is overwritten when run() builds its client.
        this.httpClient = httpClient;
    }

    /*
     *  (non-Javadoc)
     *  Overide Thread Method
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        AppletAWS.println("\nUpload => Apache");
        /*
         * Set Proxy on
         */
        System.setProperty("java.net.useSystemProxies", "true");
        // The value must be an ArrayList or null; its size is only read after proxyActive is found
        // to equal "OK", because the && in the condition short-circuits.
        ArrayList<Proxy> listProxy = (ArrayList<Proxy>) fireGetParam("proxyList");

        String host = null;
        String port = null;
        // User and password for the proxy; both must differ from "" to select the authenticated
        // branch, and a null value is not equal to "", so it takes that branch too.
        String user = (String) fireGetParam("user");
        String pass = (String) fireGetParam("pass");
        System.err.println("Pli URL :" + pli.getUrl());


        // The value is fetched twice; "(x != null) == true" is just a null check. For example "OK"
        // with a two-entry list goes through the proxy loop, while "ok", null or an empty list
        // falls through to the direct upload.
        if (((String) fireGetParam("proxyActive") != null == true && ((String) fireGetParam("proxyActive")).equals("OK")) && listProxy.size() > 0) {

            Iterator<Proxy> iterator = listProxy.iterator();

            // The client built for the last proxy of the list is the one used for the upload
            while (iterator.hasNext()) {
                // A fresh builder and credentials provider for each proxy keep settings from one
                // iteration out of the next; only this.httpClient and the credential fields carry
                // over.
                HttpClientBuilder hcBuilder = HttpClients.custom();
                CredentialsProvider credentialProvider = new BasicCredentialsProvider();
                Proxy _proxy = iterator.next();
                // For a DIRECT proxy, address() returns null; the casts to InetSocketAddress below
                // require a real socket address with host and port.
                SocketAddress address = _proxy.address();

                // The authenticated branch registers credentials in two places: HttpClient's own
                // provider for this client, and the JVM-wide Authenticator for java.net
                // connections.
                if (!"".equals(user) && !"".equals(pass)) {
                    pass.length();
                    AppletAWS.println("===============================================");
                    AppletAWS.println("Proxy 407                                      ");
                    AppletAWS.println("utilisateur     :\t" + user);
                    // The password is masked in the log; only the user name is printed.
                    AppletAWS.println("mot de passe    :\t**********" + " ");
                    AppletAWS.println("===============================================");
                    this.usernameProxy = user;
                    this.passwordProxy = pass;

                    // Connect, pool-lease and socket-read timeouts are each 40,000 ms; with
                    // redirects disabled, a 3xx reply is not followed and reaches the status check
                    // as a non-200 code.
                    RequestConfig config = RequestConfig.custom().setRedirectsEnabled(false)
                            .setConnectTimeout(40 * 1000).setConnectionRequestTimeout(40 * 1000)
                            .setSocketTimeout(40 * 1000).build();

                    UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(this.usernameProxy,
                            this.passwordProxy);

                    // The AuthScope carries the proxy's host and port, so HttpClient offers these
                    // credentials only when that host and port issue the challenge.
                    credentialProvider.setCredentials(
                            new AuthScope(((InetSocketAddress) address).getHostName(),
                                    ((InetSocketAddress) address).getPort()),
                            credentials);


                    hcBuilder.setDefaultCredentialsProvider(credentialProvider);
                    hcBuilder.setDefaultRequestConfig(config);

                    // HttpHost defaults to the http scheme here, so the client talks plain HTTP to
                    // the proxy even when the target URL is https.
                    HttpHost proxy = new HttpHost(((InetSocketAddress) address).getHostName(),
                            ((InetSocketAddress) address).getPort());
                    AppletAWS.println("Host : " + ((InetSocketAddress) address).getHostName());
                    AppletAWS.println("Port : " + ((InetSocketAddress) address).getPort());


                    // DefaultProxyRoutePlanner sends every request from this client through the
                    // one proxy, whatever the target host.
                    DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
                    hcBuilder.setRoutePlanner(routePlanner);


                    // This default is JVM-wide. It answers the proxy challenges of every java.net
                    // connection in the process, and no server's. The anonymous class reads
                    // usernameProxy and passwordProxy when a challenge arrives, so it uses
                    // whatever values the fields hold at that moment.
                    Authenticator.setDefault(new Authenticator() {
                        //to set proxy credentials using Java Network Authenticator
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(usernameProxy,
                                    passwordProxy.toCharArray()) : null;
                        }
                    });
                    //Finally, build the HttpClient
                    this.httpClient = hcBuilder.build();


                } else {
                    // Same timeouts and proxy route as the authenticated branch, but no
                    // credentials provider and no change to the JVM Authenticator.
                    AppletAWS.println("Proxy Sans Auth ...");
                    RequestConfig config = RequestConfig.custom().setRedirectsEnabled(false)
                            .setConnectTimeout(40 * 1000).setConnectionRequestTimeout(40 * 1000)
                            .setSocketTimeout(40 * 1000).build();

                    hcBuilder.setDefaultRequestConfig(config);
                    HttpHost proxy = new HttpHost(((InetSocketAddress) address).getHostName(),
                            ((InetSocketAddress) address).getPort());
                    DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
                    hcBuilder.setRoutePlanner(routePlanner);
                    this.httpClient = hcBuilder.build();

                }

            }


            try {

                // A null applet name makes the equals calls below throw NullPointerException; the
                // general catch then logs it and calls fireChangeTransfertMode.
                String appletName = (String) fireGetParam("applet");


                // File.length() returns 0 when the file does not exist, so a missing file still
                // produces a size string here; the failure only shows once FileBody is read.
                long bytesToSend = pli.getDossier().length();
                this.taille = Divers.long2HumanSize(bytesToSend);
                AppletAWS.println("Taille du pli2 : " + this.taille + "\n" + pli.toString());


                // A maximum of 100 matches the percentages passed to update().
                this.panel.jProgressBarTransfert.setMaximum(100);

                MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
                mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);


                // Chooses the field layout by comparing with localized names from
                // AppletAWS.getLang. If no name matches, no parts are added and an empty multipart
                // body is still posted.
                if (appletName.equals(AppletAWS.getLang("applet.acheteur.dce.load.name"))) {
                    System.err.println("applet.acheteur.dce.load.name");
                    // The same FileBody is added as "userfile" and again as "fichier", so the
                    // file's bytes appear twice in the body. For a 1 MB file, the content length
                    // used for progress is a little over 2 MB.
                    ContentBody cbFile = new FileBody(pli.getDossier());
                    mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).addTextBody("params",
                            (String) fireGetParam("IDM")).addPart("userfile", cbFile);

                    mpEntity.addPart("fichier", cbFile);
                    mpEntity.addTextBody("IDM", (String) fireGetParam("IDM"));
                    mpEntity.addTextBody("IDG", (String) fireGetParam("IDG"));
                    mpEntity.addTextBody("IDE", (String) fireGetParam("IDE"));
                    mpEntity.addTextBody("XML", pli.getIdr());
                    mpEntity.addTextBody("Numero", pli.getNumPli());
                    mpEntity.addTextBody("Serveur", (String) fireGetParam("Serveur"));
                    mpEntity.addTextBody("session", (String) fireGetParam("session"));
                    mpEntity.addTextBody("Type", pli.getType());
                    mpEntity.addTextBody("MD5", pli.getMd5());

                } else if (appletName.equals(AppletAWS.getLang("applet.entreprise.depot.name"))) {
                    String bordereau = (String) fireGetParam("rapport_signature.html");
                    // Percent-encodes the report using ISO-8859-1, so a space becomes "+" and "é"
                    // becomes "%E9". A null report throws NullPointerException, which the general
                    // catch handles.
                    bordereau = URLEncoder.encode(bordereau, "ISO-8859-1");

                    ContentBody cbFile = new FileBody(pli.getDossier());
                    mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).addTextBody("params",
                            "{....}").addPart("userfile", cbFile);

                    // A second FileBody on the same file, so here too the body carries the file
                    // twice.
                    mpEntity.addPart("fichier", new FileBody(pli.getDossier()));
                    mpEntity.addTextBody("index", (String) fireGetParam("index.xml"));
                    // The Boolean is unboxed, so a null "fileUnsigned" throws
                    // NullPointerException; true sends "1" and false sends "0".
                    mpEntity.addTextBody("passerOutre", (((Boolean) fireGetParam("fileUnsigned"))) ? "1" : "0");
                    mpEntity.addTextBody("IDR", pli.getIdr());
                    mpEntity.addTextBody("Numero", pli.getNumPli());
                    mpEntity.addTextBody("Type", pli.getType());
                    mpEntity.addTextBody("MD5", pli.getMd5());
                    mpEntity.addTextBody("typeUpl", "HTTP");
                    mpEntity.addTextBody("IDM", (String) fireGetParam("IDM"));
                    mpEntity.addTextBody("IDG", (String) fireGetParam("IDG"));
                    mpEntity.addTextBody("IDE", (String) fireGetParam("IDE"));
                    // IDR is added a second time, so the body carries two parts named IDR with the
                    // same value.
                    mpEntity.addTextBody("IDR", pli.getIdr());
                    mpEntity.addTextBody("Serveur", (String) fireGetParam("Serveur"));
                    mpEntity.addTextBody("session", (String) fireGetParam("session"));
                    mpEntity.addTextBody("bordereau", bordereau);
                } else if (appletName.equals(AppletAWS.getLang("applet.acte.upload.name"))) {

                    ContentBody cbFile = new FileBody(pli.getDossier());
                    mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).addTextBody("params",
                            "{....}").addPart("userfile", cbFile);

                    mpEntity.addTextBody("serveur", (String) fireGetParam("Serveur"));
                    mpEntity.addTextBody("idClient", (String) fireGetParam("idClient"));
                    mpEntity.addTextBody("idEvenement", (String) fireGetParam("idEvenement"));
                    mpEntity.addPart("fichier", new FileBody(pli.getDossier()));
                    mpEntity.addTextBody("MD5", pli.getMd5());

                    // "ecole" is sent only when the parameter exists; otherwise the part is left
                    // out entirely rather than sent empty.
                    if (fireParamExist("ecole")) {
                        mpEntity.addTextBody("ecole", (String) fireGetParam("ecole"));
                    }
                } else if (appletName.equals(AppletAWS.getLang("applet.parapheur.upload.name"))) {

                    ContentBody cbFile = new FileBody(pli.getDossier());
                    mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).addTextBody("params",
                            "{....}").addPart("userfile", cbFile);

                    mpEntity.addTextBody("serveur", (String) fireGetParam("Serveur"));
                    mpEntity.addTextBody("idClient", (String) fireGetParam("idClient"));
                    mpEntity.addTextBody("idParapheur", (String) fireGetParam("idParapheur"));
                    mpEntity.addTextBody("parapheurType", (String) fireGetParam("parapheurType"));
                    mpEntity.addTextBody("idEvent", (String) fireGetParam("idEvent"));
                    mpEntity.addPart("fichier", new FileBody(pli.getDossier()));
                    mpEntity.addTextBody("MD5", pli.getMd5());

                    if (fireParamExist("ecole")) {
                        mpEntity.addTextBody("ecole", (String) fireGetParam("ecole"));
                    }

                }
                ProgressHttpEntityWrapper.ProgressCallback progressCallback = new ProgressHttpEntityWrapper.ProgressCallback() {
                    @Override
                    public void progress(float progress) {
                        AppletAWS.println(" Tranfert Progress  ---------------------------------> " + progress + " %");
                    }
                };
                System.err.println("Bytes To Send" + bytesToSend);
                // The entity is built after all parts are added; getContentLength on the built
                // entity gives the total that progress is measured against.
                HttpEntity multiPartEntity = mpEntity.build();
                // The entity is wrapped so that TransfertHttpProgressListener receives this
                // thread, with the whole body's length as the total. update() then gets the values it reports.
                this.postMethod.setEntity(new TransfertHttpRequestEntity(multiPartEntity,
                        new TransfertHttpProgressListener(this, multiPartEntity.getContentLength())));
                AppletAWS.println("\nExecuting request " + this.postMethod.getRequestLine());
                // Exceptions thrown while connecting or sending come from here and skip the inner
                // try, landing in the outer catches.
                HttpResponse response = this.httpClient.execute(postMethod);
                // Only the numeric code is compared; headers and the reason phrase are not
                // checked.
                int status = response.getStatusLine().getStatusCode();
                try {
                    // Success is status 200, whatever the protocol version or reason phrase. Status
                    // 201 goes to the error branch.
                    if (status == HttpStatus.SC_OK) {
                        System.err.println("Transfert upload OK.");
                        // The body is decoded with the platform default charset, and readLine
                        // drops line terminators. For example, "a\nb" is stored as "ab".
                        InputStream in = response.getEntity().getContent();
                        StringWriter writer = new StringWriter();
                        InputStreamReader streamReader = new InputStreamReader(in);
                        BufferedReader buffer = new BufferedReader(streamReader);
                        String line = "";
                        while ((line = buffer.readLine()) != null) {
                            writer.write(line);
                        }

                        // reponse is the parent's field; getReponse() returns it, and the same
                        // text is copied onto the pli.
                        this.reponse = writer.toString();
                        AppletAWS.println("Response = " + status + " - " + this.reponse);
                        pli.setReponse(this.reponse);


                    } else {

                        AppletAWS.println("\nErreur : Problème de transfert requete post via le proxy , " +
                                " code http." + response.getStatusLine().toString());
                        // The dialog is modal with no parent, so this thread waits until the user
                        // closes it before fireChangeTransfertMode runs.
                        JOptionPane.showMessageDialog(null, "Problème de transfert via le proxy");
                        fireChangeTransfertMode();
                    }
                } catch (SocketException e3) {
                    AppletAWS.println("\nErreur detectee (connect timeout): problème de proxy .");
                }


            } catch (ConnectTimeoutException e) {
                AppletAWS.println("\nErreur detectee (connect timeout): " + "This one causes a " +
                        "timeout if no connection is established within 20 seconds");
                Divers.printStackTrace(e);

                fireChangeTransfertMode();

            } catch (SocketTimeoutException e) {
                AppletAWS.println("\nErreur detectee (socket timeout) : " + "This one causes a timeout if a connection is established but there is " +
                        "no response within 20 seconds");
                Divers.printStackTrace(e);

                fireChangeTransfertMode();

            } catch (Exception e) {

                AppletAWS.println("\nErreur detectee : " + e.getMessage());
                Divers.printStackTrace(e);

                fireChangeTransfertMode();

            } finally {

                try {
                    // Runs after success and after every caught failure; an IOException on close
                    // is only printed and does not change the outcome.
                    this.httpClient.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        } else {
            AppletAWS.println("Aucun proxy.");
            // Direct path: no proxy route, so the client connects straight to the pli URL's host.
            HttpClientBuilder hcBuilder = HttpClients.custom();
            MultipartEntityBuilder mpEntityTest = MultipartEntityBuilder.create();
            mpEntityTest.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // This empty entity is replaced by the wrapped, progress-reporting entity before
            // execute, so it is never what gets sent.
            HttpEntity multiPartEntityPing = mpEntityTest.build();
            postMethod.setEntity(multiPartEntityPing);


            // Same 40-second timeouts and disabled redirects as the proxy path. The builder is
            // given neither a route planner nor system properties, so no proxy is used.
            RequestConfig config = RequestConfig.custom().setRedirectsEnabled(false)
                    .setConnectTimeout(40 * 1000).setConnectionRequestTimeout(40 * 1000)
                    .setSocketTimeout(40 * 1000).build();
            hcBuilder.setDefaultRequestConfig(config);
            httpClient = hcBuilder.build();

            try {

                String appletName = (String) fireGetParam("applet");


                long bytesToSend = pli.getDossier().length();
                this.taille = Divers.long2HumanSize(bytesToSend);
                AppletAWS.println("Taille du pli : " + this.taille + "\n" + pli.toString());


                this.panel.jProgressBarTransfert.setMaximum(100);

                MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();

                mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                // Field layouts in these branches match the proxy path's branches for each applet
                // name, including the doubled file parts and the doubled IDR part.
                if (appletName.equals(AppletAWS.getLang("applet.acheteur.dce.load.name"))) {
                    System.err.println("applet.acheteur.dce.load.name");

                    ContentBody cbFile = new FileBody(pli.getDossier());
                    mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).addTextBody("params",
                            (String) fireGetParam("IDM")).addPart("userfile", cbFile);

                    mpEntity.addPart("fichier", cbFile);
                    mpEntity.addTextBody("IDM", (String) fireGetParam("IDM"));
                    mpEntity.addTextBody("IDG", (String) fireGetParam("IDG"));
                    mpEntity.addTextBody("IDE", (String) fireGetParam("IDE"));
                    mpEntity.addTextBody("XML", pli.getIdr());
                    mpEntity.addTextBody("Numero", pli.getNumPli());
                    mpEntity.addTextBody("Serveur", (String) fireGetParam("Serveur"));
                    mpEntity.addTextBody("session", (String) fireGetParam("session"));
                    mpEntity.addTextBody("Type", pli.getType());
                    mpEntity.addTextBody("MD5", pli.getMd5());

                } else if (appletName.equals(AppletAWS.getLang("applet.entreprise.depot.name"))) {

                    String bordereau = (String) fireGetParam("rapport_signature.html");
                    // Same ISO-8859-1 percent-encoding as on the proxy path; a null report fails
                    // here and goes to the general catch.
                    bordereau = URLEncoder.encode(bordereau, "ISO-8859-1");
                    ContentBody cbFile = new FileBody(pli.getDossier());

                    mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).addTextBody("params",
                            "{....}").addPart("userfile", cbFile);

                    mpEntity.addPart("fichier", new FileBody(pli.getDossier()));
                    mpEntity.addTextBody("index", (String) fireGetParam("index.xml"));
                    // A null "fileUnsigned" fails on unboxing, as on the proxy path.
                    mpEntity.addTextBody("passerOutre", (((Boolean) fireGetParam("fileUnsigned"))) ? "1" : "0");
                    mpEntity.addTextBody("IDR", pli.getIdr());
                    mpEntity.addTextBody("Numero", pli.getNumPli());
                    mpEntity.addTextBody("Type", pli.getType());
                    mpEntity.addTextBody("MD5", pli.getMd5());
                    mpEntity.addTextBody("typeUpl", "HTTP");
                    mpEntity.addTextBody("IDM", (String) fireGetParam("IDM"));
                    mpEntity.addTextBody("IDG", (String) fireGetParam("IDG"));
                    mpEntity.addTextBody("IDE", (String) fireGetParam("IDE"));
                    mpEntity.addTextBody("IDR", pli.getIdr());
                    mpEntity.addTextBody("Serveur", (String) fireGetParam("Serveur"));
                    mpEntity.addTextBody("session", (String) fireGetParam("session"));
                    mpEntity.addTextBody("bordereau", bordereau);

                } else if (appletName.equals(AppletAWS.getLang("applet.acte.upload.name"))) {

                    ContentBody cbFile = new FileBody(pli.getDossier());
                    mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).addTextBody("params",
                            "{....}").addPart("userfile", cbFile);

                    mpEntity.addTextBody("serveur", (String) fireGetParam("Serveur"));
                    mpEntity.addTextBody("idClient", (String) fireGetParam("idClient"));
                    mpEntity.addTextBody("idEvenement", (String) fireGetParam("idEvenement"));
                    mpEntity.addPart("fichier", new FileBody(pli.getDossier()));
                    mpEntity.addTextBody("MD5", pli.getMd5());

                    if (fireParamExist("ecole")) {
                        mpEntity.addTextBody("ecole", (String) fireGetParam("ecole"));
                    }
                } else if (appletName.equals(AppletAWS.getLang("applet.parapheur.upload.name"))) {

                    ContentBody cbFile = new FileBody(pli.getDossier());
                    mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).addTextBody("params",
                            "{....}").addPart("userfile", cbFile);

                    mpEntity.addTextBody("serveur", (String) fireGetParam("Serveur"));
                    mpEntity.addTextBody("idClient", (String) fireGetParam("idClient"));
                    mpEntity.addTextBody("idParapheur", (String) fireGetParam("idParapheur"));
                    mpEntity.addTextBody("parapheurType", (String) fireGetParam("parapheurType"));
                    mpEntity.addTextBody("idEvent", (String) fireGetParam("idEvent"));
                    mpEntity.addPart("fichier", new FileBody(pli.getDossier()));
                    mpEntity.addTextBody("MD5", pli.getMd5());

                    if (fireParamExist("ecole")) {
                        mpEntity.addTextBody("ecole", (String) fireGetParam("ecole"));
                    }

                }
                // nanoTime is used only to measure elapsed time. The measured span covers building
                // the entity, sending it, and reading the reply.
                final long startTime = System.nanoTime();

                ProgressHttpEntityWrapper.ProgressCallback progressCallback = new ProgressHttpEntityWrapper.ProgressCallback() {
                    @Override
                    public void progress(float progress) {
                        AppletAWS.println(" Tranfert Progress  ---------------------------------> " + progress + " %");
                    }
                };
                System.err.println("Bytes To Send" + bytesToSend);
                HttpEntity multiPartEntity = mpEntity.build();
                this.postMethod.setEntity(new TransfertHttpRequestEntity(multiPartEntity,
                        new TransfertHttpProgressListener(this, multiPartEntity.getContentLength())));

                AppletAWS.println("\nExecuting request " + this.postMethod.getRequestLine());
                // Connection and send failures from this call go to the outer catches, not to the
                // inner SocketException catch.
                HttpResponse response = this.httpClient.execute(postMethod);
                int status = response.getStatusLine().getStatusCode();
                try {
                    if (status == HttpStatus.SC_OK) {

                        System.err.println("Transfert upload OK.");
                        // Same default-charset, line-joining read as the proxy path, so line
                        // breaks in the reply are lost.
                        InputStream in = response.getEntity().getContent();
                        StringWriter writer = new StringWriter();
                        InputStreamReader streamReader = new InputStreamReader(in);
                        BufferedReader buffer = new BufferedReader(streamReader);
                        String line = "";
                        while ((line = buffer.readLine()) != null) {
                            writer.write(line);
                        }

                        this.reponse = writer.toString();
                        AppletAWS.println("Response = " + status + " - " + this.reponse);
                        final long endTime = System.nanoTime();
                        long duration = (endTime - startTime);

                        // Converts nanoseconds to seconds; 2,500,000,000 ns gives 2.5. The
                        // duration is only logged, and only on a 200 response.
                        double seconds = (double) duration / 1000000000.0;
                        AppletAWS.println("\nExecuting duration :(s)  " + seconds);
                        pli.setReponse(this.reponse);

                    } else {

                        // Any non-200 status lands here, including 3xx codes, because redirects
                        // are disabled.
                        AppletAWS.println("\nErreur : Problème d'Authentification de Proxy .");
                        JOptionPane.showMessageDialog(null, "Problème d'Authentification de Proxy ");
                        fireChangeTransfertMode();
                    }
                } catch (SocketException e3) {
                    // Only a SocketException while reading the 200 body reaches here; the mode is
                    // not changed and reponse is not set.
                    AppletAWS.println("\nErreur detectee (connect timeout): problème de proxy .");
                }


            } catch (ConnectTimeoutException e) {
                AppletAWS.println("\nErreur detectee (connect timeout): " + "This one causes a " +
                        "timeout if no connection is established within 20 seconds");
                Divers.printStackTrace(e);

                fireChangeTransfertMode();

            } catch (SocketTimeoutException e) {
                AppletAWS.println("\nErreur detectee (socket timeout) : " + "This one causes a timeout if a connection is established but there is " +
                        "no response within 20 seconds");
                Divers.printStackTrace(e);

                fireChangeTransfertMode();

            } catch (Exception e) {

                AppletAWS.println("\nErreur detectee : " + e.getMessage());
                Divers.printStackTrace(e);

                fireChangeTransfertMode();

            } finally {

                try {
                    // Closes the client built on the direct path, whether the upload succeeded or
                    // failed.
                    this.httpClient.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }//End Run

    /*
     * (non-Javadoc)
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable o, Object arg) {
        // The argument's text is parsed as a float, so it must be numeric: "42.7" works, null
        // throws NullPointerException, and non-numeric text throws NumberFormatException.
        Float progress = Float.parseFloat(arg.toString());

        // intValue truncates, so 42.7 shows as 42 on a bar whose maximum run() set to 100.
        this.panel.jProgressBarTransfert.setValue(progress.intValue());
        this.panel.jProgressBarTransfert
                .setToolTipText(pli.getLibelle() + " " + progress.intValue() + "% éffectué. "
                        + "Taille total : " + this.taille);
        // The label repeats the percentage and the total size computed in run(), prefixed by the
        // pli's libelle.
        this.panel.jLabelStatut
                .setText(pli.getLibelle() + " - Taille totale : " + this.taille + " - "
                        + progress.intValue() + "% éffectués.");


    }

    /**
     *  Get Response
     *
     * @return String
     */
    @Override
    public String getReponse() {
        // Holds the body stored by run() on a 200 response; on any other outcome it keeps whatever
        // the inherited field held before.
        return this.reponse;
    }


    /**
     * Standalone factory that run() does not call. It returns a client with a pooled connection
     * manager, automatic retries and redirect handling disabled, a five-second connection
     * time-to-live, and the default keep-alive strategy.
     */
    public static CloseableHttpClient getClient() {

        RequestConfig.Builder req = RequestConfig.custom();
        req.setConnectTimeout(5000);
        req.setConnectionRequestTimeout(5000);
        req.setRedirectsEnabled(false);
        req.setSocketTimeout(5000);
        req.setExpectContinueEnabled(false);
        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
        // At most five pooled connections per route; further requests to the same route wait for a
        // free connection.
        cm.setDefaultMaxPerRoute(5);
        HttpClientBuilder builder = HttpClients.custom();
        builder.disableAutomaticRetries();
        builder.disableRedirectHandling();
        builder.setConnectionTimeToLive(5, TimeUnit.SECONDS);
        // The default strategy keeps a connection alive for as long as the response's Keep-Alive
        // header allows.
        builder.setKeepAliveStrategy(DefaultConnectionKeepAliveStrategy.INSTANCE);
        builder.setConnectionManager(cm);

        return builder.build();
    }



}//EOF
