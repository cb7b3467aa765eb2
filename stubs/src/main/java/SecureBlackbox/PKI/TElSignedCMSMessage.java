/* Stand-in for SecureBlackbox's TElSignedCMSMessage: written from the project's calls; a CMS SignedData (detached .p7s) being built or read. */
package SecureBlackbox.PKI;

import java.util.ArrayList;
import java.util.List;

import org.freepascal.rtl.TObject;

import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElStream;

public class TElSignedCMSMessage extends TObject {
    final List<TElCMSSignature> signatures = new ArrayList<>();
    boolean detached;

    /** Nouveau SignedData sur count octets de data à partir de offset. */
    public void createNew(TElStream data, long offset, long count) {
        throw new UnsupportedOperationException("TElSignedCMSMessage.createNew: coming with the CAdES stand-in");
    }

    public void createNew(byte[] data, int offset, int count) {
        throw new UnsupportedOperationException("TElSignedCMSMessage.createNew: coming with the CAdES stand-in");
    }

    /** Lit le SignedData de cms ; data = contenu détaché (offset 0, count 0 : tout le flux). */
    public void open(TElStream cms, TElStream data, long offset, long count) {
        throw new UnsupportedOperationException("TElSignedCMSMessage.open: coming with the CAdES stand-in");
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    /** Ajoute un SignerInfo vide ; rend son indice. */
    public int addSignature() {
        signatures.add(new TElCMSSignature());
        return signatures.size() - 1;
    }

    public TElCMSSignature getSignature(int index) {
        return signatures.get(index);
    }

    public int getSignatureCount() {
        return signatures.size();
    }

    /** Certificats contenus dans le message. */
    public TElCustomCertStorage getCertificates() {
        throw new UnsupportedOperationException("TElSignedCMSMessage.getCertificates: coming with the CAdES stand-in");
    }

    /** Écrit le SignedData (DER) dans out. */
    public void save(TElStream out) {
        throw new UnsupportedOperationException("TElSignedCMSMessage.save: coming with the CAdES stand-in");
    }

    public void close() {
        throw new UnsupportedOperationException("TElSignedCMSMessage.close: coming with the CAdES stand-in");
    }
}
