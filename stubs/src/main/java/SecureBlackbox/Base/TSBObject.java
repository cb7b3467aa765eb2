/* Stand-in for SecureBlackbox's TSBObject: written from the project's calls; holder for an Object in/out parameter. */
package SecureBlackbox.Base;

public class TSBObject {
    public Object value;
}
