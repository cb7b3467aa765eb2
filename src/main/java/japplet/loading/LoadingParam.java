/*
 * Shows the parameter-loading message and advances the bar one point per 100 ms until it reaches
 * 100 or setDone is called from outside, then marks itself done so that callers polling isDone see
 * the end.
 */
package japplet.loading;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class LoadingParam extends Loading {

    public LoadingParam(JProgressBar progressBar, JLabel label) {
        super(progressBar, label);
        msg="Chargement des paramètres...";
        
    }
    
    public void run(){
        this.label.setText(msg);
        for(int i=this.completion;!isDone() && i<=100;++i) {
            try{
                sleep(100);
            }catch (InterruptedException ie) {
                ie.printStackTrace();
                this.interrupt();
            }
            this.update(this.completion+1);
        }
        setDone();
    }
}
