/*
 * Fetches the latest application version text from the URL in the version.check config entry,
 * after printing the current version.application value.
 */
package japplet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import ui.composent.appletaws.AppletAWS;

public class checkVersionFromServeur 
{
    public checkVersionFromServeur(String config)
    {
        
    }
    
    /**
     * Reads the whole response line by line and returns only the last line, so a body of
     * "1.0\n1.1" yields "1.1". An empty body returns null, and connection or read failures
     * propagate as IOException.
     */
    public String getVersionFromServer()
        throws IOException
        {
            String version = null;
            AppletAWS.println("Application version actuelle :" + AppletAWS.getConfig("version.application")); 
            // Create a URL for the desired page
            URL url = new URL(AppletAWS.getConfig("version.check"));

            // Read all the text returned by the server
            URLConnection urlConn = url.openConnection();  // throws an IOException if something goes wrong
            System.out.println(urlConn.getContentType());
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            try
            {
                String lastversion;
                while ((lastversion = in.readLine()) != null)
                {
                    version = lastversion;
                }
            }
            finally
            {
                // Closing in finally releases the reader even when a read throws.
                in.close();
            }
            return version;
        }
}
