/* Stand-in for SecureBlackbox's certificate subject name record (returned by TElX509Certificate.getSubjectName): written from the project's calls. */
package SecureBlackbox.Base;

public class TName {
    public String CommonName;
}
