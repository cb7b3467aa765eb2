/* Stand-in for SecureBlackbox's TSBSymmetricCryptoMode: written from the project's calls; block cipher mode. */
package SecureBlackbox.Base;

public enum TSBSymmetricCryptoMode {
    cmCBC
}
