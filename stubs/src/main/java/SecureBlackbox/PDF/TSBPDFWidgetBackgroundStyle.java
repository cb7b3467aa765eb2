/* Stand-in for SecureBlackbox's TSBPDFWidgetBackgroundStyle: written from the project's calls; background of a signature widget. */
package SecureBlackbox.PDF;

public enum TSBPDFWidgetBackgroundStyle {
    pbsNoBackground, pbsCustom
}
