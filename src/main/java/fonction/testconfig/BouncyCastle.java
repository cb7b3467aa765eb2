/*
 * Runs the library check in TestConfig.bouncycastle on a test thread, showing the label first and
 * "OK" only if the check throws no Erreur; an Erreur is passed on to the test listener.
 */
package fonction.testconfig;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.TestThreadListener;
import mellemex.test.TestConfig;
import mellemex.thread.TestThread;

public class BouncyCastle extends TestThread {
	
	public BouncyCastle(TestThreadListener testListener,AppletAWS_Listener appletListener) throws Exception {
		super(testListener,appletListener);
	}
	@Override
	public void run() {
		try {
			this.fireAffiche("Test des librairies : ");
			TestConfig.bouncycastle();
			this.fireAffiche("OK\n");
		} catch (Erreur e) {
			this.fireErreur(e);
		}
	}
}
