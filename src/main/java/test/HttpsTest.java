/*
 * Tests an HTTPS connection that presents a client certificate. initKeyStoreConfig loads a PKCS#12
 * file, builds an SSL context from its keys plus the JVM's default trust anchors, and wraps that
 * context in a socket-factory scheme for port 443. testSSLConnection registers the scheme on a new
 * Apache client, sends an empty POST to a fixed upload address, and prints the status and, on 200,
 * the body. Exceptions are printed rather than thrown, and the client's connection manager is shut
 * down after the attempt.
 */
package test;

import aws.apache.http.HttpResponse;
import aws.apache.http.client.HttpClient;
import aws.apache.http.client.methods.HttpPost;
import aws.apache.http.conn.scheme.Scheme;
import aws.apache.http.impl.client.DefaultHttpClient;

import mellemex.outil.Divers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import test.transfertssl.TLSSocketFactory;

public class HttpsTest {

    /**
     * The same password unlocks both the PKCS#12 file and its private keys. A wrong password or an
     * unreadable file throws before any SSL setup happens.
     */
    private static Scheme initKeyStoreConfig(File certifp12, String mdppks) throws FileNotFoundException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException , IOException, CertificateException , KeyManagementException {
        System.out.println("Initilisation KeyStore cert P12...");
        InputStream certifinput = new FileInputStream(certifp12);
        
        KeyStore KS;
        try {
            KS = KeyStore.getInstance("PKCS12" );
            KS.load(certifinput,mdppks.toCharArray());
        } finally {
            certifinput.close();
        }
        // SunX509 names a key manager algorithm by name; on a runtime without it, getInstance
        // throws NoSuchAlgorithmException.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(KS,mdppks.toCharArray());
        
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the JVM's default trust store, so the server is
        // checked against the runtime's installed CA certificates.
        tmf.init((KeyStore) null);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        
        // The name given to getInstance is what getProtocol prints below; the protocol actually
        // negotiated depends on the provider and the server.
        SSLContext sslc=SSLContext.getInstance("SSL");
        // A null SecureRandom lets the context pick its default random source.
        sslc.init(kmf.getKeyManagers(), trustManagers, null);
        System.out.println(sslc.getProtocol());
        TLSSocketFactory socketFactory = new TLSSocketFactory(sslc);
        
        // The Scheme ties the https name and port 443 to this factory, so the client routes such
        // requests through it.
        return new Scheme("https", 443, socketFactory);
    }

    public static void testSSLConnection(File certifp12, String mdppkcs12, File factureP7m){
        try{
            
            System.out.println("Initilisation paramètres de connexion...");
            Scheme sch = initKeyStoreConfig(certifp12,mdppkcs12);
            HttpClient client = new DefaultHttpClient();
            // Registering this scheme replaces the client's default https scheme with the one
            // carrying the certificate.
            client.getConnectionManager().getSchemeRegistry().register(sch);
            // The POST carries no entity, so it exercises only the handshake and the server's
            // reply.
            HttpPost method    = new HttpPost("https://plateforme.example:443/helios/helios/uploadfiles");

            System.out.println("Tentative de connexion ["+new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime())+"]...");
            // Stays null until execute returns, which lets the finally block tell whether any
            // response arrived.
            HttpResponse httpResponse = null;
            String reponse = "";
            
            try {
                

                httpResponse = client.execute(method);

                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    InputStream  in           = httpResponse.getEntity().getContent(); 
                    StringWriter writer       = new StringWriter();
                    InputStreamReader streamReader = new InputStreamReader(in);
                    BufferedReader   buffer        = new BufferedReader(streamReader); 
                    String           line          = "";
                    while (null != (line = buffer.readLine())) {
                        writer.write(line);  
                    }
                    reponse=writer.toString();
                    System.out.println("response = "+reponse);
                } else {
                    reponse="Page inaccessible.";
                }
    
            } catch (Exception e) {
                System.err.println("Une erreur est survenue : "+e.getMessage());
                Divers.printStackTrace(e);
            } finally {   
                // The reason phrase is printed only if a response exists, and the body only if one
                // was read.
                if(httpResponse!=null)
                    System.out.print("HttpResponse = "+httpResponse.getStatusLine().getReasonPhrase());
                if(!reponse.isEmpty())
                    System.out.print("Retour lu par le buffer : "+reponse+"\n");
                System.out.println("Fermeture de la connexion...");
                // Shut down in every case, releasing connections after either success or failure.
                client.getConnectionManager().shutdown();
            }
        }catch(Exception e){
            Divers.printStackTrace(e);
        }
    }
}
