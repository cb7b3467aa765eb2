/* Stand-in for SecureBlackbox's TElPKCS11CertStorage: written from the project's calls; the certificates of a PKCS#11 token (module loaded from a library path). */
package SecureBlackbox.PKI;

import SecureBlackbox.Base.TElCustomCertStorage;

public class TElPKCS11CertStorage extends TElCustomCertStorage {
    String dllName;
    int pkcs11Options;
    /** Renseigné par open(). */
    TElPKCS11ModuleInfo module;

    public void setDLLName(String dllName) {
        this.dllName = dllName;
    }

    public int getPKCS11Options() {
        return pkcs11Options;
    }

    public void setPKCS11Options(int pkcs11Options) {
        this.pkcs11Options = pkcs11Options;
    }

    /** Charge le module PKCS#11 nommé par setDLLName. */
    public void open() {
        throw new UnsupportedOperationException("TElPKCS11CertStorage.open: coming with the CAdES stand-in");
    }

    public TElPKCS11ModuleInfo getModule() {
        return module;
    }

    /** Ouvre une session sur le slot d'indice slotIndex. */
    public TElPKCS11SessionInfo openSession(int slotIndex, boolean readOnly) {
        throw new UnsupportedOperationException("TElPKCS11CertStorage.openSession: coming with the CAdES stand-in");
    }

    public void closeAllSessions(TElPKCS11SlotInfo slot) {
        throw new UnsupportedOperationException("TElPKCS11CertStorage.closeAllSessions: coming with the CAdES stand-in");
    }

    public void close() {
        throw new UnsupportedOperationException("TElPKCS11CertStorage.close: coming with the CAdES stand-in");
    }
}
