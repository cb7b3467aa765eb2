package mellemex.outil.param;

import java.util.Arrays;
import java.util.Map;

/**
 * classe en charge de la gestion des paramètres de l'applet
 * de tranfert des données pour l'archivage des pliS
 */
public class Archivage extends Params {
    /**
     * Initialise les paramètres de l'applet
     * @param map map des paramètres passés à l'applet
     */
    public Archivage(Map<String, Object> map) {
        // The base constructor already makes "Serveur" mandatory and adds the common optional
        // names. The lists below extend them.
        super(map);
        obligatoire.addAll(Arrays.asList("urlTransfert", "urlFin", "DossierAvis", "session", "IDM", "Sequestre", "md5"));
        // "applicationType" is also in the base optional list. Lookups use contains, so a
        // duplicate entry changes no result.
        facultatif.addAll(Arrays.asList("applicationType", "lotEtablissement",
                                        "lotService",
                                        "lotObjet",
                                        "idClient",
                                        "idParapheur",
                                        "idEvent",
                                        "parapheurType",
                                        "typeAction",
                                        "urlDLFiles",
                                        "marcheRemiseLimite",
                                        "marcheObjet",
                                        "marcheAcheteur",
                                        "marcheRef"));
    }
}
