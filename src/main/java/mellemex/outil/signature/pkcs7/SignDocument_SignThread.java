package mellemex.outil.signature.pkcs7;

import aws.bouncycastle.cms.CMSProcessable;
import aws.bouncycastle.cms.CMSProcessableByteArray;
import aws.bouncycastle.cms.CMSSignedData;
import aws.bouncycastle.cms.CMSSignedDataGenerator;

import mellemex.Constantes;
import mellemex.Documents;
import mellemex.Erreur;
import mellemex.Signature;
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
import java.util.Date;

import ui.composent.appletaws.AppletAWS;

public class SignDocument_SignThread extends SignThread
{
	/**
	 * Objets a signer
	 */
	private Documents				toSignDoc;
	private X509Certificate			cert;
	private PrivateKey				privatekey;
	private Provider				provider;

	/**
	 * statut de la v&eacute;rification de la signature
	 */
	private boolean					isValid;

	private PKCS7 signUtils = PKCS7.getInstance();

	/**
	 * Constructeur
	 *
	 * @throws Exception
	 */
	public SignDocument_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, Documents toSignDoc, Certificats cert) throws Exception
	{
		super(threadListener, appletListener, textListener);
		this.toSignDoc = toSignDoc;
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
	public SignDocument_SignThread(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener, Documents toSignDoc, X509Certificate cert, PrivateKey privatekey, boolean is_crypto) throws Exception
	{
		super(threadListener, appletListener, textListener);
		this.toSignDoc = toSignDoc;
		this.cert = cert;
		this.privatekey = privatekey;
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
	 * Signature du document, puis v&eacute;rification de la signature produite. La signature obtenue est
	 * rattach&eacute;e au document.
	 */
	@Override
	public void run()
	{
		String dn = cert == null ? null : cert.getSubjectDN().toString();
		String dnAc = cert == null ? null : cert.getIssuerDN().toString();
		String duCert = cert == null ? null : new SimpleDateFormat("dd-MM-yy").format(cert.getNotBefore());
		String auCert = cert == null ? null : new SimpleDateFormat("dd-MM-yy").format(cert.getNotAfter());
		String dateSign = new SimpleDateFormat("dd-MM-yy HH:mm").format(new Date());

		Signature sign = null;

		try
		{
			File toSignFile = toSignDoc.getFichier();
			if (toSignFile.length() > Integer.MAX_VALUE)
			{
				throw new OutOfMemoryError("Fichier trop volumineux : " + toSignFile.length());
			}
			byte[] buffer = new byte[(int) toSignFile.length()];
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
			Constantes.MUTEX.lock();
			try
			{
				/*-- Acces securise au fichier si plusieurs applet demandent l'acces --*/
				DataInputStream in = new DataInputStream(new FileInputStream(toSignFile));
				try
				{
					in.readFully(buffer);
				}
				finally
				{
					in.close();
				}
			}
			finally
			{
				Constantes.MUTEX.unlock();
			}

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

			String sigFileName = toSignFile.getAbsolutePath() + PKCS7.CADES_EXTENSIONS[0];

			/*-- Place les donn&eacute;es dans le fichier de signature --*/
			FileOutputStream envfos = new FileOutputStream(sigFileName);
			boolean ecrit = false;
			try
			{
				envfos.write(signeddata);
				envfos.close();
				ecrit = true;
			}
			finally
			{
				if (!ecrit)
				{
					envfos.close();
					new File(sigFileName).delete();
				}
			}

			/*-- Renvoi un bool&eacute;en indiquant si la signature a pu etre verifier --*/
			File signature = new File(sigFileName);
			AppletAWS.println("Fichier de signature : " + signature.getPath());

			sign = new Signature(signature);
			sign.setDn(dn);
			sign.setDnAc(dnAc);
			sign.setDateDu(duCert);
			sign.setDateAu(auCert);
			sign.setDateSignature(dateSign);
			ArrayList<Object> aReturnedValues =
					signUtils.verifSign(threadListener, appletListener, textListener, toSignFile, signature);
			for (Object o : aReturnedValues)
			{
				if (o instanceof Boolean)
				{
					boolean validity = Boolean.parseBoolean(o.toString());
					isValid = validity;
					toSignDoc.setValidity(isValid);
				}
				if (o instanceof Integer)
				{
					sign.setStatut(Integer.parseInt(o.toString()));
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
			return;
		}
		/*-- Erreur rencontre lors de la lecture du fichier --*/
		catch (FileNotFoundException e)
		{
			fireErrors(AppletAWS.getLang("pkcs7.inaccessibleFile"));
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.inaccessibleFile")));
			return;
		}
		/* Erreur d'accès sur le clef à cause des privilèges de l'utilisateur */
		catch (SecurityException e)
		{
			fireErrors(AppletAWS.getLang("pkcs7.inaccessibleFile"));
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noRight.user")));
			return;
		}
		/*-- Erreur rencontre lors de l'ecriture du fichier de signature --*/
		catch (IOException e)
		{
			fireErrors(AppletAWS.getLang("pkcs7.noRight.file"));
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.noRight.file")));
			return;
		}
		catch (CertificateInvalidAutosignedException eASC)
		{
			fireErrors(AppletAWS.getLang("signature.erreur.autoSigned"));
			if (sign != null) sign.setStatut(Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF);
			String messageException = eASC.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(eASC.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("signature.erreur.autoSigned")));
			return;
		}
		catch (UnknownACException eUAC)
		{
			fireErrors(AppletAWS.getLang("signature.erreur.unknownAC"));
			if (sign != null) sign.setStatut(Constantes.SIGN_INVALID_UNKNOWNAC);
			String messageException = eUAC.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(eUAC.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("signature.erreur.unknownAC")));
			return;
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
			return;
		}
		/*-- Erreur dans le cas ou le certificat est expire depuis trop longtemps --*/
		catch (CertificateExpiredException e)
		{
			String text = new String("Le certificat sélectionné est éxpiré depuis le " + auCert);
			fireErrors(text);
			if (sign != null) sign.setStatut(Constantes.SIGN_INVALID_CERTIFEXPRIRE);
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, text));
			return;
		}
		/*--Erreur rencontree lors de l'execution d'un des processus de signature --*/
		catch (Exception e)
		{
			fireErrors(AppletAWS.getLang("pkcs7.error"));
			if (sign != null) sign.setStatut(Constantes.SIGN_INVALID);
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.error")));
			return;
		}
		/*-- Erreur indiquant une taille excessive du fichier à signer --*/
		catch (OutOfMemoryError out)
		{
			Exception e = new Exception(out.getMessage());
			if (sign != null) sign.setStatut(Constantes.NO_SIGN);
			e.setStackTrace(out.getStackTrace());
			fireErrors(AppletAWS.getLang("pkcs7.file_size"));
			String messageException = e.getMessage() + "\nCertificat utilisé : \n" + cert;
			Exception execpt = new Exception(messageException);
			execpt.setStackTrace(e.getStackTrace());
			fireErreur(new Erreur(execpt, AppletAWS.getLang("pkcs7.file_size")));
			return;
		}
		/*-- Ajout de la signature au document à signer.
		 * La signature a pu etre terminer que ce soi par erreurs ou complètement --*/
		finally
		{
			toSignDoc.setSignature(sign);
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
