package mellemex.outil.param;

import java.util.Map;

/**
 * classe en charge de la gestion des paramètres de l'applet
 * de test de certificat
 */
public class TestCertificat extends Params {

    /**
     * Initialise les paramètres de l'apllet de test de certificat
     * @param map map des paramètres passés à l'applet
     */
    public TestCertificat(Map<String, Object> map) {
        super(map);
        setupTestCertificat();
    }


    /**
     * Contrôle et initialise l'ensemble des paramètres du test de certificat
     */
    private void setupTestCertificat() {
        // "Serveur" is moved from mandatory to optional. With no other names added, only the
        // common optional names and "Serveur" are known.
        this.obligatoire.remove("Serveur");
        this.facultatif.add("Serveur");
    }
}
