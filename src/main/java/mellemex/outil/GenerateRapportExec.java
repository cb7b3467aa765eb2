/*
 * Builds a self-contained HTML report of signature checks from the Rapport list given to the
 * constructor. generateRapport first scans the list to decide whether any entry has an etat other
 * than 1. That result picks both the banner text and its background color. It then joins inline
 * CSS, a header with the current date and time, the per-entry table from getDetailedList, and a
 * legend of error codes taken from ErrorCode. getDetailedList reformats dates that parse, escapes
 * free text through escapeHtml, and colors each status cell by its etat. Rows appear in list
 * order.
 */
package mellemex.outil;

import mellemex.Constantes;
import mellemex.Rapport;
import mellemex.error.ErrorCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ui.composent.appletaws.AppletAWS;

public class GenerateRapportExec
{
    /**
     * Entries to report, kept by reference as passed in; generateRapport and getDetailedList both
     * iterate over it.
     */
    private ArrayList<Rapport> rapportListing;


    public GenerateRapportExec(ArrayList<Rapport> rapportListing)
    {
        this.rapportListing = rapportListing;
    }


    public String generateRapport()
    {
        // Stays true for an empty list, so a report with no entries shows the no-anomaly banner.
        boolean allSigsValid = true;
        
        for (Rapport rapport : rapportListing)
        {
            if (rapport.getEtat() != 1)
            {
                allSigsValid = false;
                // One entry with an etat other than 1 is enough to decide the banner, so the rest
                // need not be checked.
                break; 
            }
        }

        // The #anomalie background depends on allSigsValid, so the banner color always matches the
        // banner text chosen below.
        String css =
        "body {"
            + "font-family: Arial;"
            + "font-size	: 12px;"
        + "}"

        + "table {"
            + "border-width	: 1px;"
            + "border-style	: solid;"
            + "border-color	: black;"
            + "border-collapse: collapse;"
        + "}"

        + "td {"
            + "font-size		: 12px;"
            + "border-width	: 1px;"
            + "border-style	: solid;"
            + "border-color	: black;"
        + "}"

        + "th {"
            + "font-size			: 12px;"
            + "background-color	: #aaaaaa;"
            + "border-width		: 1px;"
            + "border-style		: solid;"
            + "border-color		: black;"
        + "}"

        + "#anomalie {"
            + "margin-bottom		: 20px;"
            + "padding			: 5px 0;"
            + "width				: 50%;"
            + "background-color	: " + ((!allSigsValid) ? "#991414;" : "#009933;")
            + "border				: 1px solid black;"
            + "font-size			: 22px;"
            + "font-weight		: bold;"
            + "text-align			: center;"
            + "color				: #FFFFFF;"
        + "}"
        + ".manyInfoCase {"
            + "font-size: 10px;"
        + "}"
        + ".msgSign {"
            + "font-size	: 14px;"
            + "color		: rgb(255,168,0);"
        +"}";
        
        //On construit le corps du rapport
        String html = 
            "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">" +
            "<html>" +
            "<head>" +
            "<title>"+ AppletAWS.getLang("rapportFrame.rapport.entete") +"</title>" +
            "<style>" + css + "</style>" +
            "</head>" +
            "<body>" +
            "<h1>"+ AppletAWS.getLang("rapportFrame.rapport.entete") +"</h1>" +
            "<h3>Rapport produit par AWS-Achat le "
            + new SimpleDateFormat("dd/MM/yy à HH:mm").format(new Date())
            + "</h3><div id=\"anomalie\">" + ((!allSigsValid) ? "ANOMALIE(S) RENCONTRÉE(S)" : "AUCUNE ANOMALIE RENCONTRÉE") + "</div>" 
            + getDetailedList() 
            + "<br /><div id=\"sigErrCode\"><b>Code des anomalies les plus fréquentes :</b><br /><table style=\"padding: 0; border-style: none !important; width: 100%;\">";

        // Appends one legend row per code returned by ErrorCode, pairing the code with its
        // description in a borderless table.
        for (String sigErrCode : ErrorCode.getSigErrCodes())
        {
            html += "<tr><td style=\"width: 5%; font-weight: bold; border-style: none !important;\">" + sigErrCode + "</td><td style=\"width: 95%; border-style: none !important;\">" + ErrorCode.getSigErrCodeDesc(sigErrCode) + "</td></tr>";
        }
        
        html += "</table></div>" +
                "<p><b>Co-traitance :</b> dans le cas de co-traitance, ou sous-traitance, il est possible qu'un document soit signé plusieurs fois, dans ce cas le même document sera listé autant de fois qu'il est signé, afin de pouvoir vous donner le détail de chaque signature.</p>" +
                    "</body>" + 
                "</html>";

        // The full HTML is also printed to the applet console before being returned.
        AppletAWS.println(html);

        return html;
    }


    @SuppressWarnings("unused")
    private int getNumberError()
    {   
        // Counts entries whose etat is not 1, the same test generateRapport uses to choose the
        // banner.
        int nb = 0;

        for (int i = 0; i < rapportListing.size(); i++)
        {
            Rapport infos = rapportListing.get(i);
            if (infos.getEtat() != 1)
                nb++;
        }

        return nb;
    }


    /**
     * Produces one table row per entry, with seven cells in header order. Each row is built in two
     * steps because the last cell's color and label come from the switch over etat.
     */
    private String getDetailedList()
    {
        String html = "<table style=\"width: 50%;\">" +
                        "<thead>" +
                           "<tr>" +
                              "<th valign=\"top\" align=\"left\">Fichier</th>" +
                              "<th valign=\"top\" align=\"left\">Signataire</th>" +
                              "<th valign=\"top\" align=\"left\">Autorité de certification (AC)</th>" +
                              "<th valign=\"top\" align=\"left\">Dates de validité</th>" +
                              "<th valign=\"top\" align=\"left\">Signé le</th>" +
                              "<th valign=\"top\" align=\"left\">Type</th>" +
                              "<th valign=\"top\" align=\"left\">Validité</th>" +
                           "</tr>" +
                        "</thead>" +
                        "<tbody>";
        
        //Pour chaque Objet rapport de notre liste ...
        for (Rapport rapport : rapportListing)
        {
            //Format des dates reçues
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

            //Certificat de validité 
            String dateDuCert = rapport.getDateDu();
            String dateAuCert = rapport.getDateAu();

            //Signé le
            String dateSign = rapport.getLaDate();

            //Dates à manipuler
            Date notBefore = null;
            Date notAfter = null;
            Date sigDate = null;

            // Any signature type containing CAdES is shown as just that label; other types are
            // shown unchanged.
            String sigType = rapport.getSigType().contains("CAdES") ? "CAdES" : rapport.getSigType();

            //Formatage de la date de validité du certificat
            try
            {   
                // Both certificate dates are expected as dd-MM-yyyy. If the first parse fails, the
                // second is never attempted, so both stay null and neither date is reformatted.
                notBefore = df.parse(dateDuCert);
                notAfter = df.parse(dateAuCert);
            }
            catch(ParseException e) 
            { 
                //Cas d'erreur, on garde les dates telles quelles
                Divers.printStackTrace(e);
            }
            finally
            {
                //On ne reformate que si aucune des dates n'est nulle (cas d'erreur)
                if(!(notBefore == null || notAfter == null))
                {
                    // A value in dd-MM-yyyy form is rewritten as dd/MM/yyyy. On failure the raw
                    // strings are kept and are escaped when the cell is built.
                    df = new SimpleDateFormat("dd/MM/yyyy");
                    dateDuCert = df.format(notBefore);
                    dateAuCert = df.format(notAfter);
                }
            }


            //Formatage de la date de signature
            df = new SimpleDateFormat("dd-MM-yyyy HH:mm");

            try
            {   
                // The signing date uses its own pattern, dd-MM-yyyy HH:mm, which differs from the
                // certificate dates.
                sigDate = df.parse(dateSign);
            }
            catch(ParseException e) 
            { 
                //Cas d'erreur, on garde la date telle quelle
                Divers.printStackTrace(e);
            }
            finally
            {
                //On ne reformate que si la date n'est pas nulle (cas d'erreur)
                if(sigDate != null)
                {
                    df = new SimpleDateFormat("dd/MM/yyyy_HH:mm");
                    // The underscore marks where the time starts, so it can become a line break
                    // followed by "à", and the colon becomes "h". For example, a time of 14:05
                    // yields a second line reading "à 14h05".
                    dateSign = df.format(sigDate).replace("_", "<br />à ").replace(":", "h");
                }
                else
                {
                    // Unparsed text is escaped here because this cell is inserted below without
                    // further escaping, unlike the certificate dates.
                    dateSign = escapeHtml(dateSign);
                }
            }

            //Détail d'une ligne 
            html +=
                "<tr>" +
                    //Nom du fichier
                    "<td valign=\"top\" align=\"left\">"+escapeHtml(rapport.getNomFichier())+"</td>" +

                    //Nom DN du signataire
                    "<td valign=\"top\" align=\"left\" class=\"manyInfoCase\">"+Divers.formaterDn(rapport.getDN(),false,"html")+"</td>" +

                    //Autorité de certification
                    "<td valign=\"top\" align=\"left\" class=\"manyInfoCase\">"+Divers.formaterDn(rapport.getDNac(),true,"html")+"</td>" +

                    //Certificat de validité (du au)
                    "<td valign=\"top\" align=\"left\">Du "+escapeHtml(dateDuCert)+"<br />Au "+escapeHtml(dateAuCert)+"</td>" +

                    //Signé le
                    "<td valign=\"top\" align=\"left\">"+ dateSign +"</td>" ;

            //Etat de la signature
            int statut = rapport.getEtat();
            // By default the cell uses the error color and the mapped error code as its label. The
            // switch overrides both for a valid signature, and only the color for the
            // unknown-authority and unknown states.
            String color = "#991414";
            String sigEtat = ErrorCode.getSigErrCode(statut);
            switch (statut)
            {
                case Constantes.SIGN_VALID:
                    color ="#009933"; 
                    sigEtat = "OK";
                    break;

                case Constantes.SIGN_INVALID_UNKNOWNAC:
                case Constantes.SIGN_UNKNOWN:
                    color ="#141C99"; 
                    break;                   
            }

            // The type and status cells close the row started above. The status label is either OK
            // or the code text from ErrorCode.
            html +=
                "<td valign=\"top\" align=\"left\">"+ escapeHtml(sigType) +"</td>" + 
                "<td valign=\"top\" align=\"left\" style=\"font-weight: bold; color:"+color+";\">"+ sigEtat +"</td>" +
                "</tr>";
        }

        html += "</tbody></table>";

        return html;
    }


    /**
     * Replaces &, <, >, " and ' with entities so the text is shown as text inside the markup. A
     * null input returns null, which string concatenation then renders as the word null.
     */
    private static String escapeHtml(String texte)
    {
        if (texte == null)
            return null;
        StringBuilder sb = new StringBuilder(texte.length());
        for (char c : texte.toCharArray())
        {
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Découpe les noms de fichiers pour qu'ils s'étendent sur plusieurs lignes
     * @param unNomFichier
     * @return Le nom du fichier sur plusieurs lignes.
     */
    private String formatFileName(String unNomFichier){
        // Returns the name in 10-character pieces, each followed by a line break, and recurses
        // while at least 10 characters remain. Characters after the last full piece are not
        // included. For example, 25 characters give two pieces, 15 give one, and under 10 give an
        // empty string.
        String nomFichFormate = "";
        if(unNomFichier.length()>=10){
            nomFichFormate = nomFichFormate + unNomFichier.substring(0, 10) + "<br />";
            String reste = unNomFichier.substring(10,unNomFichier.length());
            if(reste.length()>=10)
                nomFichFormate = nomFichFormate + formatFileName(reste);
        }
        return nomFichFormate;
    }
}
