/*
 * Static file helpers: a recursive cleanup that keeps signature files, line counting, an HTTP
 * download through an optional proxy, extension and size formatting, suffixed file names,
 * whole-file reads and a canonical containment check. downloadFile takes the longest path. Under
 * the Singleton monitor it decrypts a per-OS proxy file, reads its lines and builds a Proxy from
 * the first line's colon-separated fields. It then opens the connection, deletes the decrypted
 * copy and streams the body to a file, whose name may come from Content-Disposition and is checked
 * with isSubDirectory. The static user and pass fields are shared between downloadFile and the
 * Authenticator it installs.
 */
package mellemex.outil.file;

import mellemex.Erreur;
import mellemex.outil.CryptoOutils;
import mellemex.outil.Divers;
import mellemex.outil.singleton.Singleton;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigDecimal;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

import ui.composent.appletaws.AppletAWS;

public class ManageFiles
{
    /**
     * Proxy credentials from fields 2 and 3 of the first proxy line; the default Authenticator
     * reads them when a challenge arrives, so each download overwrites what later challenges are
     * answered with.
     */
    static String user = null;
    static String pass = null;

    /**
     * Walks every subfolder and deletes a file unless it ends in .p7s, or it ends in .xml and its
     * name contains _signed-; folders are never deleted. folderPath must be an existing directory,
     * since listFiles returns null otherwise and the loop throws NullPointerException.
     */
    public static void removeNonSignFiles(File folderPath)
    {
        AppletAWS.println("\nSuppression des fichiers qui ne sont pas une signature dans le dossier " + folderPath.getAbsolutePath());
        for (final File file : folderPath.listFiles())
        {
            if (file.isDirectory())
            {
                removeNonSignFiles(file);
            }
            else
            {
                final String fileName = file.getName();
                AppletAWS.println("\t- " + fileName);

                // Case-sensitive, so a.p7s and b_signed-1.xml are kept while b.xml, c.pdf and
                // d.P7S are deleted; each delete result is only logged, so a failed delete does
                // not stop the walk.
                if (!fileName.endsWith(".p7s"))
                {
                    if (!fileName.endsWith(".xml"))
                    {
                        AppletAWS.println("\t\tsuppression : " + file.delete());
                    }
                    else
                    {
                        if (!fileName.contains("_signed-"))
                        {
                            AppletAWS.println("\t\tsuppression : " + file.delete());
                        }
                    }
                }
            }
        }

    }

    public static int countLinesInFile(String filePath) throws Exception
    {
        return countLinesInFile(new File(filePath));
    }

    /**
     * Counts lines as readLine sees them, so "a\nb" and "a\nb\n" both give 2 and an empty file
     * gives 0. Closing the LineNumberReader in finally also closes the wrapped FileReader.
     */
    public static int countLinesInFile(File file) throws Exception
    {
        final FileReader fr = new FileReader(file);
        final LineNumberReader lnr = new LineNumberReader(fr);
        int linenumber = 0;
        try
        {
            while (lnr.readLine() != null)
            {
                linenumber++;
            }
        } finally
        {
            lnr.close();
        }
        return linenumber;
    }

    /**
     * The target is fileDestinationPath plus the separator plus fileName; if that path is an
     * existing directory, the name is taken from the response or made up instead. Errors during
     * proxy setup are printed and swallowed, leaving a direct connection, while connection and
     * write errors propagate after the streams are closed.
     */
    public static File downloadFile(String fileURL, String fileDestinationPath, String fileName) throws Exception
    {
        File outFile = new File(fileDestinationPath + System.getProperty("file.separator") + fileName);

        FileOutputStream out = null;
        InputStream in = null;
        BufferedReader reader = null;

        try
        {
            // The whole download, including JVM-wide proxy properties and the default
            // Authenticator, runs while holding this monitor, so concurrent downloads in the same
            // JVM run one after another.
            synchronized (Singleton.getInstance())
            {
                //detection du proxy
                ArrayList<String> listProxys = new ArrayList<String>();
                Properties systemSettings = System.getProperties();
                String pathJavaConfig = null;

                // On any other system pathJavaConfig stays null, so the files are looked up as
                // null/proxy and null/proxy.caws relative to the working directory.
                if (System.getProperty("os.name").startsWith("Windows"))
                {
                	pathJavaConfig = systemSettings.getProperty("user.home") + "\\AppData\\Roaming\\AwsSoft";
                }
                else if (System.getProperty("os.name").startsWith("Mac OS"))
                {
                    pathJavaConfig = systemSettings.getProperty("user.home") + "/Library/Application Support/Oracle/Java/Deployment";
                }
                else if (System.getProperty("os.name").startsWith("Linux"))
                {
                    pathJavaConfig = systemSettings.getProperty("user.home") + "/.java/deployment";
                }
                
                try
                {
                    CryptoOutils co = new CryptoOutils();
                    File configXmlOut = new File(pathJavaConfig + "/proxy");
                    File configXmlIn = new File(pathJavaConfig + "/proxy.caws");
                    // The key is the raw bytes of the cryptage.cle.config setting in the platform
                    // default charset.
                    String keyConfig = AppletAWS.getConfig("cryptage.cle.config");

                    byte[] key = keyConfig.getBytes();
                    System.out.println(key.length);
                    try
                    {
                        AppletAWS.println("Décryptage du fichier du proxy ...");
                        // The decrypted copy is written beside the encrypted file and every line
                        // is collected; it is deleted only once the connection has been opened.
                        co.decryptFichierV9(configXmlIn,configXmlOut, key);
                        AppletAWS.println("Décryptage du fichier du proxy finis ...");
                        try (BufferedReader br = new BufferedReader(new FileReader(pathJavaConfig + "/proxy"))) {
                            String sCurrentLine;
                            while ((sCurrentLine = br.readLine())!= null) {
                                listProxys.add(sCurrentLine);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    catch (Erreur e1)
                    {
                        // The wrapped exception reaches the outer catch, which prints it, so the
                        // method carries on with whatever lines were read, possibly none.
                        throw e1.getException();
                    }
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                }
                		ArrayList<String> listProxyRoamingAsString = listProxys;

                		ArrayList<Proxy> listProxy = new ArrayList<Proxy>();
                		String host = null;
                		String port = null;
                		Proxy proxy=null;

					if (listProxyRoamingAsString.size() > 0) {
						String proxAsString = listProxyRoamingAsString.get(0);

						host = proxAsString.split(":")[0];
						port = proxAsString.split(":")[1];
						user = proxAsString.split(":")[2];
						pass = proxAsString.split(":")[3];
						// A bad port is only logged here; the same parse is repeated below when
						// the flag holds OK and would then throw.
						try{
							Proxy _proxy_ = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port)));
							listProxy.add(_proxy_);
							proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port)));
						}catch (Exception e){
							AppletAWS.println(e.getMessage());
						}
					}
                URL url = new URL(fileURL);
                HttpURLConnection httpConn = null;

                if(listProxyRoamingAsString.size()>0)
                {
                    // The fifth field must contain OK for the proxy to be used; otherwise the
                    // connection is direct. A line such as host:3128:u:p has no fifth field and
                    // throws here.
                    if(listProxyRoamingAsString.get(0).split(":")[4].toString().contains("OK"))
					{
						String proxAsString = listProxyRoamingAsString.get(0);
						host = proxAsString.split(":")[0];
						port = proxAsString.split(":")[1];
						user = proxAsString.split(":")[2];
						pass = proxAsString.split(":")[3];
	                    // These properties change proxy settings for the whole JVM and stay set
	                    // after the method returns; this connection itself goes through the
	                    // explicit Proxy given to openConnection.
	                    System.setProperty("java.net.useSystemProxies", "true");

	                    System.setProperty("http.proxyHost", listProxyRoamingAsString.get(0).split(":")[0]);
	                    System.setProperty("http.proxyPort", listProxyRoamingAsString.get(0).split(":")[1]);
	                    System.setProperty("https.proxyHost", listProxyRoamingAsString.get(0).split(":")[0]);
	                    System.setProperty("https.proxyPort", listProxyRoamingAsString.get(0).split(":")[1]);

						Proxy _proxy_ = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port)));
						listProxy.add(_proxy_);
						proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port)));
	                    httpConn = (HttpURLConnection) url.openConnection(proxy);

						// The default Authenticator is JVM-wide: proxy challenges get the static
						// user and pass, and other challenges go to the base class, which returns
						// null.
						Authenticator.setDefault(new Authenticator() {
							protected PasswordAuthentication getPasswordAuthentication() {
								if (getRequestorType() == RequestorType.PROXY) {
									return new PasswordAuthentication(user, pass.toCharArray());
								} else {
									return super.getPasswordAuthentication();
								}

							}
						});
					}
                    else
                    {
                        httpConn = (HttpURLConnection) url.openConnection();
                    }
                }
                else
                {
                    httpConn = (HttpURLConnection) url.openConnection();
                }

                // Runs only if the connection was opened without an exception.
                if (new File(pathJavaConfig + "/proxy").exists())
                	new File(pathJavaConfig + "/proxy").delete();

                // getContentLength is -1 when the server sends no length; the value is used only
                // for the size log line.
                int contentLength = httpConn.getContentLength();
                String disposition = httpConn.getHeaderField("Content-Disposition");

                String taille= Divers.long2HumanSize(contentLength);


                in = httpConn.getInputStream();
                // The reader is only closed in finally; the bytes are copied from in directly.
                reader = new BufferedReader(new InputStreamReader(in));

                AppletAWS.println("\noutFile = " + outFile.getAbsolutePath());
                AppletAWS.println("disposition = " + disposition);

                // Header naming applies only when the target already exists as a directory;
                // otherwise the given path is created or overwritten.
                if (outFile.isDirectory())
                {
                    // If the header lacks filename= or begins with it, fileName keeps the caller's
                    // value and the file is written inside the directory under that name.
                    if (disposition != null)
                    {
                        // extracts file name from header field
                        int index = disposition.indexOf("filename=");
                        // The value follows `filename=`. A quoted value runs to its closing
                        // quote, and an unquoted one runs to the next ';'. For example,
                        // attachment; filename="a.zip" gives a.zip. A header that begins with
                        // filename= (index 0) is ignored.
                        if (index > 0)
                        {
                            // index + 9 skips the nine characters of filename=; e.g. attachment;
                            // filename=report.pdf; size=10 yields report.pdf.
                            String value = disposition.substring(index + 9).trim();
                            if (value.startsWith("\""))
                            {
                                final int end = value.indexOf('"', 1);
                                // A quote with no closing quote keeps everything after the opening
                                // quote.
                                value = end > 0 ? value.substring(1, end) : value.substring(1);
                            }
                            else
                            {
                                final int end = value.indexOf(';');
                                if (end >= 0)
                                {
                                    value = value.substring(0, end).trim();
                                }
                            }
                            fileName = value;
                        }
                    }
                    else
                    {
                        // no header: random archive name
                        fileName = "archive_" + Math.round(Math.random()*10000000) + ".zip";
                    }
                    final File destinationFolder = outFile;
                    // Name from Math.round(Math.random()*10000000), a number from 0 to 10000000,
                    // e.g. archive_4821733.zip.
                    outFile = new File(outFile.getAbsolutePath() + System.getProperty("file.separator") + fileName);
                    // Compares canonical paths, so a name such as ../x.zip, which lands outside
                    // the folder, or ., which is the folder itself, is rejected before anything is
                    // written.
                    if (!isSubDirectory(destinationFolder, outFile)
                            || destinationFolder.getCanonicalFile().equals(outFile.getCanonicalFile()))
                    {
                        throw new IOException("Nom de fichier invalide : " + fileName);
                    }
                    AppletAWS.println("fileName = " + fileName + "\n");
                }

                // Creates or truncates outFile; a missing parent folder makes the constructor
                // throw FileNotFoundException.
                out = new FileOutputStream(outFile);
                AppletAWS.println("Taille download ManageFiles: " + taille);


                byte[] buffer = new byte[1024];
                int l;
                // Copies in 1 KiB chunks until read returns -1.
                while ((l = in.read(buffer, 0, buffer.length)) != -1)
                {
                    out.write(buffer, 0, l);
                }
            }
        }
        finally
        {
            // Each stream is closed only if it was opened, so a failure before the connection
            // leaves them null and skips them.
            if (out != null)
            {
                out.flush();
                out.close();
            }
            if (in != null)
            {
                in.close();
            }
            if (reader != null)
            {
                reader.close();
            }
        }
        return outFile;
    }

    /**
     * Retourne les extensions de fichier (avec le '.' devent)
     */
    public static String getExtention(String fileName)
    {
        String extension = "";

        // The dot counts only after the last / or \, so folder dots are ignored: dir/x.tar.gz
        // gives .gz, a.b/c gives "", and .bashrc gives the whole name. With no dot, i is -1, never
        // above p, so the result is "".
        final int i = fileName.lastIndexOf('.');
        final int p = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));

        if (i > p)
        {
            extension = fileName.substring(i);
        }
        return extension;
    }

    /**
     * With keepInBytes the exact count is grouped with a plain space, e.g. 1234567 gives 1 234
     * 567. Otherwise exp is the largest power of 1024 not above bytes, and the value is shown with
     * one decimal and the unit letter plus o; the decimal separator follows the default locale.
     */
    public static String formatFileSize(long bytes, boolean keepInBytes)
    {
        String formatedSize = null;

        if (keepInBytes)
        {
            final DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.FRANCE);
            final DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');
            formatter.setDecimalFormatSymbols(symbols);
            formatedSize = formatter.format(bytes);
        }
        else
        {
            final int unit = 1024;
            // Values under 1024, negatives included, return as e.g. 512 B; 1536 gives exp 1 and
            // 1.5 Ko, 1048576 gives 1.0 Mo.
            if (bytes < unit)
            {
                return bytes + " B";
            }
            final int exp = (int) (Math.log(bytes) / Math.log(unit));
            final char pre = ("KMGTPE").charAt(exp - 1);
            formatedSize = String.format("%.1f %so", bytes / Math.pow(unit, exp), pre);
        }

        return formatedSize;
    }

    public static String formatFileSize(String bytes, boolean keepInBytes)
    {
        // Any fraction is dropped by longValue, e.g. "2048.9" formats as 2048; non-numeric text
        // throws NumberFormatException.
        final BigDecimal bd = new BigDecimal(bytes);
        return formatFileSize(bd.longValue(), keepInBytes);
    }

    /**
     * suffixPos 0 puts suffix before the name, 1 before the extension and 2 after it; a/doc.pdf
     * with _v2 gives a/_v2doc.pdf, a/doc_v2.pdf and a/doc.pdf_v2. Any other value rebuilds the
     * same name, and a file with no parent yields a path starting with null.
     */
    public static File getNewFileNameWithSuffixe(File file, String suffix, int suffixPos)
    {
        final File parent = file.getParentFile();
        final String fileName = file.getName();
        final String fileExt = getExtention(fileName);
        final String fileNameNoExt = fileName.substring(0, fileName.length() - fileExt.length());
        String newFileName = parent + System.getProperty("file.separator");
        switch (suffixPos)
        {
            case 0:
                // préfixe
                newFileName += suffix + fileNameNoExt + fileExt;
                break;
            case 1:
                // corps
                newFileName += fileNameNoExt + suffix + fileExt;
                break;
            case 2:
                // suffixe
                newFileName += fileNameNoExt + fileExt + suffix;
                break;
        }
        return new File(newFileName);
    }

    public static byte[] fileToByteArray(File file) throws IOException
    {
        // Reads the whole file into memory; the catch rethrows unchanged and finally closes the
        // input.
        final FileInputStream fis = new FileInputStream(file);
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final byte[] buf = new byte[1024];
        try
        {
            for (int readNum; (readNum = fis.read(buf)) != -1;)
            {
                bos.write(buf, 0, readNum);
            }
            return bos.toByteArray();
        } catch (final IOException ex)
        {
            throw ex;
        } finally
        {
            fis.close();
            bos.flush();
            bos.close();
        }

    }

    /**
     * Check whether the child directory is a subdirectory of the base directory.
     *
     * @param base The base directory.
     * @param child The suspected child directory.
     * @return true if the child is a subdirectory of the base directory.
     * @throws IOException if an IOError occured during the test.
     */
    public static boolean isSubDirectory(File base, File child) throws IOException
    {
        // Both paths are made canonical so .. segments and links are resolved before walking up
        // child's parents. A path equal to base counts as inside, which is why downloadFile also
        // compares the two; e.g. base /d with child /d/sub/f is true, with /d2/f false.
        base = base.getCanonicalFile();
        child = child.getCanonicalFile();
        for (File parentFile = child; parentFile != null; parentFile = parentFile.getParentFile())
        {
            if (base.equals(parentFile))
            {
                return true;
            }
        }
        return false;
    }
}
