/*
 * Shows the launch-preparation message and raises the shared bar by one point each 100 ms. The
 * loop stops when completion hits 100 or when done is set elsewhere, and setDone runs on exit.
 */
package japplet.loading;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class LoadingLancement extends Loading {

    public LoadingLancement(JProgressBar progressBar, JLabel label) {
        super(progressBar, label);
        msg="Préparation du lancement de l'application...";
    }
    
    public void run(){
        this.label.setText(msg);
        for(int i=this.completion;!isDone() && i<=100;++i) {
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
