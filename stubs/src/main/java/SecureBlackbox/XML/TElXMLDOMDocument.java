/* Stand-in for SecureBlackbox's TElXMLDOMDocument: written from the project's calls; an org.w3c.dom document (namespace aware) loaded from and saved to files. */
package SecureBlackbox.XML;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import SecureBlackbox.Base.TElStream;

public class TElXMLDOMDocument extends TElXMLDOMNode {
    public TElXMLDOMDocument() {
        super(newBuilder().newDocument());
    }

    TElXMLDOMDocument(Document document) {
        super(document);
    }

    private static DocumentBuilder newBuilder() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // erreurs levées, sans écriture sur la console
            return builder;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Remplace le contenu par le document XML du fichier ; une erreur de syntaxe lève EXMLDOMSyntax. */
    public void loadFromFile(String fileName) {
        try {
            node = newBuilder().parse(new File(fileName));
        } catch (SAXException e) {
            throw new EXMLDOMSyntax(fileName + " : " + e.getMessage(), e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Écrit le document à la position courante du flux, qui se termine après lui, dans le jeu de caractères
     * demandé ; un nom inconnu laisse le document dans l'encodage déclaré par son fichier d'origine, UTF-8 à
     * défaut.
     */
    public void saveToStream(TElStream stream, short options, String encoding) {
        Document document = (Document) node;
        String charset;
        try {
            charset = encoding != null && Charset.isSupported(encoding) ? encoding : null;
        } catch (IllegalArgumentException e) {
            charset = null;
        }
        if (charset == null) charset = document.getXmlEncoding() != null ? document.getXmlEncoding() : "UTF-8";
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, charset);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(document), new StreamResult(out));
            byte[] bytes = out.toByteArray();
            stream.write(bytes, 0, bytes.length);
            stream.setSize(stream.getPosition());
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
    }

    public TElXMLDOMElement getDocumentElement() {
        return (TElXMLDOMElement) wrap(((Document) node).getDocumentElement());
    }

    public TElXMLDOMElement createElement(String name) {
        return (TElXMLDOMElement) wrap(((Document) node).createElement(name));
    }

    public TElXMLDOMText createTextNode(String data) {
        return (TElXMLDOMText) wrap(((Document) node).createTextNode(data));
    }

    public TElXMLDOMNodeList getElementsByTagName(String name) {
        return new TElXMLDOMNodeList(((Document) node).getElementsByTagName(name));
    }

    /** Nœuds désignés par l'expression XPath, les préfixes étant résolus par namespaces. */
    public TElXMLNodeSet selectNodes(String expression, TElXMLNamespaceMap namespaces) {
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            @Override
            public String getNamespaceURI(String prefix) {
                return namespaces == null ? XMLConstants.NULL_NS_URI : namespaces.namespaces.getOrDefault(prefix, XMLConstants.NULL_NS_URI);
            }

            @Override
            public String getPrefix(String uri) {
                return null;
            }

            @Override
            public java.util.Iterator<String> getPrefixes(String uri) {
                return null;
            }
        });
        try {
            NodeList list = (NodeList) xpath.evaluate(expression, node, XPathConstants.NODESET);
            TElXMLNodeSet set = new TElXMLNodeSet();
            for (int i = 0; i < list.getLength(); i++) set.nodes.add(wrap(list.item(i)));
            return set;
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException(expression, e);
        }
    }
}
