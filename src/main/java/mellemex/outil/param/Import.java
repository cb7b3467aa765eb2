/*
 * Builds the required and optional parameter lists for the plis-import applet from the supplied
 * map. The fixed names come first, then setupImport adds per-pli names sized by nb_pli, and
 * setupCasPli adds per-company names when casPli is 2. Counts must be String values that parse as
 * integers.
 */
package mellemex.outil.param;

import java.util.Arrays;
import java.util.Map;

/**
 * classe en charge de la gestion des paramètres de l'applet
 * d'import de  plis
 */
public class Import extends Params {

    /**
     * Initialise les paramètres de l'applet d'import de plis
     * @param map map des paramètres passés à l'applet
     */
    public Import(Map<String, Object> map) {
        super(map);
        obligatoire.addAll(Arrays.asList("urlFin", "IDM", "Sequestre", "urlNotification","typePli","DossierAvis",
                                         "session", "casPli", "urlTransfert","nb_pli" ));
        facultatif.addAll(Arrays.asList( "urlSession", "marcheRemiseLimite", "marcheObjet","IDG","marcheRef", "marcheAcheteur" , "booster"));

        setupImport();
    }

    /**
     * nb_entreprise becomes required only when casPli parses to 2; for example, ent0_nbEnv of "3"
     * adds ent0_ref0, ent0_ref1 and ent0_ref2.
     */
    private void setupCasPli() {
        if (map.get("casPli") != null
        && Integer.parseInt((String)map.get("casPli")) == 2) {
            this.obligatoire.add("nb_entreprise");
            if( map.get("nb_entreprise") != null) {
                int nbEnt = Integer.parseInt((String)map.get("nb_entreprise"));
                for(int i = 0; i < nbEnt; i ++) {
                    this.obligatoire.addAll(Arrays.asList("ent"+i+"_nbEnv","ent"+i+"_dossier","ent"+i+"_numPli"));
                    if( map.get("ent"+i+"_nbEnv") != null) {
                        int nbEnv = Integer.parseInt((String)map.get("ent"+i+"_nbEnv"));
                        this.generateOblWrapper("ent"+i+"_ref","",nbEnv);
                    }
                }
            }
        }
    }

    private void setupImport() {
        if( map.get("nb_pli") != null) {
            // With nb_pli "2", typeDep_0, numPli_0, dossier_0, typeDep_1, numPli_1 and dossier_1
            // become required.
            int nbPli = Integer.parseInt((String)map.get("nb_pli"));
            for(int i = 0; i < nbPli; i ++) {
                this.obligatoire.addAll(Arrays.asList("typeDep_" + i, "numPli_" + i, "dossier_" + i));
                // Only the exact value "Electronique" also requires IDR_i, IDE_i and MD5_i for
                // that pli.
                if (map.get("typeDep_" + i) != null
                && map.get("typeDep_" + i).equals("Electronique")) {
                    this.obligatoire.addAll(Arrays.asList("IDR_" + i, "IDE_" + i, "MD5_" + i));
                }
            }
        }
        setupCasPli();
    }
}
