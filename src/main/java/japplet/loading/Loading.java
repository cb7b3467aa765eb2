/*
 * Base for threads that move a shared progress bar toward 100 while a label shows their message.
 * The constructor starts the thread only when both the bar and the label are given. Subclasses
 * then call update from run, and callers poll isDone.
 */
package japplet.loading;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public abstract class Loading extends Thread {

    protected JProgressBar progressBar;
    protected JLabel label;
    
    private boolean done = false;
    protected int completion = 0;
    protected String msg="";
    
    public Loading(JProgressBar progressBar, JLabel label){
        super();
        this.progressBar=progressBar;
        this.label=label;
        if(progressBar!=null && label!=null)
            this.start();
    }

    public int getCompletion() {
        return completion;
    }
    
    public boolean isDone(){
        return done;
    }

    public void refreshProgressBar(){
        progressBar.setValue(completion);
    }

    abstract public void run();
    
    public void setDone(){
        this.done = true;
    }

    public String toString(){
        return this.msg;
    }
    
    /**
     * Steps completion from its current value up to x, capped at 100, pausing 2 ms and refreshing
     * the bar at each step, and does this only while the thread is alive. Example: completion 40
     * and x 42 set 40, then 41, then 42; once completion is at 100, the step marks the thread done
     * instead.
     */
    public void update(int x) {    
        if(this.isAlive()){
            if(x>100)
                x=100;
            for(int i=this.completion; i<=x; ++i){
                try {
                    sleep(2);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    this.interrupt();
                }            
                if (this.completion >= 100){
                    setDone();
                }else{         
                    this.completion=i;               
                }			
                refreshProgressBar();
            }
        }
    }
}
