package mellemex.outil.param;

import java.util.Arrays;
import java.util.Map;

/**
 * classe en charge de la gestion des paramètres de l'applet
 * de dépot plis
 */
public class Depot extends Params {

    /**
     * Initialise les paramètres de l'applet de depot de plis
     * @param map map des paramètres passés à l'applet
     */
    public Depot(Map<String, Object> map) {
        super(map);
        obligatoire.addAll(Arrays.asList("IDA", "IDE","IDG","IDM", "IDR","urlFin", "lotsSel",
                                         "nomEntreprise", "typePli", "session",
                                         "nb_enveloppe", "urlTransfert"));
        facultatif.addAll(Arrays.asList("marcheRemiseLimite","marcheObjet", "entCP","entVille","entTelephone",
                                        "SignMethod","marcheRef", "entSIRET","marcheSignature","marcheAcheteur"));
        setupDepot();
    }

    /**
     * Contrôle et initialise l'ensemble des paramètres du dépot de pli
     */
    private void setupDepot() {
        // The per-envelope names depend on "nb_enveloppe". If it is absent, only "nb_enveloppe"
        // itself is reported missing.
        if( map.get("nb_enveloppe") != null) {
            // The value must be a String holding an integer, or the constructor throws.
            int nbEnveloppes = Integer.parseInt((String)map.get("nb_enveloppe"));
            // The index goes between prefix and suffix. For nb_enveloppe "2" this gives
            // env0_signature and env1_signature, then the same pattern for _libelle, _ref and
            // _cryptage.
            generateOblWrapper("env", "_signature",nbEnveloppes);
            generateOblWrapper("env", "_libelle",nbEnveloppes);
            generateOblWrapper("env", "_ref",nbEnveloppes);
            generateOblWrapper("env", "_cryptage",nbEnveloppes);
        }
    }

}
