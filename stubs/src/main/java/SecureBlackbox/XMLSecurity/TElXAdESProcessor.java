/* Stand-in for SecureBlackbox's XAdES processor base type (of TElXAdESSigner and TElXAdESVerifier): written from the project's calls. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

public abstract class TElXAdESProcessor extends TObject {
    boolean ignoreChainValidationErrors;

    public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) {
        this.ignoreChainValidationErrors = ignoreChainValidationErrors;
    }
}
