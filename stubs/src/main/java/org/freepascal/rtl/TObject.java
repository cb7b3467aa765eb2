/* Stand-in for SecureBlackbox's TObject (org.freepascal.rtl): written from the project's calls; base class whose Free/Destroy release what an object holds. */
package org.freepascal.rtl;

public class TObject {
    private boolean freed;

    /** Libère les ressources (fichiers ouverts...) : idempotent, ne lève jamais d'exception. */
    public void Free() {
        if (freed) return;
        freed = true;
        try {
            release();
        } catch (RuntimeException e) {
            // la libération ne doit jamais interrompre l'appelant (blocs finally)
        }
    }

    public void Destroy() {
        Free();
    }

    /** Appelé une seule fois par Free() : les sous-classes qui tiennent un fichier le ferment ici. */
    protected void release() {
    }
}
