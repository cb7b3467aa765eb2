/* Stand-in for SecureBlackbox's TElSignedCMSMessage: written from the project's calls; a CMS SignedData (detached .p7s) being built or read, on BouncyCastle's CMSSignedData; the signed content is streamed from a TElStream range. */
package SecureBlackbox.PKI;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.freepascal.rtl.TObject;

import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElMemoryCertStorage;
import SecureBlackbox.Base.TElMemoryStream;
import SecureBlackbox.Base.TElStream;
import SecureBlackbox.Base.TElX509Certificate;

public class TElSignedCMSMessage extends TObject {
    final List<TElCMSSignature> signatures = new ArrayList<>();
    boolean detached;
    /** Contenu signé : count octets de data à partir de offset. */
    TElStream data;
    long offset;
    long count;
    /** Message lu par open ou produit par TElCAdESSignatureProcessor.createBES. */
    CMSSignedData signedData;

    /** Nouveau SignedData sur count octets de data à partir de offset. */
    public void createNew(TElStream data, long offset, long count) {
        close();
        this.data = data;
        this.offset = offset;
        this.count = count;
    }

    public void createNew(byte[] data, int offset, int count) {
        TElMemoryStream copy = new TElMemoryStream();
        copy.write(data, offset, count);
        createNew(copy, 0, count);
    }

    /** Lit le SignedData de cms ; data = contenu détaché (offset 0, count 0 : tout le flux). */
    public void open(TElStream cms, TElStream data, long offset, long count) {
        close();
        byte[] der = new byte[(int) (cms.getLength() - cms.getPosition())];
        cms.read(der, 0, der.length);
        try {
            signedData = new CMSSignedData(der);
            detached = signedData.isDetachedSignature();
            if (detached && data != null) {
                this.data = data;
                this.offset = offset;
                this.count = count == 0 ? data.getLength() - offset : count;
                signedData = new CMSSignedData(content(), der);
            }
        } catch (CMSException | RuntimeException e) {
            signedData = null;
            throw new IllegalArgumentException("Pas une signature CMS (PKCS#7) lisible : " + e.getMessage(), e);
        }
        for (SignerInformation si : signedData.getSignerInfos().getSigners())
            signatures.add(new TElCMSSignature(this, si));
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    /** Ajoute un SignerInfo vide ; rend son indice. */
    public int addSignature() {
        signatures.add(new TElCMSSignature(this, null));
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
        TElMemoryCertStorage storage = new TElMemoryCertStorage();
        for (X509Certificate c : certificates()) {
            TElX509Certificate t = new TElX509Certificate();
            t.fromX509Certificate(c);
            storage.add(t, false);
        }
        return storage;
    }

    List<X509Certificate> certificates() {
        List<X509Certificate> certs = new ArrayList<>();
        if (signedData != null)
            try {
                for (X509CertificateHolder h : signedData.getCertificates().getMatches(null))
                    certs.add(new JcaX509CertificateConverter().getCertificate(h));
            } catch (CertificateException e) {
                throw new IllegalArgumentException("Certificat illisible dans la signature : " + e.getMessage(), e);
            }
        return certs;
    }

    /** Certificat du signataire si, parmi ceux du message, l'un correspond à son identifiant. */
    X509Certificate signerCertificate(SignerInformation si) {
        for (X509Certificate c : certificates())
            try {
                if (si.getSID().match(new X509CertificateHolder(c.getEncoded()))) return c;
            } catch (IOException | java.security.cert.CertificateEncodingException e) {
                // certificat illisible : ignoré
            }
        return null;
    }

    /** Remplace un SignerInfo (attributs non signés modifiés). */
    void replaceSigner(SignerInformation old, SignerInformation replacement) {
        List<SignerInformation> signers = new ArrayList<>(signedData.getSignerInfos().getSigners());
        signers.set(signers.indexOf(old), replacement);
        signedData = CMSSignedData.replaceSigners(signedData, new SignerInformationStore(signers));
    }

    /** Le contenu signé, relu dans le flux à chaque calcul d'empreinte. */
    CMSTypedData content() {
        return new CMSTypedData() {
            @Override
            public ASN1ObjectIdentifier getContentType() {
                return CMSObjectIdentifiers.data;
            }

            @Override
            public void write(OutputStream out) throws IOException {
                byte[] buf = new byte[65536];
                data.setPosition(offset);
                for (long left = count; left > 0; ) {
                    int n = data.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n <= 0) throw new IOException("Contenu signé tronqué");
                    out.write(buf, 0, n);
                    left -= n;
                }
            }

            @Override
            public Object getContent() {
                byte[] all = new byte[(int) count];
                data.setPosition(offset);
                return Arrays.copyOf(all, data.read(all, 0, all.length));
            }
        };
    }

    /** Écrit le SignedData (DER) dans out. */
    public void save(TElStream out) {
        if (signedData == null) throw new IllegalStateException("Aucune signature produite dans ce message");
        try {
            byte[] der = signedData.getEncoded();
            out.write(der, 0, der.length);
            out.setSize(out.getPosition());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() {
        signatures.clear();
        signedData = null;
        data = null;
        detached = false;
    }

    @Override
    protected void release() {
        close();
    }
}
