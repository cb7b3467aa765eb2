/*
 * Lists the private-key entries found on PKCS#11 smart-card libraries and in the platform
 * certificate store. For each entry it signs a fixed string as a CAdES-BES message, saves that to
 * a temporary file, reopens it and prints its validity, CAdES level and signing time. main builds
 * a map from provider name to KeyStore and wraps it in MetaKeyStore, whose SPI routes each
 * alias-based call to the store named by the alias prefix; it then loads that combined store,
 * initialises SecureBlackbox and walks the aliases. The SPI's alias set is filled only by load and
 * the set/delete methods, so the combined store must be loaded before its aliases or size are
 * read.
 */
package test.certificate;

import SecureBlackbox.Base.JNI;
import SecureBlackbox.Base.SBUtils;
import SecureBlackbox.Base.TElFileStream;
import SecureBlackbox.Base.TElMemoryStream;
import SecureBlackbox.Base.TElX509Certificate;
import SecureBlackbox.Base.TSBCMSAdvancedSignatureValidity;
import SecureBlackbox.PDF.SBPDF;
import SecureBlackbox.PDF.SBPDFSecurity;
import SecureBlackbox.PKI.TElCAdESSignatureProcessor;
import SecureBlackbox.PKI.TElCMSSignature;
import SecureBlackbox.PKI.TElSignedCMSMessage;
import SecureBlackbox.PKIPDF.SBPAdES;

import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;

import com.sun.security.auth.callback.DialogCallbackHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.Security;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import sun.security.pkcs11.SunPKCS11;

import ui.composent.appletaws.AppletAWS;

public final class TestKeyStore
{
    /**
     * KeyStore subclass whose only purpose is to reach the protected KeyStore constructor with a
     * custom SPI; provider and type are passed as null, so getProvider and getType return null for
     * it.
     */
    private static final class MetaKeyStore extends KeyStore
    {        
        // Combines several key stores; aliases are "<provider name> - <entry alias>".
        private static final class MetaKeyStoreSpi extends KeyStoreSpi
        {
            /**
             * Keyed by provider name, which is the part of each composite alias before the first "
             * - "; the caller's map is kept as given, so its iteration order decides lookup and
             * store order (alphabetical for the TreeMap built in main).
             */
            private final Map<String, KeyStore> keyStores;

            /**
             * Cache of composite aliases, sorted as whole strings by the TreeSet, so "A - z" comes
             * before "B - a"; identical composite aliases collapse into one.
             */
            private final Set<String> aliases = new TreeSet<String>();

            private MetaKeyStoreSpi(final Map<String, KeyStore> keyStores)
            {
                this.keyStores = keyStores;
            }

            @Override
            public final Enumeration<String> engineAliases()
            {
                // Reflects the cached set, not a fresh query of the underlying stores; adding or
                // deleting entries while this enumeration is being read makes its iterator fail
                // with ConcurrentModificationException.
                return Collections.enumeration(aliases);
            }

            @Override
            public final boolean engineContainsAlias(final String alias)
            {
                // The split limit of 2 cuts only at the first " - ", so an entry alias that itself
                // contains " - " survives intact, e.g. "X - a - b" gives ["X", "a - b"]; a
                // provider name must therefore not contain " - ".
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                try
                {
                    return keyStores.get(providerNameAndEntryAlias[ 0 ])
                            .containsAlias(providerNameAndEntryAlias[ 1 ]);
                }
                catch (KeyStoreException e)
                {
                    // A KeyStore exception from the underlying store, such as one raised when that
                    // store is not loaded, is logged and reported as the alias being absent.
                    Divers.printStackTrace(e);
                    return false;
                }
            }

            @Override
            public final void engineDeleteEntry(final String alias)
                    throws KeyStoreException
            {
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                // The underlying delete runs first, so if it throws, the composite alias stays in
                // the cache.
                keyStores.get(providerNameAndEntryAlias[ 0 ]).deleteEntry(
                        providerNameAndEntryAlias[ 1 ]);
                aliases.remove(alias);
            }

            @Override
            public final boolean engineEntryInstanceOf(final String alias,
                    final Class<? extends KeyStore.Entry> entryClass)
            {
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                try
                {
                    // Same routing as the other alias methods: the prefix picks the store and the
                    // remainder is the alias inside it.
                    return keyStores
                            .get(providerNameAndEntryAlias[ 0 ])
                            .entryInstanceOf(providerNameAndEntryAlias[ 1 ],
                                    entryClass);
                }
                catch (KeyStoreException e)
                {
                    Divers.printStackTrace(e);
                    return false;
                }
            }

            @Override
            public final Certificate engineGetCertificate(final String alias)
            {
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                try
                {
                    return keyStores.get(providerNameAndEntryAlias[ 0 ])
                            .getCertificate(providerNameAndEntryAlias[ 1 ]);
                }
                catch (KeyStoreException e)
                {
                    Divers.printStackTrace(e);
                    return null;
                }
            }

            @Override
            public final String engineGetCertificateAlias(
                    final Certificate cert)
            {
                // Asks each store in map iteration order and returns the first alias found,
                // prefixed with that store's name; a store that throws is logged and skipped
                // rather than ending the search.
                for (final Map.Entry<String, KeyStore> entry : keyStores
                        .entrySet())
                {
                    try
                    {
                        final String entryAlias = entry.getValue()
                                .getCertificateAlias(cert);
                        if (entryAlias == null)
                            continue;
                        return entry.getKey() + " - " + entryAlias;
                    }
                    catch (KeyStoreException e)
                    {
                        Divers.printStackTrace(e);
                    }
                }
                // Reached only when no store holds the certificate or every store failed.
                return null;
            }

            @Override
            public final Certificate[ ] engineGetCertificateChain(
                    final String alias)
            {
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                try
                {
                    // Returns whatever chain the underlying store gives, or null after a logged
                    // failure, so callers must handle null.
                    return keyStores.get(providerNameAndEntryAlias[ 0 ])
                            .getCertificateChain(providerNameAndEntryAlias[ 1 ]);
                }
                catch (KeyStoreException e)
                {
                    Divers.printStackTrace(e);
                    return null;
                }
            }

            @Override
            public final Date engineGetCreationDate(final String alias)
            {
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                try
                {
                    // Null here means either that the store has no date for the entry or that the
                    // lookup failed and was logged.
                    return keyStores.get(providerNameAndEntryAlias[ 0 ])
                            .getCreationDate(providerNameAndEntryAlias[ 1 ]);
                }
                catch (KeyStoreException e)
                {
                    Divers.printStackTrace(e);
                    return null;
                }
            }

            @Override
            public final KeyStore.Entry engineGetEntry(final String alias,
                    final KeyStore.ProtectionParameter protParam)
                    throws KeyStoreException, NoSuchAlgorithmException,
                    UnrecoverableEntryException
            {
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                // Unlike the other lookups, store failures here are not caught and propagate to
                // the caller.
                return keyStores.get(providerNameAndEntryAlias[ 0 ]).getEntry(
                        providerNameAndEntryAlias[ 1 ], protParam);
            }

            @Override
            public final Key engineGetKey(final String alias,
                    final char[] password) throws NoSuchAlgorithmException,
                    UnrecoverableKeyException
            {
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                try
                {
                    // The password goes to the underlying store unchanged; a store failure is
                    // logged and turned into a null key.
                    return keyStores.get(providerNameAndEntryAlias[ 0 ]).getKey(
                            providerNameAndEntryAlias[ 1 ], password);
                }
                catch (KeyStoreException e)
                {
                    Divers.printStackTrace(e);
                    return null;
                }
            }

            @Override
            public final boolean engineIsCertificateEntry(final String alias)
            {
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                try
                {
                    // Certificate-only entries answer true here; main skips them because it only
                    // processes key entries.
                    return keyStores.get(providerNameAndEntryAlias[ 0 ])
                            .isCertificateEntry(providerNameAndEntryAlias[ 1 ]);
                }
                catch (KeyStoreException e)
                {
                    Divers.printStackTrace(e);
                    return false;
                }
            }

            @Override
            public final boolean engineIsKeyEntry(final String alias)
            {
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                try
                {
                    return keyStores.get(providerNameAndEntryAlias[ 0 ])
                            .isKeyEntry(providerNameAndEntryAlias[ 1 ]);
                }
                catch (KeyStoreException e)
                {
                    Divers.printStackTrace(e);
                    return false;
                }
            }

            @Override
            public final void engineLoad(final InputStream stream,
                    final char[] password) throws IOException,
                    NoSuchAlgorithmException, CertificateException
            {
                // Every store is loaded with the same stream and password before any alias is
                // collected, so a load that throws leaves the cache without aliases from that
                // load; main passes null for both.
                for (final KeyStore keyStore : keyStores.values())
                    keyStore.load(stream, password);
                // Aliases are only added, never cleared, so a second load keeps composite aliases
                // whose entries have since vanished from the underlying store.
                for (final Map.Entry<String, KeyStore> entry : keyStores
                        .entrySet())
                    try
                    {
                        final Enumeration<String> keyStoreAliases = entry
                                .getValue().aliases();
                        while (keyStoreAliases.hasMoreElements())
                            aliases.add(entry.getKey() + " - "
                                    + keyStoreAliases.nextElement());
                    }
                    catch (KeyStoreException e)
                    {
                        Divers.printStackTrace(e);
                    }
            }

            @Override
            public final void engineLoad(final KeyStore.LoadStoreParameter param)
                    throws IOException, NoSuchAlgorithmException,
                    CertificateException
            {
                for (final KeyStore keyStore : keyStores.values())
                    keyStore.load(param);
                // Same collection as the stream-based load; a store whose aliases call fails is
                // logged and contributes nothing.
                for (final Map.Entry<String, KeyStore> entry : keyStores
                        .entrySet())
                    try
                    {
                        final Enumeration<String> keyStoreAliases = entry
                                .getValue().aliases();
                        while (keyStoreAliases.hasMoreElements())
                            aliases.add(entry.getKey() + " - "
                                    + keyStoreAliases.nextElement());
                    }
                    catch (KeyStoreException e)
                    {
                        Divers.printStackTrace(e);
                    }
            }

            @Override
            public final void engineSetCertificateEntry(final String alias,
                    final Certificate cert) throws KeyStoreException
            {
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                keyStores.get(providerNameAndEntryAlias[ 0 ])
                        .setCertificateEntry(providerNameAndEntryAlias[ 1 ],
                                cert);
                // The cache is updated only after the underlying store accepted the entry, so a
                // rejected entry never appears in aliases().
                aliases.add(alias);
            }


            @Override
            public final void engineSetEntry(final String alias,
                    final KeyStore.Entry entry,
                    final KeyStore.ProtectionParameter protParam)
                    throws KeyStoreException
            {
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                keyStores.get(providerNameAndEntryAlias[ 0 ]).setEntry(
                        providerNameAndEntryAlias[ 1 ], entry, protParam);
                // The entry's protection parameter is forwarded untouched to the store picked by
                // the prefix.
                aliases.add(alias);
            }

            @Override
            public final void engineSetKeyEntry(final String alias,
                    final byte[ ] key, final Certificate[ ] chain)
                    throws KeyStoreException
            {
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                keyStores.get(providerNameAndEntryAlias[ 0 ]).setKeyEntry(
                        providerNameAndEntryAlias[ 1 ], key, chain);
                aliases.add(alias);
            }

            @Override
            public final void engineSetKeyEntry(final String alias,
                    final Key key, final char[] password, final Certificate[ ] 
                    chain) throws KeyStoreException
            {
                final String[ ] providerNameAndEntryAlias = alias
                        .split(" - ", 2);
                keyStores.get(providerNameAndEntryAlias[ 0 ]).setKeyEntry(
                        providerNameAndEntryAlias[ 1 ], key, password, chain);
                // Both key-entry overloads follow the same pattern: delegate with the stripped
                // alias, then record the composite alias.
                aliases.add(alias);
            }

            @Override
            public final int engineSize()
            {
                // Counts cached composite aliases, so it is 0 before load and may differ from the
                // sum of the underlying store sizes after entries change outside this SPI.
                return aliases.size();
            }

            @Override
            public final void engineStore(
                    final KeyStore.LoadStoreParameter param) throws IOException,
                    NoSuchAlgorithmException, CertificateException
            {
                // Stores are written in map order; the first KeyStoreException is wrapped in an
                // IOException and stops the loop, leaving later stores unwritten.
                for (final KeyStore keyStore : keyStores.values())
                    try
                    {
                        keyStore.store(param);
                    }
                    catch (KeyStoreException e)
                    {
                        throw new IOException(e);
                    }
            }

            @Override
            public final void engineStore(final OutputStream stream,
                    final char[] password) throws IOException,
                    NoSuchAlgorithmException, CertificateException
            {
                // Each store writes to the same stream in turn, with the same wrapping of
                // KeyStoreException into IOException.
                for (final KeyStore keyStore : keyStores.values())
                    try
                    {
                        keyStore.store(stream, password);
                    }
                    catch (KeyStoreException e)
                    {
                        throw new IOException(e);
                    }
            }
        }

        protected MetaKeyStore(final Map<String, KeyStore> keyStores)
        {
            super(new MetaKeyStoreSpi(keyStores), null, null);
        }
    }

    /**
     * Runs the whole check on construction and logs anything main throws instead of passing it on.
     */
    public TestKeyStore()
    {
        try
        {
            main(null);
        }
        catch (Exception e)
        {
            Divers.printStackTrace(e);
        }
    }

    /**
     * args is not read, so calling it with null from the constructor is equivalent to a normal
     * launch.
     */
    public static final void main(final String[ ] args) throws Exception
    {
        // Provider name to candidate library paths, in preference order; on Windows it stays
        // empty, so only the platform store is used there.
        final Map<String, String[ ]> providers = new TreeMap<String, String[ ]>();
        // The outer test excludes Windows and the inner one separates macOS paths from the paths
        // used on other systems.
        if (!System.getProperty("os.name").startsWith("Windows"))
            if (System.getProperty("os.name").startsWith("Mac OS"))
            {
                providers.put("Gemalto",
                    new String[ ] { "/usr/lib/pkcs11/libgclib.dylib",
                            "/usr/local/lib/libIASxltCk.dylib", });
                providers.put("Oberthur", new String[ ] {
                        "/Library/Security/PKCS11/libOcsCryptoki.dylib",
                        "/usr/lib/libOcsCryptoki.dylib", });
                providers.put("SafeNet", new String[ ] { "/Library/Frameworks/eToken.framework/Versions/Current/libeToken.dylib", });
                providers.put("Sagem",
                    new String[ ] { "/usr/local/lib/libCnfPkcs11.dylib", });
            }
            else
            {
                providers.put("Gemalto", new String[ ] {
                        "/usr/lib/pkcs11/libgclib.so",
                        "/usr/lib/libIASxltCk.so", });
                providers.put("Oberthur", new String[ ] { "/usr/lib/libOcsCryptoki.so", });
                providers.put("SafeNet", new String[ ] { "/usr/lib/libeTPkcs11.so", });
                providers.put("Sagem",
                    new String[ ] { "/usr/local/lib/libCnfpkcs11.so", });
            }
        final Map<String, KeyStore> keyStores = new TreeMap<String, KeyStore>();
        // One dialog handler is shared by every PKCS#11 provider, so PIN prompts from all tokens
        // go through the same dialog handler.
        final DialogCallbackHandler handler = new DialogCallbackHandler();
        for (final Map.Entry<String, String[ ]> entry : providers.entrySet())
        {
            final String name = entry.getKey();
            // Paths that do not exist are skipped, and the first library that yields a loaded key
            // store wins through the break; later paths for the same name are then ignored.
            for (final String library : entry.getValue())
                if (new File(library).exists())
                {
                    final SunPKCS11 pkcs;
                    try
                    {
                        // Builds the provider configuration in memory, e.g.
                        // "name=X\nlibrary=/usr/lib/lib.so\nattributes=compatibility"; a
                        // ProviderException here, as when the library cannot be initialised, moves
                        // on to the next path.
                        pkcs = new SunPKCS11(new ByteArrayInputStream((
                                new StringBuilder("name=").append(name)
                                        .append("\nlibrary=").append(library)
                                        .append("\nattributes=compatibility")
                                        .toString().getBytes())));
                    }
                    catch (ProviderException e)
                    {
                        continue;
                    }
                    pkcs.setCallbackHandler(handler);
                    // Registered globally so it stays available to JCA lookups for the rest of the
                    // run.
                    Security.addProvider(pkcs);
                    try
                    {
                        final KeyStore keyStore = KeyStore
                                .getInstance("PKCS11", pkcs);
                        // A KeyStoreException is logged and the next path is tried; other load
                        // failures such as IOException are not caught here and end main.
                        keyStore.load(null, null);
                        keyStores.put(name, keyStore);
                        break;
                    }
                    catch (KeyStoreException e)
                    {
                        Divers.printStackTrace(e);
                    }
                }
        }
        // The platform store is added after the PKCS#11 stores; on systems that are neither
        // Windows nor macOS there is none.
        if (System.getProperty("os.name").startsWith("Windows"))
            keyStores.put("Microsoft", KeyStore.getInstance("Windows-MY"));
        else if (System.getProperty("os.name").startsWith("Mac OS"))
            keyStores.put("Apple", KeyStore.getInstance("KeychainStore"));
        final KeyStore keyStore = new MetaKeyStore(keyStores);
        // Loading the combined store loads every underlying store again and fills the composite
        // alias cache, which the loop below depends on.
        keyStore.load(null, null);

        // SecureBlackbox must be licensed and initialised before any of its objects are created
        // below.
        _initSecureBlackbox();
        final Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements())
        {
            final String alias = aliases.nextElement();
            // Only key entries can sign, so certificate-only entries are skipped.
            if (keyStore.isKeyEntry(alias))
                try
                {
                    AppletAWS.println(alias);
                    try
                    {
                        // The cast assumes an X.509 certificate; a ClassCastException is caught at
                        // the end of the iteration and only that alias is skipped.
                        final X509Certificate x509Cert = (X509Certificate) keyStore
                                .getCertificate(alias);
                        // The same one-space password is passed for every store.
                        final PrivateKey privKey = (PrivateKey) keyStore.getKey(
                                alias, " ".toCharArray());
                        // Pairs the certificate with its private key in SecureBlackbox's
                        // certificate type, which is what createBES signs with.
                        final TElX509Certificate telX509Cert = Certificats
                                .toTElX509Certificate(x509Cert, privKey);                           
                            {
                            final TElCAdESSignatureProcessor processor 
                                    = new TElCAdESSignatureProcessor();
                            final TElSignedCMSMessage cms = new TElSignedCMSMessage();
                            File cmsFile = null;
                            TElFileStream fs = null;
                            try
                                {
                                final String stringToSign = "dataToSign";
                                final byte[] dataToSign 
                                        = stringToSign.getBytes();
                                cms.createNew(dataToSign, 0, dataToSign.length);
                                // addSignature returns the index of the new, still empty
                                // signature, which is then filled through the processor.
                                final int indexNewSign = cms.addSignature();
                                TElCMSSignature sig = 
                                        cms.getSignature(indexNewSign);
                                // The signing time is set before createBES so that the processor
                                // builds the signature with it; it is read back after reopening.
                                sig.setSigningTime(new Date());
                                processor.setSignature(sig);
                                processor.createBES(telX509Cert);
                                // A null suffix makes the JDK use ".tmp"; the file is deleted in
                                // the finally block below.
                                cmsFile = File.createTempFile("cms", 
                                        null);
                                try
                                    {
                                    fs = new TElFileStream(
                                            cmsFile.getAbsolutePath(), "rw", 
                                            true);
                                    cms.save(fs);
                                    }
                                catch (Exception e)
                                    {
                                    throw e;
                                    }
                                finally
                                    {
                                    // The message is closed even if saving fails, so the same
                                    // object can be reused for open below.
                                    cms.close();
                                    }
                                // Rewinds the file stream so the reopen reads the saved message
                                // from its start.
                                fs.setPosition(0L);
                                
                                AppletAWS.println("signing OK :");
                                
                                // Re-open the saved signature to check it
                                final TElMemoryStream ms = new TElMemoryStream();
                                // The original data is written into a memory stream and rewound so
                                // it can be given to open alongside the saved signature.
                                ms.write(dataToSign, 0, dataToSign.length);
                                ms.setPosition(0L);
                                cms.open(fs, ms, 0L, 0L);
                                sig = cms.getSignature(0);
                                processor.setSignature(sig);
                                String sigCAdESType = "";
                                // Predicates are tested in this fixed order and the first true one
                                // names the level, so a signature that meets several is reported
                                // by the earliest match.
                                if (processor.isBES())
                                    sigCAdESType = "BES";
                                else if (processor.isEPES())
                                    sigCAdESType = "EPES";
                                else if (processor.isT())
                                    sigCAdESType = "T";
                                else if (processor.isC())
                                    sigCAdESType = "C";
                                else if (processor.isX())
                                    sigCAdESType = "X";
                                else if (processor.isXL()) 
                                    sigCAdESType = "XL";
                                else if (processor.isA())
                                    sigCAdESType = "A";
                                else
                                    sigCAdESType = "UNKNOWN";
                                final TSBCMSAdvancedSignatureValidity sigVal =
                                        sig.validate((short)1);
                                AppletAWS.println("\t# signature validity : " 
                                        + sigVal);
                                AppletAWS.println("\t# signature type : " 
                                        + sigCAdESType);
                                AppletAWS.println("\t# signing time : " 
                                        + sig.getSigningTime() + "\n");
                                }
                            catch (Exception e)
                                {
                                throw e;
                                }
                            finally
                                {
                                // Runs on success and failure alike: the native objects are
                                // released and the temporary file removed; the file stream is
                                // released only if it was created.
                                cms.Destroy();
                                processor.Destroy();
                                if (fs != null)
                                    fs.Destroy();
                                if (cmsFile != null)
                                    cmsFile.delete();
                                }
                            }
                    }
                    catch (Exception e)
                    {
                        // Logs the failure for this alias and lets the loop continue with the next
                        // one.
                        Divers.printStackTrace(e);
                    }
                }
                catch (Exception e)
                {
                    Divers.printStackTrace(e);
                }

        }

    }

    /**
     * Sets the license key from the applet configuration and initialises the PDF, PAdES and PDF
     * security modules; on Windows it also loads the JNI library from a fixed path.
     */
    private static void _initSecureBlackbox()
    {        
        SBUtils.setLicenseKey(
                AppletAWS.getConfig("lib.securebbox.win.licenseKey"));
        SBPDF.initialize();
        SBPAdES.initialize();
        SBPDFSecurity.initialize();
        // A failure to load the JNI library is logged and not rethrown, so main goes on with the
        // signing loop.
        if (System.getProperty("os.name").startsWith("Windows"))
            try
            {
                JNI.initialize(
                        "Y:\\Library\\Eldos-SecureBlackbox\\" +
                        "v11.0.241_Released_25-10-2013\\" +
                        "Classes\\Java\\JNI\\" +
                        "Win32\\sbbjni32.dll");
            }
            catch (Exception e)
            {
                Divers.printStackTrace(e);
            }
    }

}
