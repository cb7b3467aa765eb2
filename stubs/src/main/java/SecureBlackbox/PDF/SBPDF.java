/* Stand-in for SecureBlackbox's SBPDF: written from the project's calls; module initialiser, nothing to set up in this implementation. */
package SecureBlackbox.PDF;

public class SBPDF {
    public static void initialize() {
        // rien à initialiser : les classes PDF sont prêtes dès leur chargement
    }
}
