package mellemex.outil.param;

import ui.composent.appletaws.AppletAWS;

/**
 * Exception concernant les paramètres d'appel à l'applet (valeurs incorrectes)
 */
public class ParamException extends Exception {
    /**
     * The default message is the localized text under "exception.param".
     */
    public ParamException() {
        super(AppletAWS.getLang("exception.param"));
    }

    public ParamException(String message) {
        super(message);
    }
}
