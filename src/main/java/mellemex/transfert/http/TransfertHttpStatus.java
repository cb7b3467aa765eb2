package mellemex.transfert.http;

import java.io.File;

/**
 * Holder of a transfer status code, message and file. The no-argument form starts with status 0,
 * an empty message and a null file.
 */
public class TransfertHttpStatus {

    private int status;
    private String message = "";
    private File fichier;

    public TransfertHttpStatus() {
    }
    
    public TransfertHttpStatus(final int status, final String message, final File fichier) {
        this.status = status;
        this.fichier = fichier;
        this.message = message;
    }

    /**
     * @return the fichier
     */
    public File getFichier() {
        return fichier;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param fichier the fichier to set
     */
    public void setFichier(final File fichier) {
        this.fichier = fichier;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
