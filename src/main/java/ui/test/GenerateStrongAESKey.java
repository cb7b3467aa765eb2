/*
 * Command-line program that makes a key with a DESede key generator, fed by a SHA1PRNG
 * SecureRandom with strength 128, and prints it in hex to standard error. It then calls
 * GenerateStrongAESKeyAWS.generateStrongAESKey with 256 and prints that key's hex form, followed
 * by the bytes of the hex string.
 */
package ui.test;

import aws.bouncycastle.crypto.KeyGenerationParameters;
import aws.bouncycastle.crypto.generators.DESedeKeyGenerator;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.SecretKey;

public class GenerateStrongAESKey {
    private static int inBlockSize = 16;
    private static byte[] key;
    private static KeyGenerationParameters KGP = null;
    private static SecureRandom SRand = null;
    private static final int KEYLENGTH = 128; // change this as desired for the security level you want

    public static void main (String[] args) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        GenerateStrongAESKey.SRand = SecureRandom.getInstance("SHA1PRNG");
        GenerateStrongAESKey.KGP = new KeyGenerationParameters(SRand, KEYLENGTH);
        DESedeKeyGenerator kg = new DESedeKeyGenerator();
        kg.init(KGP);
        GenerateStrongAESKey.key = kg.generateKey();
        System.err.println(GenerateStrongAESKeyAWS.toHex(GenerateStrongAESKey.key));

        final SecretKey strongAESKey = GenerateStrongAESKeyAWS.generateStrongAESKey(256);
        System.out.println(GenerateStrongAESKeyAWS.toHex(strongAESKey.getEncoded()));
        // Prints the character codes of the hex text, not the key bytes themselves.
        System.out.println(Arrays.toString(GenerateStrongAESKeyAWS.toHex(strongAESKey.getEncoded()).getBytes()));
    }


}
