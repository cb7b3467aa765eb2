/*
 * Describes one submitted file with its MD5 checksum, a single signature to verify, a list of
 * signatures found on it, and optional temporary and encrypted copies. Each file-taking
 * constructor chains to the one-argument constructor, which computes the checksum. setFichier
 * recomputes the checksum when the file changes. Status queries read either the single signature,
 * with the flag set by setValidity, or the list. verifyAllPadesSignature picks PAdES or CAdES
 * handling from the file and the list.
 */
package mellemex;

import SecureBlackbox.PDF.TElPDFDocument;

import mellemex.outil.Divers;
import mellemex.outil.MD5;
import mellemex.outil.signature.pades.PADES;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import ui.composent.appletaws.AppletAWS;

public class Documents implements Cloneable, Comparator<Documents>
{
	private File _fichier;
	private Signature _signature;
	private List<Signature> _signatureList;
	private String _type;
	private boolean _signValid;
	private String _md5;
	private File _fichierTemp;
	private File _fichierCrypte;	

	public Documents(){

	}

	public Documents(File fichier, Signature signature, String type) throws Exception
	{
		this(fichier);
		_type = type;
		// The chained constructor has already created the list, so the given signature becomes its
		// first entry.
		_signatureList.add(signature);
	}

	public Documents(File fichier, String type) throws Exception
	{
		this(fichier);
		_type = type;
	}

	public Documents(File fichier) throws Exception
	{
		_fichier = fichier;
		_signature = null;
		_signatureList = new ArrayList<Signature>();
		_type = "";
		// Computed once here, and a failure aborts construction. setFichier recomputes it but only
		// logs a failure, leaving no checksum.
		_md5 = MD5.checkSumMD5(fichier);
		_fichierTemp = null;
		_fichierCrypte = null;		
	}

	public void setType(String type)
	{
		_type = type;
	}

	public File getFichier()
	{
		return _fichier;
	}

	public File getFichierTemp()
	{
		return _fichierTemp;
	}

	public void setFichier(File newFile)
	{
		_fichier = newFile;
		try{
			_md5 = MD5.checkSumMD5(_fichier);
		}
		catch (Exception e)
		{
			_md5 = null;
			Divers.printStackTrace(e);
		}		
	}
	
	public void setFichierTemp(File tmp)
	{
		_fichierTemp = tmp;
	}

	public File getFichierCrypte()
	{
		return _fichierCrypte;
	}

	public void setFichierCrypte(File fichierCrypte)
	{
		_fichierCrypte = fichierCrypte;
	}
	
	public Signature getSignature()
	{
		return _signature;
	}

	public void setSignature(Signature signature)
	{
		_signature = signature;
	}

	public List<Signature> getSignatureList()
	{
		return _signatureList;
	}

	public void addSignature(Signature signature)
	{
		_signatureList.add(signature);
	}

	public void addSignatures(List<Signature> sigList)
	{
		for (Signature sig : sigList)
			_signatureList.add(sig);		
	}
	
	public int getSignatureCount()
	{
		return _signatureList.size();
	}
	
	public String getType()
	{
		return _type;
	}

	public String getCheckSum()
	{
		return _md5;
	}

	public boolean isCrypted()
	{
		// An encrypted file must be recorded, and it must either exist on disk or the plain file
		// must still be set; a vanished encrypted file with a null plain file gives false.
		return _fichierCrypte != null && (_fichierCrypte.exists() || _fichier != null);
	}

	public int isSignedOld()
	{
		// Only the single signature and the setValidity flag count here, so listed signatures
		// alone still give NO_SIGN.
		if (_signature != null)
			return (_signValid ? Constantes.SIGN_VALID : Constantes.SIGN_INVALID);
		else
			return Constantes.NO_SIGN;
	}

	public boolean isSigned()
	{
		try
		{
			// A non-empty list is enough; otherwise the single signature decides, and a null one
			// throws a NullPointerException that is caught and reported as unsigned.
			return !_signatureList.isEmpty() || _signature.exists();
		}
		catch (NullPointerException e)
		{
			return false;
		}
	}

	public boolean isAllSigsValid()
	{
		// An empty list has no invalid entry, so it yields true.
		for(Signature sig : _signatureList)
			if (sig.getStatut() != Constantes.SIGN_VALID)
				return false;

		return true;
	}

	public int getNbSigsValid()
	{
		int nbSigsValid = 0;
		for(Signature sig : _signatureList)
			if(sig.getStatut() == Constantes.SIGN_VALID)
				nbSigsValid++;
		
		return nbSigsValid;
	}
	
	public void setValidity(boolean signValid)
	{
		_signValid = signValid;
	}

	public String toString()
	{
		String string = "\n\t- Fichier : " + _fichier.getName() + "\n\t- MD5 : " + _md5 +
						"\n\t- Signature à vérifier : " + (_signature != null ? _signature.getFile() : "non") +  
						"\n\t- Nombre de signatures : " + getSignatureCount();
		// With an empty list, isSigned has just found the single signature, so its text is used
		// instead.
		if (isSigned())
			if(_signatureList.isEmpty())	
				string += _signature.toString();
			else	
				for (Signature sig: _signatureList)
					string += sig.toString();	
		
	
		return string;
	}
	
	public boolean verifyAllPadesSignature() throws Exception{
		boolean result = true;
		int countSign = 0;
		// The suffix test is case-sensitive, so a name ending in ".PDF" falls to the CAdES branch.
		if(this.getFichier().getName().endsWith(".pdf")){
    		TElPDFDocument pdfStream = PADES.openPDF(this.getFichier());
    		if(pdfStream.getOpened()==true){
    			if(this.getSignatureList() != null){
    				Iterator<Signature> iterator = this._signatureList.iterator();
        			while (iterator.hasNext()){
        				Signature signature = iterator.next();
        				if(signature.getTypeAsString().contains("PAdES")){
        					countSign++;
        				}
        			}
        			// Every listed signature must be PAdES: three signatures of which two are
        			// PAdES give 2 against 3, hence false, while an empty list gives 0 against 0,
        			// hence true.
        			if(countSign == this.getSignatureList().size()){
        				
            			AppletAWS.println("Signature PAdES.");
            			result = true;
	    			}else{
	    				AppletAWS.println("Signature CAdES.");
	    				result = false;
	    			}
    			}else{
        			AppletAWS.println("Signature PAdES.");
        			result = true;
    			}    			
    		}else{
    			AppletAWS.println("Fichier PDF encrypté OU impossible à signer en PAdES ==> signature CAdES.");
    			result = false;
    		}
    	}else{
    		AppletAWS.println("Signature CAdES");
    		result = false;
    	}
		return result;
	}

	public Object clone()
	{
		Documents doc = null;
		try
		{
			doc = (Documents)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace(System.err);
		}
		
		try
		{       
			// The new list shares the same Signature objects, and only the single signature is
			// deep-copied. When that signature is null, the NullPointerException is swallowed
			// after the list copy is already assigned.
			doc._signatureList = new ArrayList<Signature>(_signatureList);
			doc._signature = (Signature)_signature.clone();
		}
		catch (NullPointerException e) {} // Cas où le document ne possède pas de signature
		catch (Exception e)
		{
			Divers.printStackTrace(e);
		}
		
		return doc;
	}

	@Override
	public int compare(Documents o1, Documents o2)
	{
		// Orders by absolute path, ignoring case; equal paths give 0.
		return o1.getFichier().getAbsolutePath().compareToIgnoreCase(o2.getFichier().getAbsolutePath());
	}
}
