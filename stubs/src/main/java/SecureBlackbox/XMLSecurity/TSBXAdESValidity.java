/* Stand-in for SecureBlackbox's TSBXAdESValidity: written from the project's calls; outcome of a XAdES-level check. */
package SecureBlackbox.XMLSecurity;

public enum TSBXAdESValidity {
    xsvValid, xsvInvalid, xsvIncomplete
}
