package mellemex;

import mellemex.outil.signature.cades.CAdES;
import mellemex.outil.signature.pades.PADES;
import mellemex.outil.signature.xades.XAdES;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import ui.composent.appletaws.AppletAWS;

/**
 *  Informations sur le fichier signé et ses signatures (type, date, ...)
 */
public class Signature implements Cloneable {

    /**
     * Codes with no case in getTypeAsString, such as TYPE_XMLDSIG or the unset value -1, give an
     * empty string.
     */
    public static final int TYPE_CAdES_BES = 1;
    public static final int TYPE_CAdES_EPES = 2;
    public static final int TYPE_CAdES_T = 3;
    public static final int TYPE_CAdES_C = 4;
    public static final int TYPE_CAdES_X = 5;
    public static final int TYPE_CAdES_XL = 6;
    public static final int TYPE_CAdES_A = 7;
    public static final int TYPE_PAdES = 8;
    public static final int TYPE_XAdES_BES = 9;
    public static final int TYPE_XAdES_EPES = 10;
    public static final int TYPE_XAdES_T = 11;
    public static final int TYPE_XAdES_C = 12;
    public static final int TYPE_XAdES_X = 13;
    public static final int TYPE_XAdES_XL = 14;
    public static final int TYPE_XAdES_A = 15;
    public static final int TYPE_XMLDSIG = 16;
    public static final int TYPE_PKCS7 = 17;
    public static final int TYPE_AUTRE = 18;

    /**
     * Form codes apply to XAdES only. -1 means the form is not set and matches no label.
     */
    public static final short XAdES_FORM_DETACHED = 0;
    public static final short XAdES_FORM_ENVELOPED = 1;
    public static final short XAdES_FORM_ENVELOPING = 2;

    private File _file;
    private int _type;
    private ArrayList<X509Certificate> _signingCertificates;
    private String _dateSignature;
    private String _dateDu;
    private String _dateAu;
    private String _dn;
    private String _dnAc;
    /**
     * The status codes 0 to 10 are mapped to messages in toString. 0 means not signed.
     */
    private int _statut;
    private ArrayList<Signature> _counterSigs;
    private short _form;


    // Constructeurs
    public Signature(File fileInit, String dateInit, String dateDuInit, String dateAuInit, String dnInit,
                     String dnAcInit, int statutInit) {
        this._file = fileInit;
        // -1 marks type and form as not set. It matches no constant, so both labels come back as
        // empty strings.
        this._type = -1;
        this._form = -1;
        // Both lists are created here, so a new object never holds a null list.
        this._signingCertificates = new ArrayList<X509Certificate>();
        this._dateSignature = dateInit;
        this._dateDu = dateDuInit;
        this._dateAu = dateAuInit;
        this._dn = dnInit;
        this._dnAc = dnAcInit;
        this._statut = statutInit;
        this._counterSigs = new ArrayList<Signature>();
    }
    public Signature(File fileInit) {
        // With empty strings and status 0, exists() stays false until a nonzero status is set.
        this(fileInit, "", "", "", "", "", 0);
    }
    public Signature(String filePath) {
        this(new File(filePath));
    }
    public Signature(File fileInit, int signatureType) {
        this(fileInit);
        this._type = signatureType;
    }
    public Signature() {
        // No file is attached, so exists() returns false.
        this(null, "", "", "", "", "", 0);
    }

    // Getters
    /**
     * Retourne le fichier signé
     * @return : retourne le <code>File</code> correspondant au fichier signé
     */
    public File getFile() {
        return this._file;
    }

    /**
     * Retourne le type de signature
     * @return : le type (entier) de signature du fichier signé
     */
    public int getType() {
        return this._type;
    }
    // Retourner le type de signature (String)
    public String getTypeAsString() {
        String type = "";
        switch(this._type){
            case TYPE_CAdES_BES :
                type = "CAdES-BES";
                break;
            case TYPE_CAdES_EPES :
                type = "CAdES-EPES";
                break;
            case TYPE_CAdES_T :
                type = "CAdES-T";
                break;
            case TYPE_CAdES_C :
                type = "CAdES-C";
                break;
            case TYPE_CAdES_X :
                type = "CAdES-X";
                break;
            case TYPE_CAdES_XL :
                type = "CAdES-XL";
                break;
            case TYPE_CAdES_A :
                type = "CAdES-A";
                break;
            case TYPE_PAdES :
                type = "PAdES";
                break;
            case TYPE_XAdES_BES :
                type = "XAdES-BES";
                break;
            case TYPE_XAdES_EPES :
                type = "XAdES-EPES";
                break;
            case TYPE_XAdES_T :
                type = "XAdES-T";
                break;
            case TYPE_XAdES_C :
                type = "XAdES-C";
                break;
            case TYPE_XAdES_X :
                type = "XAdES-X";
                break;
            case TYPE_XAdES_XL :
                type = "XAdES-XL";
                break;
            case TYPE_XAdES_A :
                type = "XAdES-A";
                break;
            case TYPE_PKCS7 :
                type = "PKCS7";
                break;
            case TYPE_AUTRE :
                type = "INCONNU";
                break;
            default :
                type = "";
                break;
        }
        return type;
    }

    /**
     * Retourne la forme (<code>enveloped</code>, <code>enveloping</code> ou <code>detached</code>)
     *  de la signature, pour les formats de signatures XAdES seulement
     * @return : numéro correspondant à la forme de la signature XAdES
     */
    public short getForm() {
        return this._form;
    }
    /**
     * Retourne la forme (<code>enveloped</code>, <code>enveloping</code> ou <code>detached</code>)
     *  de la signature au format <code>String</code>, pour les formats de signature XAdES seulement
     * @return : la forme (<code>enveloped</code>, <code>enveloping</code> ou <code>detached</code>)
     *  de la signature
     */
    public String getFormAsString() {
        String formAsString = "";
        switch (this._form) {
            case XAdES_FORM_DETACHED :
                formAsString = "detached";
                break;
            case XAdES_FORM_ENVELOPED :
                formAsString = "enveloped";
                break;
            case XAdES_FORM_ENVELOPING :
                formAsString = "enveloping";
                break;
            default:
                formAsString = "";
                break;
        }
        return formAsString;
    }

    /**
     * Retourne les certificats signataires
     * @return : les certificats signataires
     */
    public ArrayList<X509Certificate> getSigningCertificates() {
        // Returns the live list, so changes made by the caller alter this object.
        return this._signingCertificates;
    }
    /**
     * Retourne le distinguishedName du ou des signataire(s)
     * @return : le distinguishedName du ou des signataire(s)
     */
    public String getDn() {
        return this._dn;
    }
    /**
     * Retourne le DistinguishedName de l'Autorité de Certfication ayant signé le(s) certificat(s) de signature
     * @return : Le DistinguishedName de l'AC
     */
    public String getDnAc() {
        return this._dnAc;
    }
    /**
     * Retourne la date de signature
     * @return : la date de signature
     */
    public String getDateSignature() {
        return this._dateSignature;
    }
    /**
     * Retourne le statut de la signature
     * @return : le statut de la signature
     */
    public int getStatut() {
        return this._statut;
    }
    /**
     * Retourne la date de début de validité du certificat paramètre
     * @return : la date de début de validité du certificat paramètre
     */
    public String getDateDu() {
        return this._dateDu;
    }
    /**
     * Retourne la date de fin de validité du certificat paramètre
     * @return : la date de fin de validité du certificat paramètre
     */
    public String getDateAu() {
        return this._dateAu;
    }

    // Retourner les contre-signatures
    public ArrayList<Signature> getCounterSign() { return this._counterSigs; }

    /**
     * Vérifie si le fichier signé auquel fait référence l'objet définit bien son attribut <code>_file</code>
     * et si son attribut <code>_statut</code> est correcte
     * @return :  retourne <code>true</code> si les conditions sont vérifiées, <code>false</code> sinon
     */
    public boolean exists() {
        boolean exists = false;
        try {
            // A null _file raises NullPointerException, which is caught below and gives false.
            // Status 0 also gives false.
            exists = this._file.exists() && this._statut != Constantes.NO_SIGN;
        } catch(NullPointerException e) {
            return exists;
        }
        return exists;
    }

    // Setters
    /**
     * Assigne à l'attribut <code>_file</code> son paramètre
     * @param unFile : nouveau fichier signé
     */
    public void setFile(File unFile) { this._file = unFile; }

    /**
     * Assigne un nouveau DistinguishedName à l'objet
     * @param unDn : nouveau DistinguishedName
     */
    public void setDn(String unDn) {
        this._dn = unDn;
    }
    /**
     * Assigne un nouveau DistinguishedName de l'Autorité de Certification à l'objet
     * @param unDnAc : nouveau DistinguishedName de l'Autorité de Certification
     */
    public void setDnAc(String unDnAc) {
        this._dnAc = unDnAc;
    }
    /**
     * Assigne une nouvelle date de signature à l'objet
     * @param uneDateSignature : nouvelle date de signature
     */
    public void setDateSignature(String uneDateSignature) {
        this._dateSignature = uneDateSignature;
    }
    /**
     * Assigne un nouveau statut de signature à l'objet
     * @param unStatut : nouveau statut de signature
     */
    public void setStatut(int unStatut) {
        this._statut = unStatut;
    }
    /**
     * Assigne une nouvelle date de début de validité du certificat
     * @param uneDateDu : nouvelle date de début de validité du certificat
     */
    public void setDateDu(String uneDateDu) {
        this._dateDu = uneDateDu;
    }
    /**
     * Assigne une nouvelle date de fin de validité du certificat
     * @param uneDateAu : nouvelle date de fin de validité du certificat
     */
    public void setDateAu(String uneDateAu) {
        this._dateAu = uneDateAu;
    }
    // Assigner les contre-signatures
    public void setCounterSigs(ArrayList<Signature> counterSigs) { this._counterSigs = counterSigs; }

    // Ajouter un certificat signataire
    public void addSigningCertificates(X509Certificate signingCertificate) {
        // Duplicates are skipped using equals. For certificates, equals compares the encoded form,
        // so the same certificate is kept once.
        if(!this._signingCertificates.contains(signingCertificate))
            this._signingCertificates.add(signingCertificate);
    }

    // Assigner un type à l'objet
    public void setType(int newType) { this._type = newType; }
    // Assigner une forme de signature d'un fichier XML pour le format XAdES
    public void setForm(short formNew) { this._form = formNew; }

    /**
     * Retourne un résumé des attributs de l'objet dans une chaîne de caractères
     * @return : un résumé des attributs de l'objet cast en <code>String</code>
     */
    @Override
    public String toString() {
        String signatureToString = "\n\t- Signature :"
                + "\n\t\t- Fichier : " + (this._file != null ? this._file.getName() : "") + "\n\t\t- Type : " + this.getTypeAsString()
                + "\n\t\t- Date : " + this._dateSignature + "\n\t\t- Validité : ";

        // Status 0 and any code outside 1 to 10 both show the "not signed" message.
        switch (this._statut) {
            case 0 :
                signatureToString += AppletAWS.getLang("signature.erreur.nonsigne");
                break;
            case 1 :
                signatureToString += AppletAWS.getLang("signature.valide");
                break;
            case 2 :
                signatureToString += AppletAWS.getLang("signature.erreur.invalid");
                break;
            case 3 :
                signatureToString += AppletAWS.getLang("signature.erreur.unknownAC");
                break;
            case 4 :
                signatureToString += AppletAWS.getLang("signature.erreur.autoSigned");
                break;
            case 5 :
                signatureToString += AppletAWS.getLang("signature.erreur.expire");
                break;
            case 6 :
                signatureToString += AppletAWS.getLang("signature.erreur.pris");
                break;
            case 7 :
                signatureToString += AppletAWS.getLang("signature.erreur.invalid.cert");
                break;
            case 8 :
                signatureToString += AppletAWS.getLang("signature.erreur.cert.aws");
                break;
            case 9 :
                signatureToString += AppletAWS.getLang("signature.erreur.invalid.alteredData");
                break;
            case 10 :
                signatureToString += AppletAWS.getLang("signature.unknown");
                break;
            default :
                signatureToString += AppletAWS.getLang("signature.erreur.nonsigne");
                break;
        }

        return signatureToString;
    }

    /**
     * Teste la présence d'une signature CAdES, PAdES (fichiers .pdf) ou XAdES (fichiers .xml)
     * dans le fichier passé en paramètre.
     * @see CAdES
     * @see PADES
     * @see XAdES
     * @param fileToVerify : fichier en question
     * @return : le format de signature détecté, le message d'erreur CAdES, ou une chaîne vide
     */
    public static String fileIsSigned(File fileToVerify) {
        String result = "";
        String cadesRes = CAdES.fileIsSigned(fileToVerify);

        // A CAdES result containing "Erreur" is passed through unchanged so the caller sees the
        // message. Any other non-empty result is prefixed with "CAdES|".
        if(!cadesRes.isEmpty()){
            if(!cadesRes.contains("Erreur")){
                result = "CAdES|" + cadesRes;
            }else{
                result = cadesRes;
            }
        }

        // The checks run in this order and each match overwrites result, so XAdES beats PAdES,
        // which beats CAdES. The extension match is case-sensitive, so ".PDF" is not tested.
        if(fileToVerify.getName().endsWith(".pdf") && PADES.fileIsSigned(fileToVerify))
            result = "PAdES";

        if(fileToVerify.getName().endsWith(".xml") && XAdES.fileIsSigned(fileToVerify))
            result = "XAdES";

        AppletAWS.println("\nRésultat du test de vérification de présence d'une signature pour le fichier \""
                + fileToVerify.getName() + "\" : " + result + "\n");
        return result;
    }

    // Clonage de l'objet instancié
    public Object clone() {
        Object o = null;
        try {
            // This is a shallow copy. The File and both lists are shared with the original, so
            // adding a certificate to the clone also changes the original.
            o = super.clone();
        } catch(CloneNotSupportedException cnse) {
            // This is not expected while the class implements Cloneable. If it happens, null is
            // returned.
            cnse.printStackTrace(System.err);
        }
        return o;
    }
}
