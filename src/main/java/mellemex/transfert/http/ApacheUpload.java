package mellemex.transfert.http;

import aws.apache.http.HttpHost;
import aws.apache.http.HttpResponse;
import aws.apache.http.client.HttpClient;
import aws.apache.http.client.methods.HttpPost;
import aws.apache.http.entity.mime.HttpMultipartMode;
import aws.apache.http.entity.mime.MultipartEntity;
import aws.apache.http.entity.mime.content.ByteArrayBody;
import aws.apache.http.entity.mime.content.ContentBody;
import aws.apache.http.entity.mime.content.StringBody;
import aws.apache.http.impl.client.DefaultHttpClient;
import aws.apache.http.params.BasicHttpParams;
import aws.apache.http.params.HttpParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ui.composent.appletaws.AppletAWS;

/** Classe qui gère le transfert HTTP d'un ensemble de paramètres GET et POST
 * UTILISATION :
 * myUpload.addParamsGet(name, value);
 * myUpload.addParamsPost(name, value);
 * myUpload.execute();
 * Les paramètres GET et POST sont vidés après chaque préparation de transfert.
 */
public class ApacheUpload {

    /**
     * _paramsHttp lives as long as the instance, so timeouts and other connection parameters carry
     * over between executions. The GET and POST maps are emptied once they have been used.
     */
    private HttpParams _paramsHttp;
    private HttpPost _httpPost = null;
    
    private Map<String, Object> _paramsPost;
    private Map<String, String> _paramsGet;
    
    private ArrayList<Proxy> _proxysList = null;
    
    private String _url;
    
    @SuppressWarnings("deprecation")
    public ApacheUpload(final String urlInit) {
        _paramsPost = new HashMap<String, Object>();
        _paramsGet = new HashMap<String, String>();
        _paramsHttp = new BasicHttpParams();
        _url = urlInit;       
    }

    public ApacheUpload(final URI urlInit) {
        this(urlInit.toString());
    }

    public ApacheUpload(final URL urlInit) {
        this(urlInit.toString());
    }
   
    public ApacheUpload(final String urlInit, final ArrayList<Proxy> proxysList) {
        this(urlInit);
        _proxysList = proxysList;
    }

    /**
     * Methode permettant de spécifier le(s) proxy(s) de l'utilisateur pour le transfert.
     * @param proxysList
     */
    public void setProxys(final ArrayList<Proxy> proxysList) {
        _proxysList = proxysList;
    }

    public void setUrl(final String newUrl) {
        _url = newUrl;
    }

    /**
     *  Methode permettant d'ajouter un paramètre de connection au transfert.
     * @param key
     * @param value
     */
    public void addParamHttp(final String key, final Object value) {
        _paramsHttp.setParameter(key, value);
    }

    /**
     * Definit le timeout en MILLISECONDES:
     * - de connexion ainsi que
     * - le timeout de la socket.
     * @param msTimeout
     */
    public void setConnectionTimeout(final int msTimeout) {
        // Both values are in milliseconds. For example, 30000 allows 30 s to connect and 30 s of
        // socket inactivity.
        addParamHttp("http.connection.timeout", msTimeout);
        addParamHttp("http.socket.timeout", msTimeout);
    }

    /** Methode permettant d'ajouter des parametre GET au transfert.
     * Les valeurs sont ajoutées telles quelles à l'url.
     * @param key
     * @param value
     */
    public void addParamsGet(final String key, final String value) {
        // The first value for a key wins. Later calls with the same key are ignored until a
        // transfer clears the map.
        if (!_paramsGet.containsKey(key)) { _paramsGet.put(key, value); }
    }

    /**
     * Methode permettant d'ajouter des paramètres POST au transfert.
     * @param key
     * @param value
     */
    public void addParamsPost(final String key, final Object value) {
        // The first value for a key wins. Later calls with the same key are ignored until the POST
        // part is built and the map is cleared.
        if (!_paramsPost.containsKey(key)) { _paramsPost.put(key, value); }
    }

    /**
     * Methode permettant de transferer synchroneument un ensemble de parametres HTTP(S) GET et POST
     * vers l'url du transfert.
     * Lève une exception si le statut HTTP n'est pas 200.
     */
    public void execute() throws Exception {
        AppletAWS.println("\nTransfert...");
        // A new client is created on every call, and its connection manager is shut down in
        // finally, so no connection is reused between executions.
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = null;
        String readedResponse = "";
        String url = _url;
        try {
            _prepareExecute(httpClient, url);
            AppletAWS.println("\nExecuting request " + _httpPost.getRequestLine());
            // LANCEMENT DU TRANSFERT :
            httpResponse = httpClient.execute(_httpPost);
            int httpStatus = httpResponse.getStatusLine().getStatusCode();
            // Any status other than 200, including other 2xx codes, raises an exception, and the
            // body is then not read.
            if (httpStatus != 200) {
                throw new Exception("Transfert failed. HTTP status code : " + Integer.toString(httpStatus));
            } else {
                // Recuperation du retour du buffer
                InputStream in = httpResponse.getEntity().getContent();
                StringWriter writer = new StringWriter();
                InputStreamReader streamReader = new InputStreamReader(in);
                BufferedReader buffer = new BufferedReader(streamReader);
                String line = "";
                while((line = buffer.readLine()) != null) {
                    // readLine drops line breaks, so a two-line reply "OK" and "DONE" comes back
                    // as "OKDONE".
                    writer.write(line);
                }
                readedResponse = writer.toString();
            }
        } catch (Exception e) { throw e; }
        finally {
            // Fermeture de la connexion.
            if ( httpResponse != null ) { AppletAWS.println("HttpResponse = " + httpResponse.getStatusLine().getReasonPhrase()); }
            if ( !readedResponse.isEmpty() ) { AppletAWS.println("Retour lu par le buffer : \n" + readedResponse); }
            AppletAWS.println("Fermeture de la connexion...\n");
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Prépare l'envoi du formulaire avec la liste des paramètres POST / GET.
     * @param httpClient, le client Apache servant à effectuer la requête;
     * @param url, les paramètres GET sont ajoutés à l'url le cas échéant.
     */
    private void _prepareExecute(final HttpClient httpClient, String url) throws Exception {
        try {
            // Y-a-t-il une liste de paramètres valide ?
            if ( _paramsGet.isEmpty() && _paramsPost.isEmpty() ) { throw new Exception("Il n'y a rien à transférer !"); }
            // GESTIONS DE PROXY(S) :
            if ( _proxysList != null && !_proxysList.isEmpty() ) {
                AppletAWS.println("\n" + _proxysList.size() + " proxy(s) détécté(s) :\n");
                for(Proxy proxy: _proxysList) {
                    // Une entrée sans adresse (connexion directe) ne définit aucun proxy :
                    if (proxy.address() == null) { continue; }
                    // Affichage des paramètres du proxy détécté :
                    InetSocketAddress addr = (InetSocketAddress) proxy.address();
                    AppletAWS.println("\t- " + proxy.type() + " - " + addr.getHostName() + ":" + addr.getPort());
                    HttpHost proxyHttp = new HttpHost(addr.getHostName(), addr.getPort());
                    // Every proxy writes the same default-proxy parameter, so with several proxies
                    // the last one in the list is the one used.
                    httpClient.getParams().setParameter("http.route.default-proxy", proxyHttp);
                }
            }
            // PARAMETRES GET :
            if ( !_paramsGet.isEmpty() ) {
                AppletAWS.println("\nParametres GET (" + _paramsGet.size() + ") :");
                for(Map.Entry<String, String> entry: _paramsGet.entrySet()) {
                    if ( !url.contains("?") ) { url += "?"; } else { url += "&"; }
                    url +=  entry.getKey() + "=" + entry.getValue();
                    AppletAWS.println("\t- " + entry.getKey() + " => " + entry.getValue());
                }
                // Only the local url copy is extended, so _url stays unchanged for the next call.
                _paramsGet.clear();
            }
            // CREATION DE L'ENTETE POST :
            _httpPost = new HttpPost(url);
            // The same HttpParams object is attached to every new request.
            _httpPost.setParams(_paramsHttp);
            
            // PARAMETRES POST :
            if ( !_paramsPost.isEmpty() ) {
                AppletAWS.println("\nParametres POST (" + _paramsPost.size() + ") :");
                // Contruction des parts du paramètre POST :
                MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                try {
                    for(Map.Entry<String, Object> entry: _paramsPost.entrySet() ) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        ContentBody o = null;
                        AppletAWS.println("\t- " + key + " => " + value); // Affichage
                        // LES ENTIERS
                        if (value instanceof Integer) { o = new StringBody(Integer.toString((Integer) value)); }
                        // LES SHORTS
                        if (value instanceof Short) { o = new StringBody(Short.toString((Short) value)); }
                        // LES LONGS
                        if (value instanceof Long) { o = new StringBody(Long.toString((Long) value)); }
                        // LES DOUBLES
                        if (value instanceof Double) { o = new StringBody(Double.toString((Double) value)); }
                        // LES FLOATS
                        if (value instanceof Float) { o = new StringBody(Float.toString((Float) value)); }
                        // LES CHAINES DE CARACTERES
                        if (value instanceof String ) { o = new StringBody((String) value); }
                        // LES FICHIERS
                        if (value instanceof File) {
                            File fileToTransfert = (File) value;
                            // The whole file is read into one array sized from length(), with that
                            // length cast to int.
                            byte[] byteArrayFile = new byte[(int) fileToTransfert.length()];
                            FileInputStream fIn = null;
                            try {
                                fIn = new FileInputStream(fileToTransfert);
                                // Lecture du fichier dans le tableau :
                                fIn.read(byteArrayFile, 0, (int) fileToTransfert.length());
                            } catch (Exception e1) {
                                throw e1;
                            } finally { if (fIn != null) { fIn.close(); } }
                            // Création de la partie contenant le fichier.
                            o = new ByteArrayBody(byteArrayFile, fileToTransfert.getName());
                        }
                        // LES AUTRES TYPES (booléens...), par leur texte
                        if (o == null && value != null) { o = new StringBody(value.toString()); }
                        // Réunion du tout :
                        mpEntity.addPart(key, o);
                    }
                } catch (UnsupportedEncodingException e1) {
                    throw e1;
                }
                // Ajout de l'entité multipart à la requête POST :
                _httpPost.setEntity(mpEntity);
                // On supprime les paramètres POST pour le prochain transfert :
                _paramsPost.clear();
            }
        } catch (Exception e) { throw e; }
    }
    
}
