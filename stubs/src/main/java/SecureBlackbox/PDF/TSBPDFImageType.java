/* Stand-in for SecureBlackbox's TSBPDFImageType: written from the project's calls; format of a widget image. */
package SecureBlackbox.PDF;

public enum TSBPDFImageType {
    pitJPEG
}
