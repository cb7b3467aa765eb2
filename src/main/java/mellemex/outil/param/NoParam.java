package mellemex.outil.param;

import java.util.Map;

/**
 * classe en charge de la gestion des paramètres lorsqu'il n'y pas de paramètres (pour le test)
 */
public class NoParam extends Params {
    /**
     * Initialise les paramètres à aucun paramètre
     * @param map map des paramètres passés à l'applet
     */
    public NoParam(Map<String, Object> map) {
        super(map);
        // This also clears "Serveur" and the common optional names from the base constructor.
        // Every supplied key is then reported unknown, and nothing is ever missing.
        obligatoire.clear() ;
        facultatif.clear();
    }
}
