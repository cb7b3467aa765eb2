/*
 * Builds, loads and queries an XML index of deposited response envelopes, and renders it as an
 * HTML summary and an HTML signature report. A single shared instance keeps the JDOM tree and its
 * cached serialized text in static fields. getInstance clears both, so create or one of the parse
 * methods must run before any method that reads the root element. writeContent walks the extracted
 * envelope folders on disk and mirrors them as reponse, dossier, document and signature elements.
 * The HTML methods and getFichiersPli then read that same tree back, recursing through dossier
 * nodes, and take flags such as fileUnsigned from fireGetParam rather than from arguments.
 */
package mellemex.outil.xmlparser;

import aws.jdom.Document;
import aws.jdom.Element;
import aws.jdom.input.DOMBuilder;
import aws.jdom.output.XMLOutputter;

import mellemex.Constantes;
import mellemex.Documents;
import mellemex.Enveloppe;
import mellemex.Images;
import mellemex.Signature;
import mellemex.error.ErrorCode;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.outil.file.ManageFiles;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import ui.composent.appletaws.AppletAWS;

/**
 * <p>
 * Cette classe construit et lit le fichier XML d'index.
 * </p>
 * <p>
 * Elle en tire aussi un rapport HTML des signatures.
 * </p>
 */
@SuppressWarnings("serial")
public class Index_XMLParser extends XMLParser_Abstract {

	/**
	 * Created eagerly; every getInstance call returns this same object, so all callers share the
	 * tree held in the static fields below.
	 */
	private static Index_XMLParser			instance		= new Index_XMLParser();
	/**
	 * The one JDOM tree for the whole class. It is null until create or parse runs, and each
	 * getInstance call resets it to null.
	 */
	private static Document					dom				= null;
	/**
	 * Serialized form of dom. It is set by parse and saveXml, and lazily by getXmlString;
	 * writeContent changes dom without resetting it.
	 */
	private static String					xmlstr			= null;

	/**
	 * Private, so the eagerly created instance is the only one.
	 */
	private Index_XMLParser() {}

	public static Index_XMLParser getInstance(AppletAWS_Listener listener) {

		// Resetting both statics here means a second caller discards whatever the first one had
		// built or parsed.
		dom = null;
		xmlstr = null;

		// Adds the listener to the inherited listeners registry on every call.
		listeners.add(AppletAWS_Listener.class, listener);

		return instance;
	}

	/**
	 * Création du document, et du contenu du noeud racine.
	 */
	@Override
	public void create() {

		// Replaces any tree already held; writeContent later fills this empty depotcontenu root.
		dom = new Document();
		Element controot = new Element("depotcontenu");
		dom.addContent(controot);
	}

	/**
	 * À partir d'un fichier index.xml.
	 */
	@Override
	public void parse(File xmlFile)
		throws Exception {

		try {
			DOMBuilder builder = new DOMBuilder();
			// The JAXP parser produces a W3C DOM that DOMBuilder then converts to JDOM. The
			// features below are set on the factory before newDocumentBuilder, so the builder it
			// creates inherits them.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			/*
			 * Pas d'entités ni de DTD externes.
			 */
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			org.w3c.dom.Document docContenu = db.parse(xmlFile);
			dom = builder.build(docContenu);
			XMLOutputter outp = getXmlOutputter();
			// Caches the text right away, so getXmlString returns the form produced by
			// getXmlOutputter rather than the input exactly as read.
			xmlstr = outp.outputString(dom);
		} catch (Exception e) {
			// Rethrown unchanged. If parsing fails, dom and xmlstr keep their earlier values; only
			// a failure during outputString leaves dom replaced while xmlstr is still the old
			// text.
			throw e;
		}
	}

	@Override
	public void parse(String xml)
		throws Exception {

		try {
			DOMBuilder builder = new DOMBuilder();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			/*
			 * Pas d'entités ni de DTD externes.
			 */
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The string is encoded with the platform default charset and decoded with the
			// file.encoding property, which is normally the same charset. Because a character
			// stream is passed, any encoding declared in the XML prolog is not used for decoding.
			org.w3c.dom.Document docContenu = db.parse(new InputSource(new InputStreamReader(new ByteArrayInputStream(xml.getBytes()), System.getProperty("file.encoding"))));
			dom = builder.build(docContenu);
			XMLOutputter outp = getXmlOutputter();
			xmlstr = outp.outputString(dom);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Méthode pour écrire le fichier XML en dur
	 * @throws Exception
	 */
	@Override
	public void saveXml(File xmlFile)
		throws Exception {

		// The mutex is taken before the file is opened and released in finally, even if opening or
		// writing fails. Any other code that locks Constantes.MUTEX waits until the write ends.
		Constantes.MUTEX.lock();
		try (FileOutputStream fOut = new FileOutputStream(xmlFile)) {
			XMLOutputter outp = getXmlOutputter();
			/*
			 * D'abord sauvegardé sous forme de chaîne XML.
			 */
			xmlstr = outp.outputString(dom);
			/*
			 * Puis écriture sur le disque.
			 */
			outp.output(dom, fOut);
		} catch (Exception e) {
			// By the time this runs, try-with-resources has already closed the stream; the mutex
			// is released afterwards in finally.
			throw e;
		} finally {
			Constantes.MUTEX.unlock();
		}
	}

	/**
	 * Sauvegarde le rapport des signatures en HTML dans le fichier donné.
	 */
	public void saveHtml(File fileToSaveIn) {

		AppletAWS.println("Sauvegarde du code HTML dans le fichier " + fileToSaveIn.getAbsolutePath());

		// The report unboxes the fileUnsigned and allSigsValid parameters, so both must be set
		// before saving. Errors below are only logged, and the caller gets no exception.
		String rapport = getRapportSignaturesHasHtml();
		FileWriter writer = null;
		try {
			// FileWriter encodes the report with the platform default charset.
			writer = new FileWriter(fileToSaveIn);
			writer.write(rapport, 0, rapport.length());
		} catch (IOException e) {
			AppletAWS.println("Impossible d'\u00e9crire dans le fichier. Stacktrace :\n");
			Divers.printStackTrace(e);
		} catch (Exception e) {
			AppletAWS.println("Une erreur s'est produite lors de l'\u00e9criture du fichier. Stacktrace :\n");
			Divers.printStackTrace(e);
		} finally {
			// Closing has its own try, so a close failure is logged as well without replacing the
			// earlier outcome.
			try {
				if ( writer != null ) {
					writer.close();
				}
			} catch (IOException e) {
				AppletAWS.println("Une erreur s'est produite lors de l'\u00e9criture dans le fichier " + fileToSaveIn.getAbsolutePath() + ". Stacktrace :\n");
				Divers.printStackTrace(e);
			} catch (Exception e) {
				AppletAWS.println("Une erreur s'est produite. Stacktrace :\n");
				Divers.printStackTrace(e);
			}
		}
	}

	@Override
	public String getXmlString() {

		// Serializes dom only when no cached text exists, for example right after getInstance and
		// create.
		if ( xmlstr == null ) {
			XMLOutputter outp = getXmlOutputter();
			xmlstr = outp.outputString(dom);
		}
		return xmlstr;
	}

	/**
	 * <p>
	 * La hierarchie est la suivante :
	 * </p>
	 * <p>
	 * réponse > dossier > document > signature
	 * </p>
	 */
	@SuppressWarnings("unchecked")
	public void writeContent(ArrayList<Enveloppe> listEnvs, File tmpDir) {

		/*
		 * Racine du document.
		 */
		Element root = dom.getRootElement();

		// The company name is optional; when the parameter is absent, the Entreprise attribute is
		// simply not written.
		if ( fireParamExist("nomEntreprise") ) {
			root.setAttribute("Entreprise", (String) fireGetParam("nomEntreprise"));
		}
		// Counts every envelope passed in, including ones skipped below because no folder exists
		// for them, so nbReponse can exceed the number of reponse children.
		root.setAttribute("nbReponse", Integer.toString(listEnvs.size()));
		// Records the current time as text in the form dd/MM/yyyy - HH:mm, for example ending in
		// 14:05.
		root.setAttribute("heureSignature", new SimpleDateFormat("dd/MM/yyyy - HH:mm").format(new Date()));

		/*
		 * La on remplit le contenu du body.
		 */
		for (int i = 0; i < listEnvs.size(); i++) {
			// A null result means no folder was found for the envelope, and it is left out of the
			// tree.
			Element enveloppe = _writeEnveloppeContent(listEnvs.get(i), tmpDir);
			if ( enveloppe != null ) {
				root.addContent(enveloppe);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Element _writeEnveloppeContent(Enveloppe env, File tmpDir) {

		// The envelope folder is looked up by reference first, then by label only if the reference
		// folder does not exist; when both exist, the reference folder wins.
		File envDir = new File(tmpDir.getPath() + System.getProperty("file.separator") + env.getReference());
		if (!envDir.exists()) {
			envDir = new File(tmpDir.getPath() + System.getProperty("file.separator") + env.getLibelle());
		}
		AppletAWS.println(envDir.getAbsolutePath());
		AppletAWS.println("envDir.exists() : " + envDir.exists());
		// When neither folder exists, the method returns null and adds nothing.
		if ( envDir.exists() ) {

			Element enveloppe = new Element("reponse");

			enveloppe.setAttribute("ref", env.getReference());
			enveloppe.setAttribute("libelle", env.getLibelle());

			/*
			 * On appel la fonction récursive pour mettre complètement à jour
			 * l'arborescence.
			 */
			_writeDossierContent(env, envDir, enveloppe);

			return enveloppe;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void _writeDossierContent(Enveloppe env, File rootFolder, Element root) {

		// listFiles returns null when the path is not a directory or cannot be read, which leaves
		// this node empty. Its order is not specified, so sibling order in the XML follows the
		// file system.
		File[] listFiles = rootFolder.listFiles();
		if ( listFiles != null ) {
			for (File file : listFiles) {
				String fileName = file.getName();
				if ( file.isDirectory() ) {
					Element noeud = new Element("dossier");
					noeud.setAttribute("libelle", fileName);
					// The child folder element is filled before it is attached, and recursion
					// follows the directory tree to its full depth.
					_writeDossierContent(env, file, noeud);
					root.addContent(noeud);
				} else {
					// Files ending in .p7s or .pkcs7 get no document element of their own.
					if ( !fileName.endsWith(".p7s") && !fileName.endsWith(".pkcs7") ) {
						try {
							String pathDocTmp = file.getAbsolutePath();
							AppletAWS.println("\nTrying to find doc : " + pathDocTmp + " : ");
							// The document is looked up by absolute path, first with true and then
							// with false as the second argument. A file that matches neither is
							// logged as NOT FOUND and left out.
							Documents doc = env.searchDoc(pathDocTmp, true);
							if ( doc == null ) {
								doc = env.searchDoc(pathDocTmp, false);
							}
							if ( doc != null ) {
								AppletAWS.println("OK");
								Element noeud = _writeDocumentsContent(doc);
								root.addContent(noeud);
							} else {
								AppletAWS.println("NOT FOUND");
							}
						} catch (Exception e) {
							// An exception for one file is printed, and the loop carries on with
							// the next file.
							Divers.printStackTrace(e);
						}
					}

				}

			}
		}

	}

	private Element _writeDocumentsContent(Documents doc) {

		Element document = new Element("document");
		// Only the file name is kept; the folder path is carried by the enclosing dossier
		// elements.
		document.setAttribute("fichier", doc.getFichier().getName());
		String docType = doc.getType();
		List<Signature> signList = doc.getSignatureList();

		// typeDoc is written only when the document has a type.
		if ( docType != null ) {
			document.setAttribute("typeDoc", docType);
		}

		document.setAttribute("md5", doc.getCheckSum());
		// taille is the current byte length of the file on disk, stored as a decimal string that
		// the HTML methods parse back.
		document.setAttribute("taille", Long.toString(doc.getFichier().length()));

		/*
		 * Maintenant on ajoute l'information sur la signature mais seulement
		 * s'il y a une signature.
		 */
		for (Signature sign : signList) {
			// Null entries are skipped. A document without any non-null signature gets no
			// signature child, and the HTML methods then show it as unsigned.
			if ( sign != null ) {
				Element signature = new Element("signature");
				int statut = sign.getStatut();
				String langProperty = "";
				// Maps the numeric status to a language key for the readable msgSign attribute; a
				// status not listed leaves the key as the empty string.
				switch (statut) {
					case Constantes.NO_SIGN: {
						langProperty = "signature.erreur.nonsigne";
						break;
					}
					case Constantes.SIGN_VALID: {
						langProperty = "signature.valide";
						break;
					}
					case Constantes.SIGN_INVALID: {
						langProperty = "signature.erreur.invalid";
						break;
					}
					case Constantes.SIGN_INVALID_ALTEREDDATA: {
						langProperty = "signature.erreur.invalid.alteredData";
						break;
					}
					case Constantes.SIGN_INVALID_UNKNOWNAC: {
						langProperty = "signature.erreur.unknownAC";
						break;
					}
					case Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF: {
						langProperty = "signature.erreur.autoSigned";
						break;
					}
					case Constantes.SIGN_INVALID_CERTIFEXPRIRE: {
						langProperty = "signature.erreur.expire";
						break;
					}
					case Constantes.SIGN_INVALID_CERTIFPRIS: {
						langProperty = "signature.erreur.pris";
						break;
					}
					case Constantes.SIGN_INVALID_CERTIFINVALIDE: {
						langProperty = "signature.erreur.pris";
						break;
					}
					case Constantes.SIGN_INVALID_CERTIFAWS: {
						langProperty = "signature.erreur.cert.aws";
						break;
					}
					case Constantes.SIGN_UNKNOWN: {
						langProperty = "signature.unknown";
						break;
					}
				}
				String sigType = sign.getTypeAsString();
				String sigForm = sign.getFormAsString();
				// Any type starting with CAdES is reduced to plain CAdES, so CAdES-T becomes
				// CAdES; getFichiersPli later matches on this type to choose which signature files
				// to list.
				if ( sigType.startsWith("CAdES") ) {
					sigType = "CAdES";
				}
				signature.setAttribute("fichier", sign.getFile().getName());
				signature.setAttribute("type", sigType);
				signature.setAttribute("form", sigForm);
				// Stored as the integer value, which _getReponseNodeHasHtml parses back to pick
				// the colour and the error code.
				signature.setAttribute("statut", Integer.toString(statut));
				signature.setAttribute("dn", sign.getDn());
				signature.setAttribute("dnAc", sign.getDnAc());
				// Dates are stored as returned by Signature; the report later parses them as
				// dd-MM-yyyy and dd-MM-yyyy HH:mm, and shows the raw text when they do not match.
				signature.setAttribute("laDateSign", sign.getDateSignature());
				signature.setAttribute("valideDu", sign.getDateDu());
				signature.setAttribute("valideAu", sign.getDateAu());
				signature.setAttribute("msgSign", AppletAWS.getLang(langProperty));

				document.addContent(signature);
			}
		}
		return document;
	}

	/**
	 * Construit un résumé HTML du contenu des réponses de l'index.
	 */
	@SuppressWarnings("unchecked")
	public String getContentXmlHasHtml(boolean fileUnsigned) {

		Element root = dom.getRootElement();
		String html = "<div style=\"font-family: 'Arial'; font-style: normal; font-size: 10pt;\">";
		html += "<span style=\"font-size: 14pt\">" + AppletAWS.getLang("rapportcryptage.intro") + "</span><br /><br />";
		/*
		 * Arrêté ministériel.
		 */
		if ( fileUnsigned ) {
			// Added only when the caller reports unsigned files.
			html += "<span style=\"font-size: 13pt; color: red;\">" + AppletAWS.getLang("rapportcryptage.arrete.15-06-12") + "</span>";
		}
		@SuppressWarnings("rawtypes")
		Object[] list = root.getChildren("reponse").toArray();
		for (int i = 0; i < list.length; i++) {
			Element elem = (Element) list[i];
			html += "<div>";
			html += "<h2 style=\"font-size: 12pt\">" + escapeHtml(elem.getAttributeValue("libelle")) + "</h2>";
			// The reponse's direct children, its dossiers and documents, become the top-level
			// list.
			html += getContentXmlHasHtmlDossier(elem.getChildren().toArray());
			html += "</div>";
		}
		html += "</div>";
		return html;
	}

	/**
	 * Liste HTML récursive des dossiers et documents donnés.
	 */
	private String getContentXmlHasHtmlDossier(Object[] fileList) {

		String html = "<ul>";
		for (int i = 0; i < fileList.length; i++) {
			// Every child is cast to Element. Signature children never reach this method because
			// only dossiers recurse, and a name that is neither dossier nor document gives an
			// empty item.
			Element elem = (Element) fileList[i];
			html += "<li>";
			// The folder label is followed by a nested list built by this same method, so the
			// nesting depth of the list mirrors the tree.
			if ( elem.getName().equalsIgnoreCase("dossier") ) {
				html += "<span style=\"font-style: bold; font-size: 11pt;\" >" + escapeHtml(elem.getAttributeValue("libelle")) + "</span>";
				html += getContentXmlHasHtmlDossier(elem.getChildren().toArray());
			} else if ( elem.getName().equalsIgnoreCase("document") ) {
				Images img = null;
				String txt = "";
				// The icon only tells whether at least one signature element exists, not whether
				// any signature is valid.
				if ( elem.getChild("signature") != null ) {
					img = new Images("signed.png");
					txt = "Document sign\u00e9";
				} else {
					img = new Images("point_interrogation_2.png");
					txt = "Fichier non sign\u00e9 ou signature non reconnue.";
				}
				html += " <img src=\"" + img.getUrl() + "\" alt=\"" + txt + "\" title=\"" + txt + "\"> ";
				String taille = elem.getAttributeValue("taille");
				// taille is parsed as a long and shown as a readable size; without the attribute,
				// the parentheses stay empty, as in name.pdf ().
				if ( taille != null ) {
					taille = Divers.long2HumanSize(Long.parseLong(taille));
				} else {
					taille = "";
				}
				html += escapeHtml(elem.getAttributeValue("fichier")) + " (" + taille + ")";
			}
			html += "</li>";
		}
		html += "</ul>";
		return html;
	}

	/**
	 *
	 * On peut avoir : 1) un ou des fichiers non-signés. 2) Au moins une
	 * signature non valide. cas 1) et sans rien 2) Rapport d'erreur standard
	 * cas 1) + 2) Double erreur.
	 */
	@SuppressWarnings("unchecked")
	public String getRapportSignaturesHasHtml() {

		Element rootElem = dom.getRootElement();
		List<Element> listElem = rootElem.getChildren("reponse");
		// Both flags are unboxed from fireGetParam, so each parameter must hold a Boolean before
		// the report is built.
		boolean fileUnsigned = (Boolean) fireGetParam("fileUnsigned");
		boolean allSigsValid = (Boolean) fireGetParam("allSigsValid");
		// The anomaly title background is red when any file is unsigned or any signature is
		// invalid, and green otherwise; the same condition picks the anomaly heading text.
		String css = ""
						+ ".bold {font-weight: bold;}" + ".green {color: #009933;}" + ".red {color: #991414;}" + ".blue {color: #141C99;}" + "body {font-family: Arial;" + "font-size\t: 12px;}" + "h1, h3 {text-align: center;}" + "#entete {"
						+ "margin\t\t: 0;" + "padding\t: 0;" + "width\t\t: 100%;" + "height\t\t: auto;" + "overflow\t: hidden;}" + "#consultation {" + "float\t: left;" + "width\t: 49%;" + "border\t: 1px solid black;}"
						+ "#consultation p {" + "margin\t\t: 0 0 0 0;" + "padding\t: 0 0 1px 1px;" + "overflow\t: hidden;}" + "#consultation .enteteGuichet {" + "padding-left\t\t: 0;" + "width\t\t\t\t: 100%;"
						+ "background-color\t: #CED5D8;" + "font-weight\t\t: bold;" + "text-align\t\t\t: center;}" + "#consultation .consultLeft {" + "float\t\t: left;" + "font-weight: bold;" + "width\t\t: 15%;}"
						+ "#consultation .consultRight {" + "float\t: left;" + "padding: 0 0 0 0;" + "width\t: 85%;}" + "#anomalie {" + "float\t: right;" + "width\t: 49%;}" + "#anomalie .title {"
						+ "background-color\t: "
						+ ((fileUnsigned || !allSigsValid) ? "#991414;" : "#009933;")
						+ "border\t\t\t\t: 1px solid black;" + "font-size\t\t\t: 2em;" + "font-weight\t\t: bold;" + "text-align\t\t\t: center;" + "color\t\t\t\t: #FFFFFF;}" + "#anomalie .message {"
						+ "padding : 2px;}" + "#unsigned {" + "overflow\t: hidden;" + "margin-top\t: 20px;}" + "table {" + "width\t\t\t: 100%;" + "border\t\t\t: 1px solid black;" + "border-collapse: collapse;}"
						+ "td {" + "border\t\t: 1px solid black;" + "font-family: Arial;" + "font-size\t: 12px;}" + "th {" + "background-color\t: #CCCCCC;" + "border\t\t\t\t: 1px solid black;"
						+ "font-family\t\t: Arial;" + "font-size\t\t\t: 12px;}" + ".manyInfoCase {" + "font-family: Arial;" + "font-size\t: 10px;}" + ".msgSign {" + "font-size\t: 14px;" + "color\t\t: #141C99;}"
						+ "#footer {" + "margin: 20px 0 0 0;}" + "#footer #sigErrCode {" + "margin-bottom\t: 20px;" + "overflow\t\t: hidden;}" + "#footer #sigErrCode span.left {" + "float\t\t: left;" + "width\t\t: 5%;"
						+ "font-weight: bold;}" + "#footer #sigErrCode span.right {" + "float\t: left;" + "padding: 0;" + "width\t: 95%;}";

		String html = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">" + "<html>" + "<head>" + "<title>" + AppletAWS.getLang("rapportFrame.rapport.entete") + "</title>" + "<style>" + css + "</style>" + "</head>"
						+ "<body>" + "<h1>" + AppletAWS.getLang("rapportFrame.rapport.entete") + "</h1>" + "<h3>" + AppletAWS.getLang("rapportFrame.rapport.entete.2") + "</h3>" + "<div id=\"entete\">";

		/*
		 * Entête - consultation
		 */
		html += "<div id=\"consultation\">";

		String marcheAcheteur = (String) fireGetParam("marcheAcheteur");
		String marcheRemiseLimite = (String) fireGetParam("marcheRemiseLimite");
		String marcheRef = (String) fireGetParam("marcheRef");
		String marcheObjet = (String) fireGetParam("marcheObjet");
		String marcheSignature = (String) fireGetParam("marcheSignature");
		// The block appears when all four market fields are present, or when a signature value is
		// given alone. Missing fields then show N/A, so a lone marcheSignature gives four N/A rows
		// plus the Signature row.
		if ( (marcheAcheteur != null && marcheRemiseLimite != null && marcheRef != null && marcheObjet != null) || marcheSignature != null ) {
			html += "<p class=\"enteteGuichet\">Consultation</p>" + "<p>" + "<label class=\"consultLeft\">Acheteur</label>" + "<span class=\"consultRight\">" + (marcheAcheteur != null ? marcheAcheteur : "N/A") + "</span>" + "</p>"
							+ "<p>" + "<label class=\"consultLeft\">Remise limite</label>" + "<span class=\"consultRight\">" + (marcheRemiseLimite != null ? marcheRemiseLimite : "N/A") + "</span>" + "</p>" + "<p>"
							+ "<label class=\"consultLeft\">R\u00e9f\u00e9rence</label>" + "<span class=\"consultRight\">" + (marcheRef != null ? marcheRef : "N/A") + "</span>" + "</p>" + "<p>" + "<label class=\"consultLeft\">Objet</label>"
							+ "<span class=\"consultRight\">" + (marcheObjet != null ? marcheObjet : "N/A") + "</span>" + "</p>"

							+ ((marcheSignature != null) ? "<p>" + "<label class=\"consultLeft\">Signature</label>" + "<span class=\"consultRight\">" + (marcheSignature != null ? marcheSignature : "N/A") + "</span>" + "</p>" : "");
		}

		// The candidate row is always written, using the root's Entreprise attribute set by
		// writeContent.
		html += "<p>" + "<label class=\"consultLeft\">Candidat</label>" + "<span class=\"consultRight\">" + escapeHtml(rootElem.getAttributeValue("Entreprise")) + "</span>" + "</p>" + "</div>";

		/*
		 * Entête - annomalie
		 */
		html += "<div id=\"anomalie\">" + "<div class=\"title\">" + (fileUnsigned || !allSigsValid ? "\u00c9TAT DES SIGNATURES" : "AUCUNE ANOMALIE RENCONTR\u00c9E") + "</div>" + ((fileUnsigned || !allSigsValid) ? ("" + "<div class=\"message\">"
						+ AppletAWS.getLang("parser.index.anomalie.text") + "</div>") : "") + "</div>" + "</div>";

		/*
		 * Boite pour expliquer l'arrêté, s'il y a des fichiers non signés.
		 */
		if ( fileUnsigned ) {
			// Shown only for unsigned files. The candidate comment is added unless it is empty or
			// still equals the default text of its language entry.
			html += "<div id=\"unsigned\">";
			html += "<span class=\"bold red\">" + AppletAWS.getLang("rapportFrame.rapport.passerOutre") + "</span><br /><br />";
			if ( fireParamExist("clientInfoSign") ) {
				String clientInfoSign = (String) fireGetParam("clientInfoSign");
				if ( !clientInfoSign.isEmpty() && !clientInfoSign.equals(AppletAWS.getLang("depotSansSignJPanel.clientJEditorPane.text")) ) {
					// The comment is escaped first, then each run of line breaks of any style
					// becomes a single <br />, so a\r\n\r\nb renders as a<br />b.
					clientInfoSign = escapeHtml(clientInfoSign).replaceAll("((\n)|(\r\n)|(\r))+", "<br />");
					html += "<span class=\"bold\">Commentaires du candidat :</span><p>" + clientInfoSign + "</p>";
				}
			}
			html += "</div>";
		}

		/*
		 * Contenu
		 */
		html += "<br />" + "<table>" + "<thead>" + "<tr>" + "<th valign=\"top\" align=\"left\">Dossier</th>" + "<th valign=\"top\" align=\"left\">Fichier</th>"
						+ "<th valign=\"top\" align=\"right\">Octets</th>" + "<th valign=\"top\" align=\"left\">"
						+ "Signataire</th>" + "<th valign=\"top\" align=\"left\">Autorit\u00e9 de certification (AC)</th>" + "<th valign=\"top\" align=\"center\">Dates de validit\u00e9</th>"
						+ "<th valign=\"top\" align=\"center\">Sign\u00e9 le</th>" + "<th valign=\"top\" align=\"center\">Type</th>" + "<th valign=\"top\" align=\"center\">Validit\u00e9</th>"
						+ "</tr>" + "</thead>"
						+ "<tbody>" + _getXmlContentHasHtml(listElem) + "</tbody>" + "</table>"

						/*
						 * Pied de page
						 */
						+ "<div id=\"footer\">" + "<div id=\"sigErrCode\">" + "<span class=\"bold\">Code des anomalies les plus fr\u00e9quentes :</span><br />";
		// Lists every known signature error code with its description, except 101.
		for (String sigErrCode : ErrorCode.getSigErrCodes()) {
			if ( sigErrCode.equals("101") ) {
				continue;
			}
			html += "<span class=\"left\">" + sigErrCode + "</span>";
			html += "<span class=\"right\">" + ErrorCode.getSigErrCodeDesc(sigErrCode) + "</span>";
		}
		// Each colon in the generation time is replaced by h, so 14:30 prints as 14h30, before the
		// text is substituted into the footer language entry.
		html += "</div>"
						+ "<p><span class=\"bold\">Co-traitance :</span>&nbsp;dans le cas de co-traitance, ou sous-traitance, il est possible qu'un document soit sign\u00e9 plusieurs fois, dans ce cas le m\u00eame "
						+ "document sera list\u00e9 autant de fois qu'il est sign\u00e9, afin de pouvoir vous donner le d\u00e9tail de chaque signature.</p>"
						+ Divers.replaceInConfigOrLangVar("lang", "rapportFrame.rapport.footer", new SimpleDateFormat("dd/MM/yyyy \u00e0 HH:mm").format(new Date()).replace(":", "h")) + "</div>"

						+ "</body>" + "</html>";

		return html;
	}

	@SuppressWarnings("unchecked")
	private String _getXmlContentHasHtml(List<Element> listElem) {

		String html = "";
		for (Element elem : listElem) {
			// Each reponse starts with its own label as the folder name, used for documents that
			// sit directly under it.
			html += _getReponseNodeHasHtml(elem.getAttributeValue("libelle"), elem.getChildren());
		}
		return html;
	}

	/**
	 * Lignes du tableau HTML pour les documents du dossier donné, et
	 * récursivement de ses sous-dossiers.
	 */
	@SuppressWarnings("unchecked")
	private String _getReponseNodeHasHtml(String libelleDossier, List<Element> listElem) {

		String html = "";
		for (Element elem : listElem) {
			if ( elem.getName().equalsIgnoreCase("dossier") ) {
				// A nested dossier replaces the label for its own documents instead of being
				// joined to it, so only the innermost folder name appears in the Dossier column.
				html += _getReponseNodeHasHtml(elem.getAttributeValue("libelle"), elem.getChildren());
			} else if ( elem.getName().equalsIgnoreCase("document") ) {
				List<Element> sigElemList = elem.getChildren("signature");
				// A signed document gives one row per signature element, each repeating the file
				// name and size, as the co-traitance note in the footer explains.
				if ( !sigElemList.isEmpty() ) {
					for (Element sigElem : sigElemList) {
						html += "<tr>" + "<td valign=\"top\" align=\"left\">" + escapeHtml(libelleDossier) + "</td>" + "<td valign=\"top\" align=\"left\">" + escapeHtml(elem.getAttributeValue("fichier")) + "</td>"
										+ "<td valign=\"top\" align=\"right\">" + ManageFiles.formatFileSize(elem.getAttributeValue("taille"), true) + "</td>"
										+ "<td valign=\"top\" align=\"left\" class=\"manyInfoCase\">" + Divers.formaterDn(sigElem.getAttributeValue("dn"), false, "html") + "</td>"
										+ "<td valign=\"top\" align=\"left\" class=\"manyInfoCase\">" + Divers.formaterDn(sigElem.getAttributeValue("dnAc"), true, "html") + "</td>";

						/*
						 * Dates de validité
						 */
						DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
						// Validity dates are parsed as dd-MM-yyyy and reprinted as dd/MM/yyyy. If
						// either fails to parse but both are non-empty, the raw strings are shown;
						// otherwise the cell is blank.
						String valideDu = sigElem.getAttributeValue("valideDu");
						String valideAu = sigElem.getAttributeValue("valideAu");

						Date notBefore = null, notAfter = null;
						// If valideDu parses but valideAu fails, notAfter stays null, so the
						// raw-text branch applies.
						try {
							notBefore = dateFormat.parse(valideDu);
							notAfter = dateFormat.parse(valideAu);
						} catch (ParseException e) {
							Divers.printStackTrace(e);
						}

						html += "<td valign=\"top\" align=\"center\">";
						if ( notBefore != null && notAfter != null ) {
							dateFormat = new SimpleDateFormat("dd/MM/yyyy");
							html += "Du " + dateFormat.format(notBefore) + "<br />Au " + dateFormat.format(notAfter);
						} else if ( !valideDu.equals("") && !valideAu.equals("") ) {
							html += "Du " + valideDu + "<br />Au " + valideAu;
						} else {
							html += "&nbsp;";
						}
						html += "</td>";

						/*
						 * Signé le
						 */
						dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
						// A signing date read as dd-MM-yyyy HH:mm with the time 09:15 is printed
						// as the date, a line break, then à 09h15. Text that does not parse is
						// shown unchanged.
						String xmlDateSign = sigElem.getAttributeValue("laDateSign");
						Date dateSign = null;
						try {
							dateSign = dateFormat.parse(xmlDateSign);
						} catch (ParseException e) {
							Divers.printStackTrace(e);
						}
						html += "<td valign=\"top\" align=\"center\">";
						if ( dateSign != null ) {
							dateFormat = new SimpleDateFormat("dd/MM/yyyy_HH:mm");
							html += dateFormat.format(dateSign).replace("_", "<br />\u00e0 ").replace(":", "h");
						} else {
							html += xmlDateSign;
						}
						html += "</td>";

						/*
						 * Type et validité de la signature
						 */
						int statut = Integer.parseInt(sigElem.getAttributeValue("statut"));
						String cssClass = "bold ";
						// The status's error code is the default cell text; only a valid signature
						// replaces it with OK. The switch only picks the colour: red for the
						// invalid statuses, blue for unknown authority or unknown status, none for
						// any other value.
						String sigEtat = ErrorCode.getSigErrCode(statut);
						switch (statut) {
							case Constantes.SIGN_VALID:
								cssClass += "green";
								sigEtat = "OK";
								break;
							case Constantes.SIGN_INVALID:
							case Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF:
							case Constantes.SIGN_INVALID_CERTIFEXPRIRE:
							case Constantes.SIGN_INVALID_CERTIFPRIS:
							case Constantes.SIGN_INVALID_CERTIFINVALIDE:
							case Constantes.SIGN_INVALID_CERTIFAWS:
							case Constantes.SIGN_INVALID_ALTEREDDATA:
								cssClass += "red";
								break;
							case Constantes.SIGN_INVALID_UNKNOWNAC:
							case Constantes.SIGN_UNKNOWN:
								cssClass += "blue";
								break;
							default:
								break;
						}

						// The stored type is already reduced to CAdES for CAdES variants.
						String sigType = sigElem.getAttributeValue("type");
						html += "<td valign=\"top\" align=\"left\">" + sigType + "</td>" + "<td valign=\"top\" align=\"center\" class=\"" + cssClass + "\">" + sigEtat + "</td>";

					}

				} else {
					// An unsigned document gets a single row with the five signature cells left
					// blank and the NO_SIGN error code in blue.
					html += "<tr>" + "<td valign=\"top\" align=\"left\">" + escapeHtml(libelleDossier) + "</td>" + "<td valign=\"top\" align=\"left\">" + escapeHtml(elem.getAttributeValue("fichier")) + "</td>"
									+ "<td valign=\"top\" align=\"right\">" + ManageFiles.formatFileSize(elem.getAttributeValue("taille"), true) + "</td>" + "<td>&nbsp;</td>" + "<td>&nbsp;</td>" + "<td>&nbsp;</td>"
									+ "<td>&nbsp;</td>" + "<td>&nbsp;</td>" + "<td valign=\"top\" align=\"center\" class=\"bold blue\">" + ErrorCode.getSigErrCode(Constantes.NO_SIGN) + "</td>" + "</tr>";
				}
			}
		}

		return html;
	}

	/**
	 * @param lesRefEnv références des enveloppes à parcourir.
	 * @return liste des fichiers trouvés, sous la forme nom:md5:chemin.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<String> getFichiersPli(ArrayList<String> lesRefEnv) {

		Element rootElem = dom.getRootElement();
		Object[] listElem = rootElem.getChildren("reponse").toArray();

		ArrayList<String> filesList = new ArrayList<String>();

		AppletAWS.println("\nLISTE DES FICHIERS TROUVES DANS LE FICHIER INDEX.XML :");
		/*
		 * On recherche les réponses (enveloppes)
		 */
		for (int i = 0; i < listElem.length; i++) {
			Element elem = (Element) listElem[i];
			boolean refMatches = false;
			// References are compared case-insensitively, and the break stops at the first match.
			// A reference listed twice in lesRefEnv does not duplicate files, while two reponse
			// elements sharing one reference both contribute.
			for (String refEnv : lesRefEnv) {
				if ( refEnv.equalsIgnoreCase(elem.getAttributeValue("ref")) ) {
					refMatches = true;
					AppletAWS.println("- enveloppe \"" + refEnv + "\"");
					break;
				}
			}
			if ( refMatches ) {
				/*
				 * Appel récursive de la fonction
				 */
				filesList.addAll(_searchFilesInXmlChildren(elem.getChildren().toArray(), ""));
			}
		}

		return filesList;
	}

	/**
	 * Fonction récursive pour prendre les fichiers qui sont dans l'enveloppe
	 *
	 * @param xmlChildren
	 * @param path
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<String> _searchFilesInXmlChildren(Object[] xmlChildren, String path) {

		ArrayList<String> filesList = new ArrayList<String>();

		for (int i = 0; i < xmlChildren.length; i++) {
			Element elem = (Element) xmlChildren[i];
			// pathToUse restarts from the parent path for each child, so a sibling dossier's name
			// never carries over to the next entry.
			String pathToUse = path;
			if ( elem.getName().equalsIgnoreCase("dossier") ) {

				if ( !pathToUse.isEmpty() ) {
					// Folder names are joined with slashes, so a document inside dossier A and
					// then dossier B gets the path A/B.
					pathToUse += "/";
				}
				pathToUse += elem.getAttributeValue("libelle");
				for (String doc : _searchFilesInXmlChildren(elem.getChildren().toArray(), pathToUse)) {
					filesList.add(doc);
				}
			} else if ( elem.getName().equalsIgnoreCase("document") ) {

				String fileName = elem.getAttributeValue("fichier");
				AppletAWS.print("\t- " + fileName + " (" + elem.getAttributeValue("taille") + " o)");
				// Each document yields name:md5:path. A single space stands for the envelope root,
				// so a top-level file's entry ends with a colon followed by a space.
				filesList.add(fileName + ":" + elem.getAttributeValue("md5") + ":" + (pathToUse.isEmpty() ? " " : pathToUse));

				@SuppressWarnings("rawtypes")
				List<Element> sigElemList = elem.getChildren("signature");
				for (Element sigElem : sigElemList) {
					if ( sigElem != null ) {
						String sigType = sigElem.getAttributeValue("type");
						String sigForm = sigElem.getAttributeValue("form");
						// A signature file is listed when its type is missing, contains CAdES or
						// PKCS7, or is XAdES in detached form; other XAdES forms add no entry,
						// only a line break in the log.
						if ( sigType == null || sigType.isEmpty() || sigType.contains("CAdES") || sigType.contains("PKCS7") || (sigType.contains("XAdES") && sigForm.equals("detached")) ) {
							String sigFileName = sigElem.getAttributeValue("fichier");
							AppletAWS.println(" (signature : " + sigFileName + ")");
							// Signature entries carry the literal word signature where documents
							// carry their checksum, so callers can tell the two kinds apart.
							filesList.add(sigFileName + ":" + "signature" + ":" + (pathToUse.isEmpty() ? " " : pathToUse));
						} else {
							AppletAWS.println("");
						}
					} else {
						AppletAWS.println("");
					}
				}
			}
		}

		return filesList;
	}

	public List<String> getEnvFiles(String envRef) {

		return null;
	}

	/**
	 * Encode un texte pour l'insérer dans du HTML.
	 */
	private static String escapeHtml(String text) {

		// A null input yields null rather than an empty string.
		if ( text == null ) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Escapes the five characters that are special in HTML text and attributes, so a<b &
			// "c" becomes a&lt;b &amp; &quot;c&quot;; all other characters pass through unchanged.
			switch (c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&#39;");
					break;
				default:
					sb.append(c);
					break;
			}
		}
		return sb.toString();
	}

	/**
	 * Vérifie récursivement que les réponses et les dossiers du XML ne sont
	 * pas vides.
	 */
	@SuppressWarnings("unchecked")
	public boolean isXmlCorrect(List<Element> rootChildren) {

		// Without a loaded tree, the index counts as incorrect.
		if ( dom == null ) {
			return false;
		}
		// A null argument starts the check at the root's reponse children; recursive calls pass
		// each element's own children.
		if ( rootChildren == null ) {
			rootChildren = dom.getRootElement().getChildren("reponse");
		}

		// An empty list fails, so a missing reponse, or any reponse or dossier with no children,
		// makes the whole index incorrect.
		if ( rootChildren.isEmpty() ) {
			return false;
		}

		boolean xmlIsCorrect = true;
		for (Element elem : rootChildren) {
			// Documents are leaves and are skipped, so their signature children are never checked,
			// and a dossier holding only documents passes.
			if ( elem.getName().equals("document") ) {
				continue;
			}
			xmlIsCorrect = isXmlCorrect(elem.getChildren());
			if ( !xmlIsCorrect ) {
				// The first failing branch stops the scan, and its false is returned.
				break;
			}
		}

		return xmlIsCorrect;
	}
}
