package mellemex.outil.param;

import java.util.Arrays;
import java.util.Map;

/**
 * classe en charge de la gestion des paramètres de l'applet
 *  de uplod des actes
 */
public class Aspirateur extends Params {

    /**
     * Initialise les paramètres de l'applet de l'aspirateur
     * @param map map des paramètres passés à l'applet
     */
    public  Aspirateur(Map<String,Object> map) {
        super(map);
        // These are required on top of "Serveur", which the base constructor adds. A key counts as
        // present even when its value is empty.
        obligatoire.addAll(Arrays.asList("idClient","idEvenement","urlTransfert", "urlFin"));
        facultatif.addAll(Arrays.asList("lotEtablissement","lotService","lotObjet",
                                        "lotReferent","SignMethod", "ecole", "sequestreBase"));
    }

}
