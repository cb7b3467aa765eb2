/* Stand-in for SecureBlackbox's JNI: written from the project's calls; the stand-in is pure Java, there is no native library to load. */
package SecureBlackbox.Base;

public class JNI {
    /** Chargement de la bibliothèque native : sans objet ici (tout est en Java), le chemin est ignoré. */
    public static void initialize(String libraryPath) {
        // rien à charger : aucune partie native dans cette implémentation
    }
}
