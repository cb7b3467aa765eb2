/* Stand-in for SecureBlackbox's TElPDFAdvancedPublicKeySecurityHandler: written from the project's calls; settings of the CMS (PAdES) signature put into a PDF, and the signature itself (bcpkix). */
package SecureBlackbox.PKIPDF;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import SecureBlackbox.Base.TElAfterCertificateValidationEventParams;
import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElCustomTSPClient;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TElX509CertificateValidator;
import SecureBlackbox.Base.TSBCertificateValidity;
import SecureBlackbox.PDF.TElPDFSecurityHandler;
import SecureBlackbox.PKI.TElCAdESSignatureProcessor;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFSecurityHandler {
    String customName;
    TSBPAdESSignatureType padesSignatureType;
    TElCustomCertStorage certStorage;
    TElCustomTSPClient tspClient;
    boolean autoCollectRevocationInfo;
    boolean ignoreChainValidationErrors;
    boolean ignoreTimestampFailure;
    /** Identifiant de l'algorithme de hachage (28932 chez l'appelant : SHA-256). */
    int hashAlgorithm = 28932;
    TSBPDFCertValidatorPreparedEvent onCertValidatorPrepared;
    TSBPDFCertValidatorFinishedEvent onCertValidatorFinished;

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setPAdESSignatureType(TSBPAdESSignatureType padesSignatureType) {
        this.padesSignatureType = padesSignatureType;
    }

    /** Magasin contenant le certificat de signature et sa clé privée. */
    public void setCertStorage(TElCustomCertStorage certStorage) {
        this.certStorage = certStorage;
    }

    public void setTSPClient(TElCustomTSPClient tspClient) {
        this.tspClient = tspClient;
    }

    public void setAutoCollectRevocationInfo(boolean autoCollectRevocationInfo) {
        this.autoCollectRevocationInfo = autoCollectRevocationInfo;
    }

    public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) {
        this.ignoreChainValidationErrors = ignoreChainValidationErrors;
    }

    public void setIgnoreTimestampFailure(boolean ignoreTimestampFailure) {
        this.ignoreTimestampFailure = ignoreTimestampFailure;
    }

    public void setHashAlgorithm(int hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public void setOnCertValidatorPrepared(TSBPDFCertValidatorPreparedEvent handler) {
        onCertValidatorPrepared = handler;
    }

    public void setOnCertValidatorFinished(TSBPDFCertValidatorFinishedEvent handler) {
        onCertValidatorFinished = handler;
    }

    @Override
    protected void prepare(PDSignature signature) {
        signature.setFilter(COSName.getPDFName(customName != null ? customName : "Adobe.PPKLite"));
        signature.setSubFilter(padesSignatureType == TSBPAdESSignatureType.pastEnhanced
                ? PDSignature.SUBFILTER_ETSI_CADES_DETACHED : PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
    }

    /** CMS détachée signée par le certificat du magasin qui a une clé privée ; tous les certificats du magasin y sont joints. */
    @Override
    protected byte[] sign(InputStream content) throws IOException {
        // This stub accepts only the SHA-256 identifier and throws for any other value, unlike
        // SecureBlackbox, which can also sign with other hashes such as SHA-1, SHA-384 or SHA-512.
        if (hashAlgorithm != 28932) throw new IllegalArgumentException("Algorithme de hachage non pris en charge : " + hashAlgorithm);
        TElX509Certificate signer = null;
        List<X509Certificate> certificates = new ArrayList<>();
        for (int i = 0; i < certStorage.getCount(); i++) {
            TElX509Certificate cert = certStorage.getCertificate(i);
            certificates.add(cert.toX509Certificate());
            if (signer == null && cert.getPrivateKeyExists()) signer = cert;
        }
        if (signer == null) throw new IOException("Aucun certificat du magasin n'a de clé privée.");
        // chaîne du signataire : validateur préparé par l'appelant, verdict remis au gestionnaire de fin
        TElX509CertificateValidator validator = new TElX509CertificateValidator();
        if (onCertValidatorPrepared != null)
            validator = onCertValidatorPrepared.getCallback().tsbpdfCertValidatorPreparedEventCallback(this, validator, signer);
        try {
            TElAfterCertificateValidationEventParams chain = validator.validate(signer, certStorage, null);
            if (onCertValidatorFinished != null)
                onCertValidatorFinished.getCallback().tsbpdfCertValidatorFinishedEventCallback(this, validator, signer, chain.Validity, chain.Reason);
            if (!ignoreChainValidationErrors && chain.Validity != TSBCertificateValidity.cvOk)
                throw new IOException("Chaîne de certification du signataire non valide : " + chain.Validity);
        } finally {
            validator.Free();
        }
        try {
            X509Certificate cert = signer.toX509Certificate();
            PrivateKey key = signer.getJavaPrivateKey();
            String keyAlgorithm = key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm();
            // PAdES : certificat signataire désigné par son empreinte ; l'heure de signature est dans /M, pas dans la CMS
            Attribute signingCertificate = TElCAdESSignatureProcessor.signingCertificateV2(cert);
            DefaultSignedAttributeTableGenerator attributes = new DefaultSignedAttributeTableGenerator(new AttributeTable(signingCertificate)) {
                @Override
                @SuppressWarnings("rawtypes")
                protected Hashtable createStandardAttributeTable(Map parameters) {
                    Hashtable table = super.createStandardAttributeTable(parameters);
                    table.remove(CMSAttributes.signingTime);
                    return table;
                }
            };
            // This sign method never reads tspClient, autoCollectRevocationInfo or
            // ignoreTimestampFailure, so the CMS it returns carries no signature timestamp and no
            // revocation data. SecureBlackbox instead timestamps through the TSP client that was
            // set and can collect revocation information into the signature.
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .setSignedAttributeGenerator(attributes)
                    .build(new JcaContentSignerBuilder("SHA256with" + keyAlgorithm).build(key), cert));
            generator.addCertificates(new JcaCertStore(certificates));
            return generator.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Signature CMS impossible : " + e.getMessage(), e);
        }
    }
}
