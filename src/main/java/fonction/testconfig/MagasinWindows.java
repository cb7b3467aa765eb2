/*
 * Runs TestConfig.displayKeyStore as the Windows certificate store test, showing the label, then
 * "OK" on normal return, or passing a thrown Erreur to the test listener.
 */
package fonction.testconfig;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.TestThreadListener;
import mellemex.test.TestConfig;
import mellemex.thread.TestThread;

public class MagasinWindows extends TestThread {

	
	public MagasinWindows(TestThreadListener testListener,AppletAWS_Listener appletListener) throws Exception {
		super(testListener,appletListener);
	}
	@Override
	public void run() {
		try {
			this.fireAffiche("Test du magasin de certificats de windows: ");
			TestConfig.displayKeyStore();
			this.fireAffiche("OK\n");
		} catch (Erreur e) {
			this.fireErreur(e);
		}
	}
}
