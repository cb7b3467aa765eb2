package mellemex.outil.xmlparser;

import aws.jdom.Document;
import aws.jdom.Element;
import aws.jdom.input.DOMBuilder;
import aws.jdom.output.XMLOutputter;

import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import ui.composent.appletaws.AppletAWS;

/**
 * Singleton whose parsed document, its string form and its source file are static, so every holder
 * of the instance shares one parse state.
 */
public class HeliosXMLParser extends XMLParser_Abstract {
	private static HeliosXMLParser INSTANCE = new HeliosXMLParser();
	private static Document dom=null;
	private static String xmlstr=null;
	private static File fileLoaded=null;
	  

	
	
	/*----------------------------------------------
	 *				CONSTRUCTOR
	 *----------------------------------------------*/
	private HeliosXMLParser(){
		
	}
	
	/**
	 * Each call forgets the previous document and string (fileLoaded is kept) and adds the
	 * listener to the shared list; the same listener passed twice is registered twice.
	 */
	public static HeliosXMLParser getInstance(AppletAWS_Listener listener){
		dom=null;
		xmlstr=null;
		listeners.add(AppletAWS_Listener.class,listener);
		return INSTANCE;
	}
	
	/**
	 * Créer un nouveau XML Vide
	 */
	public void create(){
	}
	/**
	 * Parser le fichier en JDOM
	 * @param xmlFile
	 * @throws Exception
	 */
	public void parse(File xmlFile)throws Exception{
		// If parsing throws, dom, xmlstr and fileLoaded keep the values of the previous parse.
		AppletAWS.println("\nParsing file \""+xmlFile.getAbsolutePath()+"\"...");	
		//Builder
		DOMBuilder builder = new DOMBuilder();
		//Création du Document W3C avec la lib standard
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//Pas de résolution des entités externes
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The external DTD is not fetched either, so a DOCTYPE naming an unreachable file does not
		// stop parsing.
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		org.w3c.dom.Document docContenu = db.parse(xmlFile);
		//Puis création du document JDOM
		dom =builder.build(docContenu);
		//Flux out standard
		XMLOutputter outp = getXmlOutputter();
		xmlstr= outp.outputString(dom);
		// Only this overload records the source file; checkXML takes the name for its error
		// messages from it.
		fileLoaded=xmlFile;
	}
	
	/**
	 * Parser le string en JDOM
	 * @param xml
	 * @throws Exception
	 */
	public void parse(String xml)throws Exception{
		//Builder
		DOMBuilder builder = new DOMBuilder();
		//Création du Document W3C avec la lib standard
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//Pas de résolution des entités externes
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		// Text is encoded and decoded with the platform default charset, so the round trip keeps
		// every character. Because a Reader is supplied, the encoding named in the XML declaration
		// is ignored.
		org.w3c.dom.Document docContenu = db.parse(new InputSource(
				new InputStreamReader(new ByteArrayInputStream(xml.getBytes()), System.getProperty("file.encoding"))));
		//Puis création du document JDOM
		dom =builder.build(docContenu);
		//Flux out standard
		XMLOutputter outp = getXmlOutputter();
		// Uses the shared pretty format, with tab indent and "\n" line ends.
		xmlstr= outp.outputString(dom);
		fileLoaded=null;
	}
	/**
	 * Enregistrer un fichier XML
	 * @param xml
	 * @throws Exception
	 */
	public void saveXml(File xml)throws Exception{
	}
	/**
	 * Retourner la chaine XML
	 * @return xml
	 */
	public String getXmlString(){
		return null;
	}
	/**
	 * vérifier que le XML est conforme à la norme
	 * @throws Exception
	 */
	public void checkXML() throws Exception	{
		// Requires a prior parse. Checks, in order: the root is PES_Aller;
		// Enveloppe/Parametres/NomFic has a non-empty V; EnTetePES/IdColl has a non-empty V equal
		// to the SIRET parameter.
		AppletAWS.println("\nVérification du XML du fichier HELIOS...");
		if(dom==null){
			throw new Exception("Aucun fichier n'a été parsé.");
		}
		String nomFichier=fileLoaded==null?"":fileLoaded.getName();
		//Vérification du nom de l'element
		Element elemRoot=dom.getRootElement();
		String elemRootName=elemRoot.getName();
		AppletAWS.println("\t- Noeud root = "+elemRootName);
		if(!elemRootName.equals("PES_Aller")){
			throw new Exception(Divers.replaceInConfigOrLangVar("lang","heliosXMLParser.erreur.PES_Aller",nomFichier));
		}
		//Vérification du nom du fichier
		Element elemEnveloppe=elemRoot.getChild("Enveloppe");
		Element elemParametres=elemEnveloppe==null?null:elemEnveloppe.getChild("Parametres");
		Element elemNomFic=elemParametres==null?null:elemParametres.getChild("NomFic");
		if(elemNomFic==null){
			throw new Exception(Divers.replaceInConfigOrLangVar("lang","heliosXMLParser.erreur.NomFic",nomFichier));
		}
		String elemNomFicVal=elemNomFic.getAttributeValue("V");
		AppletAWS.println("\t- NomFic = "+elemNomFicVal);
		// A V attribute that is present but empty is rejected like a missing element.
		if(elemNomFicVal==null || elemNomFicVal.isEmpty()){
			throw new Exception(Divers.replaceInConfigOrLangVar("lang","heliosXMLParser.erreur.NomFic",nomFichier));
		}
		//Vérification de l'idcoll
		Element elemEnTete=elemRoot.getChild("EnTetePES");
		Element elemIdColl=elemEnTete==null?null:elemEnTete.getChild("IdColl");
		if(elemIdColl==null){
			throw new Exception(Divers.replaceInConfigOrLangVar("lang","heliosXMLParser.erreur.IdColl.empty",nomFichier));
		}
		String elemIdCollVal=elemIdColl.getAttributeValue("V");
		AppletAWS.println("\t- IdColl = "+elemIdCollVal);
		if(elemIdCollVal==null || elemIdCollVal.isEmpty()){
			throw new Exception(Divers.replaceInConfigOrLangVar("lang","heliosXMLParser.erreur.IdColl.empty",nomFichier));
		}
		// Value comes from the last registered listener. A SIRET of "0" turns off the IdColl
		// match, so any non-empty IdColl passes.
		String siret=(String)fireGetParam("SIRET");
		if(!siret.equals("0") && !elemIdCollVal.equals(siret)){
			throw new Exception(Divers.replaceInConfigOrLangVar("lang","heliosXMLParser.erreur.IdColl.incorrect",nomFichier));
		}
		
	}
}
