/*
 * Final screen: it sets the step label to a completion message, explains that the work is done,
 * and offers a button that ends the program.
 */
package ui.composent.appletaws;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class EndJPanel extends JPanel {

	public EndJPanel() {
		_initComponents();
		// Updates the shared step label while the panel is being built, so the message shows as
		// soon as the panel is created.
		AppletAWS.changeEtape("Opération terminée");
	}

	private void _initComponents() {
		setBackground(Color.WHITE);

		JTextPane textPane = new JTextPane();
		textPane.setEditable(false);
		textPane.setFont(new Font("Tahoma", Font.PLAIN, 12));
		textPane.setText("L'opération est maintenant terminée.\nVous pouvez fermer l'application en cliquant sur le bouton ci-dessous"
				+ " ou sur la croix rouge en haut à droite.");

		JButton btClose = new JButton("Fermer l'application".toUpperCase());
		btClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// System.exit stops the whole Java VM with status 0, not only this window.
				System.exit(0);

			}
		});
		btClose.setFont(new Font("Tahoma", Font.PLAIN, 11));
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(textPane, GroupLayout.DEFAULT_SIZE, 647, Short.MAX_VALUE)
						.addComponent(btClose))
					.addContainerGap())
		);
		// The text keeps its preferred height, with an 18-pixel gap above the button. The bottom
		// gap is at least 61 pixels and takes up any extra height.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(textPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(18)
					.addComponent(btClose)
					.addContainerGap(61, Short.MAX_VALUE))
		);
		setLayout(groupLayout);

	}
}
