package mellemex.outil;

import aws.apache.commons.compress.archivers.ArchiveInputStream;
import aws.apache.commons.compress.archivers.ArchiveOutputStream;
import aws.apache.commons.compress.archivers.ArchiveStreamFactory;
import aws.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import aws.apache.commons.compress.utils.IOUtils;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.outil.signature.pkcs7.PKCS7;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ui.composent.appletaws.AppletAWS;

/**
 * Permet de créer et d'extraire des archives zip.
 */
public class Zip {
	
	public static int OPT_NODIR = 0x1;
	public static int OPT_NOFILE = 0x2;
	
	/**
	 * Fabrique une archive zip contenant le contenu d'un dossier.
	 * 
	 * @param archive l'archive en sortie
	 * @param contentArchive le contenu de l'archive
	 * @param pathRoot
	 * 
	 * @throws Exception 
	 */
	public static Erreur[] faireArchive(File archive, File contentArchive, String pathRoot, boolean addSubFolders) throws Exception 
	{
		ArrayList<Erreur> listErreurs = new ArrayList<Erreur>();
		if(!pathRoot.endsWith(System.getProperty("file.separator")))
			pathRoot += System.getProperty("file.separator");
		
		AppletAWS.println("\nCREATION ARCHIVE !\n");
		
		OutputStream out 	= null;
		ArchiveOutputStream outZip = null;
		
		try
		{
			out = new FileOutputStream(archive);
			outZip = new ArchiveStreamFactory().createArchiveOutputStream("zip", out);
			
			//on ajoute les fichier du contentArchive à l'outZip
			listErreurs = _addFilesToZipArchive(outZip, contentArchive, pathRoot, addSubFolders);
		}
		catch(Exception e) {
			Divers.printStackTrace(e);
			throw e;
		}
		finally
		{
			if(outZip != null)
				outZip.close();

			if(out != null)
				out.close();
		}
		
		AppletAWS.println("\nFIN CREATION ARCHIVE !\n");
		
		//on vérifie l'archive. Si tous les fichiers ont été ajoutés on passe la fonction, sinon on remonte l'erreur.
		listErreurs.addAll(_verifFaireArchive(archive.getAbsolutePath(), Divers.countFilesInFolder(contentArchive, addSubFolders)));
		
		return listErreurs.toArray(new Erreur[0]);
	}
	
	public static Erreur[] faireArchive(File archive, File contentArchive, String pathRoot) throws Exception 
	{
		return faireArchive(archive, contentArchive, pathRoot, true);
	}
	
	/**
	 * Cette fonction permet d'ajouter à l'archive outZip l'ensemble des fichiers se situant dans le dossier folderToZip
	 * 
	 * @param outZip l'archive zip en sortie à laquelle seront ajoutés les fichiers
	 * @param folderToZip le dossier (ou fichier) à ajouter dans le zip
	 * @param pathRoot le chemin qui sera suprimé du nom du fichier.
	 * @param addSubFolders ajoute aussi le contenu des sous-dossiers
	 * 
	 */
	private static ArrayList<Erreur> _addFilesToZipArchive(ArchiveOutputStream outZip, File folderToZip, String pathRoot, boolean addSubFolders)
	{
		ArrayList<Erreur> listErreurs = new ArrayList<Erreur>();

		if(folderToZip.isDirectory())
		{
			//Pour chaque fichier du dossier, on ajoute le fichier à l'archive
			for(File file : folderToZip.listFiles())
			{
				try
				{
					if(file.isDirectory())
					{
						if(addSubFolders)
							listErreurs.addAll(_addFilesToZipArchive(outZip, file, pathRoot, addSubFolders));
					}
					else {
						String fileName = file.getAbsolutePath().substring(pathRoot.length());
						
						//WARNING Ne pas mettre le fichier de copie de sauvegarde dans l'archive (fichier utilisé en interne seulement).
						if(!fileName.equals(AppletAWS.getConfig("fichier.copiesauvegarde")))
						{
							AppletAWS.println("- "+fileName);
			            	outZip.putArchiveEntry(new ZipArchiveEntry(file, fileName));
			            	InputStream fin = new FileInputStream(file);
			            	try
			            	{
			            		IOUtils.copy(fin, outZip);
			            	}
			            	finally
			            	{
			            		fin.close();
			            	}
			            	outZip.closeArchiveEntry();
						}
					}
						
				}
				catch(Exception e)
				{
					listErreurs.add(new Erreur(e, "Une erreur s'est produite lors de l'ajout du fichier/dossier '"+file.getName()+"' à l'archive."));	
				}
			}
		}
		else {
			//WARNING Ne pas mettre le fichier de copie de sauvegarde dans l'archive (fichier utilisé en interne seulement).
			String fileName = folderToZip.getName();
			if(!fileName.equals(AppletAWS.getConfig("fichier.copiesauvegarde"))) {
				AppletAWS.println("- "+fileName);
				try
				{
					outZip.putArchiveEntry(new ZipArchiveEntry(folderToZip, fileName));
	            	InputStream fin = new FileInputStream(folderToZip);
	            	try
	            	{
	            		IOUtils.copy(fin, outZip);
	            	}
	            	finally
	            	{
	            		fin.close();
	            	}
	            	outZip.closeArchiveEntry();
				}
				catch(Exception e)
				{
					listErreurs.add(new Erreur(e, "Une erreur s'est produite lors de l'ajout du fichier/dossier '"+folderToZip.getName()+"' à l'archive."));	
				}
			}
		}
		
		return listErreurs;
	}
	
	/**
	 * Permet d'extraire le contenu d'un zip.
	 * @param pathArchive le chemin d'accès à l'archive
	 * @param pathDecompression le dossier de destination
	 * 
	 * @throws Exception
	 */
	public static Erreur[] extraireArchive(String pathArchive, String pathDecompression)throws Exception
	{
		ArrayList<Erreur> listErreurs = new ArrayList<Erreur>();
		Long timestamp = (new Date ()).getTime();//Renommer le nom du fichier contenant la liste des pièces de l'enveloppe.
		AppletAWS.println("\nEXTRACTION ARCHIVE !\n");
		InputStream in = null;
		ArchiveInputStream inZip = null;
	
		if(!pathDecompression.endsWith(System.getProperty("file.separator")))
			pathDecompression += System.getProperty("file.separator");
		
		try
		{
			in = new FileInputStream(new File(pathArchive));
			inZip = new ArchiveStreamFactory().createArchiveInputStream("zip", in);
			ZipArchiveEntry entry = null;
			
			while ((entry = (ZipArchiveEntry) inZip.getNextEntry()) != null)
			{
				String entryName = _cleanZipEntry(entry.getName());
				String outFileName = entryName;
				
				if(!entryName.contains(AppletAWS.getConfig("fichier.log.name")))
				{
					if(entryName.contains(AppletAWS.getConfig("fichier.pli.index"))) //Renommer le nom du fichier contenant la liste des pièces de l'enveloppe.
					{
						outFileName = AppletAWS.getConfig("fichier.pli.index.renamed")+timestamp+".xml";
						
						if(PKCS7.fileIsCadesSignature(entryName))
							outFileName += PKCS7.CADES_EXTENSIONS[0];
					}
					
					AppletAWS.println(outFileName);
					File outFile = new File(pathDecompression+System.getProperty("file.separator")+outFileName);
					if(!outFile.getCanonicalPath().startsWith(new File(pathDecompression).getCanonicalPath()+System.getProperty("file.separator")))
						continue;
					if (entryName.endsWith("/"))
						outFile.mkdir();
					else
					{
						outFile.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(outFile);
						
						try
						{
							IOUtils.copy(inZip, out);
						}
						finally
						{
							out.close();
						}
						
					}
					
					AppletAWS.println("- "+outFile.getAbsolutePath());
				}
			}
		}
		catch(Exception e) {
			throw e;
		}
		finally
		{
			if(inZip != null)
				inZip.close();
			if(in != null)
				in.close();
		}
		
		AppletAWS.println("\nFIN EXTRACTION ARCHIVE !\n");
		listErreurs.addAll(_verifExtraireArchive(pathDecompression, _countFilesInArchive(pathArchive, false)));
		return listErreurs.toArray(new Erreur[0]);
	}
	
	/**
	 * Transforme le nom d'un fichier composant d'une archive ZIP.
	 * Ce nom sera compatible avec l'OS courant.
	 * 
	 * @param entryName le nom du fichier dans son état initial
	 * @return le nom du fichier dans son état final
	 */
	private static String _cleanZipEntry(String entryName){
		AppletAWS.println("\nEntry de base : "+entryName+"\n");

		entryName =entryName.replace("?", "");
		entryName =entryName.replace(":", "");
		entryName =entryName.replace("°", "");
		entryName =entryName.replace("\n","");
		entryName =entryName.replace("\r","");
		entryName =entryName.replace("\"","");
		entryName =entryName.replace("*","");
		entryName =entryName.replace("<","");
		entryName =entryName.replace(">","");
		entryName =entryName.replace("|","");
		entryName = entryName.replaceAll(" +([\\/\\\\])", "$1");
		entryName = entryName.replaceAll("([\\/\\\\]) +", "$1");

		String input = entryName;
		String withoutAccent = Normalizer.normalize(input, Normalizer.Form.NFD);
		String output = withoutAccent.replaceAll("[^123456789a-zA-Z.-_]", "_");

		AppletAWS.println("\nEntry nettoyée : "+output+"\n");
		return output;
	}
	
	/**
	 * Vérifie qu'une archive a été correctement crée en comparant le nombre de fichiers attendu et trouvé
	 * 
	 * @param pathArchive le chemin d'accès à l'archive
	 * @param nbFilesToFind le nombre de fichier à trouver
	 * 
	 * @return la liste des erreurs rencontrées, vide si aucune
	 * @throws Exception
	 */
	private static ArrayList<Erreur> _verifFaireArchive(String pathArchive, int nbFilesToFind) throws Exception
	{
		ArrayList<Erreur> listErreurs = new ArrayList<Erreur>();
		
		AppletAWS.println("\nVERIFICATION ARCHIVE !\n");
	
		int nbFilesFounded = _countFilesInArchive(pathArchive, true);
		String msg = "__var__ ("+nbFilesToFind+" fichiers attendus, "+nbFilesFounded+" fichiers trouves).";
		
		if(nbFilesToFind != nbFilesFounded)
		{
			msg = msg.replace("__var__", "Certains fichiers n'ont pas ete ajoutes à l'archive");
			listErreurs.add(new Erreur(new Exception(msg), "Une erreur est survenue lors de la creation du ZIP : il manque des fichiers."));
		}
		else
			msg = msg.replace("__var__", "Tous les fichiers ont ete ajoutes à l'archive");
		
		AppletAWS.println("\n"+msg);
		AppletAWS.println("\nFIN VERIFICATION ARCHIVE !\n");
		
		return listErreurs;
	}
	
	/**
	 * Vérifie que l'extraction d'une archive c'est bien passé en comparant le nombre de fichiers trouvé et attenu.
	 * 
	 * @param pathFolder
	 * @param nbFilesToFind le nombre de fichiers attendu
	 * 
	 * @return la liste des erreurs rencontrées, vide si aucune
	 * @throws Exception
	 */
	private static ArrayList<Erreur> _verifExtraireArchive(String pathFolder, int nbFilesToFind) throws Exception
	{
		ArrayList<Erreur> listErreurs = new ArrayList<Erreur>();
			
		AppletAWS.println("\nVERIFICATION EXTRACTION ARCHIVE !\n");
		
		int nbFilesFounded = Divers.countFilesInFolder(new File(pathFolder));
		String msg = "__var__ ("+nbFilesToFind+" fichiers attendus, "+nbFilesFounded+" fichiers trouves).";
			
		if(nbFilesToFind != nbFilesFounded)
		{
			msg = msg.replace("__var__", "Certains fichiers n'ont pas ete extrait de l'archive");
			listErreurs.add(new Erreur(new Exception(msg), "Une erreur est survenue lors de l'extraction du ZIP : il manque des fichiers."));
		}
		else
			msg = msg.replace("__var__", "Tous les fichiers ont ete extrait de l'archive");
			
		AppletAWS.println("\n"+msg);
		
		AppletAWS.println("\nFIN VERIFICATION EXTRACTION ARCHIVE !\n");
		
		return listErreurs;
	}
	
	/**
	 * Compte le nombre de fichiers dans une archive
	 * 
	 * @param pathArchive le chemin d'accès à l'archive
	 * @return le nombre de fichiers dans l'archive
	 */
	private static int _countFilesInArchive(String pathArchive, boolean countLogFile) throws Exception{
		int nbFilesInArchive = 0;			

		try
		{
			InputStream in = new FileInputStream(new File(pathArchive));
			ArchiveInputStream inZip = new ArchiveStreamFactory().createArchiveInputStream("zip", in);
			ZipArchiveEntry entry = null;
			
			while ((entry = (ZipArchiveEntry) inZip.getNextEntry()) != null)
			{
				String entName = entry.getName();
				String logName = AppletAWS.getConfig("fichier.log.name");
				if(!entName.contains(logName) || (entName.contains(logName) && countLogFile))
					nbFilesInArchive++;
			}
			
			inZip.close();
			in.close();
		}
		catch(Exception e) {
			throw e;
		}
		
		return nbFilesInArchive;
	}
	
	/**
	 * Permet d'extraire un fichier d'une archive.
	 * 
	 * @param pathArchive le chemin d'accès à l'archive
	 * @param pathDecompression le dossier où doit etre décompresser
	 * @param nomfichier le nom du fichier à extraire
	 * 
	 * @throws Exception
	 */
	public static void extraireFichier(String pathArchive, String pathDecompression, String nomfichier) throws Exception
	{
		if(!pathDecompression.endsWith(System.getProperty("file.separator")))
			pathDecompression += System.getProperty("file.separator");
		
		FileInputStream fis = null;
		Constantes.MUTEX.lock();
		try
		{
			int BUFFER = 2048;
			byte[] data = new byte[BUFFER];
			BufferedOutputStream dest = null;
			
			try
			{
				fis = new FileInputStream(pathArchive);
			}
			catch(FileNotFoundException e1)
			{
				e1.printStackTrace();
				throw e1;
			}
		    BufferedInputStream buffi = new BufferedInputStream(fis);
		    ZipInputStream zis = new ZipInputStream(buffi);
		    ZipEntry entry;
		    
		    while((entry = zis.getNextEntry()) != null)
		    {
		    	String nomEntry = new String();
		    	
		    	if(entry.getExtra() != null)
		    		nomEntry = new String(entry.getName());
		    	else
		    		nomEntry = new String(entry.getName());
		    	
		    	if(nomEntry.equalsIgnoreCase(nomfichier))
		    	{
		    
		    		FileOutputStream fos;
		    		
		    		try
		    		{
		    			File f = new File(pathDecompression+nomfichier);
		    			File fparent = f.getParentFile();
		    			fparent.mkdirs();
		    			fos = new FileOutputStream(f);
		    		}
		    		catch(FileNotFoundException e1)
		    		{
		    			e1.printStackTrace();
		    			throw e1;
		    		}
		    		
		    		// instanciation du buffer de sortie
		    		dest = new BufferedOutputStream(fos, BUFFER);
		
		    		try
		    		{
		    		int count;
		    		while ((count = zis.read(data, 0, BUFFER)) != -1)
		    	    {
		    			dest.write(data, 0, count);
		    	    }
		    	    //vidage du buffer        
		    	    dest.flush();
		    		}
		    		finally
		    		{
		    	    dest.close(); //Close le stream
		    		}
		    	}
		    }
		    
		    zis.close(); // Fermeture du zip input stream
		}
		catch(IOException e1)
		{
			e1.printStackTrace();
			throw e1;
		}
		finally
		{
			try
			{
				if(fis != null)
					fis.close();
			}
			finally
			{
				// On libère le mutex
				Constantes.MUTEX.unlock();
			}
		}
	}
}
