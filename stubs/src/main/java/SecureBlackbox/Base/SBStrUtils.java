/* Stand-in for SecureBlackbox's SBStrUtils: written from the project's calls. */
package SecureBlackbox.Base;

public class SBStrUtils {
    public static String intToStr(int value) {
        return Integer.toString(value);
    }
}
