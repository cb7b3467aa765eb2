/* Stand-in for SecureBlackbox's TElX509CertificateValidator: written from the project's calls; chain/CRL/OCSP validation settings, lists and handlers. The chain is built from the known, trusted and given certificates (plus the JDK's cacerts), CRLs and OCSP answers are fetched over HTTP; every outcome goes to the handlers, nothing is thrown. */
package SecureBlackbox.Base;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.freepascal.rtl.TObject;

/**
 * Validates a certificate against the trusted, known and extra certificate lists set on the
 * object. validate builds a chain of at most ten certificates, downloading a missing issuer from
 * the certificate's caIssuers address when none of the lists has it. It then checks the chain from
 * the root down, so a CA that fails marks every certificate below it as chain-unvalidated. For
 * each link it checks the CRL first and asks OCSP only when the CRL did not report the certificate
 * as revoked. The JDK cacerts list is read once and shared by every instance.
 */
public class TElX509CertificateValidator extends TObject {
    final List<TElX509Certificate> blockedCertificates = new ArrayList<>();
    final List<TElX509Certificate> knownCertificates = new ArrayList<>();
    final List<TElX509Certificate> trustedCertificates = new ArrayList<>();
    /**
     * Neither known CRLs nor known OCSP responses are ever read by validate in this stub:
     * revocation data is always fetched over HTTP from addresses in the certificate, so these
     * lists change no verdict, unlike SecureBlackbox, whose validator also consults them.
     */
    final List<TElCertificateRevocationList> knownCRLs = new ArrayList<>();
    final List<TElOCSPResponse> knownOCSPResponses = new ArrayList<>();
    /**
     * The stub stores useSystemStorages and validateInvalidCertificates, but validate never reads
     * either. Only ignoreSystemTrust decides whether system authorities are trusted, and here
     * those are the JDK cacerts rather than the Windows stores SecureBlackbox uses.
     */
    boolean useSystemStorages;
    boolean ignoreSystemTrust;
    boolean checkCRL;
    boolean checkOCSP;
    boolean mandatoryCRLCheck;
    boolean mandatoryOCSPCheck;
    boolean validateInvalidCertificates;
    TSBAfterCertificateValidationEvent onAfterCertificateValidation;
    TSBCertificateValidatorCRLErrorEvent onCRLError;
    TSBCertificateValidatorOCSPErrorEvent onOCSPError;

    public void clearBlockedCertificates() {
        blockedCertificates.clear();
    }

    public void clearKnownCertificates() {
        knownCertificates.clear();
    }

    public void clearKnownCRLs() {
        knownCRLs.clear();
    }

    public void clearKnownOCSPResponses() {
        knownOCSPResponses.clear();
    }

    public void clearTrustedCertificates() {
        trustedCertificates.clear();
    }

    /** Ajoute les certificats des magasins système Windows ; ici ce magasin est vide (cf. TElWinCertStorage). */
    public void initializeWinStorages() {
        TElWinCertStorage root = new TElWinCertStorage();
        root.getSystemStores().add("ROOT");
        for (int i = 0; i < root.getCount(); i++) trustedCertificates.add(root.getCertificate(i));
    }

    public void setUseSystemStorages(boolean useSystemStorages) {
        this.useSystemStorages = useSystemStorages;
    }

    public void setIgnoreSystemTrust(boolean ignoreSystemTrust) {
        this.ignoreSystemTrust = ignoreSystemTrust;
    }

    public void setCheckCRL(boolean checkCRL) {
        this.checkCRL = checkCRL;
    }

    public void setCheckOCSP(boolean checkOCSP) {
        this.checkOCSP = checkOCSP;
    }

    public void setMandatoryCRLCheck(boolean mandatoryCRLCheck) {
        this.mandatoryCRLCheck = mandatoryCRLCheck;
    }

    public void setMandatoryOCSPCheck(boolean mandatoryOCSPCheck) {
        this.mandatoryOCSPCheck = mandatoryOCSPCheck;
    }

    public void setValidateInvalidCertificates(boolean validateInvalidCertificates) {
        this.validateInvalidCertificates = validateInvalidCertificates;
    }

    public void setOnAfterCertificateValidation(TSBAfterCertificateValidationEvent handler) {
        onAfterCertificateValidation = handler;
    }

    public void setOnCRLError(TSBCertificateValidatorCRLErrorEvent handler) {
        onCRLError = handler;
    }

    public void setOnOCSPError(TSBCertificateValidatorOCSPErrorEvent handler) {
        onOCSPError = handler;
    }

    /* validate : non appelé par le projet ; les processeurs de signature de cette implémentation (CAdES, PAdES, XAdES) s'en servent. */

    private static final int TIMEOUT_MS = 5000;
    private static List<X509Certificate> systemTrust;

    /**
     * Valide cert à l'instant moment (maintenant si null) : chaîne construite avec additional, les certificats connus et de
     * confiance ; chaque certificat de la chaîne passe au gestionnaire "after validation", les échecs CRL/OCSP aux gestionnaires
     * d'erreur. Rend le verdict du certificat lui-même.
     */
    public TElAfterCertificateValidationEventParams validate(TElX509Certificate cert, TElCustomCertStorage additional, Date moment) {
        Date at = moment == null ? new Date() : moment;
        List<X509Certificate> trusted = new ArrayList<>();
        for (TElX509Certificate c : trustedCertificates) trusted.add(c.certificate);
        if (!ignoreSystemTrust) trusted.addAll(systemTrust());
        List<X509Certificate> pool = new ArrayList<>(trusted);
        for (TElX509Certificate c : knownCertificates) pool.add(c.certificate);
        if (additional != null) for (TElX509Certificate c : additional.certificates) pool.add(c.certificate);

        List<X509Certificate> chain = new ArrayList<>();
        chain.add(cert.certificate);
        for (X509Certificate cur = cert.certificate; chain.size() < 10 && !selfSigned(cur); ) {
            X509Certificate ca = issuerOf(cur, pool);
            if (ca == null) ca = issuerOf(cur, downloadIssuers(cur));
            if (ca == null || chain.contains(ca)) break;
            chain.add(cur = ca);
        }
        // de la racine vers le certificat : un CA en défaut rend la suite "chaîne non validée"
        TElAfterCertificateValidationEventParams result = null;
        boolean chainOk = true;
        for (int i = chain.size() - 1; i >= 0; i--) {
            X509Certificate c = chain.get(i);
            X509Certificate ca = i + 1 < chain.size() ? chain.get(i + 1) : null;
            result = check(c, ca, at, trusted, chainOk);
            chainOk = result.Validity == TSBCertificateValidity.cvOk;
            if (onAfterCertificateValidation != null)
                onAfterCertificateValidation.getCallback().tsbAfterCertificateValidationEventCallback(this, TElX509Certificate.wrap(c), ca == null ? null : TElX509Certificate.wrap(ca), result);
        }
        return result;
    }

    private TElAfterCertificateValidationEventParams check(X509Certificate c, X509Certificate ca, Date at, List<X509Certificate> trusted, boolean caOk) {
        TElAfterCertificateValidationEventParams p = new TElAfterCertificateValidationEventParams();
        if (blockedCertificates.contains(TElX509Certificate.wrap(c))) p.Reason |= 0x800;
        if (at.before(c.getNotBefore())) p.Reason |= 0x4;
        if (at.after(c.getNotAfter())) p.Reason |= 0x8;
        boolean self = selfSigned(c);
        if (ca == null && !self) p.Reason |= 0x20;
        if (ca != null) {
            boolean[] ku = ca.getKeyUsage();
            if (ca.getBasicConstraints() < 0 || (ku != null && !ku[5])) p.Reason |= 0x40;
            int crl = checkCRL ? crlStatus(c, ca) : 0;
            int ocsp = checkOCSP && crl != 2 ? ocspStatus(c, ca) : 0;
            if (crl == 2 || ocsp == 2) p.Reason |= 0x2;
            if (mandatoryCRLCheck && crl == 0) p.Reason |= 0x80;
            if (mandatoryOCSPCheck && ocsp == 0) p.Reason |= 0x100;
        }
        if (p.Reason != 0) p.Validity = TSBCertificateValidity.cvInvalid;
        else if (self) p.Validity = trusted.contains(c) ? TSBCertificateValidity.cvOk : TSBCertificateValidity.cvSelfSigned;
        else p.Validity = caOk ? TSBCertificateValidity.cvOk : TSBCertificateValidity.cvChainUnvalidated;
        return p;
    }

    private static boolean selfSigned(X509Certificate c) {
        return c.getSubjectX500Principal().equals(c.getIssuerX500Principal()) && signedBy(c, c);
    }

    private static boolean signedBy(X509Certificate c, X509Certificate ca) {
        try {
            c.verify(ca.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static X509Certificate issuerOf(X509Certificate c, List<X509Certificate> pool) {
        for (X509Certificate ca : pool)
            if (ca != null && ca.getSubjectX500Principal().equals(c.getIssuerX500Principal()) && signedBy(c, ca)) return ca;
        return null;
    }

    /** Autorités de confiance du JDK (cacerts), lues une fois. */
    private static synchronized List<X509Certificate> systemTrust() {
        if (systemTrust == null) {
            systemTrust = new ArrayList<>();
            try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(in, null);
                for (String alias : Collections.list(ks.aliases()))
                    if (ks.getCertificate(alias) instanceof X509Certificate) systemTrust.add((X509Certificate) ks.getCertificate(alias));
            } catch (Exception e) {
                // pas de magasin de confiance du JDK : seules les listes du validateur comptent
            }
        }
        return systemTrust;
    }

    /** 1 bon, 2 révoqué, 0 inconnu (aucune CRL obtenue) ; les échecs vont au gestionnaire d'erreur CRL (1001-1005). */
    private int crlStatus(X509Certificate c, X509Certificate ca) {
        for (String location : uris(c, null)) {
            if (!location.startsWith("http")) {
                crlError(c, location, 1002);
                continue;
            }
            X509CRL crl;
            try {
                crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(fetch(location, null)));
            } catch (Exception e) {
                crlError(c, location, 1003);
                continue;
            }
            try {
                crl.verify(ca.getPublicKey());
            } catch (Exception e) {
                crlError(c, location, 1001);
                continue;
            }
            if (crl.isRevoked(c)) {
                crlError(c, location, 1005);
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /** 1 bon, 2 révoqué, 0 inconnu ; les échecs vont au gestionnaire d'erreur OCSP (2001-2005). */
    private int ocspStatus(X509Certificate c, X509Certificate ca) {
        for (String location : uris(c, AccessDescription.id_ad_ocsp)) {
            if (!location.startsWith("http")) {
                ocspError(c, location, 2002);
                continue;
            }
            CertificateID id;
            OCSPResp resp;
            try {
                id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1), new JcaX509CertificateHolder(ca), c.getSerialNumber());
                resp = new OCSPResp(fetch(location, new OCSPReqBuilder().addRequest(id).build().getEncoded()));
            } catch (Exception e) {
                ocspError(c, location, 2003);
                continue;
            }
            try {
                if (resp.getStatus() != OCSPResp.SUCCESSFUL) throw new IllegalStateException("statut OCSP " + resp.getStatus());
                BasicOCSPResp basic = (BasicOCSPResp) resp.getResponseObject();
                X509Certificate signer = basic.getCerts().length > 0
                        ? TElX509Certificate.parse(basic.getCerts()[0].getEncoded()) : ca;
                if (!basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(signer))) {
                    ocspError(c, location, 2001);
                    continue;
                }
                for (SingleResp single : basic.getResponses()) {
                    if (!single.getCertID().equals(id)) continue;
                    if (single.getCertStatus() instanceof RevokedStatus) {
                        ocspError(c, location, 2005);
                        return 2;
                    }
                    if (!(single.getCertStatus() instanceof UnknownStatus)) return 1;
                }
            } catch (Exception e) {
                ocspError(c, location, 2004);
            }
        }
        return 0;
    }

    private void crlError(X509Certificate c, String location, int code) {
        if (onCRLError != null) onCRLError.getCallback().tsbCertificateValidatorCRLErrorEventCallback(this, TElX509Certificate.wrap(c), location, null, code);
    }

    private void ocspError(X509Certificate c, String location, int code) {
        if (onOCSPError != null) onOCSPError.getCallback().tsbCertificateValidatorOCSPErrorEventCallback(this, TElX509Certificate.wrap(c), location, null, code);
    }

    /** URI des points de distribution de CRL (accessMethod null), ou des accès aux informations de l'autorité (OCSP, émetteur). */
    private static List<String> uris(X509Certificate c, ASN1ObjectIdentifier accessMethod) {
        List<String> uris = new ArrayList<>();
        byte[] ext = c.getExtensionValue((accessMethod == null ? Extension.cRLDistributionPoints : Extension.authorityInfoAccess).getId());
        if (ext == null) return uris;
        byte[] value = ASN1OctetString.getInstance(ext).getOctets();
        if (accessMethod == null) {
            for (DistributionPoint dp : CRLDistPoint.getInstance(value).getDistributionPoints())
                if (dp.getDistributionPoint() != null && dp.getDistributionPoint().getType() == DistributionPointName.FULL_NAME)
                    addUris(GeneralNames.getInstance(dp.getDistributionPoint().getName()).getNames(), uris);
        } else {
            for (AccessDescription ad : AuthorityInformationAccess.getInstance(value).getAccessDescriptions())
                if (ad.getAccessMethod().equals(accessMethod)) addUris(new GeneralName[] { ad.getAccessLocation() }, uris);
        }
        return uris;
    }

    /** Certificats de l'émetteur publiés à l'adresse "caIssuers" du certificat (HTTP) ; liste vide si rien n'est obtenu. */
    private static List<X509Certificate> downloadIssuers(X509Certificate c) {
        List<X509Certificate> found = new ArrayList<>();
        for (String location : uris(c, AccessDescription.id_ad_caIssuers))
            try {
                if (location.startsWith("http"))
                    for (java.security.cert.Certificate ca : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(fetch(location, null))))
                        found.add((X509Certificate) ca);
            } catch (Exception e) {
                // émetteur indisponible : la chaîne s'arrête là (raison 0x20)
            }
        return found;
    }

    private static void addUris(GeneralName[] names, List<String> uris) {
        for (GeneralName n : names)
            if (n.getTagNo() == GeneralName.uniformResourceIdentifier) uris.add(n.getName().toString());
    }

    /** GET (post null) ou POST OCSP ; rend le corps de la réponse. */
    private static byte[] fetch(String location, byte[] post) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(location).openConnection();
        con.setConnectTimeout(TIMEOUT_MS);
        con.setReadTimeout(TIMEOUT_MS);
        if (post != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/ocsp-request");
            try (OutputStream out = con.getOutputStream()) {
                out.write(post);
            }
        }
        if (con.getResponseCode() != 200) throw new IllegalStateException("HTTP " + con.getResponseCode());
        try (InputStream in = con.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
