package ui.test;

import mellemex.outil.Divers;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Génération d'une clé AES tirée d'un générateur aléatoire fort, et son affichage en hexadécimal.
 */
public class GenerateStrongAESKeyAWS {

	/**
	 * @param keySize taille de la clé en bits (128, 192 ou 256)
	 */
	public static SecretKey generateStrongAESKey(int keySize) throws NoSuchAlgorithmException {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(keySize, SecureRandom.getInstanceStrong());
		return generator.generateKey();
	}

	/** Octets en hexadécimal majuscule, deux caractères par octet. */
	public static String toHex(byte[] bytes) {
		return Divers.byte2String(bytes).toUpperCase();
	}
}
