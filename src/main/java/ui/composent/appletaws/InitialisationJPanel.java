/*
 * Builds a white panel holding a bold centred message above an indeterminate progress bar, both
 * centred vertically by flexible gaps.
 */
package ui.composent.appletaws;

import java.awt.Color;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Panneau affiché dans l'en-tête pendant l'auto-test de démarrage (_testConfig).
 */
public class InitialisationJPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public InitialisationJPanel() {
		setBackground(Color.WHITE);
		JLabel jLabelInit = new JLabel("Initialisation de l'application, veuillez patienter...", SwingConstants.CENTER);
		jLabelInit.setFont(new Font("Dialog", Font.BOLD, 14));
		JProgressBar jProgressBarInit = new JProgressBar();
		// Indeterminate mode animates without any progress value being set.
		jProgressBarInit.setIndeterminate(true);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// The label can stretch to the full width from 500 pixels, while the bar stays at its
		// preferred 300 pixels.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(jLabelInit, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
				.addComponent(jProgressBarInit, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE));
		// The equal flexible gaps of at least 80 pixels above and below keep the label and the
		// 19-pixel bar vertically centred.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addContainerGap(80, Short.MAX_VALUE)
				.addComponent(jLabelInit)
				.addGap(18)
				.addComponent(jProgressBarInit, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(80, Short.MAX_VALUE));
	}
}
