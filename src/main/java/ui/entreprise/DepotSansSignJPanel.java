/*
 * Shows the wizard step for sending a deposit without a signature, then lets the user go back to
 * DepotBrowserJPanel or on to CryptageJPanel. The constructor reads the shared "enveloppes" list
 * and the "fileUnsigned" flag through fireGetParam and picks one of two localized HTML texts,
 * "signImposee" or "signFacultative". It also fills the client text box with the stored
 * "clientInfoSign" value or with a grey localized placeholder. The focus listener swaps that
 * placeholder in and out. Continue removes the placeholder and writes the text back as
 * "clientInfoSign" before changing panel.
 */
package ui.entreprise;

import mellemex.Constantes;
import mellemex.Enveloppe;
import mellemex.listener.AppletAWS_Listener;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;

@SuppressWarnings("serial")
public class DepotSansSignJPanel extends ContentAppletAWSJPanel{

	private JButton _precedentJButton;
	private JButton _continuerJButton;
	private JEditorPane _detailsJEditorPane;
	private JEditorPane _detailsTradJEditorPane;
	private JEditorPane _clientJEditorPane;
	/**
	 * Placeholder text colour; real text is shown in black, and the focus listener switches
	 * between the two.
	 */
	private final Color FAINT_GRAY_COLOR = new Color(185, 192, 198);
	private JScrollPane scrollPane;

	/**
	 * Create the panel.
	 */
	public DepotSansSignJPanel(AppletAWS_Listener listener) {
		super(listener);
		// Fixed 900 px width; the height may grow from 332 up to 768.
		setPreferredSize(new Dimension(900, 332));
		setMaximumSize(new Dimension(900, 768));
		// Must run before the setText calls below, because it creates every pane they use.
		_initComponents();
		// Unchecked cast; with an empty list the loop never runs and signObli stays false.
		ArrayList<Enveloppe> listeEnvs = (ArrayList<Enveloppe>)fireGetParam("enveloppes");
		// Auto-unboxing throws NullPointerException if the stored value is null.
		boolean fileUnsigned = (Boolean)fireGetParam("fileUnsigned");
		boolean signObli = false;
		// One envelope whose mode is not SIGN_FACULTATIF is enough: for modes [SIGN_FACULTATIF,
		// other], signObli becomes true at the second and the loop breaks.
		for(Enveloppe env : listeEnvs){
			if(env.getSignatureMode() != Constantes.SIGN_FACULTATIF){
				signObli = true;
				break;
			}
		}
		// The "imposed" texts need both conditions; in every other case the "optional" texts are
		// shown and the client box is hidden.
		if(fileUnsigned && signObli){
			_detailsJEditorPane.setText(AppletAWS.getLang("depotSansSignJPanel.detailsJEditorPane.html.signImposee"));
			_detailsTradJEditorPane.setText(AppletAWS.getLang("depotSansSignJPanel.detailsTradJEditorPane.html.signImposee"));
		}
		else{
			_detailsJEditorPane.setText(AppletAWS.getLang("depotSansSignJPanel.detailsJEditorPane.html.signFacultative"));
			_detailsTradJEditorPane.setText(AppletAWS.getLang("depotSansSignJPanel.detailsTradJEditorPane.html.signFacultative"));
			_clientJEditorPane.setVisible(false);
		}
		// Short-circuit: the value is read only if the parameter exists, and an empty stored
		// string shows the placeholder just as a missing one does.
		if(!fireParamExist("clientInfoSign") || ((String)fireGetParam("clientInfoSign")).isEmpty()){
			_clientJEditorPane.setForeground(FAINT_GRAY_COLOR);
			_clientJEditorPane.setText(AppletAWS.getLang("depotSansSignJPanel.clientJEditorPane.text"));
		}
		else{
			_clientJEditorPane.setForeground(Color.BLACK);
			_clientJEditorPane.setText((String)fireGetParam("clientInfoSign"));
		}
	}

	private void _initComponents(){
		setBackground(Color.WHITE);
		
		_detailsJEditorPane = new JEditorPane();
		_detailsJEditorPane.setFont(new Font("Arial", Font.PLAIN, 10));
		_detailsJEditorPane.setContentType("text/html");
		_detailsJEditorPane.setEditable(false);
		_detailsJEditorPane.setBackground(Color.WHITE);
		
		_clientJEditorPane = new JEditorPane();
		// Placeholder detection compares text with the localized string, so text typed by the user
		// that equals it exactly is also treated as the placeholder.
		_clientJEditorPane.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (_clientJEditorPane.getText().equals(AppletAWS.getLang("depotSansSignJPanel.clientJEditorPane.text"))){
					_clientJEditorPane.setForeground(Color.BLACK);
					_clientJEditorPane.setText("");
				}
			}
			@Override
			public void focusLost(FocusEvent e) {
				if (_clientJEditorPane.getText().isEmpty()){
					_clientJEditorPane.setForeground(FAINT_GRAY_COLOR);
					_clientJEditorPane.setText(AppletAWS.getLang("depotSansSignJPanel.clientJEditorPane.text"));
				}
			}
		});
		_clientJEditorPane.setFont(new Font("Arial", Font.PLAIN, 11));
		_clientJEditorPane.setBorder(new LineBorder(Color.BLACK, 1));
		
		_precedentJButton = new JButton(AppletAWS.getLang("depotSansSignJPanel.precedentJButton.text"));
		_precedentJButton.setMaximumSize(new Dimension(150, 27));
		_precedentJButton.setPreferredSize(new Dimension(150, 27));
		_precedentJButton.setSize(new Dimension(150, 27));
		_precedentJButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Going back does not save the client text into "clientInfoSign".
				JPanel nextJPanel = new DepotBrowserJPanel(appletListener);
				try {
					fireChangePanel(nextJPanel);
				}
				catch (Throwable t) {
					// On failure the trace is printed, the cursor is reset to default and this
					// panel stays displayed.
					t.printStackTrace();
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
		
		_continuerJButton = new JButton(AppletAWS.getLang("depotSansSignJPanel.suivantJButton.text"));
		_continuerJButton.setSize(new Dimension(150, 27));
		_continuerJButton.setMinimumSize(new Dimension(150, 27));
		_continuerJButton.setMaximumSize(new Dimension(150, 27));
		_continuerJButton.setPreferredSize(new Dimension(150, 27));
		_continuerJButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String clientInfo = _clientJEditorPane.getText();
				// The placeholder is never stored; an empty value makes the constructor show the
				// placeholder again on the next visit.
				if (clientInfo.equals(AppletAWS.getLang("depotSansSignJPanel.clientJEditorPane.text"))){
					clientInfo = "";
				}
				fireAddParam("clientInfoSign", clientInfo);
				JPanel nextJPanel = new CryptageJPanel(appletListener);
				try {
					fireChangePanel(nextJPanel);
				}
				catch (Throwable t) {
					t.printStackTrace();
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
		
		scrollPane = new JScrollPane();
		GroupLayout groupLayout = new GroupLayout(this);
		// All stacked components share one column between container gaps; the buttons are fixed at
		// 140 px, with a stretchable gap of at least 600 px that pushes them to opposite edges.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(scrollPane, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 880, Short.MAX_VALUE)
						.addComponent(_detailsJEditorPane, GroupLayout.DEFAULT_SIZE, 880, Short.MAX_VALUE)
						.addComponent(_clientJEditorPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(_precedentJButton, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED, 600, Short.MAX_VALUE)
							.addComponent(_continuerJButton, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap())
		);
		// Top to bottom: the button row, the details pane (107 px), the client box (87 px), the
		// translated details scroll pane (88 px), then a flexible bottom gap of at least 20 px.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(_continuerJButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(_precedentJButton, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(_detailsJEditorPane, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(_clientJEditorPane, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(20, Short.MAX_VALUE))
		);
		
		// Created after the layout is built; the layout only refers to scrollPane, whose viewport
		// receives this pane here.
		_detailsTradJEditorPane = new JEditorPane();
		scrollPane.setViewportView(_detailsTradJEditorPane);
		_detailsTradJEditorPane.setFont(new Font("Arial", Font.ITALIC, 10));
		_detailsTradJEditorPane.setEditable(false);
		_detailsTradJEditorPane.setContentType("text/html");
		// Uses the look-and-feel button background so the translation stands apart from the white
		// details pane.
		_detailsTradJEditorPane.setBackground(UIManager.getColor("Button.background"));
		setLayout(groupLayout);

	}
}
