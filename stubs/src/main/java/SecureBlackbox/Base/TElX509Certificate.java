/* Stand-in for SecureBlackbox's TElX509Certificate: written from the project's calls; a JCA X509Certificate plus, when known, its private key. */
package SecureBlackbox.Base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.freepascal.rtl.TObject;

public class TElX509Certificate extends TObject {
    X509Certificate certificate;
    /** Clé privée associée (éventuellement non exportable : toujours l'utiliser via le fournisseur qui l'a produite). */
    PrivateKey privateKey;

    /** Charge un fichier dont le format est détecté (certificat DER/PEM, sinon PKCS#12 avec mot de passe) ; rend 0 si chargé. */
    public int loadFromFileAuto(String fileName, String password) {
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(fileName));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            certificate = parse(data);
            privateKey = null;
            return 0;
        } catch (CertificateException notACertificate) {
            // pas un certificat seul : essai en PKCS#12
        }
        try {
            char[] pass = password == null ? new char[0] : password.toCharArray();
            KeyStore p12 = KeyStore.getInstance("PKCS12");
            p12.load(new ByteArrayInputStream(data), pass);
            for (String alias : Collections.list(p12.aliases())) {
                if (p12.isKeyEntry(alias) && p12.getCertificate(alias) instanceof X509Certificate) {
                    certificate = (X509Certificate) p12.getCertificate(alias);
                    privateKey = (PrivateKey) p12.getKey(alias, pass);
                    return 0;
                }
            }
            throw new IllegalArgumentException("Aucune clé privée dans le fichier PKCS#12 " + fileName);
        } catch (IOException e) {
            // mot de passe faux (clé d'intégrité non vérifiée) ou fichier illisible
            throw new IllegalArgumentException("Lecture du fichier de certificat " + fileName + " impossible (mot de passe incorrect ?) : " + e.getMessage(), e);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Lecture du fichier de certificat " + fileName + " impossible : " + e.getMessage(), e);
        }
    }

    public void loadFromBuffer(byte[] der) {
        try {
            certificate = parse(der);
        } catch (CertificateException e) {
            throw new IllegalArgumentException("Certificat illisible : " + e.getMessage(), e);
        }
    }

    static X509Certificate parse(byte[] data) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
    }

    /** Écrit le certificat en DER. */
    public void saveToStream(OutputStream out) {
        try {
            out.write(getEncoded());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copie ce certificat dans dest (avec la clé privée si copyPrivateKey). */
    public void clone(TElX509Certificate dest, boolean copyPrivateKey) {
        dest.certificate = certificate;
        dest.privateKey = copyPrivateKey ? privateKey : null;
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

    /** Pour les autres parties du stand-in (signature CMS, XML, PDF) : la clé privée JCA, ou null. */
    public PrivateKey getJavaPrivateKey() {
        return privateKey;
    }

    public boolean getPrivateKeyExists() {
        return privateKey != null;
    }

    public boolean getCanSign() {
        return privateKey != null;
    }

    /** Numéro de série en octets big-endian (forme BigInteger.toByteArray). */
    public byte[] getSerialNumber() {
        return certificate.getSerialNumber().toByteArray();
    }

    public TName getSubjectName() {
        TName name = new TName();
        RDN[] cn = getSubjectRDN().name.getRDNs(BCStyle.CN);
        name.CommonName = cn.length == 0 ? "" : IETFUtils.valueToString(cn[0].getFirst().getValue());
        return name;
    }

    public TElRelativeDistinguishedName getSubjectRDN() {
        return rdn(certificate.getSubjectX500Principal());
    }

    public TElRelativeDistinguishedName getIssuerRDN() {
        return rdn(certificate.getIssuerX500Principal());
    }

    static TElX509Certificate wrap(X509Certificate c) {
        TElX509Certificate t = new TElX509Certificate();
        t.certificate = c;
        return t;
    }

    private static TElRelativeDistinguishedName rdn(X500Principal principal) {
        TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
        rdn.name = X500Name.getInstance(principal.getEncoded());
        return rdn;
    }

    byte[] getEncoded() {
        try {
            return certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deux objets portant le même certificat (même DER) sont égaux : TElCustomCertStorage.indexOf s'en sert. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TElX509Certificate) || certificate == null) return false;
        TElX509Certificate other = (TElX509Certificate) o;
        return other.certificate != null && Arrays.equals(getEncoded(), other.getEncoded());
    }

    @Override
    public int hashCode() {
        return certificate == null ? System.identityHashCode(this) : Arrays.hashCode(getEncoded());
    }
}
