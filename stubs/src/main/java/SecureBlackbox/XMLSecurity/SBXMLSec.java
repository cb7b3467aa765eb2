/* Stand-in for SecureBlackbox's SBXMLSec: written from the project's calls; XML-DSig algorithm codes to URIs. */
package SecureBlackbox.XMLSecurity;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;

import org.w3c.dom.Element;

public class SBXMLSec {
    /** Espace de noms XAdES 1.3.2 (version 1 chez l'appelant). */
    static final String XADES_NS = "http://uri.etsi.org/01903/v1.3.2#";
    static final String SIGNED_PROPERTIES_TYPE = "http://uri.etsi.org/01903#SignedProperties";

    /**
     * URI de l'algorithme de condensé de code digestMethod (même code que TElXMLReference.setDigestMethod).
     * Le code 3 sert aussi au SigPolicyHash de la politique Helios, dont l'empreinte configurée fait 20 octets : SHA-1.
     */
    public static String digestMethodToURI(short digestMethod) {
        if (digestMethod == 3) return DigestMethod.SHA1;
        throw new IllegalArgumentException("Algorithme de condensé XML inconnu : " + digestMethod);
    }

    /** Code de canonisation (TElXMLC14NTransform, TElXMLSigner.setCanonicalizationMethod) : 3 = C14N 1.0 inclusive. */
    static String c14nMethodToURI(short method) {
        if (method == 3) return CanonicalizationMethod.INCLUSIVE;
        throw new IllegalArgumentException("Canonisation XML inconnue : " + method);
    }

    /** Type 0 (clé publique), algorithme 3 : RSA avec SHA-256. */
    static String signatureMethodToURI(short type, short method) {
        if (type == 0 && method == 3) return SignatureMethod.RSA_SHA256;
        throw new IllegalArgumentException("Méthode de signature XML inconnue : " + type + "/" + method);
    }

    /** Nom JCA d'un condensé XML-DSig (…#sha1 -> SHA-1, …#sha256 -> SHA-256...). */
    static String jcaDigest(String uri) {
        return "SHA-" + uri.substring(uri.lastIndexOf("#sha") + 4);
    }

    /** Premier élément descendant de ce nom local (tout espace de noms), null si aucun. */
    static Element first(Element parent, String localName) {
        return (Element) parent.getElementsByTagNameNS("*", localName).item(0);
    }

    /** Date "heure UTC lue en heure locale" (convention du projet) -> xsd:dateTime UTC. */
    static String toXsdDateTime(Date utcWallClock) {
        return LocalDateTime.ofInstant(utcWallClock.toInstant(), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }

    /** xsd:dateTime (sans fuseau : UTC) -> Date "heure UTC lue en heure locale". */
    static Date fromXsdDateTime(String text) {
        LocalDateTime utc;
        try {
            utc = OffsetDateTime.parse(text).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
        } catch (DateTimeParseException noOffset) {
            utc = LocalDateTime.parse(text);
        }
        return Date.from(utc.atZone(ZoneId.systemDefault()).toInstant());
    }
}
