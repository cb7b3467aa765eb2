package mellemex.listener.transfert.http;

import mellemex.listener.ProgressListener;
import mellemex.thread.transfert.TransfertHttpThread;

import java.util.Observable;

/**
 *
 * Classe qui permet d'etre notifie de l'avancement de la progression.
 *
 */
public class TransfertHttpProgressListener extends Observable implements ProgressListener
{
    private long bytesToSend;
    private int dernierPas = -1;
    
     /** Creates a new instance of TransfertHttpProgressListener */
    public TransfertHttpProgressListener(TransfertHttpThread observer, long bytesToSend)
    {
        this.bytesToSend = bytesToSend;
        addObserver(observer);
    } // end TransfertHttpProgressListener
    
    public void transferred(long num)
    {
        float pourcentage = (((float)num / (float)bytesToSend) * 100f);
        setChanged();
        // notification uniquement par pas de 5 %
        int pas = (int)(pourcentage / 5f);
        if(pas > dernierPas)
        {
            dernierPas = pas;
            notifyObservers(Float.valueOf(pourcentage));
        }
    } // end transferred
    
} // end class
