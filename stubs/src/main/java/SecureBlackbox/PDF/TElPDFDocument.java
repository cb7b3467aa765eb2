/* Stand-in for SecureBlackbox's TElPDFDocument: written from the project's calls; a PDF opened from a TElStream, probed and signed in place. */
package SecureBlackbox.PDF;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

import SecureBlackbox.Base.TElStream;

public class TElPDFDocument extends TObject {
    /** Renseignés par open(). */
    final List<TElPDFPageInfo> pages = new ArrayList<>();
    final List<TElPDFSignature> signatures = new ArrayList<>();
    TElStream stream;
    boolean opened;
    boolean encrypted;
    boolean decrypted;
    boolean adobe8Compatibility;
    int assemblyOptions;

    /** Analyse le PDF du flux ("r" pour examiner, "rw" pour signer sur place). */
    public void open(TElStream stream) {
        throw new UnsupportedOperationException("TElPDFDocument.open: coming with the PAdES stand-in");
    }

    /** close(true) écrit la mise à jour signée dans le flux ouvert en "rw" ; close(false) abandonne. */
    public void close(boolean save) {
        throw new UnsupportedOperationException("TElPDFDocument.close: coming with the PAdES stand-in");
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
        throw new UnsupportedOperationException("TElPDFDocument.getSigned: coming with the PAdES stand-in");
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
