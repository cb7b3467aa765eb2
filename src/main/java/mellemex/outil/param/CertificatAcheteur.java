package mellemex.outil.param;

import java.util.Arrays;
import java.util.Map;

/**
 * classe en charge de la gestion des paramètres de l'applet
 * d'enregistrement d'un certificat
 */
public class CertificatAcheteur extends Params {

    /**
     * Initialise les paramètres de l'apllet d'enregistrement de certificat
     * @param map map des paramètres passés à l'applet
     */
    public CertificatAcheteur(Map<String, Object> map) {
        super(map);
        // Required on top of "Serveur". Only "marcheAcheteur" is optional here beyond the common
        // names.
        obligatoire.addAll(Arrays.asList("IDA","urlEnregistrement", "urlFin"));
        facultatif.add("marcheAcheteur");
    }
}
