/* Stand-in for SecureBlackbox's TSBPAdESSignatureType: written from the project's calls; kind of PDF signature. */
package SecureBlackbox.PKIPDF;

public enum TSBPAdESSignatureType {
    pastEnhanced
}
