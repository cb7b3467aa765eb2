/* Stand-in for SecureBlackbox's SBUtils: written from the project's calls; licence key kept (not checked), UTC clock, byte/string helper. */
package SecureBlackbox.Base;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.TimeZone;

public class SBUtils {
    private static volatile String licenseKey;

    /** Conserve la clé fournie par la configuration ; aucune vérification n'est faite. */
    public static void setLicenseKey(String key) {
        licenseKey = key;
    }

    /** Heure UTC courante selon la convention du projet : une Date dont l'heure locale affichée est l'heure UTC (cf. DateUtil). */
    public static Date dateTimeUtcNow() {
        long now = System.currentTimeMillis();
        return new Date(now - TimeZone.getDefault().getOffset(now));
    }

    /** Chaîne -> octets, un octet par caractère (ISO-8859-1), pour que des données binaires passées en String survivent. */
    public static byte[] bytesOfString(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
