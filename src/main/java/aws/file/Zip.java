package aws.file;

import aws.apache.commons.compress.archivers.ArchiveException;
import aws.apache.commons.compress.archivers.ArchiveInputStream;
import aws.apache.commons.compress.archivers.ArchiveStreamFactory;
import aws.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import mellemex.outil.signature.pkcs7.PKCS7;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ui.composent.appletaws.AppletAWS;

@SuppressWarnings("deprecation")
public class Zip {

	private File				_archive;
	private InputStream 		_in;
	private ArchiveInputStream 	_zip;
	
	public Zip(File arcInit) {
		
		_archive = arcInit;
	}
	
	private void _openZip() throws IOException, ArchiveException {
		
		_in = new FileInputStream(_archive);
		_zip = new ArchiveStreamFactory().createArchiveInputStream("zip", _in);
	}
	
	private void _closeZip() throws IOException {
		
		_in.close();
		_zip.close();
		_in = null;
		_zip = null;
	}
	
	/** Recherche un fichier dans l'arborescence du zip.
	 * 
	 * @param name
	 * 		Nom du fichier recherché (sans son extension).
	 * @param path
	 * 		Chemin du fichier recherché.
	 * @return
	 *		Une référence sur le fichier, <code>null</code> s'il n'a pas été trouvé.
	 *		
	 * @throws IOException
	 * 		Erreur d'ouverture ou de fermeture du fichier.
	 * @throws ArchiveException
	 * 		Erreur avec l'archive.
	 */
	public ZipArchiveEntry findFile(String name, String path) throws IOException, ArchiveException {
		
		byte[] fNameBytes = name.getBytes();
		
		path = path.trim();
		
		// Backslashes become slashes so that Windows-style paths can match zip entry names.
		if (!path.isEmpty())
			path = path.replaceAll("\\\\", "/");
		
		_openZip();
		
		ZipArchiveEntry entry = null;
		while((entry = (ZipArchiveEntry) _zip.getNextEntry()) != null) {
			
			String entName = entry.getName();
			int fileSepIdx = entName.lastIndexOf("/");
			// Sans extension, le nom complet est comparé.
			int extIdx = entName.lastIndexOf('.');
			// A dot before the last slash belongs to a directory, not an extension. For
			// "dir.v2/readme" the whole name "readme" is compared.
			if (extIdx <= fileSepIdx)
				extIdx = entName.length();
						
			// Only the file name without its extension is compared. For "dir/sub/doc.pdf",
			// fileSepIdx is 7 and extIdx is 11, giving "doc".
			byte[] entNameBytes = entName.substring(0, extIdx).getBytes();
			if (fileSepIdx != -1)
				entNameBytes = entName.substring(fileSepIdx + 1, extIdx).getBytes();
			
			AppletAWS.println("\t\t- " + entName);
			
			if (Arrays.equals(fNameBytes, entNameBytes)) {
				// The path only has to appear somewhere in the directory part, so an entry at the
				// root matches only when path is empty. Entries carrying the first CAdES extension
				// are skipped unless the requested name has it too.
				if ((path.isEmpty() || (fileSepIdx != -1 && entName.substring(0, fileSepIdx).contains(path))) && (!entName.toLowerCase().contains(PKCS7.CADES_EXTENSIONS[0]) || name.toLowerCase().contains(PKCS7.CADES_EXTENSIONS[0]))) { // Fichier signé ignoré sauf s'il est demandé
					
					break;
				}
			}
		}
		
		AppletAWS.println("");
		
		_closeZip();
		
		// This is null when no entry matched.
		return entry;
	}
	
	public List<String> getEntryList() throws IOException, ArchiveException {
		
		List<String> entryList = new ArrayList<String>();
		
		_openZip();
		
		ZipArchiveEntry entry = null;
		while((entry = (ZipArchiveEntry) _zip.getNextEntry()) != null) {
			
			entryList.add(entry.getName());
		}
		
		_closeZip();
		
		return entryList;
	}
}
