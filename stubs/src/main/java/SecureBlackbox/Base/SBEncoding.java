/* Stand-in for SecureBlackbox's SBEncoding: written from the project's calls; base64 through java.util.Base64. */
package SecureBlackbox.Base;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SBEncoding {
    /** Base64 -> octets bruts rendus dans une chaîne ISO-8859-1 (un caractère par octet, cf. SBUtils.bytesOfString). */
    public static String base64DecodeString(String s) {
        return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.ISO_8859_1);
    }
}
