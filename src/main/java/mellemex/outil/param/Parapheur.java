package mellemex.outil.param;

import java.util.Arrays;
import java.util.Map;

/**
 * classe en charge de la gestion des paramètres de l'applet
 *  d'upload du parapheur
 */
public class Parapheur extends Params {

    /**
     * Initialise les paramètres de l'applet du parapheur
     * @param map map des paramètres passés à l'applet
     */
    public Parapheur(Map<String,Object> map) {
        super(map);
        // Required on top of "Serveur". The signature position values sigOffsetX to sigHeight are
        // optional and are not checked as numbers here.
        obligatoire.addAll(Arrays.asList("urlTransfert","urlFin","idClient","idParapheur","idEvent", "typeAction"));
        facultatif.addAll(Arrays.asList("marcheRef","lotEtablissement","lotService","lotReferent",
                "lotObjet","parapheurType", "urlImgPades" ,"sigOffsetX" ,"sigOffsetY" ,"sigWidth" ,"sigHeight" , "sequestreBase", "urlDLFiles", "SIRET"));
    }

}
