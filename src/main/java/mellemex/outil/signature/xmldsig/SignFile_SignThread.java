package mellemex.outil.signature.xmldsig;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.certificat.Certificats;
import mellemex.thread.SignThread;

import java.io.File;

/**
 * Thread de signature XML (XMLDSig) d'un fichier
 */
public class SignFile_SignThread extends SignThread
{
	private File _fileToSign;
	private Certificats _cert;
	private boolean _isValid;

	public SignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
			TextAreaListener textListener, File toSignFile, Certificats cert) throws Exception
	{
		super(threadListener, appletListener, textListener);
		this._fileToSign = toSignFile;
		this._cert = cert;
	}

	/**
	 * @return true si la signature a été apposée et vérifiée, une fois le thread terminé
	 */
	public boolean getValidity()
	{
		return _isValid;
	}

	@Override
	public void run()
	{
		throw new UnsupportedOperationException("Signature XMLDSig de " + _fileToSign.getName() + " avec le certificat "
				+ _cert.getAlias() + " : pas encore écrite");
	}
}
