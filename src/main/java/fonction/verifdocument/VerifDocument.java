/*
 * Checks every signature found for one document, run as a worker thread. It first looks in the
 * document's folder for sibling signature files, then builds one verification thread per source:
 * detached CAdES files, embedded PAdES for .pdf and XAdES for .xml. It runs those threads one
 * after another and merges the signatures they report back into the document. Separately, it pairs
 * .sig files with .pdf/.xml files of the same folder, publishes the matches with fireAddParam and
 * may attach a guessed signature file. A timing event is appended to the shared listEvents list.
 */
package fonction.verifdocument;

import mellemex.Constantes;
import mellemex.Documents;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.Signature;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;
import mellemex.outil.Evenement;
import mellemex.outil.signature.cades.VerifSignFile_SignThread;
import mellemex.outil.signature.pkcs7.PKCS7;
import mellemex.thread.ExecThread;
import mellemex.thread.SignThread;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import ui.composent.appletaws.AppletAWS;

/**
 * run works on the single Documents given to the constructor and waits on each child verification
 * thread in turn.
 */
public class VerifDocument extends ExecThread {

	/**
	 * Handed to every child verification thread, and used in the finally block to print a
	 * zero-signature status.
	 */
	private TextAreaListener textListener;

	/**
	 * Document under check: each child thread gets a clone carrying its own Signature, while the
	 * merged results are added back to this original.
	 */
	private Documents _doc;


	public VerifDocument(ExecThreadListener threadListener, AppletAWS_Listener appletListener, TextAreaListener textListener,
			Documents doc) throws Exception {
		super(threadListener, appletListener);

		this.textListener = textListener;
		this._doc = doc;

	}


	public void run() {
		File docFile = _doc.getFichier();
		String fichier = docFile.getName();
		// Archive names only raise a warning dialog; verification still goes on with the archive
		// file itself.
		if (fichier.toLowerCase().endsWith(".zip") || fichier.toLowerCase().endsWith(".rar") || fichier.toLowerCase().endsWith(".7z")) {
			JOptionPane.showMessageDialog(AppletAWS.frame, AppletAWS.getLang("verifdocumentsjpanel.erreur.zip"), "Warning", JOptionPane.WARNING_MESSAGE);
		}

		ArrayList<SignThread> threadList = new ArrayList<SignThread>();

		try {
			Evenement event =  new Evenement(Evenement.TYPE_FILE_VERIFSIG, docFile);
			// The timer covers the folder scans and all verifications; it is stopped and the event
			// stored only when no exception occurs.
			event.startTimer();

			// Échappement des caractères spéciaux du nom de fichier pour les expressions régulières
			String fnCleansed = fichier.replaceAll("\\(", "\\\\(");
			// Only the listed metacharacters are escaped; a dot in the name stays a regex
			// wildcard, which still matches the literal dot.
			fnCleansed = fnCleansed.replaceAll("\\)", "\\\\)");
			fnCleansed = fnCleansed.replaceAll("\\+", "\\\\+");
			fnCleansed = fnCleansed.replaceAll("\\[", "\\\\[");
			fnCleansed = fnCleansed.replaceAll("\\]", "\\\\]");
			fnCleansed = fnCleansed.replaceAll("\\?", "\\\\?");
			fnCleansed = fnCleansed.replaceAll("\\{", "\\\\{");
			fnCleansed = fnCleansed.replaceAll("\\}", "\\\\}");
			fnCleansed = fnCleansed.replaceAll("\\*", "\\\\*");

			// Recherche des fichiers de signature correspondant au document
			final Pattern p = Pattern.compile("(" + fnCleansed + ")(\\.[0-9]{1,3})?(\\" + PKCS7.CADES_EXTENSIONS[0] + ")");
			// p accepts the name plus an optional one-to-three digit suffix before the first CAdES
			// extension. p2 accepts up to two dotted numeric suffixes, the first a single digit,
			// before extension 13. p3 accepts a dash and one to ten digits before that same
			// extension.
			final Pattern p2 = Pattern
					.compile("(" + fnCleansed + ")(\\.[0-9])?(\\.[0-9]{1,3})?(\\" + PKCS7.CADES_EXTENSIONS[13] + ")");
			final Pattern p3 = Pattern.compile("(" + fnCleansed + ")([-][0-9]{1,10})(\\" + PKCS7.CADES_EXTENSIONS[13] + ")");

			// matches() anchors both ends, so a folder entry is kept only when its whole name fits
			// one of the three patterns.
			File[] fileSigList = docFile.getParentFile().listFiles(new FilenameFilter() {

				public boolean accept(File file, String fileName) {
					return p.matcher(fileName).matches() || p2.matcher(fileName).matches() || p3.matcher(fileName).matches();
				}
			});

				// Each listed file that still exists becomes the detached signature of a fresh
				// clone, so no two CAdES threads share a Documents instance.
				for (File file : fileSigList) {
					if (file.exists()) {
						Documents docClone = (Documents) _doc.clone();
						Signature sig = new Signature(file);
						docClone.setSignature(sig);
						threadList.add(new VerifSignFile_SignThread(threadListener, appletListener, textListener, docClone));
					}
				}
				// For a PDF, the document file itself is the Signature source, so embedded
				// signatures are checked.
				if (fichier.toLowerCase().endsWith(".pdf")) {
					Documents docClone = (Documents) _doc.clone();
					docClone.setSignature(new Signature(docFile));
					threadList.add(new mellemex.outil.signature.pades.VerifSignFile_SignThread(threadListener, appletListener, textListener, docClone));
			}
			if (fichier.toLowerCase().endsWith(".xml")) {
				Documents docClone = (Documents) _doc.clone();
				docClone.setSignature(new Signature(docFile));
				System.err.println("Vérification des signatures xAdES.");
				threadList.add(new mellemex.outil.signature.xades.VerifSignFile_SignThread(threadListener, appletListener, textListener, docClone));
			}

			Enveloppe newEnv = null ;

		     ArrayList<Enveloppe> _enveloppesUpdateSigPk7 = (ArrayList<Enveloppe>) fireGetParam("enveloppes");

		     ArrayList<File> listFileSigPK7 = new ArrayList<File>() ;

	 			File[] fileSigListSig = docFile.getParentFile().listFiles();
	 			File folder = docFile.getParentFile();
	 			System.err.println("Folder co dp :"+folder.getAbsolutePath());
	 			for (File file : fileSigListSig) {
	 				// && binds tighter than ||, so an entry is kept when its absolute path
	 				// contains .pdf or .xml and no .sig; the test runs on the full path, folder
	 				// names included.
	 				if (file.getAbsolutePath().contains(".pdf") && !file.getAbsolutePath().contains(".sig") ||
	 						file.getAbsolutePath().contains(".xml") && !file.getAbsolutePath().contains(".sig")) {
	 						listFileSigPK7.add(new File(file.getAbsolutePath()));
	 					}
	 			}

				File[] fileSigListSigExtent = docFile.getParentFile().listFiles();
				ArrayList<File> listSigPK7 = new ArrayList<File>() ;

				for (int i = 0; i < fileSigListSigExtent.length; i++) {
					// Keeps every entry whose path contains .sig, which already covers .pk7.sig
					// names.
					if (fileSigListSigExtent[i].toString().contains(".pk7.sig") || fileSigListSigExtent[i].toString().contains(".sig") ){

						listSigPK7.add(fileSigListSigExtent[i]) ;
					}
				}

				ArrayList<File> ListMatcherSigPk7 = new ArrayList<File>() ;
	 			String s1 = new String();
	 			String s2 = new String();

	 			// Every signature file is compared with every candidate document by name prefix,
	 			// so doc.pdf.sig pairs with doc.pdf. A signature file can pair with several
	 			// documents when one document name is a prefix of another.
	 			for(File file: listSigPK7) {
	 		System.err.println("sig files :"+file.getAbsolutePath());
					for(File file2: listFileSigPK7) {
						// Each match (a signature file named after the document) appends the
						// signature file, then the document. The list therefore holds pairs, and
						// get(0)/get(1) below are the first pair.
						if(file.getName().startsWith(file2.getName())) {
						ListMatcherSigPk7.add(file);
						ListMatcherSigPk7.add(file2);

						fireAddParam("ListMatcherSigPk7FileSigAbsolutePath", file.getAbsolutePath());

    					try {
    						// A new envelope over the folder is built on each match and only the
    						// last one stays in newEnv; a failed construction is only printed.
    						newEnv = new Enveloppe(new File(folder.getAbsolutePath()), "NoSigned", "ref", 0, Constantes.CRYPT_SIMPLE, null);
    					} catch (Erreur e) {
    						e.printStackTrace();
    					}

					}
	 				}

	 			}


	 				// Example: if the first pair is doc.pdf.sig and doc.pdf, the substring after
	 				// s2's length is .sig. The code then looks for the current document's path
	 				// plus .sig, even when that first pair concerns another document.
	 				if (ListMatcherSigPk7.size() != 0) {
					s1= ListMatcherSigPk7.get(0).getName();
					s2= ListMatcherSigPk7.get(1).getName();

					fireAddParam("ListMatcherSigPk7", ListMatcherSigPk7);
	 				System.err.println("fire ListMatcherSigPk7 :"+ListMatcherSigPk7.size());
					String extention = s1.substring(s2.length(), s1.length()) != null ? s1.substring(s2.length(), s1.length()) : "";

		 			File sigFile = new File(docFile.getAbsolutePath() + extention) ;

		 			// The guessed file is attached to the original document with status
		 			// SIGN_UNKNOWN instead of being given to a verification thread.
		 			if (sigFile.exists()) {
						Signature sig = new Signature(sigFile);
						sig.setStatut(Constantes.SIGN_UNKNOWN);
						_doc.addSignature(sig);
		 				}

				}
				List<Signature> sigList = new ArrayList<Signature>();
				// start followed by join makes the threads strictly sequential, so each thread's
				// results can be read right after it ends.
				for (SignThread t : threadList) {
					t.start();
					// Attente de la fin de ce thread avant de continuer.
					t.join();

					Documents docCurrent = null;
					// CAdES and XAdES threads hand back a document, while the PAdES thread hands
					// back a signature list directly; any thread that is neither CAdES nor PAdES
					// is cast to the XAdES type.
					if (t instanceof VerifSignFile_SignThread) {
						docCurrent = ((VerifSignFile_SignThread) t).getDocument();
					} else if (t instanceof mellemex.outil.signature.pades.VerifSignFile_SignThread) {
						sigList.addAll(((mellemex.outil.signature.pades.VerifSignFile_SignThread) t).getSigList());
					} else {
						docCurrent = ((mellemex.outil.signature.xades.VerifSignFile_SignThread) t).getDocument();
					}
					// Récupération de chaque doc signé et différent
					if (docCurrent != null && docCurrent.isSigned()) {
						// With a count of zero, the single getSignature() slot is used and kept
						// unless marked NO_SIGN; otherwise the whole list is merged. contains()
						// drops signatures already reported by an earlier thread.
						if (docCurrent.getSignatureCount() == 0) {
							Signature sig = docCurrent.getSignature();
							if (sig.getStatut() != Constantes.NO_SIGN && !sigList.contains(sig)) {
								sigList.add(sig);
							}
						} else {
							for (Signature sig : docCurrent.getSignatureList()) {
								if (!sigList.contains(sig)) {
									sigList.add(sig);
								}
							}
						}
					}
				}
	 			// The merged list is added once, after every thread has finished.
	 			_doc.addSignatures(sigList);

			event.stopTimer();
			ArrayList<Evenement> listEvents = (ArrayList<Evenement>) fireGetParam("listEvents");
			listEvents.add(event);
			AppletAWS.println("\nNombre de signatures sur le fichier : " + _doc.getSignatureCount() + "\n");
		} catch (Exception e) {
			Divers.printStackTrace(e);
		} finally {
			// Also runs after an exception: when no thread was built, the status shows zero
			// signatures and the document's signature is reset to null.
			if (threadList.isEmpty()) {
				textListener.printStatus(_doc.getFichier().getName(), 0, "");
				_doc.setSignature(null);
			}
		}
	}
}
