/* Stand-in for SecureBlackbox's TElRSAKeyMaterial: written from the project's calls; RSA key material bound to a crypto provider. */
package SecureBlackbox.Base;

public class TElRSAKeyMaterial extends TElPublicKeyMaterial {
    final TElCustomCryptoProvider provider;

    public TElRSAKeyMaterial(TElCustomCryptoProvider provider) {
        this.provider = provider;
    }
}
