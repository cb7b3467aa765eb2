/* Stand-in for SecureBlackbox's TElMessageDecryptor: written from the project's calls; opens a PKCS#7 EnvelopedData (BouncyCastle) with a private key of a storage. */
package SecureBlackbox.Base;

import java.security.PrivateKey;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.freepascal.rtl.TObject;

public class TElMessageDecryptor extends TObject {
    /* Codes SB_MESSAGE_ERROR_* (cf. CryptoOutils._getDecryptError). */
    private static final int NO_ENCRYPTED_DATA = 8193, CERT_NOT_FOUND = 8194, KEY_DECRYPTION_FAILED = 8195, DECRYPTION_FAILED = 8197,
            INVALID_MESSAGE = 8198;

    TElCustomCertStorage certStorage;

    public void setCertStorage(TElCustomCertStorage certStorage) {
        this.certStorage = certStorage;
    }

    /**
     * Déchiffre les count octets de in (0 : jusqu'à la fin) dans out. Rend 0 si déchiffré, sinon un code d'erreur 8193-8202
     * (8194 : aucun certificat correspondant muni de sa clé privée, 8198 : pas du PKCS#7).
     */
    public int decrypt(TElStream in, TElStream out, long count) {
        byte[] message = new byte[(int) (count > 0 ? count : in.getLength() - in.getPosition())];
        in.read(message, 0, message.length);
        CMSEnvelopedData enveloped;
        try {
            enveloped = new CMSEnvelopedData(message);
        } catch (CMSException | RuntimeException e) {
            return INVALID_MESSAGE;
        }
        if (enveloped.getRecipientInfos().size() == 0) return NO_ENCRYPTED_DATA;
        for (int i = 0; certStorage != null && i < certStorage.getCount(); i++) {
            TElX509Certificate cert = certStorage.getCertificate(i);
            PrivateKey key = cert.getJavaPrivateKey();
            RecipientInformation recipient = enveloped.getRecipientInfos().get(new JceKeyTransRecipientId(cert.certificate));
            if (key == null || recipient == null) continue;
            byte[] content;
            try {
                content = recipient.getContent(new JceKeyTransEnvelopedRecipient(key));
            } catch (CMSException e) {
                // l'échec vient de la clé de chiffrement du contenu ("exception unwrapping key") ou du contenu lui-même
                return String.valueOf(e.getMessage()).contains("key") ? KEY_DECRYPTION_FAILED : DECRYPTION_FAILED;
            }
            out.write(content, 0, content.length);
            out.setSize(out.getPosition());
            return 0;
        }
        return CERT_NOT_FOUND;
    }
}
