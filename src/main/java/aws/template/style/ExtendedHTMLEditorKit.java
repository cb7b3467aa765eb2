/*
 * HTML editor kit whose style sheet is preloaded with rules read as UTF-8 from /data/style.css on
 * the classpath. If reading fails, only the message is printed and the sheet keeps its previous
 * rules.
 */
package aws.template.style;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import ui.composent.appletaws.AppletAWS;

public class ExtendedHTMLEditorKit extends HTMLEditorKit {
	
	private static final long serialVersionUID = 7021507953344383064L;
	
	private StyleSheet styleSheet;
	private HTMLEditorKit kit = new HTMLEditorKit();

	public ExtendedHTMLEditorKit() {

		HTMLEditorKit kit = new HTMLEditorKit();
		// A new kit's style sheet is Swing's shared default sheet, so the rules loaded here reach
		// every kit that uses that default.
		styleSheet = kit.getStyleSheet();

		try {
						
			InputStream is = AppletAWS.frame.getClass().getResourceAsStream("/data/style.css");
			Reader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			styleSheet.loadRules(r, null);
			r.close();
		}
		catch (Exception e) {
			
			AppletAWS.println(e.getMessage());
		}
	}

	public HTMLEditorKit getKit() {
		return kit;
	}

	public void setKit(HTMLEditorKit kit) {
		this.kit = kit;
	}

	public StyleSheet getStyleSheet() {

		return styleSheet;
	}

	public void setStyleSheet(StyleSheet s) {

		styleSheet = s;
	}
}
