/*
 * Wraps an input stream and reports the running total of bytes read to a ProgressListener after
 * every read call, so reading through it drives progress updates; the total starts at zero and
 * never decreases.
 */
package mellemex.outil;

import mellemex.listener.ProgressListener;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends FilterInputStream
{
    private final mellemex.listener.ProgressListener listener;
    private long transferred;
    
    public CountingInputStream(InputStream in, mellemex.listener.ProgressListener listener)
    {
        super(in);
        this.listener = listener;
        this.transferred = 0;
    } // end CountingInputStream
    
    public int read(byte[] b, int off, int len) throws IOException 
    {
        int read = super.read(b, off, len);
        if (read > 0) transferred += read;
        listener.transferred(transferred);
        return read;
    } // end read

    public int read() throws IOException 
    {
        transferred++;
        listener.transferred(transferred);
        return super.read();
    } // end read

    public int read(byte[] b) throws IOException 
    {
        // Reads the wrapped stream directly because FilterInputStream.read(byte[]) forwards to
        // read(byte[],int,int), which would add the same bytes to the count a second time.
        int read = in.read(b);
        if (read > 0) transferred += read;
        listener.transferred(transferred);
        return read;
    } // end read
    
} // end class CountingInputStream
