/* Stand-in for SecureBlackbox's PDF security handler base type (TElPDFSignature.setHandler): written from the project's calls. */
package SecureBlackbox.PDF;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.freepascal.rtl.TObject;

public abstract class TElPDFSecurityHandler extends TObject {
    /** Renseigne le dictionnaire de signature (Filter, SubFilter) avant l'enregistrement. */
    protected abstract void prepare(PDSignature signature);

    /** Rend la signature (CMS détachée) des octets couverts par le ByteRange. */
    protected abstract byte[] sign(InputStream content) throws IOException;
}
