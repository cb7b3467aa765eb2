/*
 * Shows the certificate-retrieval message and fills only one slice of the bar, going from start up
 * to end at one point per 100 ms. Example: start 20 and end 40 give 20 steps, about two seconds.
 */
package japplet.loading;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class LoadingCertif extends Loading {

    /**
     * Exclusive limit: run stops once completion reaches it.
     */
    int end;
    
    public LoadingCertif(JProgressBar progressBar, JLabel label, int start, int end){
        super(progressBar,label);
        this.completion=start;
        this.end=end;
        this.msg="Récupération des certificats installés dans le JDK...";
    }

    public void run(){
        this.label.setText(msg);
        while (!isDone() && this.completion < this.end) {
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
