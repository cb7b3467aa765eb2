/*
 * Holds one stream to the log file, opened and truncated when the object is built. write adds
 * UTF-8 text, openStream closes and reopens the stream to empty the file again, and finalize
 * closes it.
 */
package mellemex.outil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogFile {

	private final File log;
	private FileOutputStream out;
	
	public LogFile(File log) throws Exception 
	{
		this.log = log;
		out = new FileOutputStream(this.log);
	}
	
	public File getLog()
	{
		return this.log;
	}
	
	public void write(String msg) throws IOException
	{
		out.write(msg.getBytes("UTF-8"));
	}
	
	public void openStream() throws IOException
	{
		out.close();
		out = new FileOutputStream(log);
	}
	
	@Override
	public void finalize()
	{
		try
		{
			out.close();
			System.out.println("Fermeture du log");
		}
		catch(Exception e)
		{
			System.err.println("Fermeture du FileOutputStream impossible.");
			Divers.printStackTrace(e);
		}
	}
}
