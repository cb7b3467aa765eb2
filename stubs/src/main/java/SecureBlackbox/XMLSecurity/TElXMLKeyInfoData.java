/* Stand-in for SecureBlackbox's KeyInfo content base type (TElXMLSigner.setKeyData): written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public abstract class TElXMLKeyInfoData extends TObject {
}
