/*
 * Signs a PDF file in place with a visible PAdES signature, as a worker thread built on
 * SignThread. run opens the file read-write, checks that the certificate and its private key are
 * reachable, sets up a security handler around that certificate, and adds a signature entry on the
 * last page. It then places the widget clear of earlier signatures, draws a background image and
 * three lines of text, and saves the file. On success it builds a Signature record from the
 * certificate and can verify the result through PADES. Failures are reported through fireErrors
 * and fireErreur. The finally block closes the PDF, attaches the record to the document and logs
 * the timed event in the listEvents parameter.
 */
package mellemex.outil.signature.pades;

import SecureBlackbox.Base.TElMemoryCertStorage;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.PDF.TElPDFDocument;
import SecureBlackbox.PDF.TElPDFImage;
import SecureBlackbox.PDF.TElPDFPageInfo;
import SecureBlackbox.PDF.TElPDFSignature;
import SecureBlackbox.PDF.TSBPDFImageType;
import SecureBlackbox.PDF.TSBPDFWidgetBackgroundStyle;
import SecureBlackbox.PKIPDF.TElPDFAdvancedPublicKeySecurityHandler;
import SecureBlackbox.PKIPDF.TSBPAdESSignatureType;
import SecureBlackbox.PKIPDF.TSBPDFCertValidatorFinishedEvent;
import SecureBlackbox.PKIPDF.TSBPDFCertValidatorPreparedEvent;

import mellemex.Documents;
import mellemex.Erreur;
import mellemex.Signature;
import mellemex.exception.certificate.UnknownACException;
import mellemex.exception.certificate.invalid.CertificateInvalidAutosignedException;
import mellemex.file.PDF;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Evenement;
import mellemex.outil.certificat.Certificats;
import mellemex.thread.SignThread;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import ui.composent.appletaws.AppletAWS;

/**
 * Holds the document, target file and certificate given at construction. run writes
 * _signatureIsValid, which callers read through getSignatureIsValid once the thread has finished.
 */
public class SignFile_SignThread extends SignThread
{
    /** document à signer (peut être une miniature) */
    private Documents _docToSign;
    /** file sur lequel on va travailler */
    private File _fileToSign;
    /** certificat certificat utilisé pour la signature */
    private TElX509Certificate _telX509Cert;
    /**
     * JDK view of the signing certificate, used for the subject and issuer DN, the validity dates
     * and every error message; the TEl form is used for the private key check, the signing itself
     * and the common name.
     */
    private X509Certificate _x509Certificate;
    /** status informant si une verification sera effectué */
    private boolean _signatureToVerify;
    /** status informant l'état réel de la signature une verification sera effectué */
    private boolean _signatureIsValid;

    /**
     * Wraps the given file in a new Documents; cert must be non-null, since both of its getters
     * are called here.
     */
    public SignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
            TextAreaListener textListener, File toSignFile, Certificats cert, boolean signatureToVerify)
                    throws Exception
    {
        super(threadListener, appletListener, textListener);

        // Ajout de l'historique du document
        _docToSign = new Documents(toSignFile);

        // Keeps the same File object that the new Documents was built from, so signing rewrites
        // that file.
        _fileToSign = toSignFile;
        _telX509Cert = cert.getTElCertificate();
        _x509Certificate = cert.getCertificate();
        _signatureToVerify = signatureToVerify;
    }

    /**
     * Reuses the caller's Documents, so its signature and validity are updated on the caller's
     * object; the file to sign is whatever that document holds now.
     */
    public SignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
            TextAreaListener textListener, Documents docToSign, Certificats cert, boolean signatureToVerify)
                    throws Exception
    {
        super(threadListener, appletListener, textListener);
        _docToSign = docToSign;
        _fileToSign = docToSign.getFichier();
        _telX509Cert = cert.getTElCertificate();
        _x509Certificate = cert.getCertificate();
        _signatureToVerify = signatureToVerify;
    }

    /**
     * Stays false unless verification was requested and PADES.verifSign returned a Boolean, so it
     * means something only after run has completed.
     */
    public boolean getSignatureIsValid()
    {
        return _signatureIsValid;
    }

    /** {@inheritDoc} */
    @Override
    public void run()
    {
        // Demarrage de la chonometre de l'action
        Evenement ev = new Evenement(Evenement.TYPE_FILE_SIGANDVERIF, _docToSign.getFichier());
        // Starts the timer before any work; the finally block stops it, so the recorded time
        // includes failed attempts too.
        ev.startTimer();

        // Récupération de données à stocker
        String dn = _x509Certificate.getSubjectDN().toString();
        String dnAc = _x509Certificate.getIssuerDN().toString();
        // The validity dates are formatted before the try so the not-yet-valid and expired catches
        // can quote them in their messages.
        String duCert = new SimpleDateFormat("dd-MM-yyyy").format(_x509Certificate.getNotBefore());
        String auCert = new SimpleDateFormat("dd-MM-yyyy").format(_x509Certificate.getNotAfter());
        // Taken from the clock when run starts; the date drawn in the widget comes from
        // setSigningTime instead, so the two can differ by the time spent before that call.
        String dateSign = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());
        // Stays null unless the document is saved successfully, yet the finally block still passes
        // it to the document.
        Signature signature = null;
        TElPDFDocument pdfStream = null;

        try
        {
            // Opened read-write, so pdfStream.close(true) below writes the signature into this
            // same file.
            pdfStream = PADES.openPDF(_fileToSign, "rw", false);
            AppletAWS.println("Signature du fichier : " + _fileToSign.getName());

            // Contrôle de sécurité
            if (_telX509Cert == null)
            {
                // Both early returns still run the finally block, which closes the document
                // through PADES.closePDF and records a null signature and the event.
                fireErrors(AppletAWS.getLang("pkcs7.noCertCrypto"));
                Exception execpt = new Exception("Certificat inaccessible.");
                fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noCertCrypto")));
                return;
            }
            if (!_telX509Cert.getPrivateKeyExists())
            {
                fireErrors(AppletAWS.getLang("pkcs7.accessDeniedPrivateKey"));
                Exception execpt = new Exception("Clef privée inaccessible.");
                fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.accessDeniedPrivateKey")));
                return;
            }

            // Stockage du certificat de signature
            TElMemoryCertStorage signCertStorage = new TElMemoryCertStorage();
            // Only the signing certificate goes into this storage, which is the one the handler is
            // given to sign with.
            signCertStorage.clear();
            signCertStorage.add(_telX509Cert, true);

            TElPDFAdvancedPublicKeySecurityHandler Handler = new TElPDFAdvancedPublicKeySecurityHandler();

            Handler.setCustomName("Adobe.PPKMS");

            Handler.setPAdESSignatureType(TSBPAdESSignatureType.pastEnhanced);

            Handler.setCertStorage(signCertStorage);

            // With no TSP client no timestamp is requested, and the timestamp failure flag below
            // keeps its absence from failing the signature.
            Handler.setTSPClient(null);

            // Revocation data is not gathered, and chain validation errors are ignored, so an
            // unverifiable chain does not stop the signing step.
            Handler.setAutoCollectRevocationInfo(false);

            Handler.setIgnoreChainValidationErrors(true);

            Handler.setIgnoreTimestampFailure(true);

            // Both validator events are routed to shared static handlers on PADES.
            Handler.setOnCertValidatorPrepared(
                    new TSBPDFCertValidatorPreparedEvent(PADES.onCertValidatorPrepared));

            Handler.setOnCertValidatorFinished(
                    new TSBPDFCertValidatorFinishedEvent(PADES.onCertValidatorFinished));

            Handler.setHashAlgorithm(28932);

            // addSignature returns the index of the new entry, and getSignatureEntry fetches that
            // entry so it can be configured.
            TElPDFSignature sign = pdfStream.getSignatureEntry(pdfStream.addSignature());
            sign.setHandler(Handler);
            sign.setInvisible(false);
            sign.setSigningTime(new Date());
            // Signature placée sur la dernière page
            sign.setPage(pdfStream.getPageInfoCount() - 1);

            // Est-ce qu'une signature existe ?
            List<TElPDFSignature> signaturesExtraites = new ArrayList<TElPDFSignature>();
            // Entries are only gathered when the document reports itself signed; otherwise the
            // list stays empty and the default position is kept.
            int nbrSignatures = pdfStream.getSignatureCount();

            if (pdfStream.getSigned())
            {
                // Récupération des signatures du document
                for (int numeroSignature = 0; numeroSignature < nbrSignatures; numeroSignature++)
                    signaturesExtraites.add(pdfStream.getSignatureEntry(numeroSignature));
            }

            ArrayList<Coordonnees> listWidgetCoordonnesTouteLaPage = new ArrayList<Coordonnees>();
            // Existing widgets with offsetY exactly 1 land here; that is the value this code gives
            // to footer placements, so later runs recognise them.
            ArrayList<Coordonnees> listWidgetCoordonnesPiedDuPage = new ArrayList<Coordonnees>();

            /** Récupération de la pageInfo */
            TElPDFPageInfo pageInfo = pdfStream.getPageInfo(pdfStream.getPageInfoCount() - 1);

            // Set to 90 when the last page is wider than tall, for example 842 by 595, and to 0
            // otherwise; it is only written to the log.
            int sigRotate = (pageInfo.getWidth() > pageInfo.getHeight()) ? 90 : 0;

            AppletAWS.println("\nPage width : " + pageInfo.getWidth());
            AppletAWS.println("Page height : " + pageInfo.getHeight());
            AppletAWS.println("Page rotate : " + pageInfo.getRotate());
            AppletAWS.println("Sig rotate : " + sigRotate + "\n");

            // Taille et position par défaut du widget (en points PDF)
            int widgetOffsetX = PDF.convertCmToPdfPts(12.0);
            // Default origin given in centimetres and converted by PDF.convertCmToPdfPts, while
            // the default width 180 and height 90 are already in points.
            int widgetOffsetY = PDF.convertCmToPdfPts(1.5);
            int widgetWidth = 180;
            int widgetHeight = 90;
            AppletAWS.println("x : " + widgetOffsetX + " , y " + widgetOffsetY);

            // Redéfinisson de la taille et de la position si on est dans l'appli
            if (fireParamExist("sigOffsetX"))
            {
                // Each parameter is read as a String in centimetres; a value that is not numeric
                // throws NumberFormatException, which ends in the generic Exception catch with the
                // pkcs7.error message.
                double sigOffsetX = Double.parseDouble((String)fireGetParam("sigOffsetX"));
                widgetOffsetX = PDF.convertCmToPdfPts(sigOffsetX);
            }
            if (fireParamExist("sigOffsetY"))
            {
                double sigOffsetY = Double.parseDouble((String)fireGetParam("sigOffsetY"));
                widgetOffsetY = PDF.convertCmToPdfPts(sigOffsetY);
            }
            if (fireParamExist("sigWidth"))
            {
                double sigWidth = Double.parseDouble((String)fireGetParam("sigWidth"));
                widgetWidth = PDF.convertCmToPdfPts(sigWidth);
            }
            if (fireParamExist("sigHeight"))
            {
                double sigHeight = Double.parseDouble((String)fireGetParam("sigHeight"));
                widgetHeight = PDF.convertCmToPdfPts(sigHeight);
            }
            AppletAWS.println("Widget offset X : " + widgetOffsetX);
            AppletAWS.println("Widget offset Y : " + widgetOffsetY);
            AppletAWS.println("Widget width : " + widgetWidth);
            AppletAWS.println("Widget height : " + widgetHeight + "\n");
            AppletAWS.println("Pageinfo height : " + pageInfo.getWidth() + "\n");

            // ---------------------------------------------------------------------------------
            // SI SIGNATURE : Vérification si une signature n'est pas positionnée au même endroit
            // ---------------------------------------------------------------------------------
            boolean defaultSignature = true;

            // An existing widget blocks the default spot if it has the same origin or if the boxes
            // overlap, touching edges included. With a default box at x 300, y 40, width 180,
            // height 90, a widget at 400,100 of size 100 by 50 overlaps, since 400<=480, 500>=300,
            // 100<=130 and 150>=40.
            for (TElPDFSignature tElPDFSignature : signaturesExtraites)
            {
                // Every existing entry is checked against the default box, and those at the footer
                // height are also kept for placement after the rightmost one.
                AppletAWS.println("X:" + tElPDFSignature.getWidgetProps().getOffsetX() + " - Y:" + tElPDFSignature.getWidgetProps().getOffsetY());
                // Pour chaque signature trouvé on conserve ses coordonnés
                listWidgetCoordonnesTouteLaPage.add(new Coordonnees(tElPDFSignature.getWidgetProps().getOffsetX(), tElPDFSignature.getWidgetProps().getOffsetY()));

                // Cette signature s'affiche dans les coordonnés du default signature ?
                if (tElPDFSignature.getWidgetProps().getOffsetX() == widgetOffsetX && tElPDFSignature.getWidgetProps().getOffsetY() == widgetOffsetY)
                    defaultSignature = false;
                // Cette signature ce chevauche avec le default signature ? (en X et en y)
                if (tElPDFSignature.getWidgetProps().getOffsetX() <= widgetOffsetX + widgetWidth && tElPDFSignature.getWidgetProps().getOffsetX() + tElPDFSignature.getWidgetProps().getWidth() >= widgetOffsetX
                        && tElPDFSignature.getWidgetProps().getOffsetY() <= widgetOffsetY + widgetHeight && tElPDFSignature.getWidgetProps().getOffsetY() + tElPDFSignature.getWidgetProps().getHeight() >= widgetOffsetY)
                    defaultSignature = false;

                // C'est une signature au pied du page ?
                if (tElPDFSignature.getWidgetProps().getOffsetY() == 1)
                    // Conservation des coordonnées pour le positionnement après la dernière signature au pied de page
                    listWidgetCoordonnesPiedDuPage.add(new Coordonnees(tElPDFSignature.getWidgetProps().getOffsetX(), tElPDFSignature.getWidgetProps().getOffsetY()));
            }

            // ---------------------------------------------------------------------------------
            // SI SIGNATURE : Ajout du background de la signature
            // ---------------------------------------------------------------------------------
            URL urlImgPades = null;
            // A missing parameter falls back to the configured default URL; a malformed URL throws
            // MalformedURLException, an IOException, which is reported with the pkcs7.noRight.file
            // message.
            if (fireGetParam("urlImgPades") == null)
                urlImgPades = new URL(AppletAWS.getConfig("url.img.pades.decor.default"));
            else
                urlImgPades = new URL((String)fireGetParam("urlImgPades"));

            AppletAWS.println("Récupération de l'image de background...");
            AppletAWS.println("URL ImgPades : " + urlImgPades);
            // Création du BufferedImage et flux de bytes
            BufferedImage bufImg = ImageIO.read(urlImgPades);
            // ImageIO.read returns null when no reader handles the format, so that case is turned
            // into an exception here.
            if (bufImg == null)
                throw new Exception("Image de décor illisible : " + urlImgPades);
            // Redrawing onto an RGB image over white flattens any transparency, since the image is
            // then written as JPEG, which stores no alpha channel.
            BufferedImage rgbImg = new BufferedImage(bufImg.getWidth(), bufImg.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = rgbImg.createGraphics();
            g2d.drawImage(bufImg, 0, 0, Color.WHITE, null);
            g2d.dispose();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Création de l'objet contenant l'image
            TElPDFImage img = new TElPDFImage();
            // Conversion de l'image en tableau de bytes
            if (!ImageIO.write(rgbImg, "jpg", baos))
                throw new Exception("Image de décor non convertible : " + urlImgPades);
            // The JPEG bytes go into the PDF image, whose size is the source size in pixels.
            img.setData(baos.toByteArray());
            img.setImageType(TSBPDFImageType.pitJPEG);
            img.setWidth(bufImg.getWidth());
            img.setHeight(bufImg.getHeight());

            // Définition des paramètres du widget de signature
            sign.getWidgetProps().setPrint(true);
            sign.getWidgetProps().setHideDefaultText(true);
            sign.getWidgetProps().setAutoSize(false);
            sign.getWidgetProps().setAutoPos(false);

            // Three cases: the default box is free and is used; otherwise the widget goes after
            // the last footer signature; with no footer signatures it goes to x 0 at the footer
            // height.
            if (defaultSignature)
            {
                AppletAWS.println("Aucune signature détecté dans la page => signature widget :" + widgetOffsetX + "-" + widgetOffsetY);
                sign.getWidgetProps().setOffsetX(widgetOffsetX);
                sign.getWidgetProps().setOffsetY(widgetOffsetY);
            }
            else
            {
                AppletAWS.println("Signature détecté dans la page Widget = " + widgetOffsetX + "-" + widgetOffsetY);
                AppletAWS.println("rechercher des signatures dans le pies du pages count :" + listWidgetCoordonnesPiedDuPage.size());
                if (listWidgetCoordonnesPiedDuPage.size() > 0)
                {
                    // After sorting with CompareCoordonnees, the code takes the last element as
                    // the rightmost footer signature.
                    CompareCoordonnees comparator = new CompareCoordonnees();
                    Collections.sort(listWidgetCoordonnesPiedDuPage, comparator);
                    // The new x is that signature's x plus this widget's width minus 15. A footer
                    // signature at x 180 with width 180 gives 345, so the two boxes share 15
                    // points.
                    sign.getWidgetProps().setOffsetX(listWidgetCoordonnesPiedDuPage.get(listWidgetCoordonnesPiedDuPage.size() - 1).getWidget_x() + widgetWidth - (15));
                    // Height 1 marks this widget as a footer signature for later runs.
                    sign.getWidgetProps().setOffsetY(1);

                    AppletAWS.println("On a trouvé d'autres signatures au pied du page On signe juste après la signature la plus à droite .");
                }
                else
                {
                    // On signe au pied de page
                    AppletAWS.println("On signe au pied de page Widget = " + PDF.convertCmToPdfPts(3.0) + "- 0 ");
                    // Starts at the left edge of the page at the footer height.
                    sign.getWidgetProps().setOffsetX(PDF.convertCmToPdfPts(0.0));
                    sign.getWidgetProps().setOffsetY(1);
                }
            }
            // Dimensions du widget
            sign.getWidgetProps().setWidth(widgetWidth);
            sign.getWidgetProps().setHeight(widgetHeight);

            // Debug
            AppletAWS.println("Récupération effectuée.");
            AppletAWS.println("- width : " + img.getWidth());
            AppletAWS.println("- height : " + img.getHeight());

            // Ajout de l'image à la signature
            AppletAWS.println("\nAjout de l'image au widget...");
            // An image of exactly 267 by 133 pixels fills the whole widget background; any other
            // size is placed as an image inside the widget.
            if (img.getWidth() == 267 && img.getHeight() == 133)
            {
                // Décor en background
                AppletAWS.println("Ajout en background.");
                sign.getWidgetProps().setBackgroundStyle(TSBPDFWidgetBackgroundStyle.pbsCustom);

                sign.getWidgetProps().getBackground().setData(img.getData());
                sign.getWidgetProps().getBackground().setWidth(img.getWidth());
                sign.getWidgetProps().getBackground().setHeight(img.getHeight());
            }
            else
            {
                // Décor dans les coordonnées centrées
                AppletAWS.println("Ajout dynamique.");

                // Définition des coordonnées centrées
                double imgWidgetOffsetX = 16.5;
                double imgWidgetOffsetY = 33.0;

                // Définition de la hauteur du widget
                double imgWidgetHeight = 33.0;
                //Définition de la longueur proportionnelle à la hauteur et au ratio
                double imgWidgetWidth = imgWidgetHeight * img.getWidth() / img.getHeight() * widgetHeight / widgetWidth;

                sign.getWidgetProps().setBackgroundStyle(TSBPDFWidgetBackgroundStyle.pbsNoBackground);
                sign.getWidgetProps().addImage(img, imgWidgetOffsetX, imgWidgetOffsetY, imgWidgetWidth, imgWidgetHeight);
            }
            AppletAWS.println("Ajout effectué.\n");
            // The stream is closed only after toByteArray has copied its bytes into the image and
            // background.
            baos.flush();
            baos.close();

            // ---------------------------------------------------------------------------------
            // SI SIGNATURE :  Ajout du texte de la signature
            // ---------------------------------------------------------------------------------
            double offsetX = 2.0;
            double fontSizeY = 7.0;
            // The horizontal font size is scaled by height over width, giving 7*90/180 = 3.5 with
            // the default widget size.
            double fontSizeX = fontSizeY * widgetHeight / widgetWidth;
            // Three lines drawn at heights 25, 15 and 5, with the signer's common name from the
            // TEl certificate in the middle.
            sign.getWidgetProps().getCustomText().add("       Signé électroniquement par :", offsetX, 25, fontSizeX, fontSizeY);
            sign.getWidgetProps().getCustomText().add("       " + _telX509Cert.getSubjectName().CommonName, offsetX, 15, fontSizeX, fontSizeY);
            // Date and time come from the signing time set on the entry, not from dateSign.
            sign.getWidgetProps().getCustomText().add("       Le " + new SimpleDateFormat("dd/MM/yyyy").format(sign.getSigningTime())
                    + " à " + new SimpleDateFormat("HH:mm").format(sign.getSigningTime()), offsetX, 5, fontSizeX, fontSizeY);


            pdfStream.setAdobe8Compatibility(false);

            // Fermeture du PDF
            pdfStream.close(true);
            pdfStream = null;

            AppletAWS.println("Signature réussie !\n");

            // Ajout de la signature au document
            _docToSign.setFichier(_fileToSign);
            // Création de la signature
            signature = new Signature(_fileToSign); // contient le document signé
            // The record carries the certificate data captured at the start of run, not data read
            // back from the file.
            signature.setType(Signature.TYPE_PAdES);
            signature.setDn(dn);
            signature.setDnAc(dnAc);
            signature.setDateDu(duCert);
            signature.setDateAu(auCert);
            signature.setDateSignature(dateSign);

            // Vérification de la signature si demandée
            if (_signatureToVerify == true)
            {
                PADES pades = PADES.getInstance();
                ArrayList<Object> aReturnedValues = pades.verifSign(threadListener, appletListener, textListener, _fileToSign, _fileToSign);

                // A Boolean result sets the validity and an Integer sets the record's status;
                // other types are skipped, and if several values of one type appear, the last one
                // wins.
                for (Object o : aReturnedValues)
                {

                    if (o instanceof Boolean)
                    {
                        boolean validity = Boolean.parseBoolean(o.toString());
                        _signatureIsValid = validity;
                        _docToSign.setValidity(_signatureIsValid);
                    }
                    if (o instanceof Integer)
                    {
                        signature.setStatut(Integer.parseInt(o.toString()));
                    }
                }
            }
        }
        catch (NullPointerException e)
        {
            // Each catch reports twice: a localized text through fireErrors, then an Erreur
            // wrapping a new exception that keeps the original message and stack trace and adds
            // the signer's DN.
            fireErrors(AppletAWS.getLang("pkcs7.noCertCrypto"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noCertCrypto")));
            return;
        }
        catch (SecurityException e)
        {
            fireErrors(AppletAWS.getLang("pkcs7.noRight.user"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noRight.user")));
            return;
        }
        catch (CertificateInvalidAutosignedException eASC)
        {
            fireErrors(AppletAWS.getLang("signature.erreur.autoSigned"));
            String messageException = eASC.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(eASC.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("signature.erreur.autoSigned")));
            return;
        }
        catch (UnknownACException eUAC)
        {
            fireErrors(AppletAWS.getLang("signature.erreur.unknownAC"));
            String messageException = eUAC.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(eUAC.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("signature.erreur.unknownAC")));
            return;
        }
        catch (IOException e)
        {
            fireErrors(AppletAWS.getLang("pkcs7.noRight.file"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noRight.file")));
            return;
        }
        catch (CertificateNotYetValidException e)
        {
            // Uses the start date formatted before the try, so the message gives the date from
            // which the certificate is valid.
            String text = "Le certificat sélectionné ne sera valide qu'à partir du " + duCert;
            fireErrors(text);
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, text));
            return;
        }
        catch (CertificateExpiredException e)
        {
            // Uses the end date formatted before the try, so the message gives the date the
            // certificate expired.
            String text = "Le certificat sélectionné est éxpiré depuis le " + auCert;
            fireErrors(text);
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, text));
            return;
        }
        catch (Exception e)
        {
            // The catches for subclasses must come before this one, since a catch for Exception
            // would already take them all.
            fireErrors(AppletAWS.getLang("pkcs7.error"));
            // Conserve la trace
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.error")));
            return;
        }
        catch (OutOfMemoryError out)
        {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; it is
            // reported with the file-size message.
            Exception e = new Exception(out.getMessage());
            e.setStackTrace(out.getStackTrace());
            fireErrors(AppletAWS.getLang("pkcs7.file_size"));
            String messageException = e.getMessage() + "\nCertificat utilisé : \n" + _x509Certificate.getSubjectDN();
            Exception execpt = new Exception(messageException);
            execpt.setStackTrace(e.getStackTrace());
            fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.file_size")));
            return;
        }
        finally
        {
            // Fermeture du flux sur le fichier
            PADES.closePDF(pdfStream);
            // Ajout de la signature au document

            _docToSign.setSignature(signature);
            // Runs on every path, so after a failure both calls receive a null signature.
            _docToSign.addSignature(signature);

            // Arrêt et récupération du temps d'exécution
            ev.stopTimer();
            // run expects the listEvents parameter to hold an ArrayList of events; the cast is
            // unchecked, and the timed event is added whether signing succeeded or not.
            ArrayList<Evenement> listEvents = (ArrayList<Evenement>)fireGetParam("listEvents");
            listEvents.add(ev);
        }
    }
}
