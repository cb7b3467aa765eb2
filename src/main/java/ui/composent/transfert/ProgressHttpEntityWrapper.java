/*
 * Wraps an HTTP entity so that writing its body reports progress as a percentage of the entity's
 * content length. writeTo sends the wrapped entity's output through a counting filter stream,
 * which calls the callback after every write with the running percentage.
 */
package ui.composent.transfert;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressHttpEntityWrapper extends HttpEntityWrapper {
    private final ProgressCallback progressCallback;

    public ProgressHttpEntityWrapper(final HttpEntity entity, final ProgressCallback progressCallback) {
        super(entity);
        this.progressCallback = progressCallback;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        // An output that is already this filter is reused rather than wrapped again, so nested
        // writeTo calls don't count each byte twice.
        this.wrappedEntity.writeTo(out instanceof ProgressFilterOutputStream ?
                out :
                new ProgressFilterOutputStream(out, this.progressCallback, this.getContentLength()));
    }

    static class ProgressFilterOutputStream extends FilterOutputStream {
        private final ProgressCallback progressCallback;
        private long transferred;
        private long totalBytes;

        ProgressFilterOutputStream(final OutputStream out,
                                          final ProgressCallback progressCallback,
                                          final long totalBytes) {
            super(out);
            this.progressCallback = progressCallback;
            this.transferred = 0;
            this.totalBytes = totalBytes;
        }

        @Override
        public void write(byte b[], int off, int len) throws IOException {
            // Overridden so a block reaches the underlying stream in one call instead of
            // FilterOutputStream's byte-by-byte default, and is counted once by its length; the
            // single-array write also ends up here.
            out.write(b, off, len);
            this.transferred += len;
            this.progressCallback.progress(this.getCurrentProgress());
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.progressCallback.progress(this.getCurrentProgress());
        }

        // Pourcentage transféré
        private float getCurrentProgress(){
        	// Percent as a float, for example 512 of 2048 bytes gives 0.25 * 100 = 25.0.
        	return (this.transferred / (float) this.totalBytes) * 100;
        }
    }

    public interface ProgressCallback {
        void progress(float progress);
    }
}
