/* Stand-in for SecureBlackbox's TElX509Certificate: written from the project's calls; a JCA X509Certificate plus, when known, its private key. */
package SecureBlackbox.Base;

import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.freepascal.rtl.TObject;

public class TElX509Certificate extends TObject {
    X509Certificate certificate;
    /** Clé privée associée (éventuellement non exportable : toujours l'utiliser via le fournisseur qui l'a produite). */
    PrivateKey privateKey;

    /** Charge un fichier dont le format est détecté (PKCS#12 avec mot de passe, DER, PEM) ; rend 0 si chargé. */
    public int loadFromFileAuto(String fileName, String password) {
        throw new UnsupportedOperationException("TElX509Certificate.loadFromFileAuto: coming with the CAdES stand-in");
    }

    public void loadFromBuffer(byte[] der) {
        throw new UnsupportedOperationException("TElX509Certificate.loadFromBuffer: coming with the CAdES stand-in");
    }

    /** Écrit le certificat en DER. */
    public void saveToStream(OutputStream out) {
        throw new UnsupportedOperationException("TElX509Certificate.saveToStream: coming with the CAdES stand-in");
    }

    /** Copie ce certificat dans dest (avec la clé privée si copyPrivateKey). */
    public void clone(TElX509Certificate dest, boolean copyPrivateKey) {
        throw new UnsupportedOperationException("TElX509Certificate.clone: coming with the CAdES stand-in");
    }

    public void fromX509Certificate(X509Certificate cert) {
        certificate = cert;
    }

    public X509Certificate toX509Certificate() {
        return certificate;
    }

    public void setKeyMaterial(TElPublicKeyMaterial keyMaterial) {
        privateKey = keyMaterial == null || keyMaterial.keyPair == null ? null : keyMaterial.keyPair.getPrivate();
    }

    public boolean getPrivateKeyExists() {
        return privateKey != null;
    }

    public boolean getCanSign() {
        return privateKey != null;
    }

    /** Numéro de série en octets big-endian (forme BigInteger.toByteArray). */
    public byte[] getSerialNumber() {
        throw new UnsupportedOperationException("TElX509Certificate.getSerialNumber: coming with the CAdES stand-in");
    }

    public TName getSubjectName() {
        throw new UnsupportedOperationException("TElX509Certificate.getSubjectName: coming with the CAdES stand-in");
    }

    public TElRelativeDistinguishedName getSubjectRDN() {
        throw new UnsupportedOperationException("TElX509Certificate.getSubjectRDN: coming with the CAdES stand-in");
    }

    public TElRelativeDistinguishedName getIssuerRDN() {
        throw new UnsupportedOperationException("TElX509Certificate.getIssuerRDN: coming with the CAdES stand-in");
    }
}
