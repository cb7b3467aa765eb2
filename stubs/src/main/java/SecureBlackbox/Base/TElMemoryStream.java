/* Stand-in for SecureBlackbox's TElMemoryStream: written from the project's calls; a stream over a growing byte buffer. */
package SecureBlackbox.Base;

import java.util.Arrays;

public class TElMemoryStream extends TElStream {
    private byte[] data = new byte[256];
    private int size;
    private int position;

    @Override
    public long getLength() {
        return size;
    }

    @Override
    public void setPosition(long position) {
        if (position < 0 || position > Integer.MAX_VALUE) throw new IllegalArgumentException("position: " + position);
        this.position = (int) position;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void setSize(long size) {
        if (size < 0 || size > Integer.MAX_VALUE) throw new IllegalArgumentException("size: " + size);
        if (size > data.length) data = Arrays.copyOf(data, (int) size);
        else if (size < this.size) Arrays.fill(data, (int) size, this.size, (byte) 0);
        this.size = (int) size;
        position = Math.min(position, this.size);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) {
        int n = Math.max(0, Math.min(count, size - position));
        System.arraycopy(data, position, buffer, offset, n);
        position += n;
        return n;
    }

    @Override
    public int write(byte[] buffer, int offset, int count) {
        int end = position + count;
        if (end > data.length) data = Arrays.copyOf(data, Math.max(end, data.length * 2));
        System.arraycopy(buffer, offset, data, position, count);
        position = end;
        size = Math.max(size, end);
        return count;
    }

    /** Tout le contenu, quelle que soit la position. */
    public byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }
}
