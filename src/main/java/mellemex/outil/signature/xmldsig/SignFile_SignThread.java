package mellemex.outil.signature.xmldsig;

import mellemex.Documents;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.certificat.Certificats;

import java.io.File;

/**
 * Thread de signature XML (XMLDSig) d'un fichier : la signature enveloppée de {@link SignDocument_SignThread},
 * écrite dans le fichier lui-même puis vérifiée par {@link XMLSig#verifSign}
 */
public class SignFile_SignThread extends SignDocument_SignThread
{
	public SignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
			TextAreaListener textListener, File toSignFile, Certificats cert) throws Exception
	{
		super(threadListener, appletListener, textListener, new Documents(toSignFile), cert);
	}
}
