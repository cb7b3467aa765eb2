/*
 * Fetches the same test page three ways and prints each result: first with the bundled Apache HTTP
 * client, then with java.net.URL, then with a second Apache client that sends a browser-like
 * User-Agent. The first and third read the body only on status 200 and otherwise report a fixed
 * message. Each read sits in its own try, so a failure there does not stop the next method, but an
 * exception from client.execute ends the whole run through the outer catch.
 */
package test;

import aws.apache.http.HttpResponse;
import aws.apache.http.client.HttpClient;
import aws.apache.http.client.methods.HttpGet;
import aws.apache.http.impl.client.DefaultHttpClient;
import aws.apache.http.params.HttpProtocolParams;

import mellemex.outil.Divers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;

public class HttpTest extends Thread {

    public void run(){
        try {
            System.out.println("http://192.168.1.6/applets/test.php");
            // reponse is reset before each method, so each printout shows only that method's
            // result.
            String reponse=new String();
            int statusCode = 0;
            
            
            System.out.println("Methode apache : ");
            // The connection manager of this first client is shut down in the finally block once
            // its response has been printed.
            HttpClient client = new DefaultHttpClient();
            HttpGet method    = new HttpGet("http://192.168.1.6/applets/test.php");
            HttpResponse httpResponse   = client.execute(method);
        
            try{
                statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Lines are concatenated without separators, so the page's line breaks are
                    // lost.
                    InputStream  in           = httpResponse.getEntity().getContent(); 
                    StringWriter writer       = new StringWriter();
                    InputStreamReader streamReader = new InputStreamReader(in);
                    BufferedReader   buffer        = new BufferedReader(streamReader); 
                    String           line          = "";
                    while (null != (line = buffer.readLine())) {
                        writer.write(line);  
                    }
                    buffer.close();
                    reponse=writer.toString();
                } else {
                    reponse="Page inaccessible.";
                }
            } catch (Exception e) {
                Divers.printStackTrace(e);
            } finally { 
                // Runs even when reading fails, printing the reason phrase and whatever reponse
                // holds, which is empty if the read threw.
                System.out.print("response = "+httpResponse.getStatusLine().getReasonPhrase()+ " - "+reponse);
                client.getConnectionManager().shutdown();
            }
            
            
            System.out.println("");
            System.out.println("Methode java : ");
            reponse=new String();
            try{
                URL url = new URL("http://192.168.1.6/applets/test.php");
                // A connection or read error here only prints a stack trace, and the run moves on
                // to the third method.
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                StringWriter writer = new StringWriter();
                String line = "";
                while ((null != (line = in.readLine()))) {
                    writer.write(line);
                }
                reponse=writer.toString();
                in.close();
                System.out.println(reponse);
            }catch(Exception e){
                e.printStackTrace();
            }
            

            System.out.println("");
            reponse=new String();
            System.out.println("Methode apache modifié : ");
            // A new client is needed here because the first one's connection manager has been shut
            // down.
            client = new DefaultHttpClient();
            // The User-Agent joins a fixed browser-style prefix with the running JVM's
            // java.version property.
            HttpProtocolParams.setUserAgent(client.getParams(),"Mozilla/4.0 (Windows XP 5.1) Java/"+System.getProperty("java.version"));
            method = new HttpGet("http://192.168.1.6/applets/test.php");
            httpResponse = client.execute(method);
        
            try{
                statusCode = httpResponse.getStatusLine().getStatusCode();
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
                } else {
                    reponse="Page inaccessible.";
                }
            } catch (Exception e) {
                Divers.printStackTrace(e);
            } finally { 
                System.out.print("response = "+httpResponse.getStatusLine().getReasonPhrase()+ " - "+reponse);
            }
            
        } catch (Exception e){
            Divers.printStackTrace(e);
        }
    }
    
}
