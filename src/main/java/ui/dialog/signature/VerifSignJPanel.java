/*
 * Checks every signed document found in the envelopes under "enveloppes" by queuing one
 * verification thread per document in the inherited toExec list. It sets the progress maximum to
 * the queue size, runs this panel on a new thread and waits for it before the constructor returns.
 */
package ui.dialog.signature;

import mellemex.Documents;
import mellemex.Enveloppe;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.DialogAWSListener;
import mellemex.outil.Divers;
import mellemex.outil.signature.pkcs7.VerifSignFile_SignThread;

import java.util.ArrayList;

import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;
import ui.composent.dialogaws.Pkcs7DialogJPanel;

public class VerifSignJPanel
	extends Pkcs7DialogJPanel
{
	public boolean continu = true;

	public VerifSignJPanel(DialogAWSListener jDialogAWSListener, AppletAWS_Listener listener)
	{
		super(jDialogAWSListener, listener);

		try
		{
			new ParserDelegator();

			jLabel1.setText(AppletAWS.getLang("verifjpanel.label"));

			ArrayList<Enveloppe> lesEnvs = (ArrayList<Enveloppe>) fireGetParam("enveloppes");

			for (Enveloppe env : lesEnvs)
			{
				ArrayList<Documents> lesDocs = env.getContent();

				// Documents without a signature are skipped, e.g. envelopes holding 3 and 2
				// documents, one of them unsigned, give 4 threads and a progress maximum of 4.
				for (Documents doc : lesDocs)
					if (doc.getSignature() != null)
						toExec.add(new VerifSignFile_SignThread(this, appletListener, this, doc));
			}

			jProgressBar.setMaximum(toExec.size());

			Thread t = new Thread(this);
			t.start();

			while (t.isAlive())
				try
				{
					Thread.sleep(1);
				}
				catch (Exception e)
				{
					Divers.printStackTrace(e);
				}
		}
		catch (Exception e)
		{
			Divers.printStackTrace(e);
		}
	}
}
