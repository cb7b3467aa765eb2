/*
 * Shows the application-parameters message, then adds one point to the shared bar every 100 ms
 * until completion reaches 100 or setDone is called, which takes about ten seconds from zero. done
 * is set at the end either way.
 */
package japplet.loading;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class LoadingAWS extends Loading {
    
    public LoadingAWS(JProgressBar progressBar, JLabel label) {
        super(progressBar, label);
        msg="Chargement de paramètres de l'application aws...";
    }

    public void run(){
        this.label.setText(msg);
        for (int i = this.completion; !isDone() && i<=100; ++i) {
            try {
                sleep(100);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                this.interrupt();
            }
            this.update(this.completion+1);
        }
        setDone();
    }
}
