/*
 * Builds a read-only HTML panel that reports the running Java version and operating system,
 * colour-coded by whether the Java version meets a minimum. The constructor shows a wait cursor,
 * updates the shared AppletAWS step, log and help display, builds the editor pane inside a scroll
 * pane, and then fills it. The display method splits the java.version property into a major part
 * and an update number, then picks red, orange or green text with a message. The editor pane field
 * must be created by the component setup before any text is written to it.
 */
package ui.testconfig;

import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;

public class TestConfigJPanel extends ContentAppletAWSJPanel {

	public TestConfigJPanel(AppletAWS_Listener appletListener) {
		super(appletListener);

		//Loading ---------------------------------------------------------------------------------
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		AppletAWS.changeEtape("");
		AppletAWS.println(AppletAWS.getLang("testConfigJPanel.title"), true);
		AppletAWS.hideAide();

		// Must run before the display call, because it creates the editor pane that receives the
		// HTML.
		initComponents();

		new ParserDelegator();

		//Charge cursor
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		_displayConfigData();
	}


	private void _displayConfigData() {

		// Get system informations
		String os = System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + Divers.getOSBitness() + " bits";
		String version = System.getProperty("java.version");
		// Takes at most three characters, so "17.0.2" gives "17.", which parses as 17.0, and "9"
		// stays "9".
		String VMversion = version.substring(0, Math.min(3, version.length())); // extract "1.8" from "1.8.0_25"
		String subVers = version.substring(version.lastIndexOf("_")+1,version.length()); // extract "25" from "1.8.0_25"
		// The parsed major value selects the branch: below 1.7 is red, 1.7 compares the update
		// number with 21, and anything from 1.8 up compares it with 25.
		Double verDouble = Double.parseDouble(VMversion); 
		// Java 9+ : pas de "_NN" dans la version, toute mise à jour convient
		int subVersInt = version.contains("_") ? Integer.parseInt(subVers) : Integer.MAX_VALUE;

		String color = "";
		String msg = "";
		String javaVersionInfos = "";
		if (verDouble < 1.7) {
			// Var initialisation
			color = "red";
			msg = "Cette version de Java est trop ancienne. Veuillez la mettre a jour.";
			javaVersionInfos = version + " (version 1.7.0_21 minimum)";
		}else if (verDouble >= 1.7 && verDouble < 1.8 ) {
			// For example, "1.7.0_15" gives 15, which is under 21, so the text is orange with the
			// 1.7.0_21 minimum; "1.7.0_45" gives green.
			if (subVersInt < 21)
			{
				// Var initialisation
				color = "#FF6400";
				msg = "Attention : vous disposez d'une ancienne version de Java 1.7, ce qui peut poser des problemes. Veuillez la mettre a jour.";
				javaVersionInfos = version + " (version 1.7.0_21 minimum)";
			}
			else
			{
				// Var initialisation
				color = "green";
				msg = "Votre configuration Java est valide.";
			}
		}else if (verDouble >= 1.8 ) {
			if (subVersInt < 25)
			{
				// Var initialisation
				color = "#FF6400";
				msg = "Attention : vous disposez d'une ancienne version de Java 1.8, ce qui peut poser des problemes. Veuillez la mettre a jour.";
				javaVersionInfos = version + " (version 1.8.0_25 minimum)";
			}
			else
			{
				// Var initialisation
				color = "green";
				msg = "Votre configuration Java est valide.";
			}
		}

		// Initialise le message en fonction du resultat
		jEditorPaneTestConfig.setText("<html><body><p style=\"text-align: center\"><font color=\"" + color + "\"><b>" + msg + "</b></font><br />"
				+ "Java " + (javaVersionInfos.isEmpty() ? version : javaVersionInfos) + "<br />Systeme d'exploitation : " + os + "</p><body></html>");
	}






	/*** INITIALISATIONS JFORM ****************************************************************/

	private JEditorPane jEditorPaneTestConfig;

	/**
	 * Init fields
	 */
	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jEditorPaneTestConfig = new JEditorPane();

		setBackground(new Color(255, 255, 255));
		setMaximumSize(new Dimension(780, 400));
		setMinimumSize(new Dimension(0, 0));
		setPreferredSize(new Dimension(600, 400));

		// The pane holds read-only HTML with no border, so it acts as a formatted label.
		jEditorPaneTestConfig.setEditable(false);
		jEditorPaneTestConfig.setBorder(null);
		jEditorPaneTestConfig.setContentType("text/html");
		jEditorPaneTestConfig.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
		jEditorPaneTestConfig.setText("");
		jEditorPaneTestConfig.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		jEditorPaneTestConfig.setDragEnabled(false);

		jScrollPane1.setViewportView(jEditorPaneTestConfig);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The scroll pane fills the panel on both axes, starting at 600 by 400 and able to grow up
		// to Short.MAX_VALUE.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
	}

	private JScrollPane jScrollPane1;

}
// End of File
