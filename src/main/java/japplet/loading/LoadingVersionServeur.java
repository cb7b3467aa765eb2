/*
 * Paces the bar by the configured connection timeout while the server-version message is shown,
 * and stops early if setDone is called.
 */
package japplet.loading;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import ui.composent.appletaws.AppletAWS;

public class LoadingVersionServeur extends Loading {

    public LoadingVersionServeur(JProgressBar progressBar, JLabel label) {
        super(progressBar, label);
        msg="Récupération des données de version depuis le serveur...";
    }

    public void run(){
        this.label.setText(msg);
        int timeout = Integer.parseInt(AppletAWS.getConfig("connect.timeout"));
        int cut = 100;
        // Runs timeout/cut + 1 rounds of 100 ms, each adding cut/100 = 1 point, so a timeout of
        // 5000 gives 51 rounds over about five seconds. A non-numeric setting makes parseInt throw
        // before the loop starts.
        for (int i = 0; !isDone() && i<=timeout/cut; ++i) {
            try {
                sleep(cut);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                this.interrupt();
            }
            this.update(this.completion+cut/100);
        }
        setDone();
    }
}
