/* Stand-in for SecureBlackbox's TElXMLSigner: written from the project's calls; builds an XML-DSig (XAdES) signature and inserts it into a document. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

import SecureBlackbox.Base.TSBObject;

public class TElXMLSigner extends TObject {
    final TElXMLSignature signature = new TElXMLSignature();
    TElXMLReferenceList references;
    TElXAdESProcessor xadesProcessor;
    TElXMLKeyInfoData keyData;
    boolean includeKey;
    short canonicalizationMethod;
    /** 1 détachée, 2 enveloppante, 4 enveloppée (d'après les appelants). */
    short signatureType;
    short signatureMethodType;
    short signatureMethod;

    public void setReferences(TElXMLReferenceList references) {
        this.references = references;
    }

    public void setXAdESProcessor(TElXAdESProcessor xadesProcessor) {
        this.xadesProcessor = xadesProcessor;
    }

    public void setKeyData(TElXMLKeyInfoData keyData) {
        this.keyData = keyData;
    }

    public void setIncludeKey(boolean includeKey) {
        this.includeKey = includeKey;
    }

    public void setCanonicalizationMethod(short canonicalizationMethod) {
        this.canonicalizationMethod = canonicalizationMethod;
    }

    public void setSignatureType(short signatureType) {
        this.signatureType = signatureType;
    }

    public short getSignatureType() {
        return signatureType;
    }

    public void setSignatureMethodType(short signatureMethodType) {
        this.signatureMethodType = signatureMethodType;
    }

    public void setSignatureMethod(short signatureMethod) {
        this.signatureMethod = signatureMethod;
    }

    public TElXMLSignature getSignature() {
        return signature;
    }

    public void updateReferencesDigest() {
        throw new UnsupportedOperationException("TElXMLSigner.updateReferencesDigest: coming with the XAdES stand-in");
    }

    /** Les Ids et la référence SignedProperties modifiés ensuite par l'appelant doivent encore compter (calcul à save). */
    public void generateSignature() {
        throw new UnsupportedOperationException("TElXMLSigner.generateSignature: coming with the XAdES stand-in");
    }

    /** target.value : nœud où insérer la signature (enveloppée) ; en détachée, reçoit le nœud de signature produit. */
    public void save(TSBObject target) {
        throw new UnsupportedOperationException("TElXMLSigner.save: coming with the XAdES stand-in");
    }
}
