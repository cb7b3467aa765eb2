/* Stand-in for SecureBlackbox's TSBBoolean: written from the project's calls; holder for a boolean in/out parameter of a callback. */
package SecureBlackbox.Base;

public class TSBBoolean {
    public boolean value;
}
