/*
 * Waits on a background thread until another thread calls setStop, then hides the stored content
 * panel and frame. The constructor takes the shared Swing components, and the getters hand out the
 * progress bar and label for others to fill. run checks the stop flag every 100 ms, so the hiding
 * follows setStop by at most about that delay.
 */
package japplet.loading;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class LoaderThread extends Thread {

    private JProgressBar progressBar=null;
    private JLabel label=null;
    
    private JFrame frame = null;
    private JPanel contentPane = null;
    
    private boolean stop = false;
   
    
    public LoaderThread(JPanel contentPane,JProgressBar progressBar,JLabel label, JFrame frame){
        super();
        this.contentPane=contentPane;
        this.progressBar=progressBar;
        this.label=label;
        this.frame=frame;
    }
    
    public LoaderThread(){
    }
    
    public JLabel getLabel(){
        return this.label;
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public void run(){
        try {
            while(!this.stop){
                sleep(100);
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            this.interrupt();
        }
        contentPane.setVisible(false);
        frame.setVisible(false);
    }
    
    public void setStop(){
        this.stop=true;
    }

}
