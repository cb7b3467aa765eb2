/*
 * Keeps one deposit configuration document, built from scratch or parsed from a file or string,
 * and moves data between it and Enveloppe and Entreprises objects. The document and its cached
 * pretty-printed text live in static fields shared by every user of the single instance, and
 * getInstance clears both on each call. A caller therefore gets the instance, then calls create or
 * parse, then writeConfig or the get...Config readers, and saveXml to write the result.
 * isXmlCorrect checks for the attributes and children that writeConfig produces.
 */
package mellemex.outil.xmlparser;

import aws.bouncycastle.util.encoders.Base64;
import aws.jdom.Document;
import aws.jdom.Element;
import aws.jdom.input.DOMBuilder;
import aws.jdom.output.Format;
import aws.jdom.output.XMLOutputter;

import mellemex.CleCryptage;
import mellemex.Constantes;
import mellemex.Entreprises;
import mellemex.Enveloppe;
import mellemex.listener.AppletAWS_Listener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import ui.composent.appletaws.AppletAWS;

public class Config_XMLParser extends XMLParser_Abstract {

  /**
   * Created eagerly; with the constructor private, this is the only instance.
   */
  private static Config_XMLParser instance = new Config_XMLParser();
  /**
   * Static, so a getInstance call from any caller discards the document another caller is working
   * on.
   */
  private static Document dom;
  private static String xmlstr;

  private Config_XMLParser() {
      /* Prevent from instanciate then from outside */
  }

  /**
   * Sets the shared document and text to null and registers the listener in the inherited
   * listeners collection on every call. writeConfig and the readers then need create or parse
   * before they can reach a root element.
   */
  public static Config_XMLParser getInstance(AppletAWS_Listener listener){
    dom = null;
    xmlstr = null;
    listeners.add(AppletAWS_Listener.class, listener);
    return instance;
  }

  @Override
  public void create(){
    // Starts an empty root without attributes and leaves xmlstr untouched, so after getInstance
    // getXmlString stays null until saveXml runs.
    dom = new Document();
    Element controot = new Element("depotconfig");
    dom.addContent(controot);
  }

  @Override
  public void parse(File xml) throws Exception {
	  try {
      // parse using builder to get DOM representation of the XML file
      DOMBuilder builder = new DOMBuilder();
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // External general and parameter entities and external DTD loading are switched off, so the
      // parser neither fetches nor expands outside resources the document refers to.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      org.w3c.dom.Document docContenu = db.parse(xml);
      // The W3C tree is converted to JDOM, and the pretty-printed text (tab indent, \n line ends)
      // is cached for getXmlString.
      dom = builder.build(docContenu);

      XMLOutputter outp = new XMLOutputter();
      Format form = Format.getPrettyFormat();
      form.setIndent("\t");
      form.setLineSeparator("\n");
      outp.setFormat(form);
      xmlstr = outp.outputString(dom);
	  } catch (Exception e){
		  throw e;
	  }
  }

  @Override
  public void parse(String xml) throws Exception {
	  try {
	      // parse using builder to get DOM representation of the XML file
	      DOMBuilder builder = new DOMBuilder();
	      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	      DocumentBuilder db = dbf.newDocumentBuilder();
	      // The string becomes bytes in the platform default charset and is read back through a
	      // Reader using the file.encoding property. The parser takes characters from that Reader,
	      // so an encoding named in the XML declaration does not decide the decoding.
	      org.w3c.dom.Document docContenu = db.parse(new InputSource( new InputStreamReader( new ByteArrayInputStream( xml.getBytes() ), System.getProperty("file.encoding") ) ) );
	      dom = builder.build(docContenu);


	      XMLOutputter outp = new XMLOutputter();
	      Format form = Format.getPrettyFormat();
	      form.setIndent("\t");
	      form.setLineSeparator("\n");
	      outp.setFormat(form);

	      xmlstr = outp.outputString(dom);
		  } catch (Exception e){
			  throw e;
		  }
  }

  @Override
  public void saveXml(File xml)throws Exception{
	  // enregistre le fichier
		Constantes.MUTEX.lock();
    FileOutputStream fOut = null;
    try {
      fOut = new FileOutputStream(xml);
      XMLOutputter outp = new XMLOutputter();
      Format form = Format.getPrettyFormat();
      form.setIndent("\t");
      form.setLineSeparator("\n");
      outp.setFormat(form);
      // xmlstr is refreshed from the document being written, so after saving it matches the file
      // content.
      xmlstr = outp.outputString(dom);
      outp.output(dom, fOut);
    } catch (Exception ex){
      throw ex;
		} finally {
      try {
        if (fOut != null) fOut.close();
      } finally {
        Constantes.MUTEX.unlock();
      }
		}
  }

  @Override
  public String getXmlString(){
    return xmlstr;
  }

  /**
   * Fills the root from listener parameters and appends one reponse element per envelope.
   * nbEnveloppe is set from the list size before the loop. An incoherent envelope throws midway,
   * leaving the root attributes and the envelopes already appended in the document. Calling the
   * method twice on one document appends every reponse again.
   */
  public void writeConfig(ArrayList<Enveloppe> vect_env) throws Exception{
    Element root = dom.getRootElement();
    root.setAttribute("nbEnveloppe", Integer.toString(vect_env.size()));
    // Each fireGetParam result is cast to String, so a parameter of another type fails with
    // ClassCastException.
    root.setAttribute("serveur", (String)fireGetParam("Serveur"));
    root.setAttribute("IDE", (String)fireGetParam("IDE"));
	  root.setAttribute("IDA", (String)fireGetParam("IDA"));
	  root.setAttribute("IDM", (String)fireGetParam("IDM"));
	  root.setAttribute("Entreprise", (String)fireGetParam("nomEntreprise"));
	  root.setAttribute("typePli", (String)fireGetParam("typePli"));

	  for(int i = 0; i < vect_env.size(); i++){
      if (!vect_env.get(i).isCoherante())
				throw new Exception("Enveloppe incohérente (plusieurs clefs de cryptage en cryptage simple)");
		  Element enveloppe = writeEnveloppeConfig(vect_env.get(i));
	    root.addContent(enveloppe);
		}
	}

  /**
   * Maps the level to SERVICE, SIMPLE or CAO; any other level leaves the cryptage attribute out,
   * which isXmlCorrect rejects. Each key gives one cle element holding the certificate text, its
   * DN, and the key bytes as Base64 in chaine.
   */
  private Element writeEnveloppeConfig(Enveloppe env) throws Exception{
    Element enveloppe = new Element("reponse");
    enveloppe.setAttribute("ref", env.getReference());
    enveloppe.setAttribute("libelle", env.getLibelle());
    switch (env.getCryptageLevel()){
      case Constantes.CRYPT_SERVICE: enveloppe.setAttribute("cryptage", "SERVICE"); break;
      case Constantes.CRYPT_SIMPLE: enveloppe.setAttribute("cryptage", "SIMPLE"); break;
      case Constantes.CRYPT_CAO: enveloppe.setAttribute("cryptage", "CAO"); break;
    }

    for(int i = 0; i < env.getListCleCryptage().size(); i++){
      Element cle = new Element("cle");
      Element cert = new Element("certificat");
      cert.setText(env.getListCleCryptage().get(i).getCertifClePublique());
      cle.addContent(cert);

      cert = new Element("certificat_DN");
      cert.setText(env.getListCleCryptage().get(i).getCertifDN());
      cle.addContent(cert);
      
      Element chaine = new Element("chaine");
      chaine.setText(new String(Base64.encode(env.getListCleCryptage().get(i).getCleCrypt())));
      cle.addContent(chaine);
      enveloppe.addContent(cle);
     }
    return enveloppe;
  }

  /**
   * IDE is parsed as an int, so a missing or non-numeric attribute throws NumberFormatException.
   */
  public void getEntrepriseConfig(Entreprises ent){
    Element root = dom.getRootElement();
    ent.setLibelle(root.getAttributeValue("Entreprise"));
    ent.setIDE(Integer.parseInt(root.getAttributeValue("IDE")));
  }

  /**
   * Applies every reponse whose ref matches the envelope's reference, ignoring case, in document
   * order, each passing its keys to env. A cryptage value other than the three known names leaves
   * the level unchanged, and a missing one throws NullPointerException at trim.
   */
  public void getEnveloppesConfig(Enveloppe env){
    Element root = dom.getRootElement();
    List<Element> list_elements = root.getChildren("reponse");

    for(int i = 0; i < list_elements.size(); i++){
      Element elem = list_elements.get(i);
      if(env.getReference().equalsIgnoreCase(elem.getAttributeValue("ref"))){
        env.setLibelle(elem.getAttributeValue("libelle"));
        String niveauCryptage = elem.getAttributeValue("cryptage").trim();
        if (niveauCryptage.equalsIgnoreCase("SERVICE")) env.setCryptageLevel(Constantes.CRYPT_SERVICE);
        else if (niveauCryptage.equalsIgnoreCase("SIMPLE")) env.setCryptageLevel(Constantes.CRYPT_SIMPLE);
        else if (niveauCryptage.equalsIgnoreCase("CAO")) env.setCryptageLevel(Constantes.CRYPT_CAO);

        Object cle[] = (elem.getChildren("cle")).toArray();
        for(int j = 0; j < cle.length; j++){
          CleCryptage ck = new CleCryptage();
          // Only the first chaine and certificat children are read, and a cle lacking either
          // throws IndexOutOfBoundsException. A missing certificat_DN is allowed and is passed as
          // an empty DN before the certificate text.
          Element chaine = (Element)(((Element)cle[j]).getChildren("chaine")).get(0);
          Element certifPubKey = (Element)(((Element)cle[j]).getChildren("certificat")).get(0);

          List<Element> listDn = ((Element)cle[j]).getChildren("certificat_DN");
          if (!listDn.isEmpty()) {
              Element certifDN = listDn.get(0);
              ck.setCertifClePublique(certifDN.getText(), certifPubKey.getText());
          }
          else ck.setCertifClePublique("", certifPubKey.getText());

          // Decodes the Base64 text back to the raw key bytes that writeEnveloppeConfig encoded.
          ck.setCleCrypt(Base64.decode(chaine.getText()));
          env.setCleCryptage(ck);
         }
       }
     }
  }

  /** Vérification de la conformité du fichier de config
   * 
   * @return true si le fichier de config est conforme
   */
  public boolean isXmlCorrect() {

      // Returns false at the first problem found. A null document, a missing root or the absence
      // of any reponse element fail without a message; the other failures print one.
      if(dom == null) return false;

      /* ROOT ELEMENT CHECKING */
      Element elemRoot = dom.getRootElement();
      if(elemRoot == null)
          return false;

      /* ROOT ATTRIBUTES CHECKING */
      String attrNbEnv        = elemRoot.getAttributeValue("nbEnveloppe");
      String attrServeur      = elemRoot.getAttributeValue("serveur");
      String attrIDE          = elemRoot.getAttributeValue("IDE");
      String attrIDA          = elemRoot.getAttributeValue("IDA");
      String attrIDM          = elemRoot.getAttributeValue("IDM");
      String attrEntreprise   = elemRoot.getAttributeValue("Entreprise");
      String attrTypePli      = elemRoot.getAttributeValue("typePli");

      // Each root attribute must be present and non-empty. nbEnveloppe is not compared with the
      // number of reponse elements, and values made only of spaces pass.
      if(   (attrNbEnv == null)       || (attrNbEnv.isEmpty())
         || (attrServeur == null)     || (attrServeur.isEmpty())
         || (attrIDE == null)         || (attrIDE.isEmpty())
         || (attrIDA == null)         || (attrIDA.isEmpty())
         || (attrIDM == null)         || (attrIDM.isEmpty())
         || (attrEntreprise == null)  || (attrEntreprise.isEmpty())
         || (attrTypePli == null)     || (attrTypePli.isEmpty()) ) {

          AppletAWS.println("Il manque un attribut dans l'élément root.");

          return false;
      }

      /* REPONSE ELEMENT CHECKING */
      List<Element> listReponse = elemRoot.getChildren("reponse");
      if(listReponse.isEmpty())
          return false;

      /* En cryptage simple, les certificats peuvent être vides */
      boolean isCryptSimple;
      String attrCryptage = null;

      /* ELEMENT CLE FROM REPONSE CHECKING */
      Element elemChaine = null;
      // Every reponse is checked, but getChild only looks at its first cle, so any further cle
      // elements go unchecked.
      for(Element elemRep : listReponse) {

          /* ATTRIBUTES REPONSES CHECKING */
          String attrRef      = elemRep.getAttributeValue("ref");
          String attrLibelle  = elemRep.getAttributeValue("libelle");
          attrCryptage        = elemRep.getAttributeValue("cryptage");

          if(   (attrRef == null)         || (attrRef.isEmpty())
             || (attrLibelle == null)     || (attrLibelle.isEmpty())
             || (attrCryptage == null)    || (attrCryptage.isEmpty()) ) {

              AppletAWS.println("Il manque un attribut dans l'élément \""
                      + elemRep.getName()
                      + "\" avec la référence \""
                      + attrRef +"\"");

              return false;
          }

          /* ELEMENT CLE CHECKING */
          Element elemCle = elemRep.getChild("cle");
          if(elemCle == null) {
              AppletAWS.println("Il manque le sous-élément \"cle\" dans l'élément \"" +elemRep.getName() +"\"");
              return false;
          }

          // Case-sensitive: cryptage="simple" counts as not simple here, so an empty certificat
          // fails, although getEnveloppesConfig accepts that value as SIMPLE.
          isCryptSimple = attrCryptage.equals("SIMPLE");

          /* ELEMENT CERTIFICAT CHECKING */
          Element elemCert = elemCle.getChild("certificat");
          // In SIMPLE mode certificat and certificat_DN must exist but may be empty; in other
          // modes both need text, and chaine always needs text.
          if((elemCert == null) || ( !isCryptSimple && elemCert.getText().isEmpty() )) {
              AppletAWS.println("Il manque le sous-élément \"certificat\" dans l'élément \"" +elemCle.getName() +"\"");
              return false;
          }

          /* CERTIFICAT_DN CHECKING */
          Element elemCertDN = elemCle.getChild("certificat_DN");
          if((elemCertDN == null) || ( !isCryptSimple && elemCertDN.getText().isEmpty() )) {
              AppletAWS.println("Il manque le sous-élément \"certificat_DN\" dans l'élément \"" +elemCle.getName() +"\"");
              return false;
          }

          /* ELEMENT CHAINE CHECKING */
          elemChaine = elemCle.getChild("chaine");
          if((elemChaine == null) || (elemChaine.getText().isEmpty())) {
              AppletAWS.println("Il manque le sous-élément \"chaine\" dans l'élément \"" +elemCle.getName() +"\"");
              return false;
          }
      }

      return true;
  }
}
