/* Stand-in for SecureBlackbox's TElMessageVerifier: written from the project's calls; PKCS#7 SignedData verification (BouncyCastle) with the SB_MESSAGE error codes. */
package SecureBlackbox.Base;

import java.util.Date;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.freepascal.rtl.TObject;

public class TElMessageVerifier extends TObject {
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /* Codes SB_MESSAGE_ERROR_* (cf. cades.VerifSignFile_SignThread._CAdESReason). */
    private static final int CERT_NOT_FOUND = 8194, OUTPUT_BUFFER_TOO_SMALL = 8196, INVALID_MESSAGE = 8198, NO_SIGNED_DATA = 8203,
            SIGN_VALUE = 8204, DIGEST_VALUE = 8205, VERIFY_EXCEPTION = 8214;

    /** Renseignés par verify/verifyDetached. */
    TElCustomCertStorage certificates;
    Date signingTime;

    public static boolean isSignatureDetached(byte[] signature) {
        try {
            return new CMSSignedData(signature).isDetachedSignature();
        } catch (CMSException | RuntimeException e) {
            return false;
        }
    }

    /** Rend 0 si la signature détachée est valide, sinon un code 8193-8230. */
    public int verifyDetached(byte[] data, byte[] signature) {
        try {
            return check(new CMSSignedData(new CMSProcessableByteArray(data), signature));
        } catch (CMSException | RuntimeException e) {
            return INVALID_MESSAGE;
        }
    }

    /** En deux temps : tampon out trop petit -> outSize.value = taille nécessaire et code 8196 ; sinon remplit out et rend 0. */
    public int verify(byte[] in, byte[] out, TSBInteger outSize) {
        CMSSignedData signed;
        try {
            signed = new CMSSignedData(in);
        } catch (CMSException | RuntimeException e) {
            return INVALID_MESSAGE;
        }
        if (signed.getSignedContent() == null) return NO_SIGNED_DATA;
        byte[] content = (byte[]) signed.getSignedContent().getContent();
        outSize.value = content.length;
        if (out.length < content.length) return OUTPUT_BUFFER_TOO_SMALL;
        int result = check(signed);
        if (result == 0) System.arraycopy(content, 0, out, 0, content.length);
        return result;
    }

    /** Vérifie chaque SignerInfo avec son certificat du message ; garde les certificats et l'heure de signature. */
    private int check(CMSSignedData signed) {
        TElMemoryCertStorage storage = new TElMemoryCertStorage();
        try {
            for (X509CertificateHolder h : signed.getCertificates().getMatches(null))
                storage.certificates.add(TElX509Certificate.wrap(new JcaX509CertificateConverter().getCertificate(h)));
            certificates = storage;
            if (signed.getSignerInfos().size() == 0) return NO_SIGNED_DATA;
            for (SignerInformation si : signed.getSignerInfos().getSigners()) {
                X509CertificateHolder cert = null;
                for (X509CertificateHolder h : signed.getCertificates().getMatches(null))
                    if (si.getSID().match(h)) cert = h;
                if (cert == null) return CERT_NOT_FOUND;
                if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert))) return SIGN_VALUE;
                Attribute time = si.getSignedAttributes() == null ? null : si.getSignedAttributes().get(CMSAttributes.signingTime);
                if (time != null) signingTime = Time.getInstance(time.getAttrValues().getObjectAt(0)).getDate();
            }
            return 0;
        } catch (CMSSignerDigestMismatchException e) {
            return DIGEST_VALUE;
        } catch (Exception e) {
            return VERIFY_EXCEPTION;
        }
    }

    public TElCustomCertStorage getCertificates() {
        return certificates;
    }

    /** Heure de signature, instant ordinaire (affichée telle quelle). */
    public Date getSigningTime() {
        return signingTime;
    }
}
