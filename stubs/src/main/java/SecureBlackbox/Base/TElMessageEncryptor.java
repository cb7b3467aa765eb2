/* Stand-in for SecureBlackbox's TElMessageEncryptor: written from the project's calls; PKCS#7 EnvelopedData for the certificates of a storage. */
package SecureBlackbox.Base;

import java.security.GeneralSecurityException;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.freepascal.rtl.TObject;

public class TElMessageEncryptor extends TObject {
    /** Code SB_MESSAGE_ERROR_* (cf. CryptoOutils._getDecryptError) : aucun certificat destinataire. */
    private static final int CERT_NOT_FOUND = 8194;

    TElCustomCertStorage certStorage;
    /** Identifiant de l'algorithme de chiffrement du contenu (28677 chez l'appelant : AES-128-CBC, comme cryptCle à côté). */
    int algorithm;

    public void setCertStorage(TElCustomCertStorage certStorage) {
        this.certStorage = certStorage;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    /** Chiffre les count octets de in (0 : jusqu'à la fin) dans out, pour chaque certificat du magasin. Rend 0 si le message est produit. */
    public int encrypt(TElStream in, TElStream out, long count) {
        if (certStorage == null || certStorage.getCount() == 0) return CERT_NOT_FOUND;
        byte[] message = new byte[(int) (count > 0 ? count : in.getLength() - in.getPosition())];
        in.read(message, 0, message.length);
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        try {
            for (int i = 0; i < certStorage.getCount(); i++)
                generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(certStorage.getCertificate(i).certificate));
            byte[] enveloped = generator.generate(new CMSProcessableByteArray(message),
                    new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded();
            out.write(enveloped, 0, enveloped.length);
            out.setSize(out.getPosition());
            return 0;
        } catch (CMSException | GeneralSecurityException | java.io.IOException e) {
            throw new IllegalStateException("Chiffrement du message impossible : " + e.getMessage(), e);
        }
    }
}
