/*
 * Runs TestConfig.certificatApplet as a test step: the label is shown, then "OK" if the check
 * returns normally, while an Erreur it throws goes to the test listener instead.
 */
package fonction.testconfig;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.TestThreadListener;
import mellemex.test.TestConfig;
import mellemex.thread.TestThread;

public class CertificatsApplet extends TestThread {
	
	public CertificatsApplet(TestThreadListener testListener,AppletAWS_Listener appletListener) throws Exception {
		super(testListener,appletListener);
	}
	@Override
	public void run() {
		try {
			this.fireAffiche("Test du certificats de l'applet : ");
			TestConfig.certificatApplet();
			this.fireAffiche("OK\n");
		} catch (Erreur e) {
			this.fireErreur(e);
		}
	}
}
