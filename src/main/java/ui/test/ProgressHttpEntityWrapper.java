package ui.test;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

class ProgressHttpEntityWrapper extends HttpEntityWrapper {

    private final ProgressCallback progressCallback;

    public ProgressHttpEntityWrapper(final HttpEntity entity, final ProgressCallback progressCallback) {
        super(entity);
        this.progressCallback = progressCallback;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A stream that already reports progress is used as is, so nested wrappers do not count
        // each byte twice.
        this.wrappedEntity.writeTo(out instanceof ProgressFilterOutputStream ? out
                : new ProgressFilterOutputStream(out, this.progressCallback, getContentLength()));
    }

    /**
     * Interface de mise a jour de la progression de la barre de chargement
     */
    public static interface ProgressCallback {

        void progress(float progress);
    }

    /**
     * Flux qui signale la progression de l'ecriture au ProgressCallback
     */
    static class ProgressFilterOutputStream extends FilterOutputStream {

        private final ProgressCallback progressCallback;
        private long transferred;
        private long totalBytes;

        ProgressFilterOutputStream(OutputStream out, ProgressCallback progressCallback, long totalBytes) {
            super(out);
            this.progressCallback = progressCallback;
            this.transferred = 0;
            this.totalBytes = totalBytes;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // super.write(buffer, offset, count) would call write(int) instead,
            // so we need to override it here
            out.write(b, off, len);

            // Update the progress
            transferred += len;
            this.progressCallback.progress(getCurrentProgress());
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);

            // Update the progress
            transferred++;
            this.progressCallback.progress(getCurrentProgress());
        }

        private float getCurrentProgress() {
            // Percentage of getContentLength(): 512 of 2048 bytes gives 25.0. A length of 0 yields
            // Infinity, or NaN before any byte is written, and an unknown length of -1 gives
            // negative values.
            return ((float) this.transferred / this.totalBytes) * 100;
        }
    }
}
