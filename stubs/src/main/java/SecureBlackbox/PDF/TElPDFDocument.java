/* Stand-in for SecureBlackbox's TElPDFDocument: written from the project's calls; a PDF opened from a TElStream, probed and signed in place (Apache PDFBox). */
package SecureBlackbox.PDF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.freepascal.rtl.TObject;

import SecureBlackbox.Base.TElStream;

public class TElPDFDocument extends TObject {
    /** Renseignés par open(). */
    final List<TElPDFPageInfo> pages = new ArrayList<>();
    final List<TElPDFSignature> signatures = new ArrayList<>();
    TElStream stream;
    byte[] data;
    /** Signatures présentes à l'ouverture ; les suivantes sont celles ajoutées par addSignature(). */
    int existingSignatures;
    boolean opened;
    boolean encrypted;
    boolean decrypted;
    boolean adobe8Compatibility;
    int assemblyOptions;

    /** Analyse le PDF du flux ("r" pour examiner, "rw" pour signer sur place). */
    public void open(TElStream stream) {
        this.stream = stream;
        data = new byte[(int) stream.getLength()];
        stream.setPosition(0);
        stream.read(data, 0, data.length);
        try (PDDocument doc = Loader.loadPDF(data)) {
            // mot de passe utilisateur vide : PDFBox a déchiffré le document
            encrypted = decrypted = doc.isEncrypted();
            for (PDPage page : doc.getPages()) pages.add(new TElPDFPageInfo(page));
            for (PDSignatureField field : doc.getSignatureFields()) {
                PDSignature value = field.getSignature();
                if (value == null || field.getWidgets().isEmpty()) continue;
                TElPDFSignature sig = new TElPDFSignature();
                PDRectangle rect = field.getWidgets().get(0).getRectangle();
                if (rect != null) {
                    sig.widgetProps.offsetX = Math.round(rect.getLowerLeftX());
                    sig.widgetProps.offsetY = Math.round(rect.getLowerLeftY());
                    sig.widgetProps.width = Math.round(rect.getWidth());
                    sig.widgetProps.height = Math.round(rect.getHeight());
                }
                if (value.getSignDate() != null) sig.signingTime = value.getSignDate().getTime();
                signatures.add(sig);
            }
        } catch (InvalidPasswordException e) {
            // chiffré avec un mot de passe utilisateur : lisible seulement après déchiffrement
            encrypted = true;
        } catch (IOException e) {
            throw new UncheckedIOException("PDF illisible : " + e.getMessage(), e);
        }
        existingSignatures = signatures.size();
        opened = true;
    }

    /** close(true) écrit la mise à jour signée (enregistrement incrémental) dans le flux ouvert en "rw" ; close(false) abandonne. */
    public void close(boolean save) {
        if (stream == null) return;
        try {
            if (save) {
                byte[] out = data;
                for (int i = existingSignatures; i < signatures.size(); i++) out = sign(out, signatures.get(i));
                stream.setPosition(0);
                stream.write(out, 0, out.length);
                stream.setSize(out.length);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Signature du PDF impossible : " + e.getMessage(), e);
        } finally {
            stream.Free();
            stream = null;
        }
    }

    /** Ajoute une signature au PDF (octets) et rend le PDF complété d'une révision. */
    private static byte[] sign(byte[] pdf, TElPDFSignature entry) throws IOException {
        try (PDDocument doc = Loader.loadPDF(pdf); SignatureOptions options = new SignatureOptions()) {
            if (entry.signingTime == null) entry.signingTime = new Date();
            PDSignature sig = new PDSignature();
            Calendar time = Calendar.getInstance();
            time.setTime(entry.signingTime);
            sig.setSignDate(time);
            entry.handler.prepare(sig);
            options.setPage(entry.page);
            doc.addSignature(sig, entry.handler::sign, options);
            if (!entry.invisible) {
                for (PDSignatureField field : doc.getSignatureFields())
                    if (field.getSignature() != null && field.getSignature().getCOSObject() == sig.getCOSObject())
                        entry.widgetProps.draw(doc, field.getWidgets().get(0));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.saveIncremental(out);
            return out.toByteArray();
        }
    }

    public boolean getOpened() {
        return opened;
    }

    public boolean getEncrypted() {
        return encrypted;
    }

    public boolean getDecrypted() {
        return decrypted;
    }

    /** Au moins un champ de signature porte une valeur. */
    public boolean getSigned() {
        return existingSignatures > 0;
    }

    public int getPageInfoCount() {
        return pages.size();
    }

    public TElPDFPageInfo getPageInfo(int index) {
        return pages.get(index);
    }

    /** Ajoute une entrée de signature ; rend son indice. */
    public int addSignature() {
        signatures.add(new TElPDFSignature());
        return signatures.size() - 1;
    }

    public int getSignatureCount() {
        return signatures.size();
    }

    public TElPDFSignature getSignatureEntry(int index) {
        return signatures.get(index);
    }

    public void setAdobe8Compatibility(boolean adobe8Compatibility) {
        this.adobe8Compatibility = adobe8Compatibility;
    }

    public void setAssemblyOptions(int assemblyOptions) {
        this.assemblyOptions = assemblyOptions;
    }
}
