/*
 * Wraps an HTTP entity so that, while the body is written, the listener receives the running total
 * of bytes already sent.
 */
package mellemex.transfert.http;

import mellemex.listener.ProgressListener;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Enveloppe une entité HTTP et signale au listener le nombre d'octets déjà écrits.
 */
public class TransfertHttpRequestEntity extends HttpEntityWrapper
{
	private final ProgressListener listener;

	public TransfertHttpRequestEntity(HttpEntity entity, ProgressListener listener)
	{
		super(entity);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException
	{
		// Both write methods go straight to the real stream, so bulk writes are not split into
		// single bytes. Chunks of 4096, 4096 and 1000 report 4096, 8192 and 9192.
		this.wrappedEntity.writeTo(new FilterOutputStream(out)
		{
			// The counter belongs to each writeTo call, so a second call starts again from zero.
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException
			{
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException
			{
				out.write(b);
				listener.transferred(++transferred);
			}
		});
	}
}
