/* Stand-in for SecureBlackbox's TSBInteger: written from the project's calls; holder for an int out-parameter. */
package SecureBlackbox.Base;

public class TSBInteger {
    public int value;
}
