/* Stand-in for SecureBlackbox's TElPublicKeyMaterial: written from the project's calls; a JCA key pair to graft onto a certificate. */
package SecureBlackbox.Base;

import java.security.KeyPair;

import org.freepascal.rtl.TObject;

public class TElPublicKeyMaterial extends TObject {
    KeyPair keyPair;

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }
}
