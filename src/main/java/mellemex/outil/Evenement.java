package mellemex.outil;

import mellemex.date.ExecutionTimer;

/**
 * Evenement source de signature
 *
 */
public class Evenement {
    
    public static final short TYPE_FILE_SIG = 0;
    public static final short TYPE_FILE_VERIFSIG = 1;
    public static final short TYPE_FILE_SIGANDVERIF = 2;
    
    private short _type; // type evenement
    private Object _object; // object de l'evenement
    private ExecutionTimer _et; // time execution

    public Evenement(short typeInit, Object objInit)
    {
        _type = typeInit;
        _object = objInit;
        _et = new ExecutionTimer();
        
    } // end Evenement
    
    public short getType() 
    { return _type; } // end getType
    
    public Object getObject()
    { return _object; } // end getObject
    
    /* Demarage du timer de calcul de l evenement*/
    public void startTimer()
    { _et.start();} // end startTimer
    
    public void stopTimer()
    { _et.stop(); } // end stopTimer
    
    /* determination du temps de Calcul de l evenement*/
    public double getExecTime(int nbDec)
    { return _et.getTimeExec(nbDec); } // end getExecTimer
    
    public long getRawExecTime()
    { return _et.getRawTimeExec();} // end getRawExecTime
    
} // end class
