package mellemex.outil.signature.pades;

import mellemex.Documents;
import mellemex.Signature;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.thread.SignThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Thread de vérification des signatures PAdES d'un fichier PDF
 */
public class VerifSignFile_SignThread extends SignThread
{
	private File _fileSigned;
	private File _fileSignature;
	private Documents _document;
	private List<Signature> _sigList = new ArrayList<Signature>();
	private boolean _signatureIsValid;
	private int _signatureStatus;

	public VerifSignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
			TextAreaListener textListener, File fichier, File signFile) throws Exception
	{
		super(threadListener, appletListener, textListener);
		this._fileSigned = fichier;
		this._fileSignature = signFile;
		this._document = new Documents(fichier);
	}

	public VerifSignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
			TextAreaListener textListener, Documents doc) throws Exception
	{
		super(threadListener, appletListener, textListener);
		this._fileSigned = doc.getFichier();
		this._fileSignature = doc.getSignature().getFile();
		this._document = doc;
	}

	public boolean getValidity()
	{
		return _signatureIsValid;
	}

	public int getSignStatus()
	{
		return _signatureStatus;
	}

	/**
	 * Signatures trouvées dans le PDF, avec leur statut.
	 */
	public List<Signature> getSigList()
	{
		return _sigList;
	}

	@Override
	public void run()
	{
		throw new UnsupportedOperationException("Vérification PAdES de " + _fileSignature.getName() + " (document "
				+ _document.getFichier().getName() + ", fichier " + _fileSigned.getName() + ") : pas encore écrite");
	}
}
