/*
 * Date helpers that shift Date values between UTC and local wall-clock time, and that check the PC
 * clock against public NTP servers. The conversions never change a time zone on the Date itself.
 * They move the instant so that its local-time fields read as the target zone's clock.
 */
package mellemex.date;

import mellemex.outil.Divers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import ui.composent.appletaws.AppletAWS;

/**
 * <b>DateUtil</b> permet de renvoyer la date du jour au format <code>java.util.Date</code>, à l'heure UTC ou heure locale du poste.
 */

public class DateUtil {


    /**
     * Adds the zone's offset at that instant, converted to minutes, to the date. For example, a
     * zone at +2h gives 7200000 ms / 1000 / 60 = 120 minutes added. A null zone falls back to the
     * JVM default.
     */
    public static Date convertDateUTCToTimeZone(Date date, TimeZone tz) {
        int tzOffset;
        if (tz == null) {
            tz = TimeZone.getDefault();
        }

        // Conversion de tz en heure locale
        tzOffset = tz.getOffset(date.getTime()) / 1000 / 60;

        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, tzOffset);

        return cal.getTime();
    }

    public static Date convertDateUTCToTimeZone(Date date, String timeZone) {
        // An empty ID means the default zone. A null ID throws at isEmpty().
        if (timeZone.isEmpty())
            return convertDateUTCToTimeZone(date, TimeZone.getDefault());
        else
            return convertDateUTCToTimeZone(date, TimeZone.getTimeZone(timeZone));
    }

    public static Date convertDateUTCToLocaleDate(Date date) {
        return convertDateUTCToTimeZone(date, "");
    }

    /**
     * The first step formats and re-parses the date with a pattern that has no milliseconds, which
     * truncates it to whole seconds. The method then renders it as UTC text and rebuilds a
     * Calendar in the default zone from those fields. The month is decremented because Calendar
     * months start at 0. For example, 14:30:05.250 local at UTC+2 becomes a Date whose local
     * fields read 12:30:05.
     */
    public static Date convertDateToUTC(Date date) throws Exception {
        int nb1, nb2, nb3, nb4, nb5, nb6;

        DateFormat indfm = new SimpleDateFormat("MM/dd/yyyy HH'h'mmss");
        DateFormat outdfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        date = indfm.parse(indfm.format(date));

        TimeZone tz = TimeZone.getTimeZone("UTC");
        outdfm.setTimeZone(tz);
        String dateUTCStr = outdfm.format(date);
        String[] dateUTCParts = dateUTCStr.split("[\\-: ]");
        nb1 = Integer.parseInt(dateUTCParts[0]);
        nb2 = Integer.parseInt(dateUTCParts[1]) - 1;
        nb3 = Integer.parseInt(dateUTCParts[2]);
        nb4 = Integer.parseInt(dateUTCParts[3]);
        nb5 = Integer.parseInt(dateUTCParts[4]);
        nb6 = Integer.parseInt(dateUTCParts[5]);
        Calendar cal = new GregorianCalendar(nb1, nb2, nb3, nb4, nb5, nb6);
        date = cal.getTime();

        return date;
    }

    public static Date getDateUTCNow() throws Exception {
        Date currentLocalTime = new Date();

        return DateUtil.convertDateToUTC(currentLocalTime);
    }

    public static Date getDateTimeUTCNow() {
        Calendar cal = GregorianCalendar.getInstance();
        Date result = cal.getTime();
        // Removes both the zone offset and the DST offset, so the local fields show UTC. Unlike
        // convertDateToUTC, this keeps milliseconds.
        result.setTime(result.getTime() - cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET));

        return result;
    }


    // Controle du  délai de l'horloge du PC par rapport à une source ntp
    public static boolean isComputerDateCorrect() {
        // Stays true unless a reachable server reports a drift above the configured limit. If no
        // server answers, or the socket cannot open, the method therefore returns true.
        Boolean offsetOK = true;

        NTPUDPClient client = new NTPUDPClient();
        // Délai maximal en millisecondes
        Integer offsetMax = Integer.parseInt(AppletAWS.getConfig(("controle.pc.time.offset")));
        String[] ntpList = {"ntp.univ-lyon1.fr","ntp.midway.ovh"};

        // Nous voulons un timeout de 10 secondes
        client.setDefaultTimeout(10000);
        try {
            client.open();
            // Servers are tried in order. An IOException on one moves on to the next, and the
            // first server that answers ends the loop through the break.
            for (String ntp : ntpList) {
                try {
                    InetAddress hostAddr = InetAddress.getByName(ntp);
                    AppletAWS.println("> " + hostAddr.getHostName() + "/" + hostAddr.getHostAddress());
                    TimeInfo info = client.getTime(hostAddr);

                    info.computeDetails();
                    Long offsetValue = info.getOffset();
                    // The drift is compared as an absolute value. For example, with a limit of
                    // 5000, an offset of -7000 becomes 7000, which exceeds the limit and gives
                    // false.
                    if (offsetValue != null && offsetValue < 0) offsetValue = -offsetValue;

                    // Vérifier le délai par rapport à la la source NTP
                    if (offsetValue != null && offsetValue > offsetMax) offsetOK = false;

                    String offset = offsetValue == null ? "N/A" : offsetValue.toString();
                    AppletAWS.println("Décalage horloge : " + offset + "ms\n");
                    // Sortir de la boucle si la date est ok avec une source ntp
                    break;

                } catch (IOException e) {
                    Divers.printStackTrace(e);
                }
            }
        } catch (SocketException e) {
            Divers.printStackTrace(e);
        } finally {
            // Releases the UDP socket whether or not any server answered.
            client.close();
        }
        return offsetOK;
    }
}
