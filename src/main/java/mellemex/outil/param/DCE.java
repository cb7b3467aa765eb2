package mellemex.outil.param;

import java.util.Arrays;
import java.util.Map;

/**
 * classe en charge de la gestion des paramètres de l'applet
 * de téléchargement du DCE de l'acheteur
 */
public class DCE extends Params {

    /**
     * Initialise les paramètres de l'applet de téléchargement du DCE
     * @param map map des paramètres passés à l'applet
     */
    public DCE(Map<String,Object> map) {
        super(map);
        obligatoire.addAll(Arrays.asList("urlSession", "urlChargement", "urlFin", "IDM","IDG","session","nb_dce"));
        facultatif.addAll(Arrays.asList("proxyAddr","proxyUser","proxyType","sizeMaxBeforeFTP","marcheAcheteur","marcheRemiseLimite",
                                        "marcheRef","marcheObjet" , "sequestre_dce"));
        // Runs after super(map), because the base constructor is what stores the map read here.
        setupDce();
    }

    /**
     * Contrôle et initialise l'ensemble des paramètres de téléchargement du DCE
     */
    private void setupDce() {
        // Without "nb_dce" no per-file names are added, but "nb_dce" itself is still reported as
        // missing.
        if( this.map.get("nb_dce") != null) {
            // The value must be a String holding an integer. Otherwise a ClassCastException or
            // NumberFormatException leaves the constructor.
            int nbDCE = Integer.parseInt((String)this.map.get("nb_dce"));
            // For nb_dce "2" this adds nom_0, nom_1, Type_0 and Type_1. A count of zero or less
            // adds nothing.
            this.generateOblWrapper("nom_","",nbDCE );
            this.generateOblWrapper("Type_","",nbDCE );
        }
    }
}
