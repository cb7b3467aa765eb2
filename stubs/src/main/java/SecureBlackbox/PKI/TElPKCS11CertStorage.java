/* Stand-in for SecureBlackbox's TElPKCS11CertStorage: written from the project's calls; the certificates of a PKCS#11 token (module loaded from a library path), through the JDK's SunPKCS11 provider, one provider per slot. */
package SecureBlackbox.PKI;

import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.security.auth.login.LoginException;

import SecureBlackbox.Base.TElCustomCertStorage;
import SecureBlackbox.Base.TElPublicKeyMaterial;
import SecureBlackbox.Base.TElX509Certificate;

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

    /** Options gardées ; SunPKCS11 apparie lui-même clés et certificats (CKA_ID). */
    public void setPKCS11Options(int pkcs11Options) {
        this.pkcs11Options = pkcs11Options;
    }

    /** Charge le module PKCS#11 nommé par setDLLName : un fournisseur SunPKCS11 par slot (slotListIndex 0, 1, ...). */
    public void open() {
        close();
        Provider sunPKCS11 = Security.getProvider("SunPKCS11");
        if (sunPKCS11 == null) throw new IllegalStateException("Fournisseur SunPKCS11 absent de ce JDK");
        module = new TElPKCS11ModuleInfo();
        for (int i = 0; ; i++) {
            TElPKCS11SlotInfo slot = new TElPKCS11SlotInfo();
            try {
                slot.provider = sunPKCS11.configure("--name = SBPKCS11-" + Integer.toHexString(System.identityHashCode(this)) + "-" + i
                        + "\nlibrary = \"" + dllName + "\"\nslotListIndex = " + i + "\n");
                slot.slotDescription = slot.provider.getInfo() + " (slot " + i + ")";
                // SunPKCS11 n'enregistre ses services que si un jeton est présent dans le slot
                slot.tokenPresent = slot.provider.getService("KeyStore", "PKCS11") != null;
            } catch (RuntimeException e) {
                String why = String.valueOf(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
                if (why.startsWith("slotListIndex")) break; // plus de slot à cet indice
                // erreur PKCS#11 propre au slot (jeton non initialisé...) : slot sans jeton utilisable ; sinon module illisible
                if (!why.startsWith("CKR_")) throw new IllegalStateException("Module PKCS#11 " + dllName + " inutilisable : " + why, e);
                slot.slotDescription = "slot " + i + " (" + why + ")";
            }
            module.slots.add(slot);
        }
    }

    public TElPKCS11ModuleInfo getModule() {
        return module;
    }

    /** Ouvre une session sur le slot d'indice slotIndex. */
    public TElPKCS11SessionInfo openSession(int slotIndex, boolean readOnly) {
        if (module == null) throw new IllegalStateException("Module PKCS#11 non chargé (open)");
        TElPKCS11SessionInfo session = new TElPKCS11SessionInfo();
        session.slot = module.getSlot(slotIndex);
        session.storage = this;
        return session;
    }

    /** Les certificats du jeton (avec leur clé privée quand elle existe) remplacent ceux du stockage. */
    void load(KeyStore ks) throws GeneralSecurityException {
        certificates.clear();
        for (String alias : Collections.list(ks.aliases())) {
            if (!(ks.getCertificate(alias) instanceof X509Certificate)) continue;
            X509Certificate x509 = (X509Certificate) ks.getCertificate(alias);
            TElX509Certificate cert = new TElX509Certificate();
            cert.fromX509Certificate(x509);
            if (ks.isKeyEntry(alias)) {
                TElPublicKeyMaterial km = new TElPublicKeyMaterial();
                km.setKeyPair(new KeyPair(x509.getPublicKey(), (PrivateKey) ks.getKey(alias, null)));
                cert.setKeyMaterial(km);
            }
            certificates.add(cert);
        }
    }

    /** Ferme les sessions du slot (déconnexion du jeton). */
    public void closeAllSessions(TElPKCS11SlotInfo slot) {
        if (slot == null || !slot.loggedIn) return;
        try {
            ((AuthProvider) slot.provider).logout();
        } catch (LoginException e) {
            // déjà déconnecté
        }
        Security.removeProvider(slot.provider.getName());
        slot.loggedIn = false;
    }

    public void close() {
        if (module != null)
            for (TElPKCS11SlotInfo slot : module.slots) closeAllSessions(slot);
        module = null;
        certificates.clear();
    }

    @Override
    protected void release() {
        close();
    }
}
