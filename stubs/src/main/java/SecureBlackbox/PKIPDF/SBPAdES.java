/* Stand-in for SecureBlackbox's SBPAdES: written from the project's calls; module initialiser, nothing to set up in this implementation. */
package SecureBlackbox.PKIPDF;

public class SBPAdES {
    public static void initialize() {
        // rien à initialiser : les classes PAdES sont prêtes dès leur chargement
    }
}
