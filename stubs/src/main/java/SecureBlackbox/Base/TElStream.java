/* Stand-in for SecureBlackbox's TElStream: written from the project's calls; base of the file and memory streams every job reads and writes through. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public abstract class TElStream extends TObject {
    public abstract long getLength();

    public abstract void setPosition(long position);

    /* getPosition/setSize : non appelés par le projet, servent aux classes de cette implémentation qui écrivent un document entier. */
    public abstract long getPosition();

    public abstract void setSize(long size);

    /** Lit jusqu'à count octets à la position courante ; rend le nombre lu (0 en fin de flux). */
    public abstract int read(byte[] buffer, int offset, int count);

    /** Écrit count octets à la position courante ; rend le nombre écrit. */
    public abstract int write(byte[] buffer, int offset, int count);
}
