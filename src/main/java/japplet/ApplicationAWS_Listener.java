package japplet;

/**
 * Interface pour écouter les applets...
 */
public interface ApplicationAWS_Listener {
}
