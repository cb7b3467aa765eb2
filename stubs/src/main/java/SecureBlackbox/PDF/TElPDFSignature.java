/* Stand-in for SecureBlackbox's TElPDFSignature: written from the project's calls; one signature entry of a PDF (handler, page, time, widget). */
package SecureBlackbox.PDF;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElPDFSignature extends TObject {
    final TElPDFSignatureWidgetProps widgetProps = new TElPDFSignatureWidgetProps();
    TElPDFSecurityHandler handler;
    boolean invisible;
    int page;
    /** Instant ordinaire (pas la convention UTC de DateUtil). */
    Date signingTime;

    public TElPDFSignatureWidgetProps getWidgetProps() {
        return widgetProps;
    }

    public void setHandler(TElPDFSecurityHandler handler) {
        this.handler = handler;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /** Indice de page, à partir de 0. */
    public void setPage(int page) {
        this.page = page;
    }

    public void setSigningTime(Date signingTime) {
        this.signingTime = signingTime;
    }

    public Date getSigningTime() {
        return signingTime;
    }
}
