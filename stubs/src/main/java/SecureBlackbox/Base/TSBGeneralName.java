/* Stand-in for SecureBlackbox's TSBGeneralName: written from the project's calls; kind of a CRL location (only a callback parameter type, no value is named by the callers). */
package SecureBlackbox.Base;

public enum TSBGeneralName {
}
