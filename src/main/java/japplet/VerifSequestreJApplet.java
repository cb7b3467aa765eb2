/*
 * Applet for opening sealed bids. init validates the page parameters and turns them into a list of
 * Entreprises stored under "Entreprises" in the shared parameters; each entry has its directory
 * under the sequestre folder, its Enveloppe list and its bid number. estDansDossier keeps each
 * company directory inside the sequestre folder before the directory is created. Any failure in
 * init adds an Erreur and sets estEnErreur, which start reads to show either VerifDocumentJPanel
 * or the error report.
 */
package japplet;

import mellemex.Entreprises;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.outil.Divers;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import ui.acheteur.VerifDocumentJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.RapportErreurJPanel;

public class VerifSequestreJApplet extends AppletAWS
{
    public void init()
    {
        super.init();
        try
        {
            params.addParams("applet", "Ouverture des plis");
            params.addParams("testConfig", true);
            if (!estEnErreur)
            {
                // Récupération des valeurs des champs cachés
                if (getParameter("Serveur") == null) throw new Exception("Paramètre \"Serveur\" manquant");
                if (getParameter("Sequestre") == null) throw new Exception("Paramétre Sequestre manquant");
                if (getParameter("IDM") == null) throw new Exception("Paramétre IDM manquant");
                if (getParameter("DossierAvis") == null) throw new Exception("Paramétre DossierAvis manquant");
                if (getParameter("typePli") == null) throw new Exception("Paramétre typePli manquant");
                if (getParameter("urlFin") == null) throw new Exception("Paramétre urlfin manquant");
                if (getParameter("session") == null) throw new Exception("Paramétre session manquant");
                getParameter("marcheAcheteur");

                if (getParameter("nb_entreprise") == null) throw new Exception("Paramétre nb_entreprise manquant");
                // parseInt throws on a non-numeric value, which reaches the catch just like a
                // missing parameter. A value of 0 gives an empty company list.
                int nbent = Integer.parseInt(getParameter("nb_entreprise"));
                params.addParams("nb_entreprise", nbent);

                // The pattern "0" prints an integer with no grouping or decimals. Index 12
                // therefore gives "12", and the names read are ent12_nbEnv, ent12_dossier and
                // ent12_numPli.
                DecimalFormat df = new DecimalFormat("0");
                ArrayList<Entreprises> vectEnt = new ArrayList<Entreprises>();
                for (Integer i = 0; i < nbent; i++)
                {
                    ArrayList<Enveloppe> vect = new ArrayList<Enveloppe>();
                    if (getParameter("ent" + df.format(i) + "_nbEnv") == null || getParameter("ent" + df.format(i) + "_dossier") == null || getParameter("ent" + df.format(i) + "_numPli") == null)
                        throw new Exception("Paramétre ent" + df.format(i) + "_nbEnv ou ent" + df.format(i) + "_dossier ou ent" + df.format(i) + "_numPli manquant");
                    String dossier = getParameter("ent" + df.format(i) + "_dossier");
                    String path = getParameter("Sequestre");
                    // The trailing separator is added so the concatenation below never fuses
                    // Sequestre with DossierAvis.
                    if (!path.endsWith(System.getProperty("file.separator"))) path += System.getProperty("file.separator");
                    File sequestreDir = new File(path);
                    // Example: Sequestre "/data/seq", DossierAvis "A1" and dossier "E2" give
                    // /data/seq/A1/E2.
                    path = path + getParameter("DossierAvis") + System.getProperty("file.separator") + dossier;
                    File entDir = new File(path);
                    // The check runs before mkdirs. A DossierAvis or dossier value whose canonical
                    // path leaves the sequestre folder, such as one with "..", fails init without
                    // creating anything.
                    if (!estDansDossier(sequestreDir, entDir))
                        throw new Exception("Paramétre DossierAvis ou ent" + df.format(i) + "_dossier invalide");
                    if (!entDir.exists()) entDir.mkdirs();
                    int nbEnv = Integer.parseInt(getParameter("ent" + df.format(i) + "_nbEnv"));
                    params.addParams("ent" + df.format(i) + "_nbEnv", nbEnv);
                    // Envelope references are read as ent<i>_ref<j> for j from 0 to nbEnv-1; the
                    // first missing one stops init with its name.
                    for (Integer j = 0; j < nbEnv; j++)
                    {
                        String parameterName = "ent" + df.format(i) + "_ref" + df.format(j);
                        if (getParameter(parameterName) == null) throw new Exception(parameterName + " manquant.");
                        Enveloppe env = new Enveloppe(getParameter(parameterName));
                        vect.add(env);
                    }
                    Entreprises ent = new Entreprises(dossier, entDir);
                    ent.setEnveloppes(vect);
                    ent.setNumPli(getParameter("ent" + df.format(i) + "_numPli"));
                    vectEnt.add(ent);
                }
                params.addParams("Entreprises", vectEnt);
            }
        }
        catch (Exception e)
        {
            println("Paramètre passé à l'applet :\n" + params);
            println("L'initialisation de l'applet a échoué. Veuillez contacter l'administrateur.\n");
            Divers.printStackTrace(e);
            erreurs.add(new Erreur(e, "L'application a rencontré un problème et ne peut continuer sont exécution :<br />&nbsp;&nbsp;" + e.getMessage() + "<br />Veuillez contacter un administrateur."));
            estEnErreur = true;
        }
    }

    /**
     * Compares canonical paths, which resolve "." and "..", and symbolic links where the file
     * system has them. Equal paths count as inside. Otherwise the base gets a trailing separator
     * before the prefix test, so base /data/seq rejects /data/seq2/x but accepts /data/seq/x.
     */
    private static boolean estDansDossier(File base, File fichier) throws IOException
    {
        String baseCanonique = base.getCanonicalPath();
        String fichierCanonique = fichier.getCanonicalPath();
        if (fichierCanonique.equals(baseCanonique)) return true;
        if (!baseCanonique.endsWith(File.separator)) baseCanonique += File.separator;
        return fichierCanonique.startsWith(baseCanonique);
    }

    /**
     * Cette méthode est appelée par le navigateur pour lancer l'applet.
     */

    public void start()
    {
        super.start();
        hideAide();
        // The verification panel is built only after a successful init, else the error report is
        // shown. Any Throwable is only logged.
        if (estEnErreur)
        {
            mainpanel.changePanel(new RapportErreurJPanel(this, erreurs));
            return;
        }
        try
        {
            VerifDocumentJPanel verifDocumentJPanel = new VerifDocumentJPanel(this, "");
            mainpanel.changePanel(verifDocumentJPanel);
        }
        catch (Throwable e)
        {
            Divers.printStackTrace(e);
        }
    }
}
