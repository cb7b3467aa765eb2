/*
 * Takes a file path as the first argument and reads the file's whole content as a compact JWT. It
 * verifies and parses the token with a secret from AppletAWS configuration, then prints a map of
 * three claims. Parsing failures only print a message, and the static map is then replaced by an
 * empty one.
 */
package test;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import ui.composent.appletaws.AppletAWS;

public class testJWT {
	
	static HashMap<String, Object> mapParams = new HashMap<String, Object>();
    

	public static void main(String[] args) {
		fetchArgFileParameters(args);

	}
	
    private static void fetchArgFileParameters(String[] args) {
		// recuper un agrument contenant le chemin du fichier jwt
		System.out.println("Chargement du fichier de configuration ....");

		try {
			String token = readFile(args[0]);
			System.out.println("\"" + args[0] + "\" ouvert...");
			mapParams = loadParametersJwt(token);
			System.out.println(mapParams.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
    
    private static String readFile(String path) throws IOException {
	    byte[] data = Files.readAllBytes(Paths.get(path));
	    // Bytes are decoded with the platform default charset.
	    return new String(data);
	}
    
	private static HashMap<String, Object> loadParametersJwt(String token ) throws IOException{
		HashMap<String, Object> hashParams = new HashMap<String, Object>();
		try {
			 // parseClaimsJws checks the signature against the UTF-8 bytes of the configured
			 // secret. It rejects expired tokens before any claim is read.
			 Jws<Claims> claimsJws = Jwts.parser()
	    		     .setSigningKey(AppletAWS.getConfig("aws.application.jwtsecret").getBytes("UTF-8"))
	    		     .parseClaimsJws(token);
			 
			 // A claim missing from the token is stored as a null value, because Claims.get
			 // returns null for absent keys.
			 hashParams.put("navigateur", claimsJws.getBody().get("navigateur"));
			 hashParams.put("Serveur", claimsJws.getBody().get("Serveur"));
			 hashParams.put("execution", claimsJws.getBody().get("execution"));
			
		} catch (ExpiredJwtException e) {
				System.out.println("token expired");
		}catch (SignatureException se) {
			System.out.println(se.getMessage());
		}catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		// After any caught failure, such as a bad signature, expiry or a configuration error, the
		// map comes back empty.
		return hashParams;

				
	}
	
}
