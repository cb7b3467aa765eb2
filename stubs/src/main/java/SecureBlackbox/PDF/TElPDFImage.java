/* Stand-in for SecureBlackbox's TElPDFImage: written from the project's calls; an image (JPEG bytes and pixel size) for a signature widget. */
package SecureBlackbox.PDF;

import org.freepascal.rtl.TObject;

public class TElPDFImage extends TObject {
    byte[] data;
    int width;
    int height;
    TSBPDFImageType imageType;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageType(TSBPDFImageType imageType) {
        this.imageType = imageType;
    }
}
