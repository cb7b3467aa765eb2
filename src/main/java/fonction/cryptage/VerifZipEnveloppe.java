/*
 * Checks one envelope's zip on a worker thread. It parses the index.xml parameter and asks the
 * parser for the files listed under the envelope's reference. It then opens
 * pli_tmp/<reference>.zip through the Zip class and logs each listed entry. Exceptions are printed
 * and then passed to fireErreur.
 */
package fonction.cryptage;

import aws.file.Zip;

import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.xmlparser.Index_XMLParser;
import mellemex.thread.ExecThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ui.composent.appletaws.AppletAWS;

public class VerifZipEnveloppe extends ExecThread 
{
	private Enveloppe _env;
	
	
	/*
	 * params requis : pli_tmp, index.xml
	 */
	public VerifZipEnveloppe(ExecThreadListener threadListener,AppletAWS_Listener appletListener, Enveloppe envInit) throws Exception
	{
		super(threadListener, appletListener);
		
		_env = envInit;
	}
  
  
  public void run()
  {
    try
    {
      AppletAWS.println("Vérification du zip.", true);
      
      /** récupétation des paramètres */
      ArrayList<String> envRef = new ArrayList<String>(); envRef.add(_env.getReference());
      
      String xml = (String)fireGetParam("index.xml");
      
      /** on récupère le contenu de l'enveloppe */
      Index_XMLParser parser = Index_XMLParser.getInstance(appletListener);
      parser.parse(xml);
      
      // getFichiersPli takes a list of references, so the single reference is first wrapped in a
      // one-element list.
      ArrayList<String> envFiles = parser.getFichiersPli(envRef);
      
      /** on recherche les fichiers */
      File envZip = new File(((File)fireGetParam("pli_tmp")).getPath() + System.getProperty("file.separator") + _env.getReference() + ".zip");
            
      // The Zip object is not kept; only an exception thrown while opening the file stops the run.
      new Zip(envZip);
      
      AppletAWS.println("\nVérification des fichiers...\n");
      
      AppletAWS.println(envFiles.toString());
      
      /** éplucher les fichiers */
      for(String file : envFiles)
      {
        // Entries are colon-separated fields; the split parts are only logged before OK is
        // printed.
        String[] fileInfo = file.split(":");
        
        AppletAWS.println("\tFile info : " + Arrays.asList(fileInfo).toString());
        
        AppletAWS.println("\tOK");
      }
    }
    catch(Exception e)
    {
      AppletAWS.println("\n" + e.getMessage());
      
      fireErreur(new Erreur(e));
    }
  }
}
