/*
 * Builds an Apache HttpClient POST request for a fixed URI and prints its text form to standard
 * error.
 */
package aws.test.nadir;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpPost;

public class TestApache {
	
	public static void main(String[] args) {
		
		try {
			
			URI uri = new URI("https://www.portail-achats.example/");
			
			HttpPost test = new HttpPost(uri);
			
			System.err.println(test.toString());
		} catch (URISyntaxException e) {
			
			e.printStackTrace();
		}
		
	}
}
