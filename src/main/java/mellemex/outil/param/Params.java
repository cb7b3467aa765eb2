package mellemex.outil.param;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * classe rendant service à ses filles en matière de gestion des paramètres
 *  (obligatoires et facultatifs) de l'applet
 */
public abstract class Params {
    /**
     * Names are matched exactly and case-sensitively. The same name may appear in both lists.
     */
    protected List<String>  facultatif = new ArrayList<>(); // liste des paramètres facultatifs pour l'applet
    /**
     * This initial map is replaced by the caller's map in the constructor.
     */
    protected Map<String,Object> map = new HashMap<>();   // map des paramètres fourni lors de l'appel à l'applet
    protected List<String>  obligatoire = new ArrayList<>(); // liste des paramètres obligatoires pour l'applet



    /**
     * Initialise les paramètres communs à toutes les applets
     * @param map map des paramètres passés à l'applet
     */
    protected Params(Map<String, Object> map) {
        // The caller's map is kept by reference, so later changes to it affect every check.
        this.map = map;
        // Every subclass starts with "Serveur" mandatory. Signature and TestCertificat move it to
        // the optional list.
        obligatoire.add("Serveur");
        facultatif.addAll(Arrays.asList("navigateur", "applicationType","sub","name","exp","execution","ContinuOnErreurs","AffConsole","updateLib"));
    }

    /**
     * Indique si un paramètre est facultatif ou non
     * @param param le libellé de la variable
     * @return vrai si la variable est facultative
     */
    public boolean aFacultatif(String param) {
        return facultatif.contains(param);
    }


    /**
     * Indique si un paramètre est obligatoire ou non
     * @param param le libellé de la variable
     * @return vrai si la variable est obligatoire
     */
    public boolean aObligatoire(String param) {
        return obligatoire.contains(param);
    }


    /**
     * Indique si un paramètres est connu de cet outil
     * @param param le libellé de la variable
     * @return vrai si la variable est obligatoire ou facultative
     */
    public boolean connaitParam(String param) {
        // A name is known if it is in either list, whatever its value.
        return aObligatoire(param) || aFacultatif(param);
    }

    /**
     * Génère un wrapper de paramètres facultatifs. La liste facultative est complétée avec ces paramètres
     * Permet de stocker des valeurs multiples avec un identifiant. Après appel de cette méthode ajoute à la liste facultative les valeurs suivantes :
     * prefix+"0"+suffix,prefix+"1"+suffix,prefix+"2"+suffix,...,prefix+(nb-1)+suffix
     * @param prefix préfixe de la variable
     * @param suffix suffixe de la variable
     * @param nb nombre de variables à ajouter
     */

    protected void generateFacWrapper(String prefix, String suffix, int nb) {
        // Pattern "0" prints the index with no grouping separator, so 12 gives "12". A count of
        // zero or less adds nothing.
        DecimalFormat df = new DecimalFormat("0");
        for(int i = 0; i < nb; i ++) {
            facultatif.add(prefix+df.format(i)+suffix);
        }
    }

    /**
     * Génère un wrapper de paramètres obligatoires. La liste obligatoire est complété avec ces paramètres
     * Permet de stocker des valeurs multiples avec un identifiant. Après appel de cette méthode ajoute à la liste obligatoire les valeurs suivantes :
     * prefix+"0"+suffix,prefix+"1"+suffix,prefix+"2"+suffix,...,prefix+(nb-1)+suffix
     * @param prefix préfixe de la variable
     * @param suffix suffixe de la variable
     * @param nb nombre de variables à ajouter
     */
    protected void generateOblWrapper(String prefix, String suffix, int nb) {
        DecimalFormat df = new DecimalFormat("0");
        for(int i = 0; i < nb; i ++) {
            obligatoire.add(prefix+df.format(i)+suffix);
        }
    }

    /**
     * Returns the live list, so changes made by the caller alter later checks.
     */
    public List<String> getFacultatif() {
        return this.facultatif;
    }

    /**
     * Retourne la liste des paramètres de la map inconnus pour l'applet actuelle
     * @return liste des variables inconnues de l'applet
     */
    public List<String> getInconnus() {
        // Keys come back in the map's iteration order. A HashMap gives no fixed order.
        List<String> unknown = new ArrayList<>();
        for(String string : this.map.keySet() ) {
            if (!this.connaitParam(string)) {
                unknown.add(string);
            }
        }
        return unknown;
    }

    public List<String> getObligatoire() {
        return this.obligatoire;
    }

    /**
     * Retourne la liste des paramètres obligatoires manquants dans la map
     * @return liste des variables obligatoire manquante dans la map
     */
    public List<String> getObligatoiresManquants() {
        // Only key presence is checked, so a key mapped to null or "" is not missing. A duplicated
        // mandatory name is reported once per occurrence.
        List<String> missing = new ArrayList<>();
        for(String string : this.obligatoire ) {
            if (!this.map.keySet().contains(string)) {
                missing.add(string);
            }
        }
        return missing;
    }
}
