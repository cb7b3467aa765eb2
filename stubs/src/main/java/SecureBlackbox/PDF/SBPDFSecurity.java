/* Stand-in for SecureBlackbox's SBPDFSecurity: written from the project's calls; module initialiser, nothing to set up in this implementation. */
package SecureBlackbox.PDF;

public class SBPDFSecurity {
    public static void initialize() {
        // rien à initialiser : les classes PDF sont prêtes dès leur chargement
    }
}
