/* Stand-in for SecureBlackbox's CMS commitment-type-indication attribute (TElCMSSignature.getCommitmentTypeIndication): written from the project's calls. */
package SecureBlackbox.PKI;

import org.freepascal.rtl.TObject;

/**
 * Only proof of origin and proof of creation exist here; SecureBlackbox offers further commitment
 * types.
 */
public class TElCMSCommitmentTypeIndication extends TObject {
    boolean included;
    boolean proofOfOrigin;
    boolean proofOfCreation;

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public void setProofOfOrigin(boolean proofOfOrigin) {
        this.proofOfOrigin = proofOfOrigin;
    }

    public void setProofOfCreation(boolean proofOfCreation) {
        this.proofOfCreation = proofOfCreation;
    }
}
