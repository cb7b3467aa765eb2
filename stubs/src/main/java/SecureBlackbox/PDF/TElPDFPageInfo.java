/* Stand-in for SecureBlackbox's TElPDFPageInfo: written from the project's calls; geometry of a page (points). */
package SecureBlackbox.PDF;

import org.apache.pdfbox.pdmodel.PDPage;
import org.freepascal.rtl.TObject;

public class TElPDFPageInfo extends TObject {
    double width;
    double height;
    int rotate;

    TElPDFPageInfo(PDPage page) {
        width = page.getMediaBox().getWidth();
        height = page.getMediaBox().getHeight();
        rotate = page.getRotation();
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public int getRotate() {
        return rotate;
    }
}
