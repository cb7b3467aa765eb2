package mellemex.transfert;

import java.io.File;

/** Modélisation d'un pli
 */

public class TransfertFiles {

    /**
     * Neither constructor sets _url or _reponse, so they stay null until setUrlTransfert or
     * setReponse is called.
     */
    private String _idr, _fileMD5, _url, _type, _libelle, _reponse, _numPli;
    private File _dossier;
    private boolean _isDce;

    /**
     * Constructeur complet
     * @param type
     * @param libelle
     * @param idr
     * @param numPli
     * @param md5
     * @param dossier
     * @param isDce
     */
    public TransfertFiles(final String type, final String libelle, final String idr, 
                          final String numPli, final String md5, final File dossier, final boolean isDce) {
        _idr = idr;
        _fileMD5 = md5;
        _type = type;
        _numPli = numPli;
        _libelle = libelle;
        _dossier = dossier;
        _isDce = isDce;
    }

    /**
     * Constructeur simplifié
     * @param typeInit
     * @param libelleInit
     * @param fileMD5Init
     * @param dossierInit
     */
    public TransfertFiles (final String typeInit, final String libelleInit, final String fileMD5Init, final File dossierInit) {
        // The short form leaves idr and numPli null and marks the pli as not a DCE.
        this(typeInit, libelleInit,  null, null, fileMD5Init,  dossierInit, false);
    }

    /** Indique si le dossier est un DCE ou autre
     * @return the isDce
     */
    public boolean isDce() {
        return _isDce;
    }

    /**
     * @return the libelle du pli
     */
    public String getLibelle() {
        return _libelle;
    }

    /**
     * @return the type du pli
     */
    public String getType() {
        return _type;
    }

    /**
     * @return the numPli
     */
    public String getNumPli() {
        return _numPli;
    }

    /**
     * @return the idr
     */
    public String getIdr() {
        return _idr;
    }

    /**
     * @return the _dossier
     */
    public File getDossier() {
        return _dossier;
    }

    /**
     * @param newDossier
     */
    public void setDossier(final File newDossier) {
        // UploadHttps reads getDossier when its run starts, so a file set before then is the one
        // sent.
        _dossier = newDossier;
    }

    /**
     * @return the fileMD5 of the pli
     */
    public String getMd5() {
        return _fileMD5;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return _url;
    }

    /**
     * @param url
     */
    public void setUrlTransfert(final String url) {
        _url = url;
    }

    /**
     * @param reponse
     */
    public void setReponse(final String reponse) {
        _reponse = reponse;
    }

    /**
     * @return the reponse
     */
    public String getReponse() {
        return _reponse;
    }
    
    @Override
    public String toString() {
        // Throws NullPointerException when no dossier is set, because getPath is called on it. The
        // other null fields simply print as "null".
        return this.getLibelle() + " ( type : " + _type + ", IDR : " + _idr +
               ", Num Pli : " + _numPli + ") :\n" +
               "\tfichier : " + _dossier.getPath() + " (" + _fileMD5 + ")" +
               "\n\tUrl de transfert : " + _url;
    }

}
