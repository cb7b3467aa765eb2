/* Stand-in for SecureBlackbox's signature widget background (TElPDFSignatureWidgetProps.getBackground): written from the project's calls; a JPEG and its pixel size. */
package SecureBlackbox.PDF;

import org.freepascal.rtl.TObject;

public class TElPDFSignatureWidgetBackground extends TObject {
    byte[] data;
    int width;
    int height;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
