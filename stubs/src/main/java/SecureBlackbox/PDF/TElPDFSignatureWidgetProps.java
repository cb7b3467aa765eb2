/* Stand-in for SecureBlackbox's signature widget properties (TElPDFSignature.getWidgetProps): written from the project's calls; position, size and content of the visible signature. */
package SecureBlackbox.PDF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.util.Matrix;
import org.freepascal.rtl.TObject;

public class TElPDFSignatureWidgetProps extends TObject {
    /** Unités du widget : un carré de 100 x 100 étiré sur le rectangle (largeur x hauteur en points). */
    static final float UNITS = 100;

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
    /**
     * autoPos, autoSize and hideDefaultText are only stored here. draw() always puts the widget at
     * offsetX/offsetY with the width and height as set, and writes only the customText lines.
     * SecureBlackbox instead places the widget itself when AutoPos is on, sizes it itself when
     * AutoSize is on, and adds its default text unless HideDefaultText is set.
     */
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

    /** Place le widget (points de la page, origine en bas à gauche) et dessine son apparence : fond (style pbsCustom), images puis textes. */
    void draw(PDDocument doc, PDAnnotationWidget widget) throws IOException {
        widget.setRectangle(new PDRectangle(offsetX, offsetY, width, height));
        widget.setPrinted(print);
        PDAppearanceStream appearance = new PDAppearanceStream(doc);
        appearance.setBBox(new PDRectangle(UNITS, UNITS));
        appearance.setResources(new PDResources());
        try (PDPageContentStream cs = new PDPageContentStream(doc, appearance)) {
            if (backgroundStyle == TSBPDFWidgetBackgroundStyle.pbsCustom && background.data != null)
                cs.drawImage(JPEGFactory.createFromByteArray(doc, background.data), 0, 0, UNITS, UNITS);
            for (Image i : images)
                cs.drawImage(JPEGFactory.createFromByteArray(doc, i.image().getData()), (float) i.x(), (float) i.y(), (float) i.width(), (float) i.height());
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (TElPDFSignatureWidgetText.Line l : customText.lines) {
                cs.beginText();
                cs.setFont(font, 1);
                cs.setTextMatrix(new Matrix((float) l.fontSizeX(), 0, 0, (float) l.fontSizeY(), (float) l.x(), (float) l.y()));
                cs.showText(l.text());
                cs.endText();
            }
        }
        PDAppearanceDictionary dictionary = new PDAppearanceDictionary();
        dictionary.setNormalAppearance(appearance);
        widget.setAppearance(dictionary);
    }
}
