/* Stand-in for SecureBlackbox's TElMessageVerifier: written from the project's calls; PKCS#7 SignedData verification with the SB_MESSAGE error codes. */
package SecureBlackbox.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElMessageVerifier extends TObject {
    /** Renseignés par verify/verifyDetached. */
    TElCustomCertStorage certificates;
    Date signingTime;

    public static boolean isSignatureDetached(byte[] signature) {
        throw new UnsupportedOperationException("TElMessageVerifier.isSignatureDetached: coming with the CAdES stand-in");
    }

    /** Rend 0 si la signature détachée est valide, sinon un code 8193-8230. */
    public int verifyDetached(byte[] data, byte[] signature) {
        throw new UnsupportedOperationException("TElMessageVerifier.verifyDetached: coming with the CAdES stand-in");
    }

    /** En deux temps : tampon out trop petit -> outSize.value = taille nécessaire et code 8196 ; sinon remplit out et rend 0. */
    public int verify(byte[] in, byte[] out, TSBInteger outSize) {
        throw new UnsupportedOperationException("TElMessageVerifier.verify: coming with the CAdES stand-in");
    }

    public TElCustomCertStorage getCertificates() {
        return certificates;
    }

    /** Heure de signature, instant ordinaire (affichée telle quelle). */
    public Date getSigningTime() {
        return signingTime;
    }
}
