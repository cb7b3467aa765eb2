/*
 * Displays company and consultation details as pairs of bold caption labels and value labels.
 * _initComponents sets the fonts and builds a GroupLayout with three parts: a three-column company
 * block on top, a shaded "Consultation" header across the width, and a two-column block of five
 * consultation rows below. Only after that does the constructor read ten applet parameters through
 * fireGetParam and write them into the value labels, replacing the N/A text they were created
 * with.
 */
package ui.composent.appletaws;

import mellemex.listener.AppletAWS_Listener;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.border.EmptyBorder;

public class DisplayInfosJPanelOld extends ContentAppletAWSJPanel {

	/**
	 * Each caption label is declared just before its value label, except the header, which has no
	 * value, and the signature pair, whose value label comes first. The layout, not the
	 * declaration order, decides where each label goes.
	 */
	private final JLabel lblEntreprise = new JLabel("Entreprise");
	private final JLabel lblEntName = new JLabel("N/A");
	private final JLabel lblSiret = new JLabel("SIRET");
	private final JLabel lblEntSIRET = new JLabel("N/A");
	private final JLabel lblTlphone = new JLabel("Téléphone");
	private final JLabel lblEntPhone = new JLabel("N/A");
	private final JLabel lblCp = new JLabel("CP");
	private final JLabel lblEntCP = new JLabel("N/A");
	private final JLabel lblVille = new JLabel("Ville");
	private final JLabel lblEntCity = new JLabel("N/A");
	
	private final JLabel lblConsultation = new JLabel("Consultation");
	private final JLabel lblAcheteur = new JLabel("Acheteur");
	private final JLabel lblMarcheAch = new JLabel("N/A");
	private final JLabel lblRemiseLimite = new JLabel("Remise limite");
	private final JLabel lblMarcheDateLim = new JLabel("N/A");
	private final JLabel lblRfrence = new JLabel("Référence");
	private final JLabel lblMarcheRef = new JLabel("N/A");
	private final JLabel lblObjet = new JLabel("Objet");
	private final JLabel lblMarcheObjet = new JLabel("N/A");
	private final JLabel lblMarcheSignature = new JLabel("N/A");
	private final JLabel lblSignature = new JLabel("Signature");
	
	/**
	 * The parameters are read in the constructor body, after super(listener) has registered the
	 * listener that fireGetParam asks. setText is called on all ten value labels, so whatever
	 * fireGetParam returns, null included, replaces the N/A placeholder.
	 */
	public DisplayInfosJPanelOld(AppletAWS_Listener listener) {
		super(listener);
		
		this.setBorder(null);
		
		// The layout is built first, and the setText calls below only change label text.
		// GroupLayout measures components when the panel is laid out, so the filled-in values, not
		// the N/A placeholders, decide the sizes.
		_initComponents();
		this.lblEntName.setText((String) this.fireGetParam("nomEntreprise"));
		this.lblEntSIRET.setText((String) this.fireGetParam("entSIRET"));
		this.lblEntPhone.setText((String) this.fireGetParam("entTelephone"));
		this.lblEntCP.setText((String) this.fireGetParam("entCP"));
		this.lblEntCity.setText((String) this.fireGetParam("entVille"));
		this.lblMarcheAch.setText((String) this.fireGetParam("marcheAcheteur"));
		this.lblMarcheDateLim.setText((String) this.fireGetParam("marcheRemiseLimite"));
		this.lblMarcheRef.setText((String) this.fireGetParam("marcheRef"));
		this.lblMarcheObjet.setText((String) this.fireGetParam("marcheObjet"));
		this.lblMarcheSignature.setText((String) this.fireGetParam("marcheSignature"));
		
	}

	
    private void _initComponents() {
    	this.setBackground(Color.WHITE);
    	
		// The header is opaque so that its inactiveCaption background is painted as a band. The
		// empty border moves its text 102 pixels right of the band's left edge.
		lblConsultation.setFont(new Font("Tahoma", Font.BOLD, 9));
		lblConsultation.setForeground(Color.BLACK);
		lblConsultation.setOpaque(true);
		lblConsultation.setBackground(SystemColor.inactiveCaption);
		lblConsultation.setBorder(new EmptyBorder(0, 102, 0, 0));
		
		// All ten captions share bold 9-point Tahoma, while the value labels keep the default
		// label font, which is what sets captions and values apart.
		lblEntreprise.setFont(new Font("Tahoma", Font.BOLD, 9));
		
		lblSiret.setFont(new Font("Tahoma", Font.BOLD, 9));
		
		lblTlphone.setFont(new Font("Tahoma", Font.BOLD, 9));
		
		lblCp.setFont(new Font("Tahoma", Font.BOLD, 9));
		
		lblVille.setFont(new Font("Tahoma", Font.BOLD, 9));
		
		lblAcheteur.setFont(new Font("Tahoma", Font.BOLD, 9));
		
		lblRemiseLimite.setFont(new Font("Tahoma", Font.BOLD, 9));
		
		lblRfrence.setFont(new Font("Tahoma", Font.BOLD, 9));
		
		lblObjet.setFont(new Font("Tahoma", Font.BOLD, 9));
		
		lblSignature.setFont(new Font("Tahoma", Font.BOLD, 9));
		GroupLayout groupLayout = new GroupLayout(this);
		// The header's preferred width is 780 pixels and it can stretch. In the consultation
		// block, the captions share one column at least 85 pixels wide, followed by an 18-pixel
		// gap and five value labels fixed at 672 pixels, so longer values are cut off. In the
		// company block, the middle column takes the wider of lblEntName at 210 pixels and the
		// phone row. In that row, CP and its value add 18+29+18+56 = 121 pixels after the phone
		// value, so a phone value wider than 89 pixels widens the column. The third column is as
		// wide as its Ville row, 65+18+361 = 444 pixels at preferred gaps.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblConsultation, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
							.addContainerGap())
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addGroup(groupLayout.createSequentialGroup()
									.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
										.addComponent(lblRemiseLimite, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE)
										.addComponent(lblAcheteur, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(lblRfrence, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(lblObjet, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(lblSignature, GroupLayout.Alignment.LEADING))
									.addGap(18)
									.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(lblMarcheSignature, GroupLayout.PREFERRED_SIZE, 672, GroupLayout.PREFERRED_SIZE)
										.addComponent(lblMarcheAch, GroupLayout.PREFERRED_SIZE, 672, GroupLayout.PREFERRED_SIZE)
										.addComponent(lblMarcheDateLim, GroupLayout.PREFERRED_SIZE, 672, GroupLayout.PREFERRED_SIZE)
										.addComponent(lblMarcheRef, GroupLayout.PREFERRED_SIZE, 672, GroupLayout.PREFERRED_SIZE)
										.addComponent(lblMarcheObjet, GroupLayout.PREFERRED_SIZE, 672, GroupLayout.PREFERRED_SIZE)))
								.addGroup(groupLayout.createSequentialGroup()
									.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(lblEntreprise, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(lblTlphone, GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE))
									.addGap(18)
									.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
										.addComponent(lblEntName, GroupLayout.PREFERRED_SIZE, 210, GroupLayout.PREFERRED_SIZE)
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(lblEntPhone, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.addGap(18)
											.addComponent(lblCp, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
											.addGap(18)
											.addComponent(lblEntCP, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)))
									.addGap(18)
									.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(lblVille, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
											.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
											.addComponent(lblEntCity, GroupLayout.PREFERRED_SIZE, 361, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(lblSiret, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
											.addGap(18)
											.addComponent(lblEntSIRET, GroupLayout.PREFERRED_SIZE, 179, GroupLayout.PREFERRED_SIZE)))))
							.addGap(15))))
		);
		// Vertically, the company block has two rows. The first puts lblEntName, the SIRET caption
		// and its value on one baseline beside lblEntreprise. The second keeps the phone, city and
		// postcode pairs each on their own baseline. Unrelated gaps set the header apart, and the
		// five consultation rows follow with related gaps. The closing container gap prefers 16
		// pixels and has no maximum, so extra height collects below the last row.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(lblEntName)
							.addComponent(lblSiret)
							.addComponent(lblEntSIRET))
						.addComponent(lblEntreprise))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
							.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblEntPhone)
								.addComponent(lblTlphone))
							.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblVille)
								.addComponent(lblEntCity)))
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(lblEntCP)
							.addComponent(lblCp)))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(lblConsultation)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblAcheteur)
						.addComponent(lblMarcheAch))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblRemiseLimite)
						.addComponent(lblMarcheDateLim))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblRfrence)
						.addComponent(lblMarcheRef))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblObjet)
						.addComponent(lblMarcheObjet))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblSignature)
						.addComponent(lblMarcheSignature))
					.addContainerGap(16, Short.MAX_VALUE))
		);
		this.setLayout(groupLayout);
    }
}
