/*
 * Sends one POST over HTTPS through a custom SSL socket factory and prints the response code and
 * body. main first installs that factory both as the JVM security property and as the
 * HttpsURLConnection default, along with a hostname verifier. It then sends a fixed text message,
 * and sendAndReceiveWithTCD sets the same factory and verifier again on its own connection. Errors
 * from the exchange are printed through a helper rather than passed on.
 */
package test;

import mellemex.outil.Divers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CustomMainLaunch {

    private static void doSecurityStuff() {
        
        Security.setProperty("ssl.SocketFactory.provider", "test.CustomSSLFactory");
        HttpsURLConnection.setDefaultSSLSocketFactory(new CustomSSLFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(H_V);
    }

    /**
     * Captured during class initialisation, before doSecurityStuff replaces the default, so it
     * holds the JVM's original verifier.
     */
    private final static HostnameVerifier DEFAULT_H_V = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Delegates every check to that original verifier, so installing it swaps the verifier object
     * but keeps the same hostname rules.
     */
    private final static HostnameVerifier H_V = new HostnameVerifier() {
        @Override
        public boolean verify(String arg0, SSLSession arg1) {
            return DEFAULT_H_V.verify(arg0, arg1);
        }
    };
    
    public static void main(String... args) throws Exception {
        doSecurityStuff();
        try{
            System.out.println(sendAndReceiveWithTCD("hello world"));
        }catch(Exception e){
            Divers.printStackTrace(e);
        }
    }

    private static int port = 443;
    private static String URL_HTTPS = "mod.plateforme.example";
    
    private static String sendAndReceiveWithTCD(String msg) throws MalformedURLException, IOException, ProtocolException {
        URL page = new URL("https",CustomMainLaunch.URL_HTTPS,port,"");
        HttpsURLConnection urlc = (HttpsURLConnection)page.openConnection();
        urlc.setSSLSocketFactory(new CustomSSLFactory());
        urlc.setHostnameVerifier(H_V);
        // setFollowRedirects is static and affects every HttpURLConnection created afterwards, not
        // only this one.
        HttpsURLConnection.setFollowRedirects(false);
        urlc.setRequestProperty("Content-Type", "text/xml");
        urlc.setRequestMethod("POST");
        urlc.setDoInput(true);
        urlc.setDoOutput(true);
        urlc.setUseCaches(false);

        // The body has to be written and the stream closed before getResponseCode, which sends the
        // request and reads the status line.
        OutputStreamWriter osw = new OutputStreamWriter(urlc.getOutputStream());
        osw.write(msg);
        osw.flush();
        osw.close();

        System.out.println("urlc.getResponseCode = "+urlc.getResponseCode());

        // getInputStream throws an IOException for error status codes. Lines are joined without
        // separators, so the body's line breaks are dropped.
        BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
        StringBuffer sb = new StringBuffer();
        String inputLine;
        while ((inputLine = in.readLine()) != null) {
            sb.append(inputLine);
        }
        in.close();
        return sb.toString();
    }

}
