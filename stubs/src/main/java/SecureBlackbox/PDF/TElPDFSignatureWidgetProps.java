/* Stand-in for SecureBlackbox's signature widget properties (TElPDFSignature.getWidgetProps): written from the project's calls; position, size and content of the visible signature. */
package SecureBlackbox.PDF;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

public class TElPDFSignatureWidgetProps extends TObject {
    record Image(TElPDFImage image, double x, double y, double width, double height) {
    }

    final TElPDFSignatureWidgetBackground background = new TElPDFSignatureWidgetBackground();
    final TElPDFSignatureWidgetText customText = new TElPDFSignatureWidgetText();
    final List<Image> images = new ArrayList<>();
    TSBPDFWidgetBackgroundStyle backgroundStyle;
    int offsetX;
    int offsetY;
    int width;
    int height;
    boolean autoPos = true;
    boolean autoSize = true;
    boolean hideDefaultText;
    boolean print;

    public TElPDFSignatureWidgetBackground getBackground() {
        return background;
    }

    public void setBackgroundStyle(TSBPDFWidgetBackgroundStyle backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }

    public TElPDFSignatureWidgetText getCustomText() {
        return customText;
    }

    /** Image placée dans le widget (unités du widget). */
    public void addImage(TElPDFImage image, double x, double y, double width, double height) {
        images.add(new Image(image, x, y, width, height));
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setAutoPos(boolean autoPos) {
        this.autoPos = autoPos;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public void setHideDefaultText(boolean hideDefaultText) {
        this.hideDefaultText = hideDefaultText;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }
}
