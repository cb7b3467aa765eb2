/* Stand-in for SecureBlackbox's TElXMLEnvelopedSignatureTransform: written from the project's calls; the enveloped-signature transform. */
package SecureBlackbox.XMLSecurity;

public class TElXMLEnvelopedSignatureTransform extends TElXMLTransform {
}
