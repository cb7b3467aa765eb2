/* Stand-in for SecureBlackbox's TElCustomCRLRetriever: written from the project's calls; the CRL retriever, only a callback parameter type for the callers. */
package SecureBlackbox.Base;

import org.freepascal.rtl.TObject;

public class TElCustomCRLRetriever extends TObject {
}
