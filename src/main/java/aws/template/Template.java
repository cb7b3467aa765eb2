/*
 * Loads a text template from the classpath, collects its __Name__ placeholders and replaces them
 * with values from a map. The constructor reads the resource and scans for placeholders once.
 * replaceVars then rewrites the content in place, so getContent returns substituted text only
 * after that call.
 */
package aws.template;

import mellemex.outil.Divers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.composent.appletaws.AppletAWS;

public class Template {

	private String 			_template;
	private String			_content;
	private List<String> 	_listVars;

	public Template(String type, String packageName, String tplName) {
		
		_template = tplName;
		_content = "";
		_listVars = new ArrayList<String>();
		if (packageName.contains(".")) {

			// Only the last dotted segment is kept, and it is lowercased below: "a.b.Dce" gives
			// the folder "dce".
			packageName = packageName.substring(packageName.lastIndexOf('.') + 1);
		}

		Scanner scan = null;
		try {

			InputStream is = getClass().getResourceAsStream(type + "/" + packageName.toLowerCase() + "/" + _template);
			scan = new Scanner(is);
			// The \\Z delimiter makes the whole stream a single token. A missing or empty resource
			// throws, which leaves the content empty.
			_content = scan.useDelimiter("\\Z").next();
		}
		catch (Exception e) {

			Divers.printStackTrace(e);
		}
		finally {
			
			if (scan != null)
				scan.close();
		}

		Matcher m = Pattern.compile("__[a-zA-Z]+__").matcher(_content);
		while (m.find()) {

			// A placeholder that appears several times is added once for each occurrence.
			_listVars.add(m.group());
		}
	}

	public String getContent() {
		
		return _content;
	}

	public List<String> getListVars() {
		
		return _listVars;
	}

	public void replaceVars(Map<String, String> values) {
		
		AppletAWS.println("\nRemplacement des variables dans le template " + _template + "...");

		for (String var : _listVars) {

			AppletAWS.println('\t' + var + " => " + values.get(var));

			String value = "";
			try {

				value = values.get(var);
			}
			catch (NullPointerException e) {

				value = "N/C";
			}
			// A key missing from the map is written as N/C.
			if (value == null)
				value = "N/C";

			_content = _content.replace(var, value);
		}
		AppletAWS.println("");
	}
}
