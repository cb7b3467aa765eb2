/* Stand-in for SecureBlackbox's TElFileStream: written from the project's calls; a file stream on RandomAccessFile. */
package SecureBlackbox.Base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

public class TElFileStream extends TElStream {
    private final RandomAccessFile file;

    /** mode "r" (lecture) ou "rw" (lecture/écriture, fichier créé s'il n'existe pas, non tronqué) ; le partage est toujours permis. */
    public TElFileStream(String fileName, String mode, boolean shareDenyNone) {
        try {
            file = new RandomAccessFile(fileName, mode);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public long getLength() {
        try {
            return file.length();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void setPosition(long position) {
        try {
            file.seek(position);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public long getPosition() {
        try {
            return file.getFilePointer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void setSize(long size) {
        try {
            file.setLength(size);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int count) {
        try {
            int total = 0;
            while (total < count) {
                int n = file.read(buffer, offset + total, count - total);
                if (n < 0) break;
                total += n;
            }
            return total;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public int write(byte[] buffer, int offset, int count) {
        try {
            file.write(buffer, offset, count);
            return count;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    protected void release() {
        try {
            file.close();
        } catch (IOException e) {
            // fermeture silencieuse
        }
    }
}
