package mellemex.outil.param;

import java.util.Map;

import ui.composent.appletaws.AppletAWS;

/**
 * classe en charge de la gestion des paramètres de l'applet
 */
public class ParamsFactory {

    /**
     * Retourne l'objet gérant les paramètre d'une applet
     * @param appName nom de l'applet
     * @param map map des paramètres passés à l'applet
     * @return l'objet gérant les paramètres de l'applet
     * @throws ParamException si l'applet n'est pas supportée
     */
    public static Params getParams(String appName, Map<String,Object> map) throws ParamException {
        // Names are compared with localized strings from the language files. A null appName throws
        // NullPointerException before any branch matches.
        if (appName.equals(AppletAWS.getLang("applet.acte.upload.name"))) {
            return new Aspirateur(map);
        }
        else if (appName.equals(AppletAWS.getLang("applet.acheteur.archivage.name"))) {
            return new Archivage(map);
        }
        else if (appName.equals(AppletAWS.getLang("applet.acheteur.cert.enr.name"))) {
            return new CertificatAcheteur(map);
        }
        else if (appName.equals(AppletAWS.getLang("applet.parapheur.upload.name"))) {
            return new Parapheur(map);
        }
        else if (appName.equals(AppletAWS.getLang("applet.acheteur.dce.load.name"))) {
            return new DCE(map);
        }
        else if (appName.equals(AppletAWS.getLang("applet.entreprise.depot.name"))) {
            return new Depot(map);
        }
        else if (appName.equals(AppletAWS.getLang("applet.acheteur.pli.import.name"))) {
            return new Import(map);
        }
        else if (appName.equals(AppletAWS.getLang("applet.acheteur.pli.ouverture.name"))) {
            return new Ouverture(map);
        }
        else if (appName.equals(AppletAWS.getLang("applet.parapheur.signature.name"))) {
            return new Signature(map);
        }
        else if (appName.equals(AppletAWS.getLang("applet.cert.test.name"))) {
            return new TestCertificat(map);
        }
        else if (appName.equals("N/A")) {
            return new NoParam(map);
        }
        else {
            // Any other name is rejected and no Params object is built.
            throw new ParamException("Paramètres de \""+appName+"\" inconnus et non supportés");
        }
    }

    /**
     * Throwing here keeps even reflective calls from creating an instance. Only the static factory
     * is used.
     */
    private ParamsFactory() {
        throw new IllegalStateException("Non instanciable");
    }
}
