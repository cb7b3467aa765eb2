package mellemex.outil.signature.pkcs7;

import aws.bouncycastle.cms.CMSProcessable;
import aws.bouncycastle.cms.CMSProcessableByteArray;
import aws.bouncycastle.cms.CMSSignedData;
import aws.bouncycastle.cms.CMSSignedDataGenerator;

import mellemex.Erreur;
import mellemex.exception.certificate.UnknownACException;
import mellemex.exception.certificate.invalid.CertificateInvalidAutosignedException;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.certificat.Certificats;
import mellemex.thread.SignThread;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import ui.composent.appletaws.AppletAWS;

public class SignFile_SignThread extends SignThread
{
	/**
	 * Objets a signer
	 */
	private File					toSignFile;
	private X509Certificate			cert;
	private PrivateKey				privatekey;
	private Provider				provider;
	private boolean					verifSign	= true;

	/**
	 * statut de la v&eacute;rification de la signature
	 */
	private boolean					isValid;

	private PKCS7 signUtils           = PKCS7.getInstance();

	/**
	 * Constructeur
	 *
	 * @throws Exception
	 */
	public SignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
			TextAreaListener textListener, File toSignFile, Certificats cert)
			throws Exception
	{
		super(threadListener, appletListener, textListener);
		this.toSignFile = toSignFile;
		this.cert = cert.getCertificate();
		privatekey = cert.getPrivateKey();
		if (cert.isFromMSStore())
		{
			provider = Security.getProvider("SunMSCAPI");
		}
		else
		{
			provider = Security.getProvider("BC");
		}
	}

	/**
	 * Constructeur
	 *
	 * @throws Exception
	 */
	public SignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
			TextAreaListener textListener, File toSignFile, Certificats cert, boolean verifSign)
			throws Exception
	{
		super(threadListener, appletListener, textListener);
		this.toSignFile = toSignFile;
		this.cert = cert.getCertificate();
		privatekey = cert.getPrivateKey();
		if (cert.isFromMSStore())
		{
			provider = Security.getProvider("SunMSCAPI");
		}
		else
		{
			provider = Security.getProvider("BC");
		}
		this.verifSign = verifSign;
	}

	/**
	 * Constructeur
	 *
	 * @throws Exception
	 */
	public SignFile_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
			TextAreaListener textListener, File toSignFile, X509Certificate cert, PrivateKey privateKey,
			boolean is_crypto) throws Exception
	{
		super(threadListener, appletListener, textListener);
		this.toSignFile = toSignFile;
		this.cert = cert;
		privatekey = privateKey;
		if (is_crypto)
		{
			provider = Security.getProvider("SunMSCAPI");
		}
		else
		{
			provider = Security.getProvider("BC");
		}
	}

	/**
	 * Signature du fichier, puis v&eacute;rification de la signature produite si elle est demand&eacute;e.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void run()
	{
		String duCert = cert == null ? null : new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(cert.getNotBefore());
		String auCert = cert == null ? null : new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(cert.getNotAfter());
		try
		{
			AppletAWS.println("Signature du fichier : " + toSignFile.getName());

			if (cert == null)
			{
				fireErrors(AppletAWS.getLang("pkcs7.noCertCrypto"));
				Exception execpt = new Exception("Certificat inaccessible.");
				fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noCertCrypto")));
				return;
			}

			if (privatekey == null)
			{
				fireErrors(AppletAWS.getLang("pkcs7.accessDeniedPrivateKey"));
				Exception execpt = new Exception("Clef privée inaccessible.");
				fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.accessDeniedPrivateKey")));
				return;
			}

			/* Place le fichier a signer dans un tableau d'octets */
			byte[] buffer = new byte[(int) toSignFile.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(toSignFile));
			in.readFully(buffer);
			in.close();

			/* Ajoute le certificat à la chaine de certification */
			ArrayList certList = new ArrayList();
			certList.add(cert);
			CertStore certs = CertStore.getInstance("Collection", new CollectionCertStoreParameters(certList), "BC");

			/*-- Mise en place de la signature --*/
			CMSSignedDataGenerator signGen = new CMSSignedDataGenerator();
			/*-- Ajoute le signataire avec le hashage SHA-256 --*/
			signGen.addSigner(privatekey, cert, CMSSignedDataGenerator.DIGEST_SHA256);
			/*-- Ajout du certificat et de sa chaine de certification --*/
			signGen.addCertificatesAndCRLs(certs);

			/*-- Place le contenu du fichier a signer dans un objet CMSProcessable -*/
			CMSProcessable content = new CMSProcessableByteArray(buffer);

			/*-- Génere les données signées et les place dans un objet CMSSignedData --*/
			CMSSignedData signedData = signGen.generate(content, false, provider);

			/*-- Recupere la signature dans un tableau d'octets --*/
			byte[] signeddata = signedData.getEncoded();

			String sigFileName;

			/*-- Numérote le fichier de signature si le fichier est déjà signé --*/
			int iter = PKCS7.iterationNumberOfSignForFile(toSignFile);
			if (iter == 0)
			{
				sigFileName = toSignFile.getAbsolutePath() + PKCS7.CADES_EXTENSIONS[0];
			}
			else
			{
				sigFileName = toSignFile.getAbsolutePath() + "." + iter + PKCS7.CADES_EXTENSIONS[0];
			}

			/*-- Place les donn&eacute;es dans le fichier de signature --*/
			FileOutputStream envfos = new FileOutputStream(sigFileName);
			envfos.write(signeddata);
			envfos.close();

			/*-- Renvoi un bool&eacute;en indiquant si la signature a pu etre verifier --*/
			File signature = new File(sigFileName);
			AppletAWS.println("Fichier de signature : " + signature.getPath());
			if (verifSign)
			{
				ArrayList<Object> aReturnedValues = signUtils.verifSign(threadListener, appletListener, textListener, toSignFile,
						signature);
				for (Object o : aReturnedValues)
				{
					if (o instanceof Boolean)
					{
						isValid = Boolean.parseBoolean(o.toString());
					}
				}
			}

		}
		/*-- Levee de l'exception apres une tentative d'ouverture d'un fichier, avec
		 * un certificat qui n'a pas d'alias --*/
		catch (NullPointerException e)
		{
			fireErrors(AppletAWS.getLang("pkcs7.noCertCrypto"));
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noCertCrypto")));
		}
		/*-- Erreur rencontre lors de la lecture du fichier --*/
		catch (FileNotFoundException e)
		{
			fireErrors(AppletAWS.getLang("pkcs7.noCertFound"));
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noCertFound")));
		}
		/* Erreur d'accès sur le clef à cause des privilèges de l'utilisateur */
		catch (SecurityException e)
		{
			fireErrors(AppletAWS.getLang("pkcs7.noRight.user"));
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noRight.user")));
		}
		catch (CertificateInvalidAutosignedException eASC)
		{
			fireErrors(AppletAWS.getLang("signature.erreur.autoSigned"));
			String messageException = eASC.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(eASC.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("signature.erreur.autoSigned")));
		}
		catch (UnknownACException eUAC)
		{
			fireErrors(AppletAWS.getLang("signature.erreur.unknownAC"));
			String messageException = eUAC.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(eUAC.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("signature.erreur.unknownAC")));
		}
		/*-- Erreur rencontre lors de l'ecriture du fichier de signature --*/
		catch (IOException e)
		{
			fireErrors(AppletAWS.getLang("pkcs7.noRight.file"));
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noRight.file")));
		}

		/*-- Erreur lorsque le certificat n'est pas encore valide --*/
		catch (CertificateNotYetValidException e)
		{
			String text = "Le certificat sélectionné ne sera valide qu'à partir du " + duCert;
			fireErrors(text);
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, text));
		}
		/*-- Erreur dans le cas ou le certificat est expire depuis trop longtemps --*/
		catch (CertificateExpiredException e)
		{
			String text = "Le certificat sélectionné est éxpiré depuis le " + auCert;
			fireErrors(text);
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, text));
		}
		/*--Erreur rencontree lors de l'execution d'un des processus de signature --*/
		catch (Exception e)
		{
			fireErrors(AppletAWS.getLang("pkcs7.error"));
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.error")));
		}
		/*-- Erreur indiquant une taille excessive du fichier à signer --*/
		catch (OutOfMemoryError out)
		{
			Exception e = new Exception(out.getMessage());
			e.setStackTrace(out.getStackTrace());
			fireErrors(AppletAWS.getLang("pkcs7.file_size"));
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.file_size")));
		}
	}

	/**
	 * Retourne vrai ou faux en fonction du bon d&eacute;roulement de la signature
	 *
	 * @return bloolean indiquant la validit&eacute; de la signature
	 */
	public boolean getValidity()
	{
		return isValid;
	}
}
