/*
 * Encrypts and decrypts files with triple DES in CBC mode through two libraries, BouncyCastle
 * block ciphers and SecureBlackbox streams, and wraps small byte arrays such as keys for a
 * certificate holder as CMS/PKCS#7 enveloped data. Each instance generates its own 3DES key at
 * construction; cryptFichier uses that key, and cryptFichierV9 falls back to it, while the other
 * methods take their key as an argument. The BouncyCastle file methods wait for a permit of the
 * shared Constantes.SEM semaphore before opening files and give it back through fermeEtLibere on
 * every exit path. Most methods report failures as Erreur with a localized message.
 */
package mellemex.outil;

import SecureBlackbox.Base.TElFileStream;
import SecureBlackbox.Base.TElMemoryCertStorage;
import SecureBlackbox.Base.TElMemoryStream;
import SecureBlackbox.Base.TElMessageDecryptor;
import SecureBlackbox.Base.TElMessageEncryptor;
import SecureBlackbox.Base.TElSymmetricCrypto;
import SecureBlackbox.Base.TElSymmetricCryptoFactory;
import SecureBlackbox.Base.TElSymmetricKeyMaterial;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TSBSymmetricCryptoMode;

import aws.bouncycastle.crypto.KeyGenerationParameters;
import aws.bouncycastle.crypto.engines.DESedeEngine;
import aws.bouncycastle.crypto.generators.DESedeKeyGenerator;
import aws.bouncycastle.crypto.modes.CBCBlockCipher;
import aws.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import aws.bouncycastle.crypto.params.KeyParameter;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.outil.certificat.Certificats;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.KeyTransRecipientInformation;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.OutputEncryptor;

import ui.composent.appletaws.AppletAWS;

/** 
 * Permet d'utiliser des fonctions cryptographiques telles que le cryptage
 * de fichiers, la generation de cle et le cryptage de cles par certificat.
 * 
 */
public class CryptoOutils
{

    /**
     * Matches KEYLENGTH: 192 bits divided by 8 gives 24 bytes.
     */
    public final int keySize = 24;
    /**
     * Chunk size read from the input on each loop pass, one 8-byte 3DES block. It is static, so
     * all instances share it; decryptFichier and decryptFichierConfig assign it the cipher's
     * getOutputSize of its current value, and the encryption methods read whatever value it then
     * holds.
     */
    private static int inBlockSize = 8;
    /**
     * Key drawn by the constructor, returned by getKey, used by cryptFichier and by cryptFichierV9
     * when no key is passed.
     */
    private byte[] key;
    /**
     * Both are static and reassigned by every constructor call, so they hold the random source and
     * parameters of the most recently built instance.
     */
    private static KeyGenerationParameters KGP = null;
    private static SecureRandom SRand = null;

    /**
     * Key strength in bits given to the key generator: 192 bits is three 64-bit DES keys.
     */
    private static final int KEYLENGTH = 192;

    /**
     * Ferme les deux flux (la sortie vidée d'abord) puis rend le verrou Constantes.SEM, même si une
     * fermeture échoue.
     */
    private static void fermeEtLibere(BufferedInputStream inFile, BufferedOutputStream outFile) throws IOException
    {
        // Either stream may still be null when opening failed before it was assigned, so each step
        // checks for null before acting.
        try { if(inFile !=null) inFile.close(); }
        finally
        {
            try { if(outFile !=null) outFile.flush(); }
            finally
            {
                try { if(outFile !=null) outFile.close(); }
                finally { Constantes.SEM.release(); }
            }
        }
    }



    // Creation d'une nouvelle instance 
    public CryptoOutils() throws Exception
    {
            // The key is drawn once here from a SHA1PRNG source, so every encryption through one
            // instance uses the same key; a caller that must decrypt later has to keep the bytes
            // from getKey.
            try
            {
                SRand = SecureRandom.getInstance("SHA1PRNG");
                KGP = new KeyGenerationParameters(SRand, KEYLENGTH);
                DESedeKeyGenerator kg = new DESedeKeyGenerator();
                kg.init(KGP);
                key = kg.generateKey();
            }
            catch
                (Exception nsa) { throw nsa; }
    } // end CryptoOutils
    
    /* Retourne la cle */
    public byte[] getKey()
    { return this.key; } // end getKey

    /** Cryptage d'un fichier en triple DES avec BouncyCastle (Fichier source, Fichier crypte) */
    public void cryptFichier(File in, File out) throws Erreur
    {
        try
        {
            // Declared outside the inner try so the finally can close whatever was actually
            // opened.
            BufferedInputStream inFile = null;
            BufferedOutputStream outFile = null;
            // Acquired before the inner try so fermeEtLibere, which releases the permit, runs only
            // when a permit is held; the files are opened inside, so a missing input file still
            // reaches the release.
            Constantes.SEM.acquire();
            try
            {
                inFile = new BufferedInputStream(new FileInputStream(in));
                outFile = new BufferedOutputStream(new FileOutputStream(out));
                // PaddedBufferedBlockCipher adds PKCS7 padding by default: a 20-byte file is read
                // as 8+8+4 bytes and encrypted to 24 bytes, and a 16-byte file gets one full extra
                // block, also giving 24 bytes.
                PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
                // Uses this instance's key, so the output can only be decrypted with the bytes
                // from getKey, for example through decryptFichier.
                cipher.init(true, new KeyParameter(this.key));
                int inL, outL;
                // Sized by getOutputSize so the buffer can also hold the final padded output
                // written by doFinal, which can exceed one block.
                int outBlockSize = cipher.getOutputSize(inBlockSize);
                byte[] inblock = new byte[inBlockSize];
                byte[] outblock = new byte[outBlockSize];
                // The count actually read, inL, is passed on, so a short last read of 1 to 7 bytes
                // is encrypted without stale bytes from the previous chunk.
                while((inL = inFile.read(inblock, 0, inBlockSize)) > 0)
                {
                    // The cipher holds back the latest full block until more input or doFinal
                    // arrives, so a call can return 0 and output lags one block behind input.
                    outL = cipher.processBytes(inblock, 0, inL, outblock, 0);
                    if(outL>0)
                            outFile.write(outblock, 0, outL);
                }
                // Pads and encrypts what is still buffered; an empty input file still produces one
                // 8-byte block of padding.
                outL = cipher.doFinal(outblock, 0);
                if(outL>0)
                    outFile.write(outblock, 0, outL);
            }
            catch (Exception e1) { throw e1; }
            finally
            {
                fermeEtLibere(inFile, outFile);
            }

        } catch (Exception e) { throw new Erreur(e, AppletAWS.getLang("erreurs.cryptooutils.cryptfichier")+in.getPath()); }

    } // end cryptFichier

    /* Cryptage d'un fichier avec Blackbox */
    public void cryptFichierV9(File inFile, File outFile, byte[] key) throws Erreur
    {
        // A null key falls back to the instance key; decryptFichierV9 has no such fallback, so
        // there the key must always be passed.
        if(key == null)
                key = this.key;

        TElFileStream inStream=null, outStream=null;
        TElSymmetricCryptoFactory factory;
        TElSymmetricCrypto crypto;
        TElSymmetricKeyMaterial keyMaterial;

        try
        {
            inStream = new TElFileStream(inFile.getAbsolutePath(), "r", true);
            outStream = new TElFileStream(outFile.getAbsolutePath(), "rw", true);
            factory = new TElSymmetricCryptoFactory();
            // Algorithm id and CBC mode must be the same pair that decryptFichierV9 uses, or the
            // output cannot be read back; encrypt then reads the whole input stream and writes the
            // ciphertext in one call.
            crypto = factory.createInstance(28675/* algoCust3DES */, TSBSymmetricCryptoMode.cmCBC);
            keyMaterial = _getSymmetricKeyMaterial(key);
            crypto.setKeyMaterial(keyMaterial);
            crypto.encrypt(inStream, outStream);

        } // end try
        catch(Exception e) { throw new Erreur(e, AppletAWS.getLang("erreurs.cryptooutils.cryptfichier")+inFile.getPath()); }
        finally
        {
            // Both library streams are freed here on success and on failure; a stream whose
            // constructor failed is still null and is skipped.
            if (inStream != null)
            { inStream.Free(); inStream.Destroy(); }
            if (outStream != null)
            { outStream.Free(); outStream.Destroy(); }
        }

    } // end cryptFichierV9

    /** Decryptage dun fichier avec Blackbox */
    public void decryptFichierV9(File inFile, File outFile, byte[] key) throws Erreur
    {
        TElFileStream inStream=null, outStream=null;
        TElSymmetricCryptoFactory factory;
        TElSymmetricCrypto crypto;
        TElSymmetricKeyMaterial keyMaterial;
        try
        {
            inStream = new TElFileStream(inFile.getAbsolutePath(), "r", true);
            outStream = new TElFileStream(outFile.getAbsolutePath(), "rw", true);
            factory = new TElSymmetricCryptoFactory();
            crypto = factory.createInstance(28675/* algoCust3DES */, TSBSymmetricCryptoMode.cmCBC);
            keyMaterial = _getSymmetricKeyMaterial(key);
            crypto.setKeyMaterial(keyMaterial);
            // The decrypt call is told to consume the whole input file, its length narrowed to
            // int.
            crypto.decrypt(inStream, outStream, (int)inStream.getLength());

        } // end try
        catch(Exception e) { throw new Erreur(e, AppletAWS.getLang("erreurs.cryptooutils.decryptfichier")+inFile.getPath()); }
        finally
        {
            // Freed the same way as in cryptFichierV9, whatever the outcome of decryption.
            if (inStream != null)
            { inStream.Free(); inStream.Destroy(); }
            if (outStream != null)
            { outStream.Free(); outStream.Destroy(); }
        }
    } // end decryptFichierV9

    /**
     * Builds key material for both V9 methods with a fixed zero-filled 8-byte IV, one 3DES block
     * long; because both sides share it, a file from cryptFichierV9 decrypts only with this same
     * IV and the same key.
     */
    private TElSymmetricKeyMaterial _getSymmetricKeyMaterial(byte[] key) 
    {
        TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
        keyMaterial.setKey(key);
        keyMaterial.setIV(new byte[8]);
        return keyMaterial;

    } // end _getSymmetricKeyMaterial
   
    /** Dechiffrement d'un fichier avec BouncyCastle
     * @param cle byte[] la cle de decryptage
     */
    public void decryptFichier(File inName, File outName, byte[] cle) throws Erreur
    {
        
        try
        {
            BufferedInputStream inFile = null;
            BufferedOutputStream outFile = null;
            // Same permit handling as cryptFichier: taken before the try, given back by
            // fermeEtLibere.
            Constantes.SEM.acquire();
            try
            {
                inFile = new BufferedInputStream(new FileInputStream(inName));
                outFile = new BufferedOutputStream(new FileOutputStream(outName));
                PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
                // cle must be the key used for encryption, such as the bytes getKey returned on
                // the encrypting instance.
                KeyParameter keyParam = new KeyParameter(cle);
                AppletAWS.println("\nkeyParam = "+keyParam+"\n");
                cipher.init(false, keyParam);
                // Assigns the shared static: with an empty cipher buffer, getOutputSize(8) for
                // decryption returns 8, so a fresh chunk size stays one block.
                inBlockSize = cipher.getOutputSize(inBlockSize);
                int outL;
                byte[] inblock = new byte[inBlockSize];
                byte[] outblock = null;
                // The length handed to the cipher is inBlockSize, not the count read, so the
                // ciphertext is processed as whole 8-byte blocks, the form the encryption methods
                // write.
                while((inFile.read(inblock, 0, inBlockSize)) > 0 )
                {
                    // A new buffer is made per block; the last one allocated is the one doFinal
                    // writes into after the loop.
                    outblock = new byte[cipher.getOutputSize(inBlockSize)];
                    // While decrypting, the cipher keeps the last full block back, since only
                    // doFinal can tell which block carries the padding.
                    outL = cipher.processBytes(inblock, 0, inBlockSize, outblock, 0);
                    if(outL > 0)
                            outFile.write(outblock, 0, outL);
                }
                // Decrypts the held-back block and strips the PKCS7 padding: for the 24-byte
                // ciphertext of a 20-byte file the loop writes 16 bytes and this call writes the
                // last 4; padding that does not check out, as with a wrong key, throws and ends as
                // an Erreur.
                outL = cipher.doFinal(outblock, 0);
                if(outL > 0)
                    outFile.write(outblock, 0, outL);
            }
            catch (Exception e1) { throw e1; }
            finally 
            { 
                fermeEtLibere(inFile, outFile);
            }
            
        }
        catch (Exception e) { throw new Erreur(e, AppletAWS.getLang("erreurs.cryptooutils.decryptfichier")+inName.getPath()); }

    } // end decryptFichier
    
    
    /** Cryptage d'un fichier de configuration */
    public void cryptFichierConfig(File in, File out, byte[] keyConfig) throws Erreur
    {
        try
        {
            BufferedInputStream inFile = null;
            BufferedOutputStream outFile = null;
            Constantes.SEM.acquire();
            try
            {
                inFile = new BufferedInputStream(new FileInputStream(in));
                outFile = new BufferedOutputStream(new FileOutputStream(out));
                PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
                // Same steps as cryptFichier, but keyed with the caller's keyConfig instead of the
                // instance key; its length must be one DESede accepts.
                cipher.init(true, new KeyParameter(keyConfig));
                int inL, outL;
                int outBlockSize = cipher.getOutputSize(inBlockSize);
                byte[] inblock = new byte[inBlockSize];
                byte[] outblock = new byte[outBlockSize];
                while((inL = inFile.read(inblock, 0, inBlockSize)) > 0)
                {
                    outL = cipher.processBytes(inblock, 0, inL, outblock, 0);
                    if(outL>0)
                            outFile.write(outblock, 0, outL);
                }
                outL = cipher.doFinal(outblock, 0);
                if(outL>0)
                    outFile.write(outblock, 0, outL);
            }
            catch (Exception e1) { throw e1; }
            finally
            {
                fermeEtLibere(inFile, outFile);
            }

        } catch (Exception e) { throw new Erreur(e, AppletAWS.getLang("erreurs.cryptooutils.cryptfichierconfig")+in.getPath()); }

    } // end cryptFichierConfig

    /** Dechiffrement d'un fichier de configuration */
    public void decryptFichierConfig(File inName, File outName, String key) throws Erreur
    {
        
        try
        {
            BufferedInputStream inFile = null;
            BufferedOutputStream outFile = null;
            Constantes.SEM.acquire();
            try
            {
                inFile = new BufferedInputStream(new FileInputStream(inName));
                outFile = new BufferedOutputStream(new FileOutputStream(outName));
                // The key string becomes bytes through the platform default charset, so it must
                // give exactly the bytes used as keyConfig when the file was encrypted.
                byte[] cle = key.getBytes();
                PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
                KeyParameter keyParam = new KeyParameter(cle);
                cipher.init(false, keyParam);
                // Same chunk-size step as decryptFichier: for decryption 8 stays 8.
                inBlockSize = cipher.getOutputSize(inBlockSize);
                int outL;
                byte[] inblock = new byte[inBlockSize];
                byte[] outblock = null;
                while((inFile.read(inblock, 0, inBlockSize)) > 0 )
                {
                    outblock = new byte[cipher.getOutputSize(inBlockSize)];
                    outL = cipher.processBytes(inblock, 0, inBlockSize, outblock, 0);
                    if(outL > 0)
                            outFile.write(outblock, 0, outL);
                }
                // Finishes the last block and removes the padding as in decryptFichier; a wrong
                // key or truncated file fails here and is reported as Erreur.
                outL = cipher.doFinal(outblock, 0);
                if(outL > 0)
                    outFile.write(outblock, 0, outL);
            }
            catch (Exception e1) { throw e1; }
            finally 
            { 
                fermeEtLibere(inFile, outFile);
            }
            
        } catch (Exception e)
        { throw new Erreur(e, AppletAWS.getLang("erreurs.cryptooutils.decryptfichierconfig")+inName.getPath()); }

    } // end decryptFichierConfig
     

    
    
    /** Cryptage d'un tableau*/
    public static byte[] encryptDataV11(byte[] data, X509Certificate encryptionCertificate)
        throws CertificateEncodingException, CMSException, IOException {
        byte[] encryptedData = null;
        // Either argument being null returns null without throwing; other failures escape as the
        // declared checked exceptions rather than as Erreur.
        if (null != data && null != encryptionCertificate)
        {
            CMSEnvelopedDataGenerator cmsEnvelopedDataGenerator = new CMSEnvelopedDataGenerator();
            // The content key is wrapped with the certificate's public key (key transport); the
            // "BC" provider must be registered with the JCA for these builders to work.
            cmsEnvelopedDataGenerator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(encryptionCertificate).setProvider("BC"));
            CMSTypedData msg = new CMSProcessableByteArray(data);
            // The data itself is encrypted with an AES-128-CBC content key generated by the
            // builder.
            OutputEncryptor encryptor = new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider("BC").build();
            CMSEnvelopedData cmsEnvelopedData = cmsEnvelopedDataGenerator.generate(msg,encryptor);
            // The encoded enveloped structure is what decryptDataV11 expects as input.
            encryptedData = cmsEnvelopedData.getEncoded();
        }
        return encryptedData;

    } // end encryptDataV11

    /** Decryptage d'un tableau de byte avec une clé privée */
    public byte[] decryptDataV11(byte[] encryptedData, PrivateKey decryptionKey) throws Erreur {
        byte[] decryptedData = null;
        try
        {
            // A null message or key returns null, mirroring encryptDataV11.
            if (null != encryptedData && null != decryptionKey)
            {
                CMSEnvelopedData envelopedData = new CMSEnvelopedData(encryptedData);
                @SuppressWarnings("unchecked")
                Collection<RecipientInformation> recipients = envelopedData.getRecipientInfos().getRecipients();
                // Only the first recipient is tried and it must be a key-transport recipient; an
                // empty recipient list or another recipient type throws, which the catch turns
                // into Erreur.
                KeyTransRecipientInformation recipientInfo = (KeyTransRecipientInformation) recipients.iterator().next();
                // Unwraps the content key with the private key and decrypts the content; a private
                // key that does not match the recipient fails here.
                decryptedData = recipientInfo.getContent(new JceKeyTransEnvelopedRecipient(decryptionKey));
            }
            return decryptedData;

        } // end try
        catch (Exception e) { throw new Erreur(e, AppletAWS.getLang("erreurs.cryptooutils.crytcle")); }
    } // end decryptDataV11

    /**
     * Builds the same AES-128 CMS enveloped data as encryptDataV11, but without the null check and
     * with every failure reported as Erreur.
     */
    public byte[] cryptCle(byte[] toCrypt, X509Certificate certif) throws Erreur
    {
            AppletAWS.println("\nCryptage de la cle...");
            byte[] reponse = null;
            try
            {
                CMSTypedData msg = new CMSProcessableByteArray(toCrypt);
                CMSEnvelopedDataGenerator edGen = new CMSEnvelopedDataGenerator();
                edGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(certif).setProvider("BC"));
                CMSEnvelopedData edok = edGen.generate(msg, new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider("BC").build());
                reponse = edok.getEncoded();
                AppletAWS.println("Clé cryptée.\n");
                return reponse;

            } // end try
            catch (Exception e) { throw new Erreur(e, AppletAWS.getLang("erreurs.cryptooutils.crytcle")); }
    } // end cryptCle

    public byte[] cryptCleV9(byte[] toCrypt, TElX509Certificate cert) throws Erreur
    {
        AppletAWS.println("\nCryptage de la cle...");
        // Memory streams carry the data: the input is filled with toCrypt and then rewound to
        // position 0 so the encryptor reads it from the start.
        TElMemoryStream in = new TElMemoryStream();
        TElMemoryStream out = new TElMemoryStream();
        try
        {
            in.write(toCrypt, 0, toCrypt.length);
            in.setPosition(0);

            TElMessageEncryptor encryptor = new TElMessageEncryptor();
            TElMemoryCertStorage storage = new TElMemoryCertStorage();
            // The storage holds only cert, the one certificate given to the encryptor.
            storage.add(cert, false);
            encryptor.setCertStorage(storage);
            encryptor.setAlgorithm(28677);
            // The library reports failure through its return value instead of throwing; the code
            // treats 0 as success and turns any other value into a message through
            // _getDecryptError, thrown so the catch wraps it in Erreur.
            int res = encryptor.encrypt(in, out, 0);

            if(res != 0)
            {
                AppletAWS.println("Erreur lors du cryptage de la clé.");
                throw new Exception(_getDecryptError(res));
            }

            AppletAWS.println("Clé cryptée avec succès.");
            // Returns the encrypted bytes accumulated in the output memory stream.
            return out.toByteArray();

        } // end try
        catch (Exception e) { throw new Erreur(e, AppletAWS.getLang("erreurs.cryptooutils.crytcle")); }

    } // end cryptCleV9

    public byte[] decryptCleV9(byte[] toDecrypt, Certificats cert) throws Erreur
    {
        AppletAWS.println("\nDecryptage de la cle...");

        TElMemoryStream in = new TElMemoryStream();
        TElMemoryStream out = new TElMemoryStream();

        try
        {
            in.write(toDecrypt, 0, toDecrypt.length);
            // Rewound as in cryptCleV9 so the decryptor reads toDecrypt from its first byte.
            in.setPosition(0);

            TElMessageDecryptor decryptor = new TElMessageDecryptor();
            TElMemoryCertStorage storage = new TElMemoryCertStorage();
            // The storage holds only the library certificate taken from the Certificats wrapper.
            storage.add(cert.getTElCertificate(), true);
            decryptor.setCertStorage(storage);
            // A nonzero result is mapped to text by _getDecryptError; for instance 8194 yields the
            // message that the selected certificate is not the one the data was encrypted with.
            int res = decryptor.decrypt(in, out, 0);

            if(res != 0)
            {
                AppletAWS.println("Erreur lors du décryptage de la clé.");
                throw new Exception(_getDecryptError(res));
            }

            AppletAWS.println("Clé décryptée avec succès.");
            return out.toByteArray();

        } // end try
        catch (Exception e) { throw new Erreur(e, AppletAWS.getLang("erreurs.cryptooutils.decrytcle")); }

    } // end decryptCleV9

    /**
     * Returns the code followed by a French message, so 8202 gives "8202 - Longueur de la clé
     * invalide."; any code outside 8193 to 8202 gets the generic key-decryption message. Both
     * cryptCleV9 and decryptCleV9 use it.
     */
    private String _getDecryptError(int errorCode)
    {
        String error = "";
        switch(errorCode)
        {
            case(8193):
                error = "Les données ne pas cryptées.";
            break;
            case(8194):
                error = "Le certificat sélectionné ne correspond pas au certificat ayant chiffré les données.";
            break;
            case(8195):
                error = "Impossible de crypter/décrypter les données. Ces dernières sont sûrement corrompues.";
            break;
            case(8196):
                error = "Le tampon des données de sorties est trop petit.";
            break;
            case(8197):
                error = "Impossible de crypter/décrypter les données. Ces dernières sont sûrement corrompues.";
            break;
            case(8198):
                error = "Les données ne sont pas dans un format PKCS7 valide.";
            break;
            case(8199):
                error = "Aucun certificat sélectionné.";
            break;
            case(8200):
                error = "Les données sont chiffrées avec un algorithme son supporté.";
            break;
            case(8201):
                error = "Impossible de chiffrer les données. Une erreur interne s'est produite.";
            break;
            case(8202):
                error = "Longueur de la clé invalide.";
            break;
            default:
                error = "Erreur lors du décryptage de la clé.";
        } // end switch

        return String.valueOf(errorCode)+" - "+error;
    } // end _getDecryptError
    
    /**
     * Loads the certificate file at path through SecureBlackbox with pass as its password and
     * converts it to a java.security X509Certificate, the type encryptDataV11 and cryptCle take.
     */
    public static X509Certificate loadX509Certificate(String path, String pass)
    {
        TElX509Certificate cert2 = new TElX509Certificate();
        cert2.loadFromFileAuto(path, pass);
        return cert2.toX509Certificate();   
    }
    
} // end class
