package mellemex.outil.param;

import java.util.Arrays;
import java.util.Map;

/**
 * classe en charge de la gestion des paramètres de l'applet
 * de signature
 */
public class Signature extends Params {

    /**
     * Initialise les paramètres de l'apllet de signature
     * @param map map des paramètres passés à l'applet
     */
    public Signature(Map<String, Object> map) {
        super(map);
        facultatif.addAll(Arrays.asList("SignMethod","urlImgPades","sigOffsetX","sigOffsetY","sigHeight","sigWidth","token","nbrFichiers"));
        setupSignature();
    }

    /**
     * Contrôle et initialise l'ensemble des paramètres de la signature
     */
    private void setupSignature() {
        // Moving "Serveur" to the optional list means a call without it is not reported missing. A
        // call that supplies it is not reported as unknown.
        obligatoire.remove("Serveur");
        facultatif.add("Serveur");
        // "nbrFichiers" is optional. num_fichier_0 and the following names are required only when
        // it is given, for example "2" gives num_fichier_0 and num_fichier_1.
        if( this.map.get("nbrFichiers") != null) {
            int nbFichier =  Integer.parseInt((String)this.map.get("nbrFichiers"));
            this.generateOblWrapper("num_fichier_","",nbFichier);
        }
    }
}
