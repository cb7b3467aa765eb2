/* Stand-in for SecureBlackbox's SBRandom: written from the project's calls; random numbers from SecureRandom. */
package SecureBlackbox.Base;

import java.security.SecureRandom;

public class SBRandom {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Entier aléatoire dans [0, bound). */
    public static int sbRndGenerate(int bound) {
        return RANDOM.nextInt(bound);
    }
}
