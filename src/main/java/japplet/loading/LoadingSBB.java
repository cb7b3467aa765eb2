/*
 * Shows its initialisation message while adding one point to the bar every 100 ms. It stops at 100
 * or when setDone is called from outside, and ends by setting done.
 */
package japplet.loading;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class LoadingSBB extends Loading {

    public LoadingSBB(JProgressBar progressBar, JLabel label) {
        super(progressBar, label);
        msg="Initialisation de Secure Blackbox...";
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
