/* Stand-in for SecureBlackbox's TElCAdESSignatureProcessor: written from the project's calls; CAdES signing (BES) and checking of a TElCMSSignature, on BouncyCastle's CMS generator. */
package SecureBlackbox.PKI;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.esf.CommitmentTypeIdentifier;
import org.bouncycastle.asn1.esf.CommitmentTypeIndication;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.freepascal.rtl.TObject;

import SecureBlackbox.Base.TElAfterCertificateValidationEventParams;
import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElMemoryCertStorage;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TElX509CertificateValidator;
import SecureBlackbox.Base.TSBCMSAdvancedSignatureValidity;
import SecureBlackbox.Base.TSBCertificateValidity;

public class TElCAdESSignatureProcessor extends TObject {
    /** Formes reconnues, de la plus simple à la plus complète (cf. form()). */
    private static final int BES = 1, EPES = 2, T = 3, C = 4, X = 5, XL = 6, A = 7;

    TElCMSSignature signature;
    boolean ignoreChainValidationErrors;
    TSBCAdESBeforeSignEvent onBeforeSign;
    TSBCAdESCertValidatorPreparedEvent onCertValidatorPrepared;

    public void setSignature(TElCMSSignature signature) {
        this.signature = signature;
    }

    public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) {
        this.ignoreChainValidationErrors = ignoreChainValidationErrors;
    }

    public void setOnBeforeSign(TSBCAdESBeforeSignEvent handler) {
        onBeforeSign = handler;
    }

    public void setOnCertValidatorPrepared(TSBCAdESCertValidatorPreparedEvent handler) {
        onCertValidatorPrepared = handler;
    }

    /**
     * Signe (CAdES-BES) avec le certificat et sa clé privée : attributs signés heure de signature, signing-certificate-v2
     * (SHA-256) et, si demandé, engagement (preuve d'origine / de création) ; SHA-256 avec RSA PKCS#1 v1.5 (ou PSS).
     */
    public void createBES(TElX509Certificate cert) {
        if (signature == null) throw new IllegalStateException("Aucune signature associée (setSignature)");
        PrivateKey key = cert.getJavaPrivateKey();
        if (key == null) throw new IllegalStateException("Clé privée du certificat absente");
        TElMemoryCertStorage certStorage = new TElMemoryCertStorage();
        certStorage.add(cert, false);
        if (onBeforeSign != null) onBeforeSign.getCallback().tsbcAdESBeforeSignEventCallback(this, signature, cert, certStorage);
        X509Certificate x509 = cert.toX509Certificate();
        Date signingTime = signature.signingTime == null ? new Date() : TElCMSSignature.fromProjectUtc(signature.signingTime);
        validateCertificate(cert, certStorage, signingTime);
        try {
            ASN1EncodableVector attributes = new ASN1EncodableVector();
            attributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime))));
            attributes.add(signingCertificateV2(x509));
            TElCMSCommitmentTypeIndication cti = signature.commitmentTypeIndication;
            if (cti.included) {
                ASN1EncodableVector types = new ASN1EncodableVector();
                if (cti.proofOfOrigin) types.add(new CommitmentTypeIndication(CommitmentTypeIdentifier.proofOfOrigin));
                if (cti.proofOfCreation) types.add(new CommitmentTypeIndication(CommitmentTypeIdentifier.proofOfCreation));
                if (types.size() > 0) attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_ets_commitmentType, new DERSet(types)));
            }
            // The digest is always SHA-256, because this stub never reads the value given to the
            // signature's setDigestAlgorithm; SecureBlackbox signs with the digest algorithm set
            // on the signature.
            String algorithm = "SHA256with" + ("EC".equals(key.getAlgorithm()) ? "ECDSA" : key.getAlgorithm() + (signature.usePSS ? "andMGF1" : ""));
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(TElCMSSignature.BC).build())
                    .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(attributes)))
                    // sans fournisseur imposé : celui de la clé (logiciel, PKCS#11, magasin système) est choisi par la JCA
                    .build(new JcaContentSignerBuilder(algorithm).build(key), x509));
            generator.addCertificate(new JcaX509CertificateHolder(x509));
            TElSignedCMSMessage message = signature.message;
            message.signedData = generator.generate(message.content(), !message.detached);
            signature.setSigner(message.signedData.getSignerInfos().getSigners().iterator().next());
        } catch (Exception e) {
            throw new IllegalStateException("Échec de la signature CAdES : " + e.getMessage(), e);
        }
    }

    /** Prépare un validateur (gestionnaire de l'appelant) et valide le certificat ; le résultat va aux gestionnaires du validateur. */
    private TElAfterCertificateValidationEventParams validateCertificate(TElX509Certificate cert, TElCustomCertStorage known, Date at) {
        TElX509CertificateValidator validator = new TElX509CertificateValidator();
        if (onCertValidatorPrepared != null)
            validator = onCertValidatorPrepared.getCallback().tsbcAdESCertValidatorPreparedEventCallback(this, validator, cert);
        try {
            return validator.validate(cert, known, at);
        } finally {
            validator.Free();
        }
    }

    /**
     * Signature valide, attribut signing-certificate(-v2) présent et conforme au certificat du signataire, chaîne valide (ou
     * erreurs de chaîne ignorées) : asvValid ; attribut absent : asvIncomplete ; sinon asvInvalid.
     */
    public TSBCAdESSignatureValidity validate() {
        if (signature == null) throw new IllegalStateException("Aucune signature associée (setSignature)");
        if (signature.validate((short) 0) != TSBCMSAdvancedSignatureValidity.casvValid) return TSBCAdESSignatureValidity.asvInvalid;
        X509Certificate x509 = signature.message.signerCertificate(signature.signer);
        AttributeTable signed = signature.signer.getSignedAttributes();
        Attribute v2 = signed.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2);
        Attribute v1 = signed.get(PKCSObjectIdentifiers.id_aa_signingCertificate);
        try {
            byte[] expected, actual;
            if (v2 != null) {
                ESSCertIDv2 id = SigningCertificateV2.getInstance(v2.getAttrValues().getObjectAt(0)).getCerts()[0];
                expected = id.getCertHash();
                actual = MessageDigest.getInstance(id.getHashAlgorithm().getAlgorithm().getId(), TElCMSSignature.BC).digest(x509.getEncoded());
            } else if (v1 != null) {
                ESSCertID id = SigningCertificate.getInstance(v1.getAttrValues().getObjectAt(0)).getCerts()[0];
                expected = id.getCertHash();
                actual = MessageDigest.getInstance("SHA-1").digest(x509.getEncoded());
            } else
                return TSBCAdESSignatureValidity.asvIncomplete;
            if (!Arrays.equals(expected, actual)) return TSBCAdESSignatureValidity.asvInvalid;
        } catch (Exception e) {
            return TSBCAdESSignatureValidity.asvInvalid;
        }
        TElX509Certificate cert = new TElX509Certificate();
        cert.fromX509Certificate(x509);
        Date at = signature.signingTime == null ? null : TElCMSSignature.fromProjectUtc(signature.signingTime);
        TElAfterCertificateValidationEventParams chain = validateCertificate(cert, signature.message.getCertificates(), at);
        if (!ignoreChainValidationErrors && chain.Validity != TSBCertificateValidity.cvOk) return TSBCAdESSignatureValidity.asvInvalid;
        return TSBCAdESSignatureValidity.asvValid;
    }

    /** Forme CAdES d'après les attributs présents (la plus complète l'emporte). */
    private int form() {
        if (signature == null || signature.signer == null) return 0;
        AttributeTable signed = signature.signer.getSignedAttributes();
        AttributeTable unsigned = signature.signer.getUnsignedAttributes();
        if (unsigned != null) {
            if (unsigned.get(PKCSObjectIdentifiers.id_aa_ets_archiveTimestamp) != null || unsigned.get(TElCMSSignature.ARCHIVE_TIMESTAMP_V2) != null
                    || unsigned.get(TElCMSSignature.ARCHIVE_TIMESTAMP_V3) != null) return A;
            if (unsigned.get(PKCSObjectIdentifiers.id_aa_ets_certValues) != null && unsigned.get(PKCSObjectIdentifiers.id_aa_ets_revocationValues) != null) return XL;
            if (unsigned.get(PKCSObjectIdentifiers.id_aa_ets_escTimeStamp) != null || unsigned.get(PKCSObjectIdentifiers.id_aa_ets_certCRLTimestamp) != null) return X;
            if (unsigned.get(PKCSObjectIdentifiers.id_aa_ets_certificateRefs) != null && unsigned.get(PKCSObjectIdentifiers.id_aa_ets_revocationRefs) != null) return C;
            if (unsigned.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken) != null) return T;
        }
        if (signed != null && signed.get(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId) != null) return EPES;
        if (signed != null && (signed.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2) != null || signed.get(PKCSObjectIdentifiers.id_aa_signingCertificate) != null)) return BES;
        return 0;
    }

    public boolean isBES() {
        return form() == BES;
    }

    public boolean isEPES() {
        return form() == EPES;
    }

    public boolean isT() {
        return form() == T;
    }

    public boolean isC() {
        return form() == C;
    }

    public boolean isX() {
        return form() == X;
    }

    public boolean isXL() {
        return form() == XL;
    }

    public boolean isA() {
        return form() == A;
    }

    /** Attribut signing-certificate-v2 : empreinte SHA-256 et émetteur/numéro de série du certificat signataire (CAdES et PAdES). */
    public static Attribute signingCertificateV2(X509Certificate x509) throws GeneralSecurityException {
        byte[] certHash = MessageDigest.getInstance("SHA-256").digest(x509.getEncoded());
        IssuerSerial issuerSerial = new IssuerSerial(new GeneralNames(new GeneralName(X500Name.getInstance(x509.getIssuerX500Principal().getEncoded()))), x509.getSerialNumber());
        return new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                new DERSet(new SigningCertificateV2(new ESSCertIDv2(certHash, issuerSerial))));
    }
}
