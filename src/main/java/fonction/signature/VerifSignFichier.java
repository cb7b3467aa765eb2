/*
 * Finds and checks the signatures attached to one file, then stores the results on a Documents
 * built from that file. Detached signature files are found in the same folder by name patterns,
 * and a .pdf or .xml file is also checked for embedded signatures, each check running as its own
 * verification thread on a clone of the document. The threads run one after another, their
 * signatures are merged without duplicates and the total is logged; when it is zero the "msg"
 * parameter is set.
 */
package fonction.signature;

import mellemex.Constantes;
import mellemex.Documents;
import mellemex.Erreur;
import mellemex.Signature;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TextAreaListener;
import mellemex.outil.Divers;
import mellemex.outil.signature.cades.VerifSignFile_SignThread;
import mellemex.outil.signature.pkcs7.PKCS7;
import mellemex.thread.ExecThread;
import mellemex.thread.SignThread;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ui.composent.appletaws.AppletAWS;

public class VerifSignFichier extends ExecThread{
	
	private File signature ;
	private TextAreaListener textListener;
	
	public VerifSignFichier(ExecThreadListener threadListener, AppletAWS_Listener appletListener,TextAreaListener textListener,File fichier) throws Exception {
		super(threadListener, appletListener);
		this.textListener = textListener;
		this.signature = fichier;
	}
	public void run(){
		System.err.println("VerifSignFichier thread run ...");
		
		final String fileName = signature.getName();
		ArrayList<SignThread> threadList = new ArrayList<SignThread>();
		
		try {
			Documents doc = new Documents(signature);
			
			// Regex metacharacters in the file name are backslash-escaped so the name can be
			// embedded in the patterns below; for example "a(1)+.txt" becomes "a\(1\)\+.txt".
			String fnCleansed = fileName.replaceAll("\\(", "\\\\(");
				   fnCleansed = fnCleansed.replaceAll("\\)", "\\\\)");
				   fnCleansed = fnCleansed.replaceAll("\\+", "\\\\+");
				   fnCleansed = fnCleansed.replaceAll("\\[", "\\\\[");
				   fnCleansed = fnCleansed.replaceAll("\\]", "\\\\]");
				   fnCleansed = fnCleansed.replaceAll("\\?", "\\\\?");
				   fnCleansed = fnCleansed.replaceAll("\\{", "\\\\{");
				   fnCleansed = fnCleansed.replaceAll("\\}", "\\\\}");
				   fnCleansed = fnCleansed.replaceAll("\\*", "\\\\*");
				   
			// p matches the name, an optional dot and digit, an optional ".pk7", then the first
			// CAdES extension. p2 allows a dot and one to three digits before extension 13. p3
			// requires a dash and one to ten digits, so "x.doc-25" followed by extension 13
			// matches p3.
			final Pattern p = Pattern.compile("("+fnCleansed+")(\\.[0-9])?(\\.pk7)?(\\"+PKCS7.CADES_EXTENSIONS[0]+")");
			final Pattern p2 = Pattern.compile("("+fnCleansed+")(\\.[0-9])?(\\.[0-9]{1,3})?(\\"+PKCS7.CADES_EXTENSIONS[13]+")");
			final Pattern p3 = Pattern.compile("("+fnCleansed+")([-][0-9]{1,10})(\\"+PKCS7.CADES_EXTENSIONS[13]+")");
			
			
			File[] fileSigList = signature.getParentFile().listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File file, String fileName) {
					return p.matcher(fileName).matches() || p2.matcher(fileName).matches() || p3.matcher(fileName).matches();
				}
			});
			for (File file : fileSigList) {
				if(file.exists()){
					// Each verification gets its own clone, so setting its signature file does not
					// change doc or the other checks.
					Documents docClone = (Documents)doc.clone();
					docClone.setSignature(new Signature(file));
					threadList.add( new VerifSignFile_SignThread(threadListener, appletListener,textListener,docClone));
				}
			}
			
			if(fileName.toLowerCase().endsWith(".pdf")){
				Documents docClone = (Documents)doc.clone();
				docClone.setSignature(new Signature(signature));
				threadList.add( new mellemex.outil.signature.pades.VerifSignFile_SignThread(threadListener, appletListener,textListener,docClone) );
			}
			if(fileName.toLowerCase().endsWith(".xml")){
				Documents docClone = (Documents)doc.clone();
				docClone.setSignature(new Signature(signature));
				threadList.add( new mellemex.outil.signature.xades.VerifSignFile_SignThread(threadListener, appletListener,textListener,docClone) );
			}
			// A sibling named with ".sig" appended is checked by both a CAdES and an XAdES thread,
			// which share one clone.
			File sigFile = new File(signature.getAbsolutePath()+".sig");
			System.out.println("Detecte extention file : "+sigFile.getName());
			if(sigFile.exists()){
				Documents docClone = (Documents)doc.clone();
				docClone.setSignature(new Signature(sigFile));
				threadList.add( new VerifSignFile_SignThread(threadListener, appletListener,textListener,docClone) );
				threadList.add( new mellemex.outil.signature.xades.VerifSignFile_SignThread(threadListener, appletListener,textListener,docClone) );
			}
			
			List<Signature> sigList =new ArrayList<Signature>();
			for(SignThread t :threadList){
				t.start();
				// join makes the threads run strictly one at a time, so each result is read only
				// after its thread has finished.
				t.join();
				
				Documents docCurrent = null;
				if(t instanceof VerifSignFile_SignThread){
					docCurrent = ((VerifSignFile_SignThread)t).getDocument();
				}
				else if(t instanceof mellemex.outil.signature.pades.VerifSignFile_SignThread){
					// The PAdES thread returns its signatures directly as a list; the other two
					// expose a Documents whose signatures are read below.
					sigList.addAll( ((mellemex.outil.signature.pades.VerifSignFile_SignThread)t).getSigList() );
				}else{
					docCurrent = ((mellemex.outil.signature.xades.VerifSignFile_SignThread)t).getDocument();
				}
				
				if(docCurrent!=null && docCurrent.isSigned()){
					// A signed document with a signature count of 0 carries a single signature in
					// getSignature, added unless its status is NO_SIGN; otherwise every entry of
					// the list is added, skipping any already present by equals.
					if(docCurrent.getSignatureCount()==0){
						Signature sig = docCurrent.getSignature();
						if(sig.getStatut()!=Constantes.NO_SIGN && !sigList.contains(sig)){
							sigList.add(sig);
						}
					}else{
						for(Signature sig : docCurrent.getSignatureList()){
							if(!sigList.contains(sig)){
								sigList.add(sig);
							}
						}
					}
				}
				
			}
			
			doc.addSignatures(sigList);
			
			AppletAWS.println("\nNombre de signatures sur le fichier : "+ doc.getSignatureCount()+"\n");
			
			if(doc.getSignatureCount() == 0){
				fireAddParam("msg", "Aucune signature à été detectée.");
			}
			
		} catch (Exception e) {
			Divers.printStackTrace(e);
			fireErreur(new Erreur(e, "Erreur lors de la vérification des signatures : "+e.getMessage()));
		}
		
	}
}
