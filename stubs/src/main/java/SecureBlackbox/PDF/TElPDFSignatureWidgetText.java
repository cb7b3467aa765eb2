/* Stand-in for SecureBlackbox's custom text of a signature widget (TElPDFSignatureWidgetProps.getCustomText): written from the project's calls; lines placed in widget units. */
package SecureBlackbox.PDF;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

public class TElPDFSignatureWidgetText extends TObject {
    record Line(String text, double x, double y, double fontSizeX, double fontSizeY) {
    }

    final List<Line> lines = new ArrayList<>();

    public void add(String text, double x, double y, double fontSizeX, double fontSizeY) {
        lines.add(new Line(text, x, y, fontSizeX, fontSizeY));
    }
}
