package test;

import aws.quaqua.QuaquaManager;

import mellemex.outil.Divers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class MainJApplet extends JApplet{
	
	public MainJApplet() {		
	}
	
	/**
	 * Installs the look and feel before any component is built. On Mac only the listed Quaqua UIs
	 * are used; elsewhere the system look and feel is used.
	 */
	public void init(){
		//mise en place du lookandfeel
		try{
			String lookAndFeel = new String();
    	 
			if(System.getProperty("os.name").contains("Mac OS")){
				Set inclure = new HashSet();
				inclure.add("FileChooser");
				inclure.add("Component");
				inclure.add("Browser");
				inclure.add("Tree");
				inclure.add("SplitPane");
				
				// The set is handed over before setLookAndFeel runs, so it is in place when the
				// look and feel is installed.
				QuaquaManager.setIncludedUIs(inclure);
				lookAndFeel = "aws.quaqua.QuaquaLookAndFeel";						
			}else{
				lookAndFeel = UIManager.getSystemLookAndFeelClassName();
			}	
			UIManager.setLookAndFeel(lookAndFeel );
			// Only the cross-platform Metal look and feel reads swing.boldMetal; false turns off
			// its bold fonts.
			if(lookAndFeel.equals(UIManager.getCrossPlatformLookAndFeelClassName())){
			    UIManager.put("swing.boldMetal", Boolean.FALSE);
			}
		} catch (Exception e) {
			Divers.printStackTrace(e);
			//forcer le lookandfeel par défault si cela est n"écessaire
			try{
			    // Any failure above, including a look and feel class that cannot load, falls back
			    // to the cross-platform one.
			    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			    UIManager.put("swing.boldMetal", Boolean.FALSE);
			} catch(Exception e2){
				e2.printStackTrace();
			}
		}
	}
	
	@Override
	public void start(){
		
		try {
			// Chemin temporaire du certificat à utiliser
			File select = new File("");
			// Chemin temporaire du certificat à utiliser
			File pkcs12 = new File("");
			// Utiliser fileChooser pour obtenir le chemin de la clé privée.
	        //recherche du repertoire home
			File home = FileSystemView.getFileSystemView().getHomeDirectory();		
			
			JFileChooser chooser = new JFileChooser(home);
			int returnVal = chooser.showOpenDialog(null);
			// On cancel, or when the chosen file does not exist, pkcs12 keeps its initial value.
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				select = chooser.getSelectedFile() ;
				if(select.exists()){
					pkcs12 = select ;
				}
			}
		
			String message = "Mot de passe";
			// showInputDialog returns null on cancel. An empty answer is treated the same, so no
			// connection test runs.
			String reponse = JOptionPane.showInputDialog(null, message);
			
			//Vérifie si l'utilisateur a annulé
			if (reponse != null && !reponse.isEmpty()) {			
				HttpsTest.testSSLConnection(pkcs12, reponse, null);
			}
			
		} catch (Exception e) {
			Divers.printStackTrace(e);
		}
		
	}
	
}
