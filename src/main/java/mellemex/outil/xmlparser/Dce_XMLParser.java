/*
 * Builds or reads an XML listing of a Dce's files, with the document and its cached text held per
 * instance. After create, writeContent fills the Pieces root with the Dce's attributes and a tree
 * of Dossier and Document elements that mirrors the folder, keeping only files the Dce lists. Each
 * Document carries the file's name, MD5, size and modification time. parse loads an existing
 * listing, getXmlString returns the pretty-printed text, and saveXml writes it while holding the
 * shared Constantes.MUTEX lock.
 */
package mellemex.outil.xmlparser;

import aws.jdom.Document;
import aws.jdom.Element;
import aws.jdom.input.DOMBuilder;
import aws.jdom.output.Format;
import aws.jdom.output.XMLOutputter;

import mellemex.Constantes;
import mellemex.Dce;
import mellemex.outil.Divers;
import mellemex.outil.MD5;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class Dce_XMLParser extends XMLParser_Abstract {

  private Document dom = null;
  /**
   * Set by parse and saveXml, or built by getXmlString on first request while still null.
   */
  private String xmlstr = null;

  @Override
  public void create(){
    dom = new Document();
    Element controot = new Element("Pieces");
    dom.addContent(controot);
  }

  @Override
  public void parse(File xml) throws Exception {
    try {
      // parse using builder to get DOM representation of the XML file
      DOMBuilder builder = new DOMBuilder();
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      org.w3c.dom.Document docContenu = db.parse(xml);
      dom = builder.build(docContenu);

      XMLOutputter outp = new XMLOutputter();
      Format form = Format.getPrettyFormat();
      form.setIndent("\t");
      form.setLineSeparator("\n");
      outp.setFormat(form);
      xmlstr = outp.outputString(dom);
    } catch (Exception ex){
      throw ex;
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
      // The bytes come from the platform default charset, and the parser chooses the decoding from
      // the bytes and any XML declaration.
      org.w3c.dom.Document docContenu = db.parse(new ByteArrayInputStream(xml.getBytes()));
      dom = builder.build(docContenu);

      XMLOutputter outp = new XMLOutputter();
      Format form = Format.getPrettyFormat();
      form.setIndent("\t");
      form.setLineSeparator("\n");
      outp.setFormat(form);
      xmlstr = outp.outputString(dom);
    } catch (Exception ex){
      throw ex;
    }
  }

  @Override
  public void saveXml(File xml)throws Exception{
  // enregistre le fichier
    Constantes.MUTEX.lock();
    try {
      try (FileOutputStream fOut = new FileOutputStream(xml)) {
      XMLOutputter outp = new XMLOutputter();
      Format form = Format.getPrettyFormat();
      form.setIndent("\t");
      form.setLineSeparator("\n");
      outp.setFormat(form);
      xmlstr = outp.outputString(dom);
      outp.output(dom, fOut);
      }
    } catch (Exception ex){
      throw ex;
    } finally {
      Constantes.MUTEX.unlock();
    }
  }

  @Override
  public String getXmlString(){

    if (xmlstr == null){
    XMLOutputter outp = new XMLOutputter();
      Format form = Format.getPrettyFormat();
      form.setIndent("\t");
      form.setLineSeparator("\n");
      outp.setFormat(form);
      xmlstr = outp.outputString(dom);
    }
    return xmlstr;
  }

  /**
   * Needs create or parse first so a root exists. A directory is walked with the Dce's content
   * list as filter, while a single file becomes one Document directly under the root.
   */
  public void writeContent(Dce dce)throws Exception{
    try {
	  Element root = dom.getRootElement();
	  root.setAttribute("libelle", dce.getLibelle());
	  root.setAttribute("IDM", dce.getIDM());
	  root.setAttribute("Type", dce.getTypeDoc());
	  root.setAttribute("numero", dce.getNumero());
	  root.setAttribute("numeroAcheteur", dce.getNumAcheteur());

    File fichier = dce.getFichier();
    if (fichier.isDirectory()) writeDossierContent(fichier, dce.getContent(), root);
    else {
      Element noeud = writeFileContent(fichier);
      root.addContent(noeud);
    }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Recursive walk with no filter: each subdirectory becomes a Dossier named after it and each
   * file a Document. listFiles returns null when the path is not a readable directory, and then
   * nothing is added.
   */
  private void writeDossierContent(File rootFolder, Element root)throws Exception{
    try {
      File list[] = rootFolder.listFiles();
      if(list != null){
        for (int i=0;i<list.length;i++){
          if(list[i].isDirectory() == true){
            Element noeud = new Element("Dossier");
            noeud.setAttribute("libelle", list[i].getName());
            writeDossierContent(list[i], noeud);
            root.addContent(noeud);
          }
          else{
            Element noeud = writeFileContent(list[i]);
            root.addContent(noeud);
          }
        }
      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Subdirectories become Dossier elements unless checkFileName reports them as FILE_IS_RACCOURCI.
   * Files, and directories flagged that way, are added only if dceContent contains them, matched
   * by File.equals on the path. A subdirectory holding no listed file still yields an empty
   * Dossier, and children follow listFiles order, which is not guaranteed.
   */
  private void writeDossierContent(File rootFolder, ArrayList<File> dceContent, Element root)throws Exception{
    try {
      File list[] = rootFolder.listFiles();
      if(list != null){
        for (File file : list) {
          if((file.isDirectory() == true) && (Divers.checkFileName(file) != Constantes.FILE_IS_RACCOURCI)) {
            Element noeud = new Element("Dossier");
            noeud.setAttribute("libelle", file.getName());
            writeDossierContent(file, dceContent, noeud);
            root.addContent(noeud);
          }
          else if (dceContent.contains(file)) {
            Element noeud = writeFileContent(file);
            root.addContent(noeud);
          }
        }
      }
    } catch (Exception e) {
      throw e;
    }
	}

  /**
   * taille is the byte length (a 2048-byte file gives "2048"), and md5 comes from MD5.checkSumMD5.
   * date is the last-modified time in the JVM default time zone, written day-month-year with a
   * 24-hour clock.
   */
  private Element writeFileContent(File doc) throws Exception{
    try {
      Element document = new Element("Document");
      document.setAttribute("fichier", doc.getName());
      document.setAttribute("md5", MD5.checkSumMD5(doc));
      document.setAttribute("taille", Long.toString(doc.length()));
      document.setAttribute("date", (new SimpleDateFormat( "dd-MM-yyyy HH:mm:ss")).format(doc.lastModified()));
      return document;
    } catch (Exception e) {
      throw e;
    }
  }

}
