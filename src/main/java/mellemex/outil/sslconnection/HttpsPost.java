/*
 * Sends one file as a raw octet-stream HTTPS POST, authenticated with a client certificate, and
 * collects the server's reply. The constructor builds the TLS setup from a PKCS12 resource and
 * installs it as JVM-wide defaults, along with the hostname check and the first proxy, then opens
 * the connection. A failure there is only logged and leaves no connection. Callers then set the
 * file with setFileToSend, optionally call setQuery, call upload, and finally closeConnection;
 * upload and getResponse share the response text held in a field.
 */
package mellemex.outil.sslconnection;

import aws.apache.http.entity.mime.content.FileBody;

import mellemex.outil.Divers;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import ui.composent.appletaws.AppletAWS;

public class HttpsPost {

    private final String _certPath      = "/data/AWS-LEGALITE_2011.p12";
    /**
     * Opens both the PKCS12 store and its key entry; _keyStorePass protects the copy placed in the
     * in-memory JKS store, and the key manager reads it back with that password.
     */
    private final char[] _certPass      = "CHANGE_ME_CERT_PASSWORD".toCharArray();
    private final char[] _keyStorePass  = "CHANGE_ME_KEYSTORE_PASSWORD".toCharArray();

    private HttpsURLConnection _connection;
    private String _query       = "";
    private File _fileToSend;
    /**
     * Starts empty and only grows: each successful upload appends the reply body to it, so a
     * second upload on the same object returns both replies joined.
     */
    private String _response    = "";

    /**
     * Any exception here is reported and swallowed, including a URL that is not https, where the
     * cast to HttpsURLConnection fails. _connection then stays null and upload refuses to run.
     */
    public HttpsPost(String url, ArrayList<Proxy> proxysList) {

        try {
            /*  CREATION DU KEYSTORE POUR CONNEXION SERVEUR AWS */

            /* Chargement du certificat au format P12 */
            InputStream certInput = AppletAWS.frame.getClass().getResourceAsStream(_certPath);
            KeyStore ksP12 = KeyStore.getInstance("PKCS12");
            try {
                // If the resource is not found, certInput is null and load creates an empty store
                // instead of failing here.
                ksP12.load(certInput, _certPass);
            } finally {
                if (certInput != null) certInput.close();
            }
            
            /* Récupération de l'alias du certificat P12 */
            String alias = "";
            // Keeps the last alias enumerated; with several entries, which key is used depends on
            // the store's enumeration order.
            Enumeration aliases = ksP12.aliases();
            while (aliases.hasMoreElements())
                alias = (String)aliases.nextElement();

            /* Chargement di certificat client au format JKS à partir du P12 */
            KeyStore ksJks = KeyStore.getInstance("JKS");
            // Loading with a null stream initialises an empty JKS store, which then receives the
            // PKCS12 key and chain under the same alias.
            ksJks.load(null, _keyStorePass);
            ksJks.setKeyEntry(alias,
                    ksP12.getKey(alias, _certPass), _keyStorePass,
                    ksP12.getCertificateChain(alias));

            /* Instanciation du Key manager et du Trust manager */
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(ksJks, _keyStorePass);
            KeyManager[] keyManager = keyManagerFactory.getKeyManagers();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JVM's default trust material; its first
            // manager is kept so server checks can be handed to it.
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            // Client checks accept everything, while checkServerTrusted delegates to the default
            // manager, so the server chain is still validated against the JVM trust store.
            TrustManager[] trustManager = new TrustManager[] {
                new X509TrustManager() {
                    public boolean checkClientTrusted(X509Certificate[] chain) {
                        return true;
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        defaultTrustManager.checkServerTrusted(chain, authType);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    public boolean isClientTrusted(X509Certificate[] chain) {
                        return true;
                    }

                    public boolean isServerTrusted(X509Certificate[] chain) {
                        return true;
                    }
                }};

            /* Création du SSLContexte */
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(keyManager, trustManager, null);



            /*  CREATION DE LA CONNEXION HTTPS POST */

            if(proxysList != null && !proxysList.isEmpty()) {
                // Only the first proxy of the list is applied, as system properties for both http
                // and https, so it also affects other connections later opened in the process. A
                // null or empty list leaves existing properties untouched, and the cast assumes
                // the address is an InetSocketAddress.
                for(Proxy proxy : proxysList) {
                    InetSocketAddress addr = (InetSocketAddress) proxy.address();
                    System.setProperty("http.proxyHost", addr.getHostName());
                    System.setProperty("http.proxyPort", Integer.toString(addr.getPort()));
                    System.setProperty("https.proxyHost", addr.getHostName());
                    System.setProperty("https.proxyPort", Integer.toString(addr.getPort()));
                    break;
                }
            }

            // HostnameVerifier limité aux serveurs de dépôt connus
            HostnameVerifier myHv = new HostnameVerifier() {

                @Override
                public boolean verify(String hostName, SSLSession session) {

                    // Accepts only these three host names, compared ignoring case; any other host
                    // fails the handshake even with a valid certificate.
                    return (
                            (hostName.equalsIgnoreCase("intranet.depot.example"))
                            || (hostName.equalsIgnoreCase("preprod.depot-service.example"))
                            || (hostName.equalsIgnoreCase("www.depot-service.example"))
                           );
                }
            };

            // These calls change the defaults for every HttpsURLConnection opened afterwards in
            // the JVM, and they must run before openConnection below, which picks up the defaults
            // when the connection is created.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(myHv);
            HttpsURLConnection.setFollowRedirects(true);
            _connection = (HttpsURLConnection)(new URL(url)).openConnection();

            _connection.setDoInput(true);
            _connection.setDoOutput(true);
            _connection.setRequestProperty("Content-Type", "application/octet-stream");


        } catch (Exception e) {
            AppletAWS.err("Une erreur est survenue pendant la création de la connexion sécurisée : "+e.getMessage());
            Divers.printStackTrace(e);
        }

    }

    public String getResponse() {
        return _response;
    }

    public void setFileToSend(File fileToSend) {
        this._fileToSend = fileToSend;
    }

    /**
     * Builds a URL-encoded form string with fichier, idClient, idEtab and md5 in that order and
     * logs it with its character count. A null argument makes URLEncoder.encode throw, and a null
     * _connection left by a failed constructor throws at setRequestProperty; both are caught and
     * only logged.
     */
    public void setQuery(File file, String idClient, String idEtab, String md5File) {

        String encodage = "UTF-8";

        try {

            // The fichier value is the transfer encoding a FileBody reports for the file, not the
            // file's name or contents.
            _query = "fichier="+ URLEncoder.encode((new FileBody(file)).getTransferEncoding(), "UTF-8");
            _query += "&idClient="+ URLEncoder.encode(idClient, "UTF-8");
            _query += "&idEtab="+ URLEncoder.encode(idEtab, "UTF-8");
            _query += "&md5="+ URLEncoder.encode(md5File, "UTF-8");

            /* Header de la requête */
            int queryLength = _query.length();

            AppletAWS.err("\nQuery : " +_query);
            AppletAWS.err("Longueur de la query : " +queryLength+"\n");

            _connection.setRequestProperty("Content-Type", "application/octet-stream");

        } catch(Exception e) {
            AppletAWS.println("Une erreur est survenue lors de la création de la requête HTTPS : " +e.getMessage());
            Divers.printStackTrace(e);
        }

    }

    /**
     * Needs a connection from the constructor and a file from setFileToSend. A null file fails
     * with NullPointerException, which, like any other failure here, is logged and rethrown
     * wrapped in IllegalStateException. Returns the accumulated response, which is unchanged when
     * the status is not 200.
     */
    public String upload() {

        try {
            if (_connection == null)
                throw new IllegalStateException("Connexion sécurisée non créée");

            /* Récupération de la source et du handler de fichier en entrée */
            int fileLength = (int)_fileToSend.length();
            byte[] fileBytes = new byte[fileLength];
            FileInputStream in = new FileInputStream(_fileToSend);
            try {
                in.read(fileBytes);
            } finally {
                in.close();
            }
            // Closing this stream completes the request body before the status is read below.
            DataOutputStream output = new DataOutputStream(_connection.getOutputStream());
            try {
                output.write(fileBytes, 0, fileLength);
            } finally {
                output.close();
            }

            /* Récupération du message de reponse */
            int responseCode = _connection.getResponseCode();

            AppletAWS.println("\nREPONSE :");
            AppletAWS.println("\t- Resp code : " +responseCode);

            // Any status other than 200, including other 2xx codes, only logs the status message,
            // and _response keeps its earlier value.
            if(responseCode != HttpURLConnection.HTTP_OK) {
                String responseMsg = _connection.getResponseMessage();
                AppletAWS.println("\t- Resp error message : " +responseMsg);
            } else {
                DataInputStream input = new DataInputStream(_connection.getInputStream());
                AppletAWS.println("\t- Resp message : ");

                // The body is decoded as UTF-8 and read one character at a time, each echoed to
                // the console. A reply "OK\n" appends those three characters to _response.
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                StringBuilder sb = new StringBuilder(_response);
                for(int c = reader.read(); c != -1; c = reader.read()) {
                    sb.append((char)c);
                    AppletAWS.print((char)c);
                }
                _response = sb.toString();

                input.close();
            }

        } catch (Exception e) {
            AppletAWS.err("Une erreur est survenue pendant le transfert : "+e.getMessage());
            Divers.printStackTrace(e);
            throw new IllegalStateException("Une erreur est survenue pendant le transfert", e);
        }

        return _response;
    }

    /**
     * Throws NullPointerException when the constructor failed and left _connection null.
     */
    public void closeConnection() {
        _connection.disconnect();
    }

}
