package mellemex.date;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Classe servant a un Timer de Performance, afin de tester les temps d'execution
 */
public class ExecutionTimer {
    private long _timeStart;
    private long _timeStop;
    private long _timeExec;

    public ExecutionTimer() {
        this._timeStart=0;
        this._timeStop=0;
        this._timeExec=0;
    }
    /**
     *
     * @return : timer de debut d'execution
     */
    public long getStartTime() {
        return this._timeStart;
    }

    /**
     *
     * @return : timer de fin d'execution
     */
    public long getStopTime() {
        return this._timeStop;
    }

    /**
     *
     * @return : temps d'execution entre l'appel a Start() et a Stop()
     */
    public long getRawTimeExec() {
        return this._timeExec;
    }

    /**
     *
     * @param nbDec : nombre de décimales après la virgule dans l'affichage du timer
     * @return : temps d'execution entre l'appel a Start() et a Stop()
     */
    public double getTimeExec(int nbDec) {
        // Converts nanoseconds to seconds, e.g. 1,500,000,000 ns gives 1.5.
        double seconds = this._timeExec * Math.pow(10, -9);
        BigDecimal bd = new BigDecimal(seconds);
        
        // Rounds to nbDec decimal places, e.g. 1.23456 s with nbDec 2 gives 1.23. When nbDec
        // is 0 or less, the value is left unrounded.
        if( (nbDec != 0) && (nbDec > 0) ) bd = bd.setScale(nbDec, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Declenche le debut du Timer
     */
    public void start() {
        this._timeStart = System.nanoTime();
    }

    /**
     * Stop le Timer
     */
    public void stop() {
        this._timeStop = System.nanoTime();
        // nanoTime differences measure elapsed time regardless of wall-clock changes. The value is
        // only meaningful after start() and then stop().
        this._timeExec = (_timeStop - _timeStart);
    }
}
