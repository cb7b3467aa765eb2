/* Stand-in for SecureBlackbox's TSBCAdESSignatureValidity: written from the project's calls; outcome of a CAdES-level check. */
package SecureBlackbox.PKI;

public enum TSBCAdESSignatureValidity {
    asvValid, asvInvalid, asvIncomplete
}
