package mellemex.outil.param;

import java.util.Arrays;
import java.util.Map;

import ui.composent.appletaws.AppletAWS;

/**
 * classe en charge de la gestion des paramètres de l'applet
 * d 'ouverture de  plis
 */
public class Ouverture extends Params {

    /**
     * Initialise les paramètres de l'applet d'ourverture de plis
     * @param map map des paramètres passés à l'applet
     */
    public Ouverture(Map<String, Object> map) {
        super(map);
        obligatoire.addAll(Arrays.asList("typePli", "DossierAvis",
                                         "session", "nb_entreprise", "urlFin", "IDM", "Sequestre"));
        facultatif.addAll(Arrays.asList("marcheRemiseLimite", "marcheObjet", "marcheAcheteur", "marcheRef"));
        // Both steps only append to the mandatory list, so their order does not change the result.
        setupCasGR();
        setupOuverture();
    }

    /**
     * Contrôle et initialise les paramètres supplémentaires de l'ouverture de pli
     * selon le type de pli
     */
    private void setupCasGR() {
        // "typePli" must be a String, or this cast throws.
        String typePli = (String) this.map.get("typePli");
        // The four accepted values are read from configuration, not written here. Any match
        // requires casPli, IDG, urlTransfert and urlSession.
        if(typePli != null
        && (typePli.equals(AppletAWS.getConfig("ouverture.typePli.nego"))
        || typePli.equals(AppletAWS.getConfig("ouverture.typePli.MAP"))
        || typePli.equals(AppletAWS.getConfig("ouverture.typePli.REP"))
        || typePli.equals(AppletAWS.getConfig("ouverture.typePli.AU")))){
            this.obligatoire.addAll(Arrays.asList("casPli","IDG","urlTransfert", "urlSession"));
        }
    }


    /**
     * Contrôle et initialise l'ensemble des paramètres de l'ouverture de pli
     */
    private void setupOuverture() {
        // Unlike Import, the per-entreprise names here are required whatever "casPli" holds.
        if( this.map.get("nb_entreprise") != null) {
            int nbEnt = Integer.parseInt((String)this.map.get("nb_entreprise"));
            for(int i=0; i<nbEnt; i++ ) {
                this.obligatoire.addAll(Arrays.asList("ent"+i+"_nbEnv","ent"+i+"_dossier","ent"+i+"_numPli"));
                if( map.get("ent"+i+"_nbEnv") != null) {
                    // For ent1_nbEnv "3" this requires ent1_ref0, ent1_ref1 and ent1_ref2.
                    int nbEnv = Integer.parseInt((String)map.get("ent"+i+"_nbEnv"));
                    generateOblWrapper("ent"+i+"_ref","",nbEnv);
                }
            }
        }
    }
}
