/*
 * Runs start-up checks of the cryptographic setup, printing each result through AppletAWS.println
 * and moving the shared loader's progress bar. bouncycastle goes through the registered security
 * providers, rejects a BouncyCastle release below 1.4, removes one below 1.51, and registers a new
 * BouncyCastleProvider when no accepted one is left; it covers progress 0 to 50. certificatApplet
 * loads the PKCS12 store bundled under /data, keeps its first key and certificate as
 * AppletAWS.certif, then lists the JRE cacerts trust anchors over progress 50 to 100. Failures are
 * thrown as Erreur, except a CertificateException in the cacerts phase, which is only printed.
 */
package mellemex.test;

import mellemex.Erreur;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.certificat.KeyStoreListing;

import japplet.loading.LoadingCertif;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import ui.composent.appletaws.AppletAWS;

public class TestConfig {
	/**
	 * Tester la version de BC
	 * @throws Erreur
	 */
	public static void bouncycastle() throws Erreur{
		AppletAWS.println("\n---------- Crypto Provider ----------\n");
		AppletAWS.println("Security Provider :");
		
		float bc_version=0;
		// Security.getProviders returns an array, so removing BC inside the loop does not disturb
		// the iteration.
		Provider [] list=Security.getProviders();
		boolean bcProvOK=false;
		// loopNb and count are doubles, so count/loopNb is not integer division. With 4 providers
		// the second pass reports Math.round(1/4.0*50) = 13 and the last reports 38, because count
		// never reaches loopNb inside the loop.
		double loopNb=list.length,count=0;
		AppletAWS.currentLoading = new LoadingCertif(AppletAWS.loader.getProgressBar(),AppletAWS.loader.getLabel(),0,50);
		for(Provider prov : list){
			AppletAWS.println("\t- "+prov.getName()+" : "+prov.getInfo());
			AppletAWS.currentLoading.update((int)Math.round((count/loopNb * 50)));
			//Si c'est BouncyCastle
			if(prov.getName().equals("BC")){
				//Recupérer la version
				Pattern pSig = Pattern.compile("^.*v([0-9]\\.[0-9]{1,3})$");
				// The info string must end in v, one digit, a dot and one to three digits. For
				// example, "BouncyCastle Security Provider v1.46" yields 1.46f, which lies between
				// 1.4 and 1.51, so the provider is removed; "v1.60" yields 1.6f and is kept. When
				// there is no match, bcProvOK stays false.
				Matcher m = pSig.matcher(prov.getInfo());
				if (m.matches())   {
					bc_version=Float.parseFloat(m.group(1));
					//Si version deprecated
					if(bc_version < 1.4f){
						// Below 1.4 the user first sees an error dialog. The Erreur then ends the
						// method, so later providers are not printed and no provider is added.
						JOptionPane.showMessageDialog(AppletAWS.frame,AppletAWS.getLang("erreurs.bc_version.infos"),"Erreur",JOptionPane.ERROR_MESSAGE);
						throw new Erreur(new Exception(AppletAWS.getLang("erreurs.bc_version")),"Erreur de version de la libraire BouncyCastle.");
					}else if(bc_version < 1.51f){
						// Security.addProvider ignores a provider whose name is already installed,
						// so the old BC must be removed before the block below can register its
						// replacement.
						Security.removeProvider("BC");
					}
					
					else{
						bcProvOK=true;
					}
				}
			}
			count++;
		}
		//Si le bon provider bouncycastle n'est pas chargé , le charger
		if(!bcProvOK){
			// This also runs when BC was just removed. The printed version is then set to 1.51
			// rather than read from the added provider.
			Security.addProvider(new BouncyCastleProvider());
			bc_version=(float)1.51;
		}
		AppletAWS.println("\nBouncyCastle version : "+bc_version);
	}
	/**
	 * Afficher le magasin de certificats du système
	 * @throws Erreur
	 */
	public static void displayKeyStore() throws Erreur{
		AppletAWS.println("\n---------- Magasin de certificats du système ----------\n");
		try {
			KeyStoreListing ks = KeyStoreListing.getInstance();
			
			AppletAWS.println(ks.toString());
		} catch (Exception e) {
			// Any exception from building or printing the listing becomes an Erreur. Its message
			// names the Windows store when os.name starts with "Windows", and the Mac OS keychain
			// otherwise.
			throw new Erreur(e,"Erreur lors de l'analyse du "+(System.getProperty("os.name").startsWith("Windows")?"magasin de certificat Windows":"trousseau d'accès Mac OS"));
		}	
	}
	/**
	 * Afficher le certificat de l'applet
	 * @throws Erreur
	 */
	public static void certificatApplet() throws Erreur{
		AppletAWS.println("\n--------- Certificat applet ---------\n");
		
		InputStream certifinput=null;
		try {
			// getResourceAsStream returns null, rather than throwing, when the resource is absent.
			// KeyStore.load with a null stream then gives an empty store, so vectAliases.get(0)
			// fails and the outer catch turns that into an Erreur.
			certifinput = AppletAWS.frame.getClass().getResourceAsStream("/data/"+AppletAWS.getConfig("certif.name"));
		} catch (Exception e) {
			throw new Erreur(e,"Erreur lors du test du certificat contenu dans l'applet : accès impossible.");
		}
		try {
			KeyStore ks=KeyStore.getInstance("PKCS12");
			try {
				ks.load(certifinput,AppletAWS.getConfig("certif.pass").toCharArray());
			} finally {
				// The stream is closed even when load fails, for example on a wrong password; the
				// null check covers an absent resource.
				if(certifinput!=null) certifinput.close();
			}
			
			Enumeration en =ks.aliases();
			ArrayList<String> vectAliases =new ArrayList<String>();
			while(en.hasMoreElements()){
				vectAliases.add((String)en.nextElement());
			}
			// Only the first alias in enumeration order is used, and the same configured password
			// opens both the store and its key.
			String alias = vectAliases.get(0);
			PrivateKey pKey=(PrivateKey)ks.getKey(alias, AppletAWS.getConfig("certif.pass").toCharArray());
			X509Certificate cert =(X509Certificate)ks.getCertificate(alias);
			
			AppletAWS.println("Certificat de signature contenu dans l'applet : "+cert.getSubjectDN());
			//Créer l'objet Certification
			AppletAWS.certif = new Certificats(cert, pKey, false); 
			
			AppletAWS.println("\n-------------------------------------\n");
			
			
			
			AppletAWS.println("\n--------- Certificat installé dans cacert ---------\n");
			
			AppletAWS.println("Java Home : " +System.getProperty("java.home"));
			
			// java.home points at the running JRE, so this is the trust store of the Java that
			// runs the applet.
			String filename = System.getProperty("java.home") + "/lib/security/cacerts";
	        FileInputStream is = new FileInputStream(filename);
	        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
	        String password = "changeit";
	        try {
	            keystore.load(is, password.toCharArray());
	        } finally {
	            is.close();
	        }
	        try {
	            String filename1 = System.getProperty("java.home") + "/lib/security/cacerts";
	            File file = new File(filename1);
	            FileInputStream is1 = new FileInputStream(file);
	            KeyStore keystore1 = KeyStore.getInstance(KeyStore.getDefaultType());
	            String password1 = "changeit";
	            try {
	                keystore1.load(is1, password1.toCharArray());
	            } finally {
	                is1.close();
	            }


	            // PKIXParameters takes the store's trusted certificate entries as anchors and
	            // throws when there are none. That exception is not a CertificateException, so it
	            // reaches the outer catch and becomes an Erreur.
	            PKIXParameters params = new PKIXParameters(keystore);
	            Iterator it = params.getTrustAnchors().iterator();

	            // This phase fills the bar from 50 to 75. For example, with 100 anchors the one at
	            // count 40 reports round(40/100*25 + 50) = 60.
	            AppletAWS.currentLoading = new LoadingCertif(AppletAWS.loader.getProgressBar(),AppletAWS.loader.getLabel(),50,75);
	            double count=0;
	            double loopNb=params.getTrustAnchors().size();
	            while (it.hasNext()) {
	            	AppletAWS.currentLoading.update((int)Math.round(count/loopNb *25 + 50));
	                TrustAnchor ta = (TrustAnchor) it.next();
	                X509Certificate cert1 = ta.getTrustedCert();
	                AppletAWS.println(cert1.getSubjectDN().getName());
	                count++;
	            }
	            // The final phase maps the alias walk onto 75 to 100 in the same way, using the
	            // store size as the total.
	            AppletAWS.currentLoading = new LoadingCertif(AppletAWS.loader.getProgressBar(),AppletAWS.loader.getLabel(),75,100);
	            count=0;
	            loopNb=keystore1.size();
	            Enumeration enumeration = keystore1.aliases();
	            while (enumeration.hasMoreElements()) {
	            	AppletAWS.currentLoading.update((int)Math.round(count/loopNb * 25 + 75));
	                String alias1 = (String)enumeration.nextElement();
	                keystore1.getCertificate(alias1);
	                count++;
	            }

	        } catch (CertificateException e) {
	            // The exception is only printed, so the method returns normally and
	            // AppletAWS.certif, set above, stays in place.
	            e.printStackTrace();
	        }
		} catch (Exception e) {
			throw new Erreur(e,"Erreur lors du test du certificat contenu dans l'applet.");
		}
	}
}
