/*
 * Extends the base thread with a listener kind for encryption data: the key, the crypto toolset
 * and the buyer certificate are pushed to each registered CryptageInfoListener, and the buyer
 * certificate can be read back from them.
 */
package mellemex.thread;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.CryptageInfoListener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.CryptoOutils;
import mellemex.outil.certificat.Certificats;

public class CryptageThread extends ExecThread
{
	/**
	 * The listener passed at construction; it is also put in the shared list, so it gets every
	 * fire call together with listeners added later.
	 */
	protected CryptageInfoListener cryptListener;
	
	public CryptageThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener, CryptageInfoListener cryptListener) throws Exception
	{
		super(threadListener,appletListener);
		this.cryptListener=cryptListener;
		listeners.add(CryptageInfoListener.class, cryptListener);
	}
	public void addCryptageInfoListener(CryptageInfoListener l)
	{	listeners.add(CryptageInfoListener.class, l);
	}
	public void removeCryptageInfoListener(CryptageInfoListener l)
	{	listeners.remove(CryptageInfoListener.class, l);
	}
	public CryptageInfoListener []getCryptageInfoListener()
	{	return listeners.getListeners(CryptageInfoListener.class);
	}

	protected void fireCleCryptage(byte []cle)
	{	for (CryptageInfoListener l:getCryptageInfoListener())
			l.changeCleCryptage(cle);
	}
	protected void fireCryptoOutils(CryptoOutils outils)
	{	for  (CryptageInfoListener l:getCryptageInfoListener())
			l.changeCryptoOutils(outils);
	}
	protected void fireCertificatAcheteur(Certificats certif)
	{	for  (CryptageInfoListener l:getCryptageInfoListener())
			l.changeCertificatAcheteur(certif);
	}
	/**
	 * Each listener is asked in turn and only the last answer is kept, so the most recently added
	 * listener wins; with none registered the result is null.
	 */
	protected Certificats fireGetCertificatAcheteur()
	{	Certificats certif=null;
		for  (CryptageInfoListener l:getCryptageInfoListener())
			certif=l.getCertificatAcheteur();
		return certif;
	}
	
	
}
