/* Stand-in for SecureBlackbox's TElCMSSignature: written from the project's calls; one SignerInfo of a TElSignedCMSMessage (BouncyCastle SignerInformation once signed or read). */
package SecureBlackbox.PKI;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.CMSVerifierCertificateNotValidException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.freepascal.rtl.TObject;

import SecureBlackbox.Base.TElPKCS7Issuer;
import SecureBlackbox.Base.TSBCMSAdvancedSignatureValidity;

public class TElCMSSignature extends TObject {
    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /** Horodatages d'archive v2 (RFC 5126) et v3 (ETSI EN 319 122). */
    static final ASN1ObjectIdentifier ARCHIVE_TIMESTAMP_V2 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.48");
    static final ASN1ObjectIdentifier ARCHIVE_TIMESTAMP_V3 = new ASN1ObjectIdentifier("0.4.0.1733.2.4");

    final TElSignedCMSMessage message;
    /** null tant que la signature n'est pas calculée (addSignature). */
    SignerInformation signer;
    final TElCMSCommitmentTypeIndication commitmentTypeIndication = new TElCMSCommitmentTypeIndication();
    /** Convention du projet : Date dont l'heure locale affichée est l'heure UTC (cf. DateUtil). */
    Date signingTime;
    boolean usePSS;
    int digestAlgorithm;
    int fingerprintAlgorithm;
    int publicKeyAlgorithm;
    int signatureAlgorithm;

    TElCMSSignature(TElSignedCMSMessage message, SignerInformation signer) {
        this.message = message;
        setSigner(signer);
    }

    void setSigner(SignerInformation signer) {
        this.signer = signer;
        if (signer == null) return;
        // 28932 : identifiant SHA-256 tel que l'emploient les appelants
        digestAlgorithm = NISTObjectIdentifiers.id_sha256.getId().equals(signer.getDigestAlgOID()) ? 28932 : 0;
        Attribute time = signer.getSignedAttributes() == null ? null : signer.getSignedAttributes().get(CMSAttributes.signingTime);
        if (time != null) signingTime = toProjectUtc(Time.getInstance(time.getAttrValues().getObjectAt(0)).getDate());
    }

    /** Instant -> convention du projet (heure UTC lue comme heure locale). */
    static Date toProjectUtc(Date instant) {
        return new Date(instant.getTime() - TimeZone.getDefault().getOffset(instant.getTime()));
    }

    /** Convention du projet -> instant. */
    static Date fromProjectUtc(Date utc) {
        return new Date(utc.getTime() + TimeZone.getDefault().getOffset(utc.getTime()));
    }

    public TElCMSCommitmentTypeIndication getCommitmentTypeIndication() {
        return commitmentTypeIndication;
    }

    public void setSigningTime(Date signingTime) {
        this.signingTime = signingTime;
    }

    public Date getSigningTime() {
        return signingTime;
    }

    public void setUsePSS(boolean usePSS) {
        this.usePSS = usePSS;
    }

    public void setDigestAlgorithm(int digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public int getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setFingerprintAlgorithm(int fingerprintAlgorithm) {
        this.fingerprintAlgorithm = fingerprintAlgorithm;
    }

    public void setPublicKeyAlgorithm(int publicKeyAlgorithm) {
        this.publicKeyAlgorithm = publicKeyAlgorithm;
    }

    public int getPublicKeyAlgorithm() {
        return publicKeyAlgorithm;
    }

    /**
     * Nothing in this stub assigns signatureAlgorithm, so this always returns 0; SecureBlackbox
     * returns the algorithm of the signature.
     */
    public int getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /** Retire les jetons d'horodatage de signature (attributs non signés). */
    public void clearTimestamps() {
        removeUnsigned(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
    }

    public void clearCountersignatures() {
        removeUnsigned(CMSAttributes.counterSignature);
    }

    /** Retire les horodatages des données de validation (ES-X, archive). */
    public void clearValidationTimestamps() {
        removeUnsigned(PKCSObjectIdentifiers.id_aa_ets_escTimeStamp, PKCSObjectIdentifiers.id_aa_ets_certCRLTimestamp,
                PKCSObjectIdentifiers.id_aa_ets_archiveTimestamp, ARCHIVE_TIMESTAMP_V2, ARCHIVE_TIMESTAMP_V3);
    }

    private void removeUnsigned(ASN1ObjectIdentifier... types) {
        // une signature pas encore calculée n'a aucun attribut non signé
        if (signer == null || signer.getUnsignedAttributes() == null) return;
        AttributeTable table = signer.getUnsignedAttributes();
        for (ASN1ObjectIdentifier type : types) table = table.remove(type);
        SignerInformation replacement = SignerInformation.replaceUnsignedAttributes(signer, table);
        message.replaceSigner(signer, replacement);
        signer = replacement;
    }

    public int getCountersignatureCount() {
        return signer == null ? 0 : signer.getCounterSignatures().size();
    }

    public TElPKCS7Issuer getSigner() {
        if (signer == null) throw new IllegalStateException("Signature non calculée");
        return new TElPKCS7Issuer(signer.getSID());
    }

    /** Vérification cryptographique de cette signature sur le contenu (détaché) du message. */
    public TSBCMSAdvancedSignatureValidity validate(short options) {
        if (signer == null || (message.detached && message.data == null)) return TSBCMSAdvancedSignatureValidity.casvFailure;
        X509Certificate cert = message.signerCertificate(signer);
        if (cert == null) return TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
        try {
            boolean ok = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert));
            return ok ? TSBCMSAdvancedSignatureValidity.casvValid : TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
        } catch (CMSSignerDigestMismatchException e) {
            return TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
        } catch (CMSVerifierCertificateNotValidException e) {
            // certificat hors de sa période de validité à l'heure de signature
            return TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
        } catch (OperatorCreationException e) {
            return TSBCMSAdvancedSignatureValidity.casvCertificateMalformed;
        } catch (CMSException | RuntimeException e) {
            return TSBCMSAdvancedSignatureValidity.casvFailure;
        }
    }
}
