/*
 * Reads the page parameters in init, checks them and stores the derived values in the shared
 * params object. When casPli is 2, it stores an Entreprises list with one Enveloppe per declared
 * reference. In every case, it stores a plis list of the TransfertFiles that still have to be
 * downloaded into the séquestre. Each folder built from parameters passes through verifierChemin
 * so that it stays under the Sequestre root before it is created. Any failure in init is recorded
 * in erreurs and sets estEnErreur, which start reads to show either a StartJPanel or an error
 * report. Only enchainerOuverture sets the two fields that start reads to pick the casPli 2 panel.
 */
package japplet;

import mellemex.Entreprises;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.outil.Divers;
import mellemex.outil.MD5;
import mellemex.transfert.TransfertFiles;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import ui.acheteur.StartJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.composent.swingworker.AppletAWSSwingWorker;

public class ImportJApplet extends AppletAWS {

    private PliStrategyJApplet pliStratJApplet;

	private int casPli;

	/**
	 * Compares canonical paths, so "..", "." and links are resolved before the check. The root
	 * gets a trailing separator so that a sibling such as /data/seq2 does not pass as a child of
	 * /data/seq. For example, base /data/seq and target /data/seq/avis/../../other resolve to
	 * /data/other, which lacks the prefix /data/seq/, so an IOException is thrown. The target is
	 * returned as given, not in its canonical form.
	 */
	private static File verifierChemin(File base, File cible) throws IOException {
		String racine = base.getCanonicalPath();
		String chemin = cible.getCanonicalPath();
		String prefixe = racine.endsWith(File.separator) ? racine : racine + File.separator;
		if (!chemin.equals(racine) && !chemin.startsWith(prefixe))
			throw new IOException("Chemin hors du sequestre : " + cible.getPath());
		return cible;
	}

	/**
	 * Throws nothing to the caller: every problem is turned into an entry in erreurs plus
	 * estEnErreur = true, which start checks afterwards. The required parameters are checked in
	 * order, so the first missing one decides the message shown.
	 */
	public void init() {
        super.init();

        // The applet name comes from the language bundle, so the stored value depends on the
        // loaded locale.
        params.addParams("applet", getLang("applet.acheteur.pli.import.name"));

        // Permet de modifier le comportement de départ:
        // Par défaut pas de lancement du test de la configuration
        // Ce test doit se faire dans l'init de chaque composant (sauf composant fils)
        // C'est le cas ici dans le composant principal
        // Donc il doit etre mis à jour sur tous les composants principaux.
        params.addParams("testConfig", Boolean.valueOf(true));
        try {

            // casPli is only checked for presence here. It is parsed further down, where a
            // non-numeric value raises NumberFormatException into the generic handler.
            if (getParameter("casPli") == null)
                throw new Exception("Paramétre casPli manquant");
            // AffConsole is true only for the exact string "1". It is false when the parameter is
            // absent or has any other value.
            if (getParameter("AffConsole") == null)
                params.addParams("AffConsole", Boolean.valueOf(false));
            else if (getParameter("AffConsole").equals("1"))
                params.addParams("AffConsole", Boolean.valueOf(true));
            else
                params.addParams("AffConsole", Boolean.valueOf(false));

            if (getParameter("Serveur") == null)
                throw new Exception("Paramétre Serveur manquant");
            if (getParameter("Sequestre") == null)
                throw new Exception("Paramétre Sequestre manquant");
            if (getParameter("IDM") == null)
                throw new Exception("Paramétre IDM manquant");
            if (getParameter("DossierAvis") == null)
                throw new Exception("Paramétre DossierAvis manquant");
            if (getParameter("typePli") == null)
                throw new Exception("Paramétre typePli manquant");
            if (getParameter("urlTransfert") == null)
                throw new Exception("Paramétre urlTransfert manquant");
            if (getParameter("urlFin") == null)
                throw new Exception("Paramétre urlFin manquant");
            if (getParameter("session") == null)
                throw new Exception("Paramétre session manquant");
            if (getParameter("urlNotification") == null)
                throw new Exception("Paramétre \"urlNotification\" manquant.");
            // urlSession is optional. When the page gives none, removeParams is called for that
            // key instead of storing null.
            String urlSession = getParameter("urlSession");
            if (urlSession == null) {
                removeParams("urlSession");
            }

            getParameter("marcheAcheteur");
            getParameter("marcheRemiseLimite");
            getParameter("marcheRef");
            getParameter("marcheObjet");

            // casPli 2 is the only case that builds the per-company folders and envelope lists.
            if (Integer.parseInt(getParameter("casPli")) == 2) {
                if (getParameter("nb_entreprise") == null)
                    throw new Exception("Paramétre nb_entreprise manquant");
                int nbent = Integer.parseInt(getParameter("nb_entreprise"));
                params.addParams("nb_entreprise", Integer.valueOf(nbent));

                // The "0" pattern formats indexes with no grouping or decimals, so index 3 gives
                // keys such as ent3_nbEnv, ent3_dossier and ent3_numPli.
                DecimalFormat df = new DecimalFormat( "0" );
                ArrayList<Entreprises> vectEnt = new ArrayList<Entreprises>();
                for (Integer i = 0; i < nbent; i++) {
                    ArrayList<Enveloppe> vect = new ArrayList<Enveloppe>();
                    // All three per-company keys must exist before anything is created on disk for
                    // that company. A gap stops init at the first incomplete index.
                    if (getParameter("ent" + df.format(i) + "_nbEnv") == null || getParameter("ent" + df.format(i) + "_dossier") == null || getParameter("ent" + df.format(i) + "_numPli") == null)
                        throw new Exception("Param\ufffdtre " + "ent" + df.format(i) + "_nbEnv" + " ou " + "ent" + df.format(i) + "_dossier" + " ou " + "ent" + df.format(i) + "_numPli" + " manquant");
                    String dossier = getParameter("ent" + df.format(i) + "_dossier");

                    // Builds Sequestre/DossierAvis/dossier, adding a separator only if Sequestre
                    // lacks one. For example, "/seq", "avis" and "ent1" give "/seq/avis/ent1".
                    String path = getParameter("Sequestre");
                    // Sécurisation du chemin du sequestre
                    if (!path.endsWith(System.getProperty("file.separator"))) {
                        path += System.getProperty("file.separator");
                    }
                    path += getParameter("DossierAvis") + System.getProperty("file.separator") + dossier;

                    // The check runs before mkdirs, so a dossier value such as "../../x" raises an
                    // IOException and no folder is created outside the séquestre.
                    File entDir = verifierChemin(new File(getParameter("Sequestre")), new File(path));
                    if (!entDir.exists())
                        entDir.mkdirs();
                    int nbEnv = Integer.parseInt(getParameter("ent" + df.format(i) + "_nbEnv"));
                    params.addParams("ent" + df.format(i) + "_nbEnv", Integer.valueOf(nbEnv));
                    // Each company needs nbEnv references named ent<i>_ref<j>, with j from 0 to
                    // nbEnv-1. For example, ent0_nbEnv = 2 requires ent0_ref0 and ent0_ref1.
                    for (Integer j = 0; j < nbEnv; j++) {
                        String parameterName = "ent" + df.format(i) + "_ref" + df.format(j);
                        if (getParameter(parameterName) == null) {
                            throw new Exception(parameterName + " manquant.");
                        }
                        Enveloppe env = new Enveloppe(getParameter(parameterName));
                        vect.add(env);
                    }
                    Entreprises ent = new Entreprises(dossier, entDir);
                    ent.setEnveloppes(vect);
                    ent.setNumPli(getParameter("ent" + df.format(i) + "_numPli"));
                    vectEnt.add(ent);
                }
                // Stored only in the casPli 2 case. Otherwise params receives no Entreprises entry
                // from this method.
                params.addParams("Entreprises", vectEnt);
            }

            if (getParameter("nb_pli") == null)
                throw new Exception("Paramétre nb_pli manquant");
            // nb_pli is the number of indexed pli entries to read. With 0, the loop body never
            // runs, so the séquestre existence test inside it is never reached.
            int nbpli = Integer.parseInt(getParameter("nb_pli"));
            DecimalFormat df = new DecimalFormat( "0" );
            ArrayList<TransfertFiles> vect = new ArrayList<TransfertFiles>();
            for (Integer i = 0; i < nbpli; i++) {
                TransfertFiles pli;
                if (getParameter("typeDep_" + df.format(i)) == null) {
                    throw new Exception("Paramétre " + "typeDep_" + df.format(i) + " manquant");
                }
                // The séquestre is checked for each pli. If it is absent, an Erreur is thrown and
                // init stops at the first index.
                File sequestre = new File(getParameter("Sequestre"));
                if (sequestre.exists()) {
                    if (getParameter("typeDep_" + df.format(i)).equals("Electronique")) {
                        String numPli, idr, md5, typePli;
                        File dossier;
                        // An electronic pli needs all five indexed keys, even though the IDE value
                        // is read but not kept.
                        if (getParameter("numPli_" + df.format(i)) == null || getParameter("IDR_" + df.format(i)) == null || getParameter("IDE_" + df.format(i)) == null || getParameter("md5_" + df.format(i)) == null || getParameter("dossier_" + df.format(i)) == null)
                            throw new Exception("Paramétre " + "numPli_" + df.format(i) + " ou " + "IDR_" + df.format(i) + " IDE_" + df.format(i) + " ou ou " + "md5_" + df.format(i) + " ou " + "dossier_" + df.format(i) + " manquant");
                        numPli = getParameter("numPli_" + df.format(i));
                        idr = getParameter("IDR_" + df.format(i));
                        getParameter("IDE_" + df.format(i));
                        md5 = getParameter("md5_" + df.format(i));
                        typePli = getParameter("typePli");
                        // The encrypted plis live in
                        // Sequestre/DossierAvis/dossier_<i>/<path.pli_crypte from config>. The
                        // directory is created if missing, after the path check.
                        dossier = verifierChemin(sequestre, new File(getParameter("Sequestre") + System.getProperty("file.separator") + getParameter("DossierAvis") + System.getProperty("file.separator") + getParameter("dossier_" + df.format(i)) + System.getProperty("file.separator") + getConfig("path.pli_crypte")));
                        if (!dossier.isDirectory())
                            dossier.mkdirs();
                        // The file name joins the global typePli with the pli number. For example,
                        // typePli "T" and numPli "12" give T_12.mpi. The full file path is checked
                        // again because typePli and numPli come from parameters.
                        dossier = verifierChemin(sequestre, new File(dossier.getPath() + System.getProperty("file.separator") + typePli + "_" + numPli + ".mpi"));
                        pli = new TransfertFiles(typePli, "", idr, numPli, md5, dossier, false);
                        // urlTransfert is concatenated directly with "IDR=", so it must already
                        // end with its query separator, such as "?" or "&". The value appended is
                        // numPli, not the IDR parameter.
                        String url = getParameter("urlTransfert") + "IDR=" + numPli;
                        println("Url de téléchargement : " + url);
                        pli.setUrlTransfert(url);

                        // Téléchargé s'il manque au séquestre ou si son MD5 diffère
                        if (dossier != null
                                        && md5 != null
                                        && (!dossier.exists() || !md5.equalsIgnoreCase(MD5.checkSumMD5(dossier))))
                            vect.add(pli);
                    } else if (!getParameter("typeDep_" + df.format(i)).equals("Electronique")) {
                        // A non-electronic deposit only gets its folder
                        // Sequestre/DossierAvis/dossier_<i> created. Nothing is added to the plis
                        // list.
                        File dossier;
                        if (getParameter("numPli_" + df.format(i)) == null || getParameter("dossier_" + df.format(i)) == null)
                            throw new Exception("Paramétre " + "numPli_" + df.format(i) + "  ou " + "dossier_" + df.format(i) + " manquant");
                        dossier = verifierChemin(sequestre, new File(getParameter("Sequestre") + System.getProperty("file.separator") + getParameter("DossierAvis") + System.getProperty("file.separator") + getParameter("dossier_" + df.format(i))));
                        if (!dossier.isDirectory())
                            dossier.mkdirs();


                    }
                } else
                throw new Erreur(new Exception("Sequestre inexistant"), "L'initialisation de l'applet a échoué.\nVotre sequestre est innacessible ou inexistant.");
            }
            // Holds only the electronic plis that are missing or have a different checksum. It is
            // empty when the séquestre is already up to date.
            params.addParams("plis", vect);

        } catch (Exception e) {
            // Any checked or runtime failure, including a path outside the séquestre or a bad
            // number, ends here. The current params are dumped to help diagnosis, and the message
            // is wrapped in HTML for the error panel.
            println("Paramétre passé é l'applet : \n" + params);
            println("initialisation de l'applet a échoué. veillez contacter l'administrateur\n");
            Divers.printStackTrace(e);
            erreurs.add(new Erreur(e, "L'application a rencontrée un probléme et ne peut continuer sont éxécution :<br />&nbsp;&nbsp;" + e.getMessage() + "<br />Veuillez contacter un administrateur."));
            estEnErreur = true;
        } catch (Erreur e) {
            // An Erreur is kept as thrown because it already carries its user message. It needs
            // its own catch since the Exception handler above does not take it.
            println("Paramétre passé é l'applet : \n" + params);
            println("initialisation de l'applet a échoué. veillez contacter l'administrateur\n");
            erreurs.add(e);
            estEnErreur = true;
        }
    }

    /**
     * The swing worker is started before the panel is chosen. estEnErreur, set during init,
     * decides between the start screen and the error report.
     */
    public void start() {
        super.start();
        swingWorker = new AppletAWSSwingWorker(this);
        swingWorker.execute();

        this.hideAide();

        if (!estEnErreur) {
            // casPli is 2 only after enchainerOuverture has run. The StartJPanel then receives the
            // linked PliStrategyJApplet.
            if (this.casPli == 2) {
                mainpanel.changePanel(new StartJPanel(this, "import", true, this.pliStratJApplet));
            } else {
                mainpanel.changePanel(new StartJPanel(this, "import"));
            }
        } else {
            // The error branch still sets the step and help texts before showing every error
            // collected by init.
            changeEtape(getLang("import.etape"));
            changeAide(getLang("import.aide.frame"));
            RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this, erreurs);
            mainpanel.changePanel(erreurpanel);
        }
    }

	/**
	 * Links this component to another applet: casPli is parsed from that applet's own parameter,
	 * and a non-numeric value throws NumberFormatException to the caller. The reference is kept
	 * for the casPli 2 panel opened in start.
	 */
	public void enchainerOuverture(PliStrategyJApplet applet) {
		this.casPli=Integer.parseInt(applet.getParameter("casPli"));
		this.pliStratJApplet=applet;
	}




}
