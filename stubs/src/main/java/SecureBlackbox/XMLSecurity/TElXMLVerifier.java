/* Stand-in for SecureBlackbox's TElXMLVerifier: written from the project's calls; loads a ds:Signature and checks its value and references. */
package SecureBlackbox.XMLSecurity;

import org.freepascal.rtl.TObject;

import SecureBlackbox.XML.TElXMLDOMElement;

public class TElXMLVerifier extends TObject {
    /** Renseignés par load. */
    final TElXMLReferenceList references = new TElXMLReferenceList();
    short signatureType;
    TElXAdESProcessor xadesProcessor;

    public void setXAdESProcessor(TElXAdESProcessor xadesProcessor) {
        this.xadesProcessor = xadesProcessor;
    }

    /** Charge la première ds:Signature trouvée à partir de element (lui-même ou un descendant). */
    public boolean load(TElXMLDOMElement element) {
        throw new UnsupportedOperationException("TElXMLVerifier.load: coming with the XAdES stand-in");
    }

    public boolean validateSignature() {
        throw new UnsupportedOperationException("TElXMLVerifier.validateSignature: coming with the XAdES stand-in");
    }

    public boolean validateReference(TElXMLReference reference) {
        throw new UnsupportedOperationException("TElXMLVerifier.validateReference: coming with the XAdES stand-in");
    }

    public TElXMLReferenceList getReferences() {
        return references;
    }

    public short getSignatureType() {
        return signatureType;
    }
}
