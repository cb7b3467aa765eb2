/*
 * Shows the wizard step where the user picks one of two signing options with two radio buttons,
 * keeping the choice in _userChoice (1 or 2). Next turns the choice into a config key, adds
 * "typeReg", "IDM" and "IDE" POST parameters to the shared ApacheUpload stored under
 * "sendInfosDepot", runs it, and stores it back with "signOption". Choice 1 then leads to
 * DepotBrowserJPanel. Choice 2 first checks the envelopes with Divers.verifEnveloppes: if they
 * pass it leads to CryptageJPanel, and if not it goes back to SelectorEnveloppeJPanel. Previous
 * asks for confirmation, removes "signOption", clears each envelope's folder and returns to
 * SelectorEnveloppeJPanel.
 */
package ui.entreprise;

import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.transfert.http.ApacheUpload;

import java.awt.Cursor;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;

@SuppressWarnings("serial")
public class SelectSignOptionJPanel extends ContentAppletAWSJPanel{

	/**
	 * 1 for jRadioButtonSignAws, 2 for jRadioButtonSignClient; the constructor starts it at 1, and
	 * a value of 0 makes Next show a warning instead of proceeding.
	 */
	private int _userChoice;
	
	private javax.swing.JButton jButtonPrecedent;
	private javax.swing.JButton jButtonSuivant;
	private javax.swing.JEditorPane jEditorPane1;
	private javax.swing.JEditorPane jEditorPane2;
	private javax.swing.JEditorPane jEditorPane3;

	/**
	 * The two radio buttons are not in a ButtonGroup; each action handler deselects the other one
	 * to keep them mutually exclusive.
	 */
	private javax.swing.JRadioButton jRadioButtonSignAws;
	private javax.swing.JRadioButton jRadioButtonSignClient;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;

	/**
	 * Creates new form SelectSignOptionJPanel
	 */
	public SelectSignOptionJPanel(AppletAWS_Listener appletListener) {
		super(appletListener);
		initComponents();
		ParserDelegator parser = new ParserDelegator();

		AppletAWS.changeEtape(AppletAWS.getLang("selectSignOptionJPanel.etape"));
		AppletAWS.hideAide();
		// Calling setSelected does not fire the ActionListener, so _userChoice is set explicitly
		// to match the preselected button.
		jRadioButtonSignAws.setSelected(true);
		_userChoice = 1;
	}
	
	/**
	 * Returns 1 or 2, matching the last radio button clicked or the default of 1.
	 */
	public int getUserChoice() {
		return _userChoice;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		jScrollPane1 = new javax.swing.JScrollPane();
		jEditorPane1 = new javax.swing.JEditorPane();
		jRadioButtonSignAws = new javax.swing.JRadioButton();
		jScrollPane2 = new javax.swing.JScrollPane();
		jEditorPane2 = new javax.swing.JEditorPane();
		jRadioButtonSignClient = new javax.swing.JRadioButton();
		jScrollPane3 = new javax.swing.JScrollPane();
		jEditorPane3 = new javax.swing.JEditorPane();
		jButtonSuivant = new javax.swing.JButton();
		jButtonPrecedent = new javax.swing.JButton();

		// The panel is pinned to 600x400 by giving the same minimum, maximum and preferred size.
		setBackground(new java.awt.Color(255, 255, 255));
		setMaximumSize(new java.awt.Dimension(600, 400));
		setMinimumSize(new java.awt.Dimension(600, 400));
		setPreferredSize(new java.awt.Dimension(600, 400));

		jScrollPane1.setBorder(null);

		jEditorPane1.setBorder(null);
		jEditorPane1.setContentType("text/html");
		jEditorPane1.setEditable(false);
		jEditorPane1.setText(AppletAWS.getI18n("selectSignOptionJPanel.jEditorPane1.text"));
		jEditorPane1.setMaximumSize(new java.awt.Dimension(480, 80));
		jEditorPane1.setMinimumSize(new java.awt.Dimension(480, 80));
		jEditorPane1.setPreferredSize(new java.awt.Dimension(480, 80));
		jScrollPane1.setViewportView(jEditorPane1);

		jRadioButtonSignAws.setBackground(new java.awt.Color(255, 255, 255));
		jRadioButtonSignAws.setFont(new java.awt.Font("Arial", 1, 11));
		jRadioButtonSignAws.setText(AppletAWS.getI18n("selectSignOptionJPanel.jRadioButtonSignAws.text"));
		// Delegates to jRadioButtonSignAwsActionPerformed, which updates _userChoice.
		jRadioButtonSignAws.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonSignAwsActionPerformed(evt);
			}
		});

		jScrollPane2.setBorder(null);

		jEditorPane2.setBorder(null);
		jEditorPane2.setContentType("text/html");
		jEditorPane2.setEditable(false);
		jEditorPane2.setText(AppletAWS.getI18n("selectSignOptionJPanel.jEditorPane2.text"));
		jEditorPane2.setMaximumSize(new java.awt.Dimension(480, 80));
		jEditorPane2.setMinimumSize(new java.awt.Dimension(480, 80));
		jEditorPane2.setPreferredSize(new java.awt.Dimension(480, 80));
		jScrollPane2.setViewportView(jEditorPane2);

		jRadioButtonSignClient.setBackground(new java.awt.Color(255, 255, 255));
		jRadioButtonSignClient.setFont(new java.awt.Font("Arial", 1, 11));
		jRadioButtonSignClient.setText(AppletAWS.getI18n("selectSignOptionJPanel.jRadioButtonSignClient.text"));
		jRadioButtonSignClient.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonSignClientActionPerformed(evt);
			}
		});

		jScrollPane3.setBorder(null);

		jEditorPane3.setBorder(null);
		jEditorPane3.setContentType("text/html");
		jEditorPane3.setEditable(false);
		jEditorPane3.setText(AppletAWS.getI18n("selectSignOptionJPanel.jEditorPane3.text"));
		jEditorPane3.setMaximumSize(new java.awt.Dimension(480, 80));
		jEditorPane3.setMinimumSize(new java.awt.Dimension(480, 80));
		jEditorPane3.setPreferredSize(new java.awt.Dimension(480, 80));
		jScrollPane3.setViewportView(jEditorPane3);

		jButtonSuivant.setText(AppletAWS.getLang("applet.depot.JButton.suivant.txt"));
		jButtonSuivant.setToolTipText(AppletAWS.getLang("selectSignOptionJPanel.jButtonPrecedent.toolTipText"));
		jButtonSuivant.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.suivant.tooltip"));
		jButtonSuivant.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonSuivantActionPerformed(evt);
			}
		});

		jButtonPrecedent.setText(AppletAWS.getLang("applet.depot.JButton.precedent.txt"));
		jButtonPrecedent.setToolTipText(AppletAWS.getLang("selectSignOptionJPanel.jButtonPrecedent.toolTipText"));
		jButtonPrecedent.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.precedant.tooltip"));
		jButtonPrecedent.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonPrecedentActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Radio buttons and jScrollPane2 keep their natural width, followed by a stretchable gap;
		// jScrollPane3 is at least 580 px wide and stretches, and a fixed 331 px gap separates the
		// Previous button (125 px, stretchable) from Next (fixed at 124 px).
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addComponent(jRadioButtonSignAws)
								.addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jRadioButtonSignClient))
							.addGap(0, 0, Short.MAX_VALUE))
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
								.addComponent(jScrollPane1, Alignment.TRAILING)
								.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
									.addComponent(jButtonPrecedent, GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)
									.addGap(331, 331, 331)
									.addComponent(jButtonSuivant, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)))
							.addContainerGap())))
		);
		// Top to bottom: the intro pane (86 px), then each radio button followed by its
		// explanation pane, a flexible gap of at least 31 px, and the 27 px button row on a shared
		// baseline.
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(jRadioButtonSignAws)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(jRadioButtonSignClient)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, 31, Short.MAX_VALUE)
					.addGroup(layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jButtonSuivant, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
						.addComponent(jButtonPrecedent, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
					.addContainerGap())
		);
	}// </editor-fold>

	private void jRadioButtonSignAwsActionPerformed(java.awt.event.ActionEvent evt) {
		if (jRadioButtonSignClient.isSelected()) {
			jRadioButtonSignClient.setSelected(false);
		}
		// The value is set on every click, even if this button was already selected.
		_userChoice = 1;
	}

	private void jRadioButtonSignClientActionPerformed(java.awt.event.ActionEvent evt) {
		if (jRadioButtonSignAws.isSelected()) {
			jRadioButtonSignAws.setSelected(false);
		}
		_userChoice = 2;
	}

	@SuppressWarnings("resource")
	private void jButtonSuivantActionPerformed(java.awt.event.ActionEvent evt) {
		if (_userChoice == 0) {
			JOptionPane.showMessageDialog(this, AppletAWS
					.getLang("selectSignOptionJPanel.jButtonSuivant.cantContinue"), "Attention !",
					JOptionPane.WARNING_MESSAGE);
		} else {
			// Example: _userChoice 2 gives the key "infosDepot.SelectSignOptionJPanel.2", which
			// AppletAWS.getConfig resolves to the value sent as "typeReg".
			String urlParamValue = "infosDepot.SelectSignOptionJPanel" + (_userChoice == 1 ? ".1" : ".2");
			ApacheUpload sendInfosDepot = (ApacheUpload) fireGetParam("sendInfosDepot");
			sendInfosDepot.addParamsPost("typeReg", AppletAWS.getConfig(urlParamValue));
			sendInfosDepot.addParamsPost("IDM", fireGetParam("IDM"));

			// "RefEntRegistre" takes precedence over "IDE" when both parameters exist.
			if (fireParamExist("RefEntRegistre")) {
				sendInfosDepot.addParamsPost("IDE",	fireGetParam("RefEntRegistre"));
			}
			else {
				sendInfosDepot.addParamsPost("IDE", fireGetParam("IDE"));
			}
			// A failed upload is only logged; the flow still stores the upload object and
			// "signOption" and changes panel.
			try {
				sendInfosDepot.execute();
			} catch (Exception e) {
				Divers.printStackTrace(e);
			}
			fireAddParam("sendInfosDepot", sendInfosDepot);
			// Stored as a boxed Integer holding 1 or 2.
			fireAddParam("signOption", _userChoice);

			JPanel nextJPanel = null;
			if (_userChoice == 1) {
				nextJPanel = new DepotBrowserJPanel(appletListener);
			} else {
				// Only the second choice checks the envelopes, and only after the upload above has
				// already run.
				ArrayList<Enveloppe> listeEnvs = (ArrayList<Enveloppe>)fireGetParam("enveloppes");
				String msgCheckEnv = Divers.verifEnveloppes(listeEnvs);
				// A non-empty message means the check failed: after the error dialog, "signOption"
				// is removed, the envelope folders are reset, and the user is sent back to
				// SelectorEnveloppeJPanel.
				if (!msgCheckEnv.isEmpty()) {
					JOptionPane.showMessageDialog(this, msgCheckEnv, "Erreur", JOptionPane.ERROR_MESSAGE);
					if (fireParamExist("signOption")) {
						fireRemoveParam("signOption");
					}
					Divers.resetDossierEnvs(listeEnvs);
					fireAddParam("enveloppes", listeEnvs);
					nextJPanel = new SelectorEnveloppeJPanel(appletListener, 1);
				} 
				else {
					nextJPanel = new CryptageJPanel(appletListener);
				}
			}
			try {
				fireChangePanel(nextJPanel);
				// The cursor is reset only if the panel change does not throw.
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} catch (Throwable e) {
				Divers.printStackTrace(e);
			}
		}
	}

	private void jButtonPrecedentActionPerformed(java.awt.event.ActionEvent evt) {
		if (jButtonPrecedent.isSelected()) {
			jButtonPrecedent.setSelected(false);
		}
		// Only YES continues; NO or closing the dialog leaves the panel and the shared parameters
		// unchanged.
		int option = JOptionPane.showConfirmDialog(this, AppletAWS
				.getLang("selectSignOptionJPanel.infos.confirmrollback"), "Erreur", JOptionPane.YES_NO_OPTION);
		if (option == JOptionPane.YES_OPTION) {
			if (fireParamExist("signOption")) {
				fireRemoveParam("signOption");
			}
			ArrayList<Enveloppe> listeEnv = (ArrayList<Enveloppe>) fireGetParam("enveloppes");
			// The try surrounds the whole loop, so if setDossier throws Erreur, the remaining
			// envelopes keep their folder.
			try {
				for (Enveloppe env : listeEnv) {
					env.setDossier(null);
				}
			} catch (Erreur er) {
				AppletAWS.println(er);
			}
			// Stores the list back under "enveloppes" before returning to the envelope selector
			// with the argument 1.
			fireAddParam("enveloppes", listeEnv);
			JPanel panel = new SelectorEnveloppeJPanel(appletListener, 1);
			try {
				fireChangePanel(panel);
			} catch (Throwable e) {
				Divers.printStackTrace(e);
			}
		}
	}
}
