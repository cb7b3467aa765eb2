package mellemex.listener.transfert.http;

import java.util.EventListener;

/**
 *
 * Interface qui permet d'etre notifie des evenements suivants:
 * erreur et changement de mode.
 *
 */
public interface TransfertHttpListener extends EventListener {
    
    public abstract void erreurFired();
    public abstract void changeMode();
    
} // end interface TransfertHttpListener
